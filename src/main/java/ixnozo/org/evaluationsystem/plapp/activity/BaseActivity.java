/*
 * Common base for the app's activities: onCreate hides the title bar, on API 19 and above makes
 * the status bar translucent and tints it with the blue color resource, reloads the login token
 * from the userInfo preferences when the activity is being recreated, and sets a default layout
 * that subclasses replace by calling setContentView again after super.onCreate.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import ixnozo.org.evaluationsystem.plapp.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;

/**
 * 基类Activity
 */
public class BaseActivity extends Activity {
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Android requires window features to be requested before any setContentView call, so this
        // must stay ahead of it.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        if( Build.VERSION.SDK_INT >= 19 ) {
            setTranslucentStatus( true );

            SystemBarTintManager tintManager = new SystemBarTintManager( this );
            tintManager.setStatusBarTintEnabled( true );
            tintManager.setStatusBarTintResource( R.color.blue );
        }
        // A non-null bundle means the system is recreating the activity, and the static token may
        // have been reset, so it is read back from preferences, defaulting to an empty string.
        if(savedInstanceState!=null){
            ConstantUtils.token=getSharedPreferences("userInfo", MODE_PRIVATE).getString("token","");
        }
        setContentView( R.layout.base_activity );
    }

    /**
     * 状态栏背景透明
     *
     * @param status
     */
    @TargetApi(19)
    private void setTranslucentStatus ( boolean status ) {
        Window window = getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        if( status ) {
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            localLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes( localLayoutParams );
    }
}
