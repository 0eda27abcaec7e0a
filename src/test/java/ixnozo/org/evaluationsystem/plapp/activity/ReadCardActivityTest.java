/*
 * Tests the card-reading rating screen, reached from the home screen's card icon, using the
 * controller kept in screen to deliver card and tag intents and to drive its lifecycle. selector
 * finds the lesson-selector popup, row and star read list rows and their star images, panel joins
 * the student fields, and sent pulls the JSON of the last request from the log. The tests cover
 * the lesson chosen on the first visit and saved to the "lesson" preferences, the checks before
 * submit, the JSON and points of a rating, and stars that stay with their items while the list
 * scrolls or a picked student is rated.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ixnozo.org.evaluationsystem.plapp.AppTestBase;
import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.Student;
import ixnozo.org.evaluationsystem.plapp.widget.WheelView;

public class ReadCardActivityTest extends AppTestBase {

    /**
     * Reassigned by each openReadCard call; newIntent and the lifecycle calls go to the screen
     * opened last.
     */
    private ActivityController<ReadCardActivity> screen;

    /** Opens the card screen from the home screen, as the window gets focus. */
    private ReadCardActivity openReadCard(Intent home) {
        ChooseModeActivity mode = open(ChooseModeActivity.class, home);
        mode.findViewById(R.id.iv_readCard).performClick();
        screen = Robolectric.buildActivity(ReadCardActivity.class, shadowOf(mode).getNextStartedActivity()).setup();
        screen.windowFocusChanged(true);
        return screen.get();
    }

    private static PopupWindow selector() {
        // This is the last popup the application created; it is null until one appears and stays
        // the same object after it closes, which the second visit relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The student panel: name, card number, class, number. */
    private static String panel(Activity a) {
        // For example, card "陈静+400301+4+3+1" fills this as "陈静 400301 4年级3班 1号".
        return text(a, R.id.tv_name) + " " + text(a, R.id.tv_cardNo) + " " + text(a, R.id.tv_class) + " " + text(a, R.id.tv_studentId);
    }

    /** The row at this list position. */
    private static View row(ListView list, int position) {
        // ListView children are only the visible rows, so the position is made relative to the
        // first visible one; for example, first visible 2 and position 4 give child 2, and an
        // off-screen position gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int star(ListView list, int position) {
        // Returns the mipmap id the star image was loaded from, compared against
        // R.mipmap.star_light or star_gray.
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.iv_star)).getDrawable()).getCreatedFromResId();
    }

    /** The JSON sent by the last request. */
    private static String sent() {
        // reduce keeps the last matching log line; if no request was logged, get throws and fails
        // the test.
        return ShadowLog.getLogsForTag("tag").stream().filter(l -> l.msg.startsWith("volley param")).reduce((x, y) -> y).get().msg;
    }

    @Test
    public void ratesACardStudentAfterClass() {
        Intent home = login("teacher", "123456");
        ReadCardActivity a = openReadCard(home);
        // first visit: the selector opens by itself; pick 四年级 数学 小数加减 and save
        waitFor(() -> selector() != null && selector().isShowing());
        // Index 1 on the grade and subject wheels selects the lesson named in the comment above.
        View wheels = selector().getContentView();
        ((WheelView) wheels.findViewById(R.id.wheel_grade)).setSelection(1, true);
        ((WheelView) wheels.findViewById(R.id.wheel_subject)).setSelection(1, true);
        wheels.findViewById(R.id.tv_save).performClick();
        ListView list = a.findViewById(R.id.lv_evaluationList);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("计算准确", ((TextView) row(list, 0).findViewById(R.id.tv_itemName)).getText());
        assertEquals("四年级数学 小数加减", text(a, R.id.tv_lesson));
        SharedPreferences lesson = a.getSharedPreferences("lesson", Context.MODE_PRIVATE);
        // The chosen lesson label and category id 211 go under the after-class keys.
        assertEquals("四年级数学 小数加减-1-1-0 211", lesson.getString("choose_lesson_after_class", "") + " " + lesson.getInt("categoryId_after_class", 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_readHint).getVisibility());
        a.findViewById(R.id.btn_submit).performClick();
        // Submitting with no student read is refused before any star is checked.
        assertEquals("请先扫描或选择要评价的学生", toast());

        // The card payload is name, code, grade, class and number joined by "+".
        screen.newIntent(card("陈静+400301+4+3+1"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_readHint).getVisibility());
        assertEquals("陈静 400301 4年级3班 1号", panel(a));
        // Each click toggles the star between lit and gray.
        row(list, 0).findViewById(R.id.ll_star).performClick();
        assertEquals(R.mipmap.star_light, star(list, 0));
        row(list, 0).findViewById(R.id.ll_star).performClick();
        assertEquals(R.mipmap.star_gray, star(list, 0));
        a.findViewById(R.id.btn_submit).performClick();
        // With every star gray, the submit is refused.
        assertEquals("请先评分", toast());

        row(list, 0).findViewById(R.id.ll_star).performClick();
        row(list, 2).findViewById(R.id.ll_star).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        waitForToast("陈静评价成功，+2分");
        // All three items are sent, with the unlit middle one as star 0, and the +2 points equal
        // the two lit stars.
        assertTrue(sent(), sent().contains("\"type\":2,\"evaluationList\":[{\"contentId\":2111,\"star\":1},{\"contentId\":2112,\"star\":0},{\"contentId\":2113,\"star\":1}]"));
        // After a successful submit the read hint shows again, because the rated student is
        // cleared.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_readHint).getVisibility());

        // 查看评分 for the next card, handed over by foreground dispatch: the student's points went from 50 to 52
        screen.newIntent(tag("陈静+400301+4+3+1"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_readHint).getVisibility());
        a.findViewById(R.id.ll_checkResult).performClick();
        CheckResultActivity result = open(CheckResultActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> "剩余可兑换积分：52".equals(text(result, R.id.tv_leftScore)));
        // a card holding only a name names no student to rate: 陈静's code is not kept for it
        screen.newIntent(card("李娜"));
        // A star is lit so the only missing thing is the student.
        row(list, 1).findViewById(R.id.ll_star).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先扫描或选择要评价的学生", toast());

        // the next visit loads the saved lesson's items; the lesson bar opens the selector on it
        screen.pause().stop().destroy();
        PopupWindow firstSelector = selector();
        ReadCardActivity again = openReadCard(home);
        ListView items = again.findViewById(R.id.lv_evaluationList);
        waitFor(() -> items.getChildCount() == 3);
        assertEquals("四年级数学 小数加减", text(again, R.id.tv_lesson));
        assertTrue(selector() == firstSelector && !selector().isShowing());
        again.findViewById(R.id.ll_chooseLesson).performClick();
        // Clicking the lesson bar builds a new selector, whose subject wheel starts at the saved
        // index 1.
        waitFor(() -> selector() != firstSelector && selector().isShowing());
        assertEquals(1, ((WheelView) selector().getContentView().findViewById(R.id.wheel_subject)).getSelectedItemPosition());
    }

    /** A finger drag over the list, dy pixels up (positive) or down, in small steps. */
    private static void drag(ListView list, int dy) {
        // Integer division splits the drag into 20 equal steps, so 1000 scrolls 50 pixels per step
        // and any remainder below 20 is dropped.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(dy / 20);
        }
    }

    @Test
    public void starsStayWithTheirItemsWhenTheListScrollsAndAPickedStudentIsRated() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // a touch screen
        ReadCardActivity a = openReadCard(login("teacher", "123456"));
        waitFor(() -> selector() != null && selector().isShowing());
        selector().getContentView().findViewById(R.id.tv_save).performClick();   // 三年级语文 古诗诵读, 5 items
        ListView list = a.findViewById(R.id.lv_evaluationList);
        waitFor(() -> list.getChildCount() > 0);
        // Fewer than five rows fit on screen, so the later rows need scrolling.
        assertTrue(list.getChildCount() < 5);   // the list scrolls
        screen.newIntent(card("张伟+300101+3+1+1"));
        row(list, 0).findViewById(R.id.ll_star).performClick();
        // A row inflated with no view to reuse must still take its star from the item, not from a
        // recycled view.
        list.getAdapter().getView(0, null, list);   // a new row for it, as a relayout inflates one
        drag(list, 1000);
        drag(list, -1000);
        // After scrolling away and back, item 0's star is still lit.
        assertEquals(R.mipmap.star_light, star(list, 0));
        // The list is left scrolled down so the submit and the next rating happen with row 0 off
        // screen.
        drag(list, 1000);
        a.findViewById(R.id.btn_submit).performClick();
        waitForToast("张伟评价成功，+1分");

        // the title's right button picks one of the teacher's students
        a.findViewById(R.id.ll_rightLayout).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseStudentActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for the teacher's own students, not all students, and for rating.
        assertEquals("false true", pick.getBooleanExtra("allStudent", true) + " " + pick.getBooleanExtra("for_evaluate", false));
        // Gson's default parsing is lenient, so the single quotes and unquoted keys are accepted.
        Student student = new Gson().fromJson("{realName:'李娜',studentCode:'300201',gradeId:'3',classId:'2',studentNum:'1',className:'3年级2班'}",
                Student.class);
        // Result code 100 with a "student" extra is what fills the panel with the picked student.
        shadowOf(a).receiveResult(pick, 100, new Intent().putExtra("student", student));
        assertEquals("李娜 300201 3年级2班 1号", panel(a));
        // rated with the list still scrolled down: every item is still sent
        row(list, 4).findViewById(R.id.ll_star).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        waitForToast("李娜评价成功，+1分");
        // Splitting on "contentId" gives 6 parts for 5 occurrences, so all five items from 1011 to
        // 1015 are sent, with only 1015 lit.
        assertTrue(sent(), sent().contains("[{\"contentId\":1011,\"star\":0},") && sent().split("contentId").length == 6
                && sent().contains("{\"contentId\":1015,\"star\":1}]"));
    }
}
