/*
 * Login screen that, on start, asks the server for the latest app edition, then either offers an
 * update or logs in automatically with the credentials saved in the "userInfo" preferences. An
 * update runs download, signature check and install in that order. The APK is fetched on a
 * background thread and compared against the installed package's name and signing certificates
 * before it goes to the system installer; downloadHandler reports the outcome on the main thread.
 * A successful login stores the credentials, token and AUTO_LOGIN flag, publishes the token and
 * user id through ConstantUtils and moves to ChooseModeActivity.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.User;
import ixnozo.org.evaluationsystem.plapp.model.Version;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.NetService;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;
import ixnozo.org.evaluationsystem.plapp.utils.DownLoadManager;
import ixnozo.org.evaluationsystem.plapp.utils.StringUtils;

public class LoginActivity extends BaseActivity {

    private EditText etUsername;
    private EditText etPassword;
    private TextView tvVersion;
    private SharedPreferences sp;
    private Context mContext;
    private InputMethodManager inputMethodManager; //弹出键盘
    private ProgressDialog pd;
    private String password = "";
    /**
     * Receives results from the download thread: what -1 means failure, 0 means the install screen
     * was launched. Both close the progress dialog if it is showing.
     */
    Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Toast.makeText(mContext, "下载新版本失败", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Toast.makeText(mContext, "新版本下载成功！", Toast.LENGTH_SHORT).show();
                    break;
            }


            super.handleMessage(msg);
        }

    };
    /**
     * Holds the stored user name at start and the trimmed input after a login tap; login() sends
     * this field.
     */
    private String userName;
    private String description = "";//APP更新内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        mContext = this;

        initWidget();

        getVersion();
    }

    /**
     * 初始化控件
     */
    private void initWidget() {

        // 弹出键盘
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        LinearLayout llRoot = (LinearLayout) findViewById(R.id.ll_root);
        etUsername = (EditText) findViewById(R.id.et_userName);
        etPassword = (EditText) findViewById(R.id.et_password);
        Button btnLogin = (Button) findViewById(R.id.btn_Login);
        tvVersion = (TextView) findViewById(R.id.tv_version);

        // The same "userInfo" preferences are written by login(), and MyInfoActivity partly resets
        // them on logout by blanking the password and turning off AUTO_LOGIN.
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userName = sp.getString("USER_NAME", "");
        password = sp.getString("PASSWORD", "");

        etUsername.setText(userName);
        etPassword.setText(password);

        //  修改光标位置
        etUsername.setSelection(userName.length());

        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收回键盘
                DeviceUtils.hideInputMethodManager(inputMethodManager, v);

            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收回键盘
                DeviceUtils.hideInputMethodManager(inputMethodManager, v);

                userName = etUsername.getText().toString().trim();
                password = etPassword.getText().toString().trim();

                // A validation failure shows a toast and stops here, so no request is sent.
                if (isValid(userName, password)) {
                    login();
                }
            }
        });
    }

    /**
     * 获取当前应用的版本号
     */
    private String getLocalVersion() {
        // Also writes the version label; on failure the exception text is returned in place of a
        // version name.
        String localVersion = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionName;
            tvVersion.setText(String.format("版本：V%s", localVersion));
        } catch (Exception e) {
            e.printStackTrace();
            localVersion = e.toString();
        }
        return localVersion;
    }

    /**
     * 检测版本更新
     */
    private void getVersion() {
        // Requests the latest edition with an empty User body. When no download URL is given, the
        // callback falls back to the server's /Public/pingjia path, then compares editions.
        PostRequest request = new PostRequest(mContext);
        request.setParams("/api-index-getFromEdition.html", new User());
        request.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse baseResponse) {
                final Version version = baseResponse.getVersion();
                description = version.getDescription();
                String url = version.getUrl();
                if (StringUtils.isEmpty(url)) {
                    url = NetService.getServer() + "/Public/pingjia";
                }
                ifUpdate(getLocalVersion(), version.getEdition(), url);
            }
        });
    }

    /**
     * 判断是否需要更新
     */
    private void ifUpdate(final String localVersionName, String serverVersionName, final String url) {

        //本地版本号
        String[] localVersionNames = localVersionName.split("\\.");
        // Only the first two dot-separated parts are compared, so 1.3.7 and 1.3.9 count as equal.
        int localVersionFirst = Integer.parseInt(localVersionNames[0]);
        int localVersionSecond = Integer.parseInt(localVersionNames[1]);

        //服务器版本号
        String[] serverVersionNames = serverVersionName.split("\\.");
        int serverVersionFirst = Integer.parseInt(serverVersionNames[0]);
        int serverVersionSecond = Integer.parseInt(serverVersionNames[1]);

        // No update is needed when the local major is higher, or when the majors match and the
        // local minor is at least the server's. For example, local 2.0 against server 1.9 skips
        // the update, while local 1.3 against server 1.5 shows the dialog.
        if (localVersionFirst >= serverVersionFirst
                && (localVersionFirst != serverVersionFirst || localVersionSecond >= serverVersionSecond)) { //不需要更新
            // AUTO_LOGIN defaults to true, so a first launch also attempts a login from whatever
            // is saved.
            if (sp.getBoolean("AUTO_LOGIN", true)) {
                if (isValid(userName, password)) {
                    login();
                }
            }
        } else { //需要更新

            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("版本更新");
            builder.setMessage(description); //设置内容
            // 设置确定按钮
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.create().dismiss();
                    downLoadApk(url);
                }
            });

            // 设置取消按钮
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                // Declining the update falls back to the same auto-login path as the no-update
                // branch.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.create().dismiss();
                    if (sp.getBoolean("AUTO_LOGIN", true)) {
                        if (isValid(userName, password)) {
                            login();
                        }
                    }
                }
            });
            builder.show();
        }
    }

    /*
     * 从服务器中下载APK
     */
    protected void downLoadApk(final String url) {

        // Kept in a field so downloadHandler can dismiss it on the main thread.
        pd = new ProgressDialog(mContext); // 进度条对话框

        // 设置进度条的形式为水平进度条
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // 设置提示信息
        pd.setMessage("正在下载更新");
        pd.show();
        // The download and checks run off the main thread; any exception, including a signature
        // mismatch, ends in a -1 message to downloadHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The progress dialog is passed to the downloader along with the URL.
                    File file = DownLoadManager.getFileFromServer(url, pd);
                    sleep(1000);
                    // The APK is installed only if hasSameSignature accepts it; otherwise the
                    // thrown SecurityException is caught below.
                    if (!hasSameSignature(file)) {
                        throw new SecurityException("安装包签名与当前应用不一致");
                    }
                    installApk(file);
                    pd.dismiss();
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = -1;
                    downloadHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /*
     * 检查下载的安装包与当前应用包名及签名是否一致
     */
    private boolean hasSameSignature(File file) {
        // Returns true only when the archive parses, carries at least one signature and has this
        // app's package name, and its signature set equals the installed one. Comparing as sets
        // ignores order, and any exception yields false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * 下载到本地后执行安装
     */
    protected void installApk(File file) {
        // Opens the system installer for the file through ACTION_VIEW with the APK MIME type, then
        // posts message 0 to downloadHandler.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
        Message msg = new Message();
        msg.what = 0;
        downloadHandler.sendMessage(msg);
    }

    /**
     * Sends the user name and password to the login endpoint; everything after that happens in the
     * response callback.
     */
    private void login() {
        PostRequest request = new PostRequest(mContext);
        User user = new User();
        user.setUserName(userName);
        user.setPassword(password);

        request.setParams("/api-index-login.html", user);

        request.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse baseResponse) {

                // 将账号密码保存至本地
                SharedPreferences.Editor edit = sp.edit();

                // The saved values prefill the form and drive auto-login on the next start.
                edit.putString("USER_NAME", userName);
                edit.putString("PASSWORD", password);
                edit.putBoolean("AUTO_LOGIN", true);
                edit.putString("token", baseResponse.getToken());
                edit.apply();

                // Later requests read the token from here; ExchangeActivity, for example, puts it
                // in every request body.
                ConstantUtils.token = baseResponse.getToken();
                ConstantUtils.userId = baseResponse.getUser().getId();

                Intent intent = new Intent(mContext, ChooseModeActivity.class);
                intent.putExtra("flag", baseResponse.getUser().getFlag());
                startActivity(intent);
                // Finishing removes the login screen, so Back from ChooseModeActivity does not
                // return here.
                finish();
            }
        });
    }

    /**
     * 检查用户输入的账号密码是否符合要求
     */
    private boolean isValid(String userName, String password) {

        // When both fields are blank it returns false without a toast, so an auto-login attempt
        // with nothing saved stays silent.
        if (StringUtils.isBlank(userName) && StringUtils.isBlank(password)) {
            return false;
        }
        if (StringUtils.isBlank(userName)) {
            Toast.makeText(mContext, R.string.name_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isBlank(password)) {
            Toast.makeText(mContext, R.string.pwd_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The password must be 6 to 18 characters inclusive, so a length of 5 or 19 fails.
        if (password.length() < 6 || password.length() > 18) {
            Toast.makeText(mContext, R.string.pwd_length_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
