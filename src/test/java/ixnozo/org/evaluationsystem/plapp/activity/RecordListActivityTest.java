/*
 * Drives the record list screen against the test server. openWithRatings logs in, posts twelve
 * ratings with the server clock fixed to each rating's time, opens the list from My info and waits
 * for the first page of ten rows. rows reads the adapter's rows as pipe-joined texts, drag and
 * pullUp send touch events to the ListView to load the next page or refresh, and pick drives a
 * filter bar's popup. The tests check that paging appends, that a pull-down returns to page one,
 * and that the time and class filters reload page one.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ixnozo.org.evaluationsystem.plapp.AppTestBase;
import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;

public class RecordListActivityTest extends AppTestBase {
    /**
     * records and list are set only by openWithRatings and read by every helper, so each test must
     * call it first.
     */
    private RecordListActivity records;
    private ListView list;

    /**
     * Logs in, has the teacher rate 12 times through the server's pingjiaSubmit (7 on 2024-05-14, then 5 on
     * 2024-05-15, the server's today; 张伟 of 3年级1班 and 李娜 of 3年级2班 in turn) and opens the records from My info.
     */
    private void openWithRatings() throws Exception {
        login("teacher", "123456");
        for (int i = 0; i < 12; i++) {
            // Times come out as 08:00 to 08:06 for i 0 to 6 and 09:00 to 09:04 for i 7 to 11, so
            // one digit after "0" is always enough. Even i rates 300101 and odd i rates 300201,
            // and contentId cycles 1011, 1012, 1013; for example, i = 8 gives 09:01, 300101 and
            // 1013.
            rate(i < 7 ? "2024-05-14T08:0" + i : "2024-05-15T09:0" + (i - 7), i % 2 == 0 ? "300101" : "300201", 1011 + i % 3);
        }
        MyInfoActivity info = open(MyInfoActivity.class, null);
        info.findViewById(R.id.tv_record).performClick();
        records = open(RecordListActivity.class, shadowOf(info).getNextStartedActivity());
        list = records.findViewById(R.id.lv_recordList);
        // Only ten of the twelve ratings arrive on page one; pullUp fetches the other two.
        waitFor(() -> rows().size() == 10);
    }

    private void rate(String at, String studentCode, int contentId) throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        // The clock is never reset, so after the loop it stays at the last rating's time, which
        // the 今天 filter in filterPickReloadsPageOne depends on.
        server.setClock(Clock.fixed(LocalDateTime.parse(at).atZone(zone).toInstant(), zone));
        String key = "{\"token\":\"" + ConstantUtils.token + "\",\"sNum\":\"" + studentCode
                + "\",\"type\":1,\"evaluationList\":[{\"contentId\":" + contentId + ",\"star\":1}]}";
        assertEquals(1, post("pingjiaSubmit", key).get("code").getAsInt());
    }

    /** The record rows (header and footer left out) as "day header|item|teacher|student|time". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            // A null convertView builds a fresh row for every position, so no text comes from a
            // recycled view.
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : new int[]{R.id.tv_date, R.id.tv_indicator, R.id.tv_indicatorName, R.id.tv_studentName, R.id.tv_time}) {
                TextView tv = row.findViewById(id);
                // A hidden field counts as empty, so a row whose day header is hidden starts with
                // "|".
                texts.add(tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "");
            }
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    /** Drags a finger over the list by dy pixels and lifts it. */
    private void drag(int dy) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 10; i++) {
            // y moves in ten steps of dy/10 from 200; dy = -300 goes 170, 140, … down to -100.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }

    /** Scrolls to the last row and pulls up; waits for the rows that page 2 brings. */
    private void pullUp() {
        // The footer is the last adapter position, so count - 2 is the last record row.
        list.setSelection(list.getCount() - 2);
        // Lets the selection settle before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A negative dy drags upward, which is the pull-up at the list's end.
        drag(-300);
        waitFor(() -> rows().size() == 12);
    }

    /** Opens a filter bar's popup, picks a row and returns the popup's names. */
    private List<String> pick(int bar, int position) {
        records.findViewById(bar).performClick();
        // The application's latest popup is the one the click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        waitFor(() -> items.getAdapter().getCount() > 0);  // the class names come with ratingGradeInfo's reply
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            names.add((String) items.getAdapter().getItem(i));
        }
        shadowOf(items).performItemClick(position);
        assertFalse(popup.isShowing());
        return names;
    }

    @Test
    public void pagesUpAndRefreshesDown() throws Exception {
        openWithRatings();
        // Twelve one-star ratings add up to 12.
        assertEquals("12", ((TextView) records.findViewById(R.id.tv_myScore)).getText().toString());
        assertNull(toast());
        List<String> page1 = rows();
        // Newest first: i = 11 (09:04, odd, 300201) heads the list with its day shown.
        assertEquals("2024-05-15|朗读流利|王老师|李娜| 于09:04", page1.get(0));
        // i = 10 has the same day as the row above, so its day header is hidden.
        assertEquals("|积极发言|王老师|张伟| 于09:03", page1.get(1));
        // Index 5 is i = 6 at 08:06, the first row of the earlier day, so the day shows again.
        assertEquals("2024-05-14|认真听讲|王老师|张伟| 于08:06", page1.get(5));

        pullUp();
        assertEquals("已结全部加载完成", toast());
        assertEquals(page1, rows().subList(0, 10));
        // The last row is i = 0, the oldest rating.
        assertEquals("|认真听讲|王老师|张伟| 于08:00", rows().get(11));

        // A long downward drag scrolls back to the top; the next pull-down refreshes to page one.
        drag(1500);  // back to the top
        drag(300);
        waitFor(() -> rows().size() == 10);
        assertEquals(page1, rows());
    }

    @Test
    public void filterPickReloadsPageOne() throws Exception {
        openWithRatings();
        // Loads page two first, so the filter is shown to cut the list back to one page.
        pullUp();

        assertEquals(Arrays.asList("全部", "今天", "本周", "上周", "本月"), pick(R.id.rl_timeLayout, 1));
        assertEquals("今天", ((TextView) records.findViewById(R.id.tv_time)).getText().toString());
        // Today keeps only i = 7 to 11, the five ratings of the later day.
        waitFor(() -> rows().size() == 5);
        assertEquals("2024-05-15|朗读流利|王老师|李娜| 于09:04", rows().get(0));

        assertEquals(Arrays.asList("所有班级", "3年级1班", "3年级2班", "4年级3班"), pick(R.id.rl_classLayout, 2));
        assertEquals("3年级2班", ((TextView) records.findViewById(R.id.tv_class)).getText().toString());
        // Of those five, only odd i (09:00, 09:02, 09:04) rate 300201.
        waitFor(() -> rows().size() == 3);
        assertEquals(Arrays.asList("2024-05-15|朗读流利|王老师|李娜| 于09:04", "|认真听讲|王老师|李娜| 于09:02",
                "|积极发言|王老师|李娜| 于09:00"), rows());

        pick(R.id.rl_classLayout, 0);
        assertEquals("所有班级", ((TextView) records.findViewById(R.id.tv_class)).getText().toString());
        // The time filter stays on today, so all classes gives back the same five rows.
        waitFor(() -> rows().size() == 5);
    }
}
