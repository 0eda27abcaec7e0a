/*
 * Exercises the home, profile and change-password screens under Robolectric, each test logging in
 * through the inherited login helper and opening screens with open. The opens helper clicks a view
 * and reads the class of the screen it starts, while submit fills the three password fields and
 * returns the toast it causes. Results are checked in the started intents, in the toasts and in
 * the "userInfo" and "lesson" preferences that logout and a password change rewrite. The tests
 * rely on the account "teacher" with password "123456" being accepted.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixnozo.org.evaluationsystem.plapp.AppTestBase;
import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.simplecache.ACache;

public class HomeTest extends AppTestBase {

    /** Clicks the view and returns the class name of the screen it starts. */
    private static String opens(Activity a, android.view.View v) {
        shadowOf(Looper.getMainLooper()).idle();    // ButterKnife takes one click per frame
        // The started intent is taken off the shadow's queue, so each call sees only the screen
        // this click started; a click that starts nothing yields null and the chained getComponent
        // fails the test.
        v.performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static String submit(Activity a, String oldPwd, String newPwd, String again) {
        LoginActivityTest.type(a, R.id.et_oldPwd, oldPwd);
        LoginActivityTest.type(a, R.id.et_newPwd, newPwd);
        LoginActivityTest.type(a, R.id.et_newPwdAgain, again);
        // Clears earlier toasts so a message left by the previous submit cannot end the wait below
        // at once.
        ShadowToast.reset();
        a.findViewById(R.id.ll_rightLayout).performClick();
        // A successful change finishes the screen without a toast, so either condition ends the
        // wait, and null is returned in that case.
        waitFor(() -> a.isFinishing() || toast() != null);
        return toast();
    }

    @Test
    public void homeOpensTheScreensAndBackTwiceCloses() {
        ChooseModeActivity home = open(ChooseModeActivity.class, login("teacher", "123456"));
        ViewGroup root = home.findViewById(R.id.rl_roots);
        assertEquals(3, root.getChildCount());     // the icons' bar, then the two tap areas laid over the picture
        // Child 1 and child 2 are the two tap areas, and they open the after-class and in-class
        // rating screens in that order.
        assertEquals(".activity.ScoreAfterClassActivity", opens(home, (Button) root.getChildAt(1)));
        assertEquals(".activity.ScoreInClassActivity", opens(home, (Button) root.getChildAt(2)));
        assertEquals(".activity.MyInfoActivity", opens(home, home.findViewById(R.id.iv_myInfo)));
        assertEquals(".activity.ReadCardActivity", opens(home, home.findViewById(R.id.iv_readCard)));
        assertEquals(".activity.ExchangeActivity", opens(home, home.findViewById(R.id.iv_redemption)));

        // The first back press is a full down and up pair and only shows the "press again" toast;
        // the second press finishes the screen on its down event alone.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        home.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
        assertEquals("再按一次将退出应用!", toast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void myInfoOpensScreensAndLogsOut() {
        login("teacher", "123456");
        MyInfoActivity info = open(MyInfoActivity.class, new Intent());
        assertEquals("teacher", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(".activity.RecordListActivity", opens(info, info.findViewById(R.id.tv_record)));
        assertEquals(".activity.ChangePwdActivity", opens(info, info.findViewById(R.id.tv_changePwd)));

        // Both modes' lessons and category ids are seeded so the logout below can be seen
        // resetting them.
        SharedPreferences lesson = info.getSharedPreferences("lesson", 0);
        lesson.edit().putString("choose_lesson_in_class", "语文-0-0-1").putInt("categoryId_in_class", 102)
                .putString("choose_lesson_after_class", "数学-1-1-1").putInt("categoryId_after_class", 212).commit();
        // A cached "classes" entry that logout must remove.
        ACache.get(info).put("classes", "3年级1班");
        assertEquals(".activity.LoginActivity", opens(info, info.findViewById(R.id.tv_logout)));
        assertTrue(info.isFinishing());
        SharedPreferences sp = info.getSharedPreferences("userInfo", 0);
        // Logout keeps the user name but blanks the password, turns off auto-login, resets both
        // lesson strings to " -0-0-0" and drops both category ids.
        assertEquals("", sp.getString("PASSWORD", null));
        assertFalse(sp.getBoolean("AUTO_LOGIN", true));
        assertEquals(" -0-0-0", lesson.getString("choose_lesson_in_class", null));
        assertEquals(" -0-0-0", lesson.getString("choose_lesson_after_class", null));
        assertFalse(lesson.contains("categoryId_in_class") || lesson.contains("categoryId_after_class"));
        assertNull(ACache.get(info).getAsObject("classes"));

        // A fresh login screen now starts nothing and shows no toast once its version-check dialog
        // closes, because auto-login is off.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(toast());
    }

    @Test
    public void changePasswordChecksInputAndTakesTheNewOne() {
        login("teacher", "123456");
        ChangePwdActivity change = open(ChangePwdActivity.class, new Intent());
        // The checks run in this order: empty new password (a single space counts as empty),
        // length outside 6 to 18, mismatched repeat, then the wrong old password.
        assertEquals("密码不能为空", submit(change, "123456", " ", "abcdef"));
        assertEquals("密码长度应为6-18位", submit(change, "123456", "abcde", "abcde"));
        assertEquals("两次输入的新密码不一致", submit(change, "123456", "abcdef", "abcdeg"));
        assertEquals("原密码错误", submit(change, "654321", "abcdef", "abcdef"));
        // Success returns null because the screen finishes without a toast and starts the login
        // screen.
        assertNull(submit(change, "123456", "abcdef", "abcdef"));
        assertEquals(".activity.LoginActivity", shadowOf(change).getNextStartedActivity().getComponent().getShortClassName());
        SharedPreferences sp = change.getSharedPreferences("userInfo", 0);
        assertEquals("", sp.getString("PASSWORD", null));
        assertFalse(sp.getBoolean("AUTO_LOGIN", true));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Only the password field is typed here; the old password "123456" is now rejected.
        LoginActivityTest.type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_Login).performClick();
        waitForToast("用户名或密码错误");
        // The new password "abcdef" now logs the teacher in to the home screen.
        assertEquals(".activity.ChooseModeActivity", login("teacher", "abcdef").getComponent().getShortClassName());
    }
}
