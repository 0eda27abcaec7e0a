/*
 * Checks the screen that shows one student's ratings and score rules. Two ratings are first posted
 * through the app's own request, each at a fixed server time. The screen is then opened for that
 * student, and its header, its rating rows and their star icons are compared with the expected
 * text. A toggle switches between the rating list and the score-rules panel. The logged request
 * count shows that the rules are fetched only on the first switch.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import ixnozo.org.evaluationsystem.plapp.AppTestBase;
import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.EvaluationRequest;
import ixnozo.org.evaluationsystem.plapp.model.Student;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;

/**
 * The tall screen qualifier lets the ListView lay out all three rating rows as children, which
 * matters because the assertions read child views and a ListView only creates children for the
 * rows on screen.
 */
@Config(qualifiers = "h800dp")   // room for all the rows
public class CheckResultActivityTest extends AppTestBase {

    /** Rates 张伟 at the given time through the app's own request, e.g. items "{contentId:1011,star:1}". */
    private void rate(Activity host, String at, String items) {
        // Fixing the server's clock sets the timestamp stored with this rating, which the rows
        // later show as their date and time.
        server.setClock(Clock.fixed(Instant.parse(at), ZoneOffset.UTC));
        // Wraps the items in a JSON object so Gson builds the request's evaluation list from them;
        // Gson reads a string leniently, so the unquoted keys are accepted.
        EvaluationRequest request = new Gson().fromJson("{evaluationList:[" + items + "]}", EvaluationRequest.class);
        request.setToken(ConstantUtils.token);
        request.setsNum("300101");
        // A one-element array lets the callback lambda set the flag, because captured locals must
        // be effectively final; waitFor then runs the main looper until the reply has been
        // delivered.
        boolean[] done = new boolean[1];
        PostRequest post = new PostRequest(host);
        post.setParams("/api-index-pingjiaSubmit.html", request);
        post.setResponseCallBack((id, response) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** The shown texts of these views, joined by "|"; a hidden one reads "-". */
    private static String texts(View v, int... ids) {
        // For two ids where the second view is hidden, this yields "text|-"; no separator follows
        // the last id.
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            TextView t = v.findViewById(id);
            s.append(t.getVisibility() == View.VISIBLE ? t.getText() : "-").append(id == ids[ids.length - 1] ? "" : "|");
        }
        return s.toString();
    }

    /** How many requests the app has sent. */
    private static long requests() {
        // Counts the log lines under the tag "tag" that begin with "volley param", one per request
        // sent. ShadowLog keeps every line of the test, so callers compare a count before and
        // after an action.
        return ShadowLog.getLogsForTag("tag").stream().filter(l -> l.msg.startsWith("volley param")).count();
    }

    @Test
    public void showsAStudentsRatingsAndScoreRules() {
        // The login helper returns the home-screen intent, and the opened home activity is the
        // context that the rating requests run on.
        Activity home = open(ChooseModeActivity.class, login("teacher", "123456"));
        // The stars add up to 1 + 2 on the first day and 3 on the second, so the total score is 6;
        // by indicator, 认真听讲 has 1 + 3 = 4 and 积极发言 has 2.
        rate(home, "2026-03-02T08:30:00Z", "{contentId:1011,star:1},{contentId:1012,star:2}");
        rate(home, "2026-03-03T10:00:00Z", "{contentId:1011,star:3}");

        Student student = new Gson().fromJson("{realName:'张伟',studentCode:'300101',gradeId:'3',classId:'1',studentNum:'1'}", Student.class);
        CheckResultActivity a = open(CheckResultActivity.class, new Intent(home, CheckResultActivity.class).putExtra("student", student));
        ListView detail = a.findViewById(R.id.lv_detailList);
        // One row per rated item: two from the first request and one from the second.
        waitFor(() -> detail.getChildCount() == 3);
        assertEquals("张伟|3年级1班 1号|6|剩余可兑换积分：26",
                texts(a.getWindow().getDecorView(), R.id.tv_name, R.id.tv_classInfo, R.id.tv_score, R.id.tv_leftScore));
        // newest first, a date header on the first row of each day, an icon per star value
        String[] rows = {"2026-03-03|认真听讲|三年级语文 古诗诵读|王老师|10:00|+3", "2026-03-02|积极发言|三年级语文 古诗诵读|王老师|08:30|+2",
                "-|认真听讲|三年级语文 古诗诵读|王老师|08:30|+1"};
        // The icon resource follows each row's star value: 3, 2, then 1.
        int[] icons = {R.mipmap.icon_score3, R.mipmap.icon_score2, R.mipmap.icon_score1};
        for (int i = 0; i < 3; i++) {
            View row = detail.getChildAt(i);
            assertEquals(rows[i], texts(row, R.id.tv_date, R.id.tv_indicator, R.id.tv_indicatorName, R.id.tv_teacher, R.id.tv_time, R.id.tv_score));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
        }

        // the switch fetches the rules once, then flips between the two panels
        long before = requests();
        ImageView change = a.findViewById(R.id.iv_change);
        View rules = a.findViewById(R.id.score_layout);
        ListView score = a.findViewById(R.id.lv_scoreList);
        change.performClick();
        // The rules panel lists one row per indicator that has points, which gives two rows here.
        waitFor(() -> score.getChildCount() == 2);
        assertEquals(View.VISIBLE + " " + View.GONE, rules.getVisibility() + " " + detail.getVisibility());
        // The percent is the indicator's share of the total score: 4 of 6 rounds to 66.7% and 2 of
        // 6 to 33.3%.
        assertEquals("认真听讲|66.7%|4", texts(score.getChildAt(0), R.id.indicator, R.id.tv_percent, R.id.tv_score));
        assertEquals("积极发言|33.3%|2", texts(score.getChildAt(1), R.id.indicator, R.id.tv_percent, R.id.tv_score));
        // The bar for the whole score is a third of the window width; each indicator's bar is that
        // width scaled by its share. For a 480 px window, the third is 160 and the first bar is
        // round(160 × 4 / 6) = 107.
        int third = DeviceUtils.getWindowWidth(a) / 3;   // the bar of the whole score
        assertEquals(Math.round(third * 4 / 6f), score.getChildAt(0).findViewById(R.id.tv_progress).getLayoutParams().width);
        assertEquals(Math.round(third * 2 / 6f), score.getChildAt(1).findViewById(R.id.tv_progress).getLayoutParams().width);
        // A second click returns to the rating list; a third click shows the rules again.
        change.performClick();
        assertEquals(View.GONE + " " + View.VISIBLE, rules.getVisibility() + " " + detail.getVisibility());
        change.performClick();
        assertEquals(View.VISIBLE + " " + View.GONE, rules.getVisibility() + " " + detail.getVisibility());
        // Only the first switch sent a request; the later flips reuse the rules that were already
        // loaded.
        assertEquals(before + 1, requests());
    }
}
