/*
 * Tests the in-class rating screen, reached from the last transparent area of the home screen.
 * show builds the activity with window focus, waits until no wait dialog is showing and returns
 * the lesson selector popup if it opened a new one. drag moves a TosGallery wheel by whole items,
 * and assertWheel checks which item is drawn large. rows and highlighted read the names and _sel
 * backgrounds of the four star rows. The tests cover choosing a lesson with the grade, subject and
 * content wheels, rating by card or tag intents, saving and restoring the choice in the "lesson"
 * preferences, cancel, an empty lesson list, no NFC and recreation.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ixnozo.org.evaluationsystem.plapp.AppTestBase;
import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.Grade;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.widget.LessonSelectorView;
import ixnozo.org.evaluationsystem.plapp.widget.TosGallery;

public class ScoreInClassActivityTest extends AppTestBase {
    /**
     * The star rows in screen order; highlighted reports positions in this array.
     */
    private static final int[] ROWS = {R.id.ll_star1, R.id.ll_star2, R.id.ll_star3, R.id.ll_star4};
    /**
     * Kept so tests can send new intents to the same activity and pause, destroy or recreate it;
     * show replaces it.
     */
    private ActivityController<ScoreInClassActivity> controller;
    private ScoreInClassActivity screen;

    @Test
    public void ratesAStudentByCardForTheChosenLesson() throws Exception {
        // Must run before show, so the screen finds an enabled adapter when it starts.
        nfc();
        Intent intent = inClassFromHome();
        PopupWindow selector = show(intent);   // the first visit opens the selector by itself
        assertSame(screen, shadowOf(NfcAdapter.getDefaultAdapter(screen)).getEnabledActivity());   // takes the cards
        // Grade 1 and then its subject 1, with content left at 0, gives "四年级数学 小数加减": grade and
        // subject names, a space, then the content name.
        drag(wheel(selector, R.id.wheel_grade), 1);
        drag(wheel(selector, R.id.wheel_subject), 1);
        click(selector.getContentView(), R.id.tv_save);
        // The item rows only fill after their request returns.
        waitFor(() -> !rows().isEmpty());
        assertFalse(selector.isShowing());
        assertEquals("四年级数学 小数加减", lesson());
        assertEquals(Arrays.asList("计算准确", "书写规范", "积极发言"), rows());

        // Tapping the second row marks position 1 as highlighted.
        click(screen.getWindow().getDecorView(), R.id.ll_star2);
        assertEquals(Arrays.asList(1), highlighted());
        // The score is read first, so the +1 check holds whatever ratings already exist.
        int before = result("300101").get("score").getAsInt();
        // Delivered through the controller, as a new NFC intent reaches the running activity.
        controller.newIntent(card("张伟+300101"));
        waitForToast("张伟评价成功，+1分");
        assertEquals(500, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        JsonObject result = result("300101");
        assertEquals(before + 1, result.get("score").getAsInt());
        // Entry 0 of pjInfo is expected to be this newest rating, named after the chosen row.
        assertEquals("书写规范", result.getAsJsonArray("pjInfo").get(0).getAsJsonObject().get("name").getAsString());
        controller.newIntent(tag("赵敏+300102"));   // as foreground dispatch hands it over
        waitForToast("赵敏评价成功，+1分");
    }

    @Test
    public void anEmptyLessonListStillOpensTheSelector() throws Exception {
        Intent intent = inClassFromHome();
        // Sets the next reply to a lesson list with an empty clist.
        answering("{\"code\":1,\"clist\":[]}");
        PopupWindow selector = show(intent);
        // With no lessons, the grade wheel has no items, yet the selector still opens.
        assertEquals(0, ((ViewGroup) wheel(selector, R.id.wheel_grade)).getChildCount());
    }

    @Test
    public void wheelsCascadeAndCancelChangesNothing() throws Exception {
        PopupWindow selector = show(inClassFromHome());
        View grade = wheel(selector, R.id.wheel_grade), subject = wheel(selector, R.id.wheel_subject);
        View content = wheel(selector, R.id.wheel_content);
        assertWheel(grade, 0, "三年级", "四年级");
        assertWheel(subject, 0, "语文", "数学");
        assertWheel(content, 0, "古诗诵读", "习作练习");
        drag(subject, 1);
        // A new subject reloads the content wheel with that subject's categories and selects 0
        // again.
        assertWheel(content, 0, "乘法口算", "图形认识");
        drag(content, 1);
        drag(grade, 1);   // another grade: subjects and categories from its first subject
        assertWheel(grade, 1, "三年级", "四年级");
        assertWheel(subject, 0, "语文", "数学");
        assertWheel(content, 0, "阅读理解", "口语交际");

        // Cancel saves nothing: the placeholder text stays, no rows appear and no category id is
        // stored.
        click(selector.getContentView(), R.id.tv_cancel);
        assertFalse(selector.isShowing());
        assertEquals("请选择课时", lesson());
        assertEquals(Arrays.asList(), rows());
        assertFalse(screen.getSharedPreferences("lesson", 0).contains("categoryId_in_class"));
        click(screen.getWindow().getDecorView(), R.id.ll_chooseLesson);
        waitFor(selector::isShowing);
        selector.dismiss();   // as a tap outside it or back does
        // Dismissing leaves the window fully opaque again.
        assertEquals(1f, screen.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void onlyTheSelectedItemStaysLargeWhenTheWheelJumps() throws Exception {
        // Built without an intent or a login; the test only needs a window to hang the selector
        // on.
        screen = Robolectric.buildActivity(ScoreInClassActivity.class).setup().get();
        List<Grade> lessons = new Gson().fromJson("[{name:'G',subject:[{name:'S',category:[{name:'a',categoryId:1},"
                + "{name:'b',categoryId:2},{name:'c',categoryId:3},{name:'d',categoryId:4}]}]}]", new TypeToken<List<Grade>>() { }.getType());
        LessonSelectorView selector = new LessonSelectorView(screen, 0, true);
        selector.showPopupWindow(screen.findViewById(R.id.tv_lesson));
        // Preselects grade 0, subject 0 and content 3, so "d" starts large.
        selector.updateSelector(lessons, 0, 0, 3);
        View content = wheel(selector, R.id.wheel_content);
        assertWheel(content, 3, "a", "b", "c", "d");
        // Jumps back three items in one drag; every skipped item must shrink again.
        drag(content, -3);
        assertWheel(content, 0, "a", "b", "c", "d");
    }

    @Test
    public void theChoiceIsRestoredOnTheNextVisitAndCardsNeedARowAndACode() throws Exception {
        Intent intent = inClassFromHome();
        PopupWindow selector = show(intent);
        drag(wheel(selector, R.id.wheel_grade), 1);
        drag(wheel(selector, R.id.wheel_content), 1);
        click(selector.getContentView(), R.id.tv_save);
        waitFor(() -> !rows().isEmpty());
        SharedPreferences lesson = screen.getSharedPreferences("lesson", 0);
        // The stored text is the lesson followed by the wheel positions, grade 1, subject 0 and
        // content 1, as "-1-0-1".
        assertEquals("四年级语文 口语交际-1-0-1", lesson.getString("choose_lesson_in_class", null));
        assertEquals(202, lesson.getInt("categoryId_in_class", 0));
        // Ends this instance; the preferences stay for the next show.
        controller.pause().stop().destroy();

        assertNull(show(intent));   // the next visit: no selector of its own, the items at once
        assertEquals("四年级语文 口语交际", lesson());
        waitFor(() -> rows().equals(Arrays.asList("表达清楚", "礼貌倾听")));

        // The restored lesson has no chosen row yet, so a card is refused.
        controller.newIntent(card("张伟+300101"));
        assertEquals(screen.getString(R.string.evaluation_item_not_null), toast());
        click(screen.getWindow().getDecorView(), R.id.ll_star1);
        controller.newIntent(card("张伟"));
        assertEquals(screen.getString(R.string.student_code_not_null), toast());
        // A tag intent without tag data gives the no-standard-card message.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        assertEquals("未检测到nfc标准格式的卡", toast());

        click(screen.getWindow().getDecorView(), R.id.ll_chooseLesson);   // the saved choice is preselected
        waitFor(() -> latestPopup().isShowing());
        selector = latestPopup();
        assertWheel(wheel(selector, R.id.wheel_grade), 1, "三年级", "四年级");
        assertWheel(wheel(selector, R.id.wheel_content), 1, "阅读理解", "口语交际");
        // Subject 1 of grade 1 switches the lesson to 四年级数学 and reloads the rows.
        drag(wheel(selector, R.id.wheel_subject), 1);
        click(selector.getContentView(), R.id.tv_save);
        waitFor(() -> rows().equals(Arrays.asList("计算准确", "书写规范", "积极发言")));
        // Switching lessons clears the highlight.
        assertEquals(Arrays.asList(), highlighted());
        controller.newIntent(card("张伟+300101"));   // a new lesson clears the chosen row
        assertEquals(screen.getString(R.string.evaluation_item_not_null), toast());
    }

    @Test
    public void withoutNfcTheScreenSaysSoAndWorksAndRecreationKeepsTheRowsWithoutARequest() throws Exception {
        // nfc() is not called here, so the device has no NFC feature.
        PopupWindow selector = show(inClassFromHome());
        assertEquals("当前设备不支持NFC！", toast());
        // Saving with the wheels at their first positions still loads items.
        click(selector.getContentView(), R.id.tv_save);
        waitFor(() -> !rows().isEmpty());
        Object lastDialog = ShadowDialog.getLatestDialog();
        screen = controller.recreate().get();
        assertEquals(Arrays.asList("认真听讲", "积极发言", "朗读流利", "书写工整"), rows());
        // The same latest dialog means recreation showed no wait dialog, so no request was sent.
        assertSame(lastDialog, ShadowDialog.getLatestDialog());
    }

    /** Logs in and taps the in-class area of the home screen (the last of its transparent buttons). */
    private Intent inClassFromHome() {
        // login returns the intent that opens the home screen.
        ChooseModeActivity home = open(ChooseModeActivity.class, login("teacher", "123456"));
        ViewGroup root = home.findViewById(R.id.rl_roots);
        root.getChildAt(root.getChildCount() - 1).performClick();
        // The intent the tap started; show builds the screen from it.
        return shadowOf(home).getNextStartedActivity();
    }

    /** A device with NFC switched on. */
    private static void nfc() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    /** Opens the screen and gives it the window focus; returns the selector when one opens. */
    private PopupWindow show(Intent intent) {
        // Remembered so that a popup left over from an earlier screen is not taken for a new
        // selector.
        PopupWindow before = latestPopup();
        controller = Robolectric.buildActivity(ScoreInClassActivity.class, intent).setup().windowFocusChanged(true);
        screen = controller.get();
        // Done once there is no dialog or the latest one is hidden.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return latestPopup() != before ? latestPopup() : null;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View wheel(PopupWindow selector, int id) {
        return selector.getContentView().findViewById(id);
    }

    /** Drags the wheel by whole items (positive: to the next items) and lets go. */
    private static void drag(View wheel, int items) {
        // Idling the looper lays out the children, so child 0 has a height to measure.
        shadowOf(Looper.getMainLooper()).idle();   // lets the wheel lay out its new items
        // Moves from the wheel's middle by whole item heights; with 40 px items, items = 1 drags
        // from y to y - 40, upward to the next item.
        float y = wheel.getHeight() / 2f, to = y - items * ((ViewGroup) wheel).getChildAt(0).getHeight();
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** The wheel lists items and draws only the selected one large, near black and opaque. */
    private static void assertWheel(View wheel, int selected, String... items) {
        ViewGroup group = (ViewGroup) wheel;
        assertEquals(selected, ((TosGallery) wheel).getSelectedItemPosition());
        assertEquals(items.length, group.getChildCount());
        for (int i = 0; i < items.length; i++) {
            TextView item = (TextView) group.getChildAt(i);
            assertEquals(items[i], item.getText().toString());
            assertEquals(i == selected ? 18f : 15f, item.getTextSize(), 0);
            assertEquals(i == selected ? 1f : 0.5f, item.getAlpha(), 0);
        }
        // Only the selected item's colour is checked.
        assertEquals(0xff333333, ((TextView) group.getChildAt(selected)).getCurrentTextColor());
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private String lesson() {
        return ((TextView) screen.findViewById(R.id.tv_lesson)).getText().toString();
    }

    /** The names on the visible star rows. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int id : ROWS) {
            ViewGroup row = screen.findViewById(id);
            // Rows hidden because the lesson has fewer items are left out.
            if (row.getVisibility() == View.VISIBLE) {
                // Child 0 of each row is its name text.
                names.add(((TextView) row.getChildAt(0)).getText().toString());
            }
        }
        return names;
    }

    /** The positions of the rows drawn highlighted (a _sel background). */
    private List<Integer> highlighted() {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < ROWS.length; i++) {
            // The resource the background drawable was created from, whose entry name tells a
            // selected row.
            int background = shadowOf(screen.findViewById(ROWS[i]).getBackground()).getCreatedFromResId();
            if (screen.getResources().getResourceEntryName(background).endsWith("_sel")) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** The student's score and ratings as the server reports them (pingjiaTimeInfo). */
    private JsonObject result(String code) throws Exception {
        // Posts to the server directly, bypassing the app, to read the stored result.
        return post("pingjiaTimeInfo", "{\"token\":\"" + ConstantUtils.token + "\",\"studentCode\":\"" + code + "\"}");
    }
}
