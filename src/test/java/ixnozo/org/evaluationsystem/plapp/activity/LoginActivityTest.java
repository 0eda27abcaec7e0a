/*
 * Checks the login screen: that it is the launcher entry, its version check and update dialog,
 * input validation, auto-login by a saved user, and how server errors close the progress dialog.
 * The helpers keep the tests short: saveUser writes a saved user with auto-login on, start builds
 * the screen and waits out the version check, and submit types credentials, clicks login and
 * returns the toast. The tests drive the server through the inherited server field and answering
 * helper, setting the edition it reports, stopping it, or replacing its replies. type is
 * package-private so HomeTest can reuse it.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ixnozo.org.evaluationsystem.plapp.AppTestBase;
import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.BaseRequest;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import standin.StandInServer;

public class LoginActivityTest extends AppTestBase {

    private static SharedPreferences userInfo() {
        // Mode 0 is MODE_PRIVATE, and this is the same "userInfo" file the activities read and
        // write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
    }

    private static void saveUser(String name, String pwd) {
        // The write uses commit rather than apply so the values are on disk before the next screen
        // starts and reads them.
        userInfo().edit().putString("USER_NAME", name).putString("PASSWORD", pwd).putBoolean("AUTO_LOGIN", true).commit();
    }

    /** Starts the login screen and waits for the version check's reply (and the update dialog, if any). */
    private static LoginActivity start() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The wait ends when the latest dialog is no longer the progress dialog, meaning an update
        // alert replaced it, or when the progress dialog has closed.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        return login;
    }

    /**
     * Package-private so HomeTest's submit can reuse it.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String submit(LoginActivity login, String name, String pwd) {
        type(login, R.id.et_userName, name);
        type(login, R.id.et_password, pwd);
        login.findViewById(R.id.btn_Login).performClick();
        // Returns null when the attempt closes the dialog without showing a toast.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return toast();
    }

    @Test
    public void startChecksVersionThenLogsInBySavedUser() {
        // The package's launch intent resolves to LoginActivity, so this is the screen the app
        // starts on.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());

        LoginActivity login = start();
        assertEquals("版本：V1.0", ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
        // With nothing saved the screen stays put.
        assertEquals(1, ShadowDialog.getShownDialogs().size());     // only 请稍候…, no update dialog
        assertNull(shadowOf(login).getNextStartedActivity());       // nothing saved: stays

        saveUser("teacher", "123456");
        // With a saved user and auto-login on, start moves straight on to the home screen.
        Intent home = nextStarted(start());
        assertEquals(ChooseModeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void updateDownloadsAndRefusesUnsignedApkOrIsCancelled() throws Exception {
        // When the server reports edition 2.0, start shows an update alert with the server's
        // release notes instead of logging in.
        server.setEdition("2.0");
        saveUser("teacher", "123456");
        LoginActivity login = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复了若干问题，提升了稳定性", shadowOf(dialog).getMessage().toString());
        // The positive button starts the download, shown in a "downloading update" progress
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载更新", shadowOf(pd).getMessage().toString());
        // The download arrives in full, yet the update is refused with a "download failed" toast
        // and the progress dialog closes.
        waitForToast("下载新版本失败");
        assertFalse(pd.isShowing());
        byte[] served = StandInServer.class.getResourceAsStream("app.apk").readAllBytes();
        // The saved update.apk matches the served bytes, and the progress reached the full byte
        // count, so only the install step failed.
        assertArrayEquals(served, Files.readAllBytes(new File(login.getExternalFilesDir(null), "update.apk").toPath()));
        assertEquals(served.length, pd.getProgress());
        assertNull(shadowOf(login).getNextStartedActivity());       // neither installed nor logged in

        // Starting again shows the alert again; the negative button dismisses it and lets
        // auto-login continue to the home screen.
        login = start();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(ChooseModeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginChecksInputAndSavesTheUser() {
        LoginActivity login = start();
        // Validation runs in this order: blank user name (a space counts as blank), empty
        // password, password shorter than 6, then the wrong-password reply.
        assertEquals("用户名不能为空", submit(login, " ", "123456"));
        assertEquals("密码不能为空", submit(login, "teacher", ""));
        assertEquals("密码长度应为6-18位", submit(login, "teacher", "12345"));
        assertEquals("用户名或密码错误", submit(login, "teacher", "654321"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // A successful login saves the name, the password, auto-login and the token, which ends up
        // both in ConstantUtils.token and in the preferences.
        submit(login, "teacher", "123456");
        Intent home = nextStarted(login);
        SharedPreferences sp = userInfo();
        assertEquals("teacher", sp.getString("USER_NAME", null));
        assertEquals("123456", sp.getString("PASSWORD", null));
        assertTrue(sp.getBoolean("AUTO_LOGIN", false));
        assertNotNull(ConstantUtils.token);
        assertEquals(ConstantUtils.token, sp.getString("token", null));
        // The redemption icon shows for "teacher" but is hidden for "teacher2", so its visibility
        // depends on the logged-in account.
        assertEquals(View.VISIBLE, open(ChooseModeActivity.class, home).findViewById(R.id.iv_redemption).getVisibility());
        sp.edit().clear().commit();     // or the saved teacher logs in by himself
        assertEquals(View.GONE, open(ChooseModeActivity.class, login("teacher2", "123456"))
                .findViewById(R.id.iv_redemption).getVisibility());
    }

    @Test
    public void serverErrorsCloseTheDialog() throws Exception {
        LoginActivity login = start();
        // An unknown token makes the server answer with code -100.
        ConstantUtils.token = "unknown";
        BaseRequest request = new BaseRequest();
        request.setToken(ConstantUtils.token);
        new PostRequest(login).setParams("/api-index-showCategory.html", request);  // answered with code -100
        // The progress dialog is already showing as soon as setParams returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Code -100 closes the dialog without a toast.
        assertNull(toast());

        // With the server stopped, the login attempt fails with the network-failure toast and
        // stays on this screen.
        server.stop();
        assertEquals("网络连接失败，请检查网络", submit(login, "teacher", "123456"));   // and 请稍候… closed
        assertNull(shadowOf(login).getNextStartedActivity());

        answering("<html>服务器错误</html>");   // not JSON: an error, not an empty success
        new PostRequest(login).setParams("/api-index-showCategory.html", request);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.generic_error), toast());
        // An empty body is only checked to close the dialog; no toast is asserted.
        answering("");
        new PostRequest(login).setParams("/api-index-showCategory.html", request);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
