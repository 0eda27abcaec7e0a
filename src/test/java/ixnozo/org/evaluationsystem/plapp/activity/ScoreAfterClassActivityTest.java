/*
 * Tests the after-class rating screen, using helpers imported from ChooseStudentActivityTest.
 * afterClass opens the screen and waits until its tiles are shown. One test picks a student
 * through ChooseStudentActivity, passes the chooser's result back by hand, rates with a tile and
 * checks the toast, the 500 ms vibration and the score the chooser then shows. The other test
 * rates by card and tag intents, checks the messages for a missing tile or code, and checks that a
 * tile does nothing once the picked student is closed.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import static ixnozo.org.evaluationsystem.plapp.activity.ChooseStudentActivityTest.classes;
import static ixnozo.org.evaluationsystem.plapp.activity.ChooseStudentActivityTest.click;
import static ixnozo.org.evaluationsystem.plapp.activity.ChooseStudentActivityTest.names;
import static ixnozo.org.evaluationsystem.plapp.activity.ChooseStudentActivityTest.openMenu;
import static ixnozo.org.evaluationsystem.plapp.activity.ChooseStudentActivityTest.row;
import static ixnozo.org.evaluationsystem.plapp.activity.ChooseStudentActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ixnozo.org.evaluationsystem.plapp.AppTestBase;
import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.Student;

/** After-class rating: a tile for a student picked from the list or read from a card. */
public class ScoreAfterClassActivityTest extends AppTestBase {

    static ScoreAfterClassActivity afterClass() {
        ScoreAfterClassActivity after = open(ScoreAfterClassActivity.class, new Intent());
        // The tiles only show once the after-class items have loaded, so tests wait on the first
        // tile.
        waitFor(() -> after.findViewById(R.id.ll_star1).isShown());
        return after;
    }

    static String title(Activity a) {
        // The title lives in the decor view's title bar.
        return text(a.getWindow().getDecorView(), R.id.tv_titleText);
    }

    @Test
    public void ratesStudentPickedFromAllStudentsByTappingATile() {
        login("teacher", "123456");
        ScoreAfterClassActivity after = afterClass();
        assertEquals("劳动积极", text(after.findViewById(R.id.ll_star1), R.id.tv_star1));
        assertEquals("助人为乐", text(after.findViewById(R.id.ll_star5), R.id.tv_star5));

        after.findViewById(R.id.ll_rightLayout).performClick();
        Intent request = shadowOf(after).getNextStartedActivity();
        ChooseStudentActivity chooser = open(ChooseStudentActivity.class, request);
        waitFor(() -> names(chooser).size() == 9);
        openMenu(chooser);
        assertEquals(4, classes(chooser).size());   // every class, not only the teacher's
        chooser.onBackPressed();
        // Row 4 is the student whose row is read again at the end.
        click(chooser, 4);
        // Both activities were built separately, so the chooser's result code and intent are
        // handed to the screen here.
        shadowOf(after).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("当前评价学生：李娜", title(after));
        // While a student is picked, the right icon becomes the close icon.
        assertEquals(R.mipmap.close_red, shadowOf(((ImageView) after.findViewById(R.id.iv_rightIcon)).getDrawable()).getCreatedFromResId());

        after.findViewById(R.id.ll_star3).performClick();
        waitForToast("李娜评价成功，+1分");
        assertEquals(500, shadowOf((Vibrator) after.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // After one rating the title goes back, so a picked student is used for that single
        // rating.
        assertEquals("课外评价", title(after));

        // the rating raised NEED_REFRESH: the chooser asks again and shows the new score
        ChooseStudentActivity again = open(ChooseStudentActivity.class, request);
        waitFor(() -> row(again, 4).equals("李娜 3年级2班 我的评分: 1 ✓"));
    }

    @Test
    public void cardNeedsTileAndCodeAndClosedStudentGetsNothing() {
        login("teacher", "123456");
        ScoreAfterClassActivity after = afterClass();
        // A card before any tile is chosen gives the missing-item message.
        after.onNewIntent(card("张伟+300101"));
        assertEquals(after.getString(R.string.evaluation_item_not_null), toast());
        // Card text without "+code" gives the missing-code message.
        after.onNewIntent(card("张伟"));
        assertEquals(after.getString(R.string.student_code_not_null), toast());
        // The chosen tile stays selected, so both following cards are rated with it.
        after.findViewById(R.id.ll_star2).performClick();
        after.onNewIntent(card("赵敏+300102"));
        waitForToast("赵敏评价成功，+1分");
        after.onNewIntent(tag("周杰+300103"));   // as foreground dispatch hands it over
        waitForToast("周杰评价成功，+1分");

        after.findViewById(R.id.ll_rightLayout).performClick();
        Student student = new Student();
        student.setRealName("周杰");
        student.setStudentCode("300103");
        // Result code 100 with a Student extra, as the chooser would return it.
        shadowOf(after).receiveResult(shadowOf(after).getNextStartedActivity(), 100, new Intent().putExtra("student", student));
        assertEquals("当前评价学生：周杰", title(after));
        // The left layout is hidden while a student is picked and shown again after closing.
        assertEquals(View.GONE, after.findViewById(R.id.ll_leftLayout).getVisibility());
        after.findViewById(R.id.ll_rightLayout).performClick();      // the close icon
        assertEquals("课外评价", title(after));
        assertEquals(View.VISIBLE, after.findViewById(R.id.ll_leftLayout).getVisibility());
        int requests = ShadowDialog.getShownDialogs().size();       // each request shows a wait dialog
        after.findViewById(R.id.ll_star1).performClick();
        // No new dialog means tapping a tile with no picked student sent no request.
        assertEquals(requests, ShadowDialog.getShownDialogs().size());
    }
}
