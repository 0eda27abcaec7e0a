/*
 * Screen for changing the login password. The title bar's right button reads and trims the three
 * fields and validates them, and only if they pass does it post the old and new passwords with the
 * current user id to the server. The response callback clears the saved password, turns off
 * automatic login and sends the user back to LoginActivity. The preferences object and input
 * method service are fetched in setupTitleView and the edit fields are looked up in
 * setupWidgetView. The click handlers read all of them only when tapped, so the order of these two
 * setup calls does not matter to them.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.ChangePwdRequest;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;
import ixnozo.org.evaluationsystem.plapp.utils.StringUtils;
import ixnozo.org.evaluationsystem.plapp.view.TitleView;

/**
 * 修改密码页面
 */
public class ChangePwdActivity extends BaseActivity {
    private EditText etOldPwd, etNewPwd, etNewPwdAgain;
    private SharedPreferences sp;
    private Context mContext;
    private InputMethodManager inputMethodManager;
    /**
     * Filled by the submit handler just before changePassword runs, which reads oldPwd and newPwd
     * from here rather than from the fields.
     */
    private String oldPwd, newPwd, newPwdAgain = "";

    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.change_pwd_activity );
        mContext = this;
        setupTitleView();
        setupWidgetView();
    }

    private void setupTitleView () {
        sp = getSharedPreferences( "userInfo", MODE_PRIVATE );
        inputMethodManager = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
        final TitleView mTitleView = (TitleView) findViewById( R.id.title_view );
        mTitleView.setLeftBtnImage( R.mipmap.btn_back );
        mTitleView.setRightBtnText( getResources().getString( R.string.submit ) );
        mTitleView.setMiddleText( getResources().getString( R.string.change_pwd ) );
        mTitleView.setLeftLayoutOnClicker( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                finish();
            }
        } );
        mTitleView.setRightLayoutOnClicker( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                DeviceUtils.hideInputMethodManager( inputMethodManager, view );
                oldPwd = etOldPwd.getText().toString().trim();
                newPwd = etNewPwd.getText().toString().trim();
                newPwdAgain = etNewPwdAgain.getText().toString().trim();
                if( checkAvailable( oldPwd, newPwd, newPwdAgain ) ){
                    changePassword();
                }
            }
        } );
    }

    private void setupWidgetView () {
        etOldPwd = (EditText) findViewById( R.id.et_oldPwd );
        etNewPwd = (EditText) findViewById( R.id.et_newPwd );
        etNewPwdAgain = (EditText) findViewById( R.id.et_newPwdAgain );
    }

    /**
     * 校验密码输入：不能为空、新密码长度6-18位、两次新密码相同
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param newPasswordAgain  再次输入的新密码
     * @return  输入是否有效
     */
    private boolean checkAvailable ( String oldPassword, String newPassword, String newPasswordAgain ) {
        // Checks run in order and only the first failure shows a toast. All three entries must be
        // non-blank, then the trimmed new password must be 6 to 18 characters inclusive, then both
        // new entries must match exactly. For example, old "abc" with new "12345" twice fails the
        // length check with pwd_length_error even though the entries agree. The old password's
        // length is never checked.
        boolean result = true;
        if( StringUtils.isBlank( oldPassword ) || StringUtils.isBlank( newPassword ) || StringUtils.isBlank( newPasswordAgain ) ) {
            Toast.makeText(mContext,R.string.pwd_not_null,Toast.LENGTH_SHORT).show();
            result = false;
        } else if( newPassword.length() < 6 || newPassword.length() > 18 ) {
            Toast.makeText(mContext,R.string.pwd_length_error,Toast.LENGTH_SHORT).show();
            result = false;
        } else if( !newPassword.equals( newPasswordAgain ) ) {
            Toast.makeText(mContext,R.string.pwd_not_same,Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    /**
     * 修改系统登陆密码
     */
    private void changePassword(){
        PostRequest request = new PostRequest( mContext );
        ChangePwdRequest changePwdRequest = new ChangePwdRequest();
        changePwdRequest.setUserId(ConstantUtils.userId);
        changePwdRequest.setPwd( oldPwd );
        changePwdRequest.setNewPwd( newPwd );
        // The request body carries only the user id and the old and new passwords, with no token.
        request.setParams( "/api-index-changePwd.html", changePwdRequest );
        request.setResponseCallBack( new CallBack<String, BaseResponse>() {
            @Override
            public void execute ( String msg, BaseResponse response ) {
                // 密码修改成功
                SharedPreferences.Editor editor = sp.edit();
                // Both keys live in the same userInfo preferences fetched at setup. Blanking the
                // stored password and disabling AUTO_LOGIN keeps the old credentials from being
                // reused at the next sign-in, and apply writes the change asynchronously.
                editor.putString( "PASSWORD", "" );
                editor.putBoolean( "AUTO_LOGIN", false );
                editor.apply();
                Intent intent = new Intent( mContext, LoginActivity.class );
                startActivity( intent );
                // finish removes this screen from the back stack, so pressing back on the login
                // page does not return here.
                finish();
            }
        } );
    }

    @Override
    protected void onPause () {
        super.onPause();
        // 隐藏输入键盘
        DeviceUtils.hideKeyBoard( mContext, etOldPwd );
        DeviceUtils.hideKeyBoard( mContext, etNewPwd );
        DeviceUtils.hideKeyBoard( mContext, etNewPwdAgain );
    }
}
