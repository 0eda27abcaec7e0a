/*
 * Home screen after login. It lays transparent buttons over the background image, sized and placed
 * from the screen size, to open the after-class and in-class scoring screens. It also wires image
 * views to the profile, card-reading and exchange screens. The exchange entry is made visible only
 * when the launching intent's flag extra is 1. Back must be pressed twice within five seconds to
 * finish the activity.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;
import ixnozo.org.evaluationsystem.plapp.view.LogoutView;

/**
 * 登陆后首页
 */
public class ChooseModeActivity extends BaseActivity {
    private LogoutView logoutView;
    private Context mContext;
    private Long mLastEventTime = 0L;

    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.choose_mode_activity );
        mContext = this;
        initWidget();
    }

    private void initWidget () {
        int screenWidth = DeviceUtils.getWindowWidth( mContext );
        int screenHeight = DeviceUtils.getWindowHeight( mContext );
        RelativeLayout rlRoots= (RelativeLayout) findViewById( R.id.rl_roots );
        // 在背景图上叠加透明按钮作为点击区域
        Button btnAfter=new Button(this);
        btnAfter.setBackgroundColor(Color.TRANSPARENT);
        // Sizes and margins are in pixels and use integer division. On a 1080×1920 screen this
        // button is 590 wide and 384 high, placed 410 from the left and 430 from the top.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 2+50, screenHeight / 5);
        layoutParams.leftMargin=screenWidth / 3+50;
        layoutParams.topMargin=screenHeight / 4-50;
        btnAfter.setLayoutParams(layoutParams);
        rlRoots.addView(btnAfter);
        btnAfter.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                Intent intent = new Intent( mContext, ScoreAfterClassActivity.class );
                startActivity( intent );
            }
        } );

        Button btnAction = new Button(this);
        btnAction.setBackgroundColor(Color.TRANSPARENT);
        // This button is the same size as the first. On a 1080×1920 screen it sits 77 from the
        // left (1080/14) and 740 from the top (640+100).
        layoutParams = new RelativeLayout.LayoutParams(screenWidth / 2+50, screenHeight / 5);
        layoutParams.leftMargin=screenWidth / 14;
        layoutParams.topMargin=screenHeight / 3+100;
        btnAction.setLayoutParams(layoutParams);
        rlRoots.addView(btnAction);
        btnAction.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                Intent intent = new Intent( mContext, ScoreInClassActivity.class );
                startActivity( intent );
            }
        } );

        logoutView = new LogoutView( this );
        ImageView ivMyInfo = (ImageView) findViewById( R.id.iv_myInfo );
        ivMyInfo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                startActivity( new Intent( mContext, MyInfoActivity.class ) );
            }
        } );

        ImageView ivReadCard = (ImageView) findViewById( R.id.iv_readCard );
        ivReadCard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                Intent intent = new Intent( mContext, ReadCardActivity.class );
                startActivity( intent );
            }
        } );
        ImageView ivExchange = (ImageView) findViewById( R.id.iv_redemption );
        // getExtras must not be null, so the launching intent needs at least one extra. A missing
        // flag key reads as 0 and leaves the visibility the layout defines.
        if( this.getIntent ().getExtras ().getInt ("flag")==1)//flag=1时,显示兑换按钮
        {
            ivExchange.setVisibility(View.VISIBLE);
        }
        ivExchange.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                Intent intent = new Intent( mContext, ExchangeActivity.class );
                startActivity( intent );
            }
        } );

    }
    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event ) {
        if (keyCode == KeyEvent.KEYCODE_BACK ){
            // mLastEventTime starts at 0, so the first press always lands here, shows the toast
            // and records the time. A second press 3000 ms later finishes the activity. One 6000
            // ms later shows the toast again and starts a new window.
            if ((System.currentTimeMillis ()-mLastEventTime)> 5000){
                // 利用Toast显示信息
                Toast.makeText (getApplicationContext (), "再按一次将退出应用!", Toast.LENGTH_SHORT).show ();

                // 更新时间
                mLastEventTime = System.currentTimeMillis ();
            } else{
                //  将时间清0
                mLastEventTime = 0L;

                //  退出程序
                finish ();
            }

            // Returning true consumes the back key, so the default handling does not close the
            // screen on the first press.
            return true;
        }
        return super.onKeyDown (keyCode, event);

    }
}
