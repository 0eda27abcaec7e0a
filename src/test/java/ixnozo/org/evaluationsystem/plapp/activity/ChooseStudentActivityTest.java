/*
 * Drives the student chooser in its rating mode and its exchange-record mode against the test
 * server. The helpers open the chooser with its two intent flags, read the listed students and the
 * shown rows, open the slide-in class menu, click rows and dispatch raw touch events. The tests
 * cover search filtering, the class menu and its back handling, returning the picked student, and
 * the cached class and mark on a second visit. They also cover the letter index bar and a
 * pull-down reload after another screen has rated a student.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ixnozo.org.evaluationsystem.plapp.AppTestBase;
import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.Student;

/** The student chooser in both its modes: list, search, index bar, pull-down, class menu, cache. */
public class ChooseStudentActivityTest extends AppTestBase {

    /** Opens the chooser as ReadCard (rating) or TeacherExchangeRecord (exchange records) does. */
    static ChooseStudentActivity choose(boolean allStudent, boolean forEvaluate) {
        // allStudent and for_evaluate select the mode: true for for_evaluate returns the picked
        // student, and false opens that student's exchange records.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseStudentActivity.class)
                .putExtra("allStudent", allStudent).putExtra("for_evaluate", forEvaluate);
        ChooseStudentActivity chooser = open(ChooseStudentActivity.class, intent);
        // The wait ends once the first load has put at least one student into the adapter.
        waitFor(() -> !names(chooser).isEmpty());
        return chooser;
    }

    /** The students listed, header and footer left out. */
    static List<String> names(Activity a) {
        // The adapter count includes a header at position 0 and a footer at the last position, so
        // seven students give a count of 9.
        ListAdapter adapter = ((ListView) a.findViewById(R.id.lv_studentList)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 1; i < adapter.getCount() - 1; i++) {
            names.add(((Student) adapter.getItem(i)).getRealName());
        }
        return names;
    }

    /** Name, class and score of the shown row at a list position, with ✓ when marked. */
    static String row(Activity a, int position) {
        ListView list = a.findViewById(R.id.lv_studentList);
        // List positions are turned into child indexes by subtracting the first visible position,
        // because the ListView only holds children for the rows on screen; when the position is
        // outside the shown rows, getChildAt gives null.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        if (v == null || v.findViewById(R.id.tv_name) == null) {  // no row there, or header/footer while the list reloads
            return "";
        }
        // For example "张伟 3年级1班 我的评分: 0", with " ✓" appended when the row's choose icon is
        // visible.
        return text(v, R.id.tv_name) + " " + text(v, R.id.tv_grade) + " " + text(v, R.id.tv_score)
                + (v.findViewById(R.id.iv_chooseIcon).getVisibility() == View.VISIBLE ? " ✓" : "");
    }

    /** The classes of the slid-in menu as shown, with ✓ on the marked one. */
    static List<String> classes(Activity a) {
        ListView list = a.findViewById(android.R.id.list);
        List<String> classes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            classes.add(text(v, R.id.tv_class) + (v.findViewById(R.id.iv_chooseIcon).getVisibility() == View.VISIBLE ? " ✓" : ""));
        }
        return classes;
    }

    static void openMenu(Activity a) {
        a.findViewById(R.id.ll_rightLayout).performClick();
        // The wait needs the menu list to be shown and to have laid out at least one class row.
        waitFor(() -> a.findViewById(android.R.id.list).isShown() && !classes(a).isEmpty());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int position) {
        ListView list = a.findViewById(R.id.lv_studentList);
        // The list position is passed as both the position and the id of the click.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 5 with the same down time and event time is dispatched
        // straight to the view, bypassing its parents.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    @Test
    public void choosesStudentForRatingThroughSearchAndClassMenu() {
        login("teacher", "123456");
        ChooseStudentActivity chooser = choose(false, true);
        // The order is the order that the server's list is shown in for the teacher's classes.
        assertEquals(asList("张伟", "赵敏", "周杰", "李娜", "刘洋", "陈静", "程浩"), names(chooser));
        assertEquals("张伟 3年级1班 我的评分: 0", row(chooser, 1));

        EditText search = chooser.findViewById(R.id.et_searchText);
        // Filtering happens as the text changes, with no wait or request, so the list can be read
        // at once.
        search.setText("李");
        assertEquals(asList("李娜"), names(chooser));
        search.setText("");
        // Clearing the text restores all seven students.
        assertEquals(7, names(chooser).size());

        openMenu(chooser);
        assertEquals(3, classes(chooser).size());
        int[] at = new int[2];
        chooser.findViewById(android.R.id.list).getLocationOnScreen(at);
        assertEquals(120, at[0]);       // slid in over all but the 120dp behind offset
        chooser.onBackPressed();                         // back closes the menu first
        assertFalse(chooser.findViewById(android.R.id.list).isShown());
        assertFalse(chooser.isFinishing());

        openMenu(chooser);
        ListView classList = chooser.findViewById(android.R.id.list);
        // Picks the second class; the list reloads with that class's two students, and the menu
        // closes.
        classList.performItemClick(classList.getChildAt(1), 1, 1);
        waitFor(() -> names(chooser).equals(asList("李娜", "刘洋")));
        assertFalse(classList.isShown());

        // Position 2 is the class's second student, the one expected back in the result extra.
        click(chooser, 2);      // the shown row, not one of the search's old matches
        // The choice goes back through result code 100 and a serializable "student" extra, and the
        // chooser finishes.
        assertEquals(100, shadowOf(chooser).getResultCode());
        assertEquals("刘洋", ((Student) shadowOf(chooser).getResultIntent().getSerializableExtra("student")).getRealName());
        assertTrue(chooser.isFinishing());

        // a second visit shows the cached class and marks without a request
        int dialogs = ShadowDialog.getShownDialogs().size();
        ChooseStudentActivity again = choose(false, true);
        assertEquals(asList("李娜", "刘洋"), names(again));
        // The student picked last time is marked in the reopened list.
        assertEquals("刘洋 3年级2班 我的评分: 0 ✓", row(again, 2));
        openMenu(again);
        assertEquals(asList("3年级1班", "3年级2班 ✓", "4年级3班"), classes(again));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void opensExchangeRecordsOfPickedStudent() {
        login("teacher", "123456");
        ChooseStudentActivity chooser = choose(false, false);
        // In exchange mode, the title and the row label switch to remaining points.
        assertEquals("学生剩余积分", text(chooser.getWindow().getDecorView(), R.id.tv_titleText));
        assertEquals("张伟 3年级1班 剩余积分: 20", row(chooser, 1));
        // findViewById returns the first row's icon, which is hidden in this mode.
        assertEquals(View.GONE, chooser.findViewById(R.id.iv_chooseIcon).getVisibility());

        // The student at position 4 is handed to the exchange-record screen by code and name, and
        // the chooser stays open.
        click(chooser, 4);
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(StudentExchangeRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("300201", next.getStringExtra("studentCode"));
        assertEquals("李娜", next.getStringExtra("studentName"));
        assertFalse(chooser.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")        // a short list, so a letter's student can reach the top
    public void indexBarScrollsToFirstStudentOfTheLetter() {
        login("teacher", "123456");
        ChooseStudentActivity chooser = choose(false, true);
        ListView list = chooser.findViewById(R.id.lv_studentList);
        View bar = chooser.findViewById(R.id.ib);
        // The bar is split into 26 equal cells, A to Z. A touch at 11.5 cells falls in the middle
        // of the L cell.
        float cell = bar.getHeight() / 26f;

        touch(bar, MotionEvent.ACTION_DOWN, ('L' - 'A' + 0.5f) * cell);
        // Touching L scrolls until position 4, the first student filed under L, is at the top.
        waitFor(() -> list.getFirstVisiblePosition() == 4);
        assertEquals("李娜 3年级2班 我的评分: 0", row(chooser, 4));
        // Moving to the middle of the Z cell and releasing there scrolls to position 1, where the
        // first student filed under Z is listed.
        touch(bar, MotionEvent.ACTION_MOVE, ('Z' - 'A' + 0.5f) * cell);
        touch(bar, MotionEvent.ACTION_UP, ('Z' - 'A' + 0.5f) * cell);
        waitFor(() -> list.getFirstVisiblePosition() == 1);
    }

    @Test
    public void pullingDownReloadsAndClearsTheSearch() {
        login("teacher", "123456");
        ChooseStudentActivity chooser = choose(false, true);
        // Rating the first student through another screen changes the server's data while the
        // chooser still shows the old score.
        ScoreAfterClassActivity after = ScoreAfterClassActivityTest.afterClass();   // 张伟 is rated meanwhile
        after.findViewById(R.id.ll_star1).performClick();
        after.onNewIntent(card("张伟+300101"));
        waitForToast("张伟评价成功，+1分");

        EditText search = chooser.findViewById(R.id.et_searchText);
        search.setText("张");
        ListView list = chooser.findViewById(R.id.lv_studentList);
        // A down at y 10 followed by moves in 50-pixel steps to y 260 drags the list 250 pixels
        // down from the top, a pull that reloads on release.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        for (int y = 60; y <= 260; y += 50) {
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, 260);
        // The row now shows the new rating, so the list was fetched again and not taken from the
        // cache.
        waitFor(() -> row(chooser, 1).equals("张伟 3年级1班 我的评分: 1"));
        assertEquals(7, names(chooser).size());
        // The reload also clears the search text and lists all seven students again.
        assertEquals("", search.getText().toString());
    }
}
