/*
 * Exercises the goods exchange screen and both exchange-record screens against the test server.
 * The helpers open the exchange screen from the home screen's button and tap a good to open its
 * dialog. Other helpers hand the screen NFC card intents and read the toast that each swipe
 * brings, store exchanges directly through the server API, search and page the record lists, and
 * count the visible empty-state views. The tests cover counted, amount-based and fixed-price
 * goods, the count limits, swipes at the wrong moment, the goods cache and its pull-down reload,
 * paging, search and withdrawal of records.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixnozo.org.evaluationsystem.plapp.AppTestBase;
import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.Exchange;
import ixnozo.org.evaluationsystem.plapp.model.ExchangeRecord;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.view.EmptyView;

/** Redeeming goods by NFC card, and the teacher's and a student's exchange records. */
public class ExchangeTest extends AppTestBase {
    /**
     * Port 1 on the loopback address refuses connections, so requests sent there fail quickly and
     * bring the network-failure toast.
     */
    private static final String DEAD = "http://127.0.0.1:1";
    /**
     * The controller is kept so that later card intents reach the same running activity through
     * newIntent, as a card read while the screen is open would.
     */
    private ActivityController<ExchangeActivity> screen;
    private ListView goods;

    /** Logs in as the teacher with flag 1; returns the intent the home screen's exchange button starts. */
    private Intent exchangeIntent() {
        // The home screen returned by the login helper decides which screen its exchange button
        // starts; the test only takes the intent.
        ChooseModeActivity home = open(ChooseModeActivity.class, login("teacher", "123456"));
        home.findViewById(R.id.iv_redemption).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private void openExchange(Intent intent) {
        screen = Robolectric.buildActivity(ExchangeActivity.class, intent).setup();
        goods = screen.get().findViewById(R.id.lv_redemption);
    }

    private ExchangeActivity openExchange() {
        openExchange(exchangeIntent());
        // A count of 6 means the first load has arrived: header, four goods, footer.
        waitFor(() -> goods.getCount() == 6);  // 4 goods between header and footer
        return screen.get();
    }

    private Dialog tapGood(int index) {
        // Adapter positions are shifted by one for the header, so index 0 is the first good.
        shadowOf(goods).performItemClick(index + 1);
        return ShadowDialog.getLatestDialog();
    }

    /** Hands the exchange screen a card; returns the toast it brings. */
    private String swipe(String payload) {
        // Resetting the toasts first makes the wait end on this swipe's toast and not on an
        // earlier one.
        ShadowToast.reset();
        screen.newIntent(card(payload));
        waitFor(() -> toast() != null);
        return toast();
    }

    private static int icon(Dialog dialog, int id) {
        // Reads which resource the icon's drawable was created from, so the active and gray
        // variants can be told apart.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View footer(ListView list) {
        // The footer view is built from the adapter at the last position, so a click on it reaches
        // its load-more handler without it being on screen.
        return list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    /** Logs in through the server's API, as the screens' token, and stores n exchanges of the student there. */
    private void exchanged(int n, String studentCode) throws IOException {
        // The token from the login reply is stored as the shared token, so screens opened later
        // send it. Each post then stores one exchange of good 1 for 1 point for the given student.
        ConstantUtils.token = post("login", "{\"userName\":\"teacher\",\"password\":\"123456\"}").get("token").getAsString();
        for (int i = 0; i < n; i++) {
            post("goodsExchange", "{\"token\":\"" + ConstantUtils.token + "\",\"id\":1,\"score\":1,\"studentCode\":\"" + studentCode + "\"}");
        }
    }

    /** Searches the records screen for a name; waits until the list holds rows records. */
    private static void search(Activity records, String name, int rows) {
        ((EditText) records.findViewById(R.id.et_searchText)).setText(name);
        // The list count includes the header and footer, hence rows + 2. Waiting until the latest
        // dialog has closed makes sure that the search request's dialog is gone before the next
        // step.
        records.findViewById(R.id.tv_ok).performClick();
        ListView list = records.findViewById(R.id.lv_recordList);
        waitFor(() -> list.getCount() == rows + 2 && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps 查看更多; waits until the list holds rows records. */
    private static void loadMore(ListView list, int rows) {
        footer(list).performClick();
        waitFor(() -> list.getCount() == rows + 2);
    }

    /** How many 暂无记录 views show beside the list. */
    private static long visibleNoRecord(ListView list) {
        ViewGroup parent = (ViewGroup) list.getParent();
        // Idling the main looper first lets pending visibility changes apply before anything is
        // counted.
        shadowOf(getMainLooper()).idle();
        long n = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Only EmptyView children that are actually shown count, so a hidden one left beside
            // the list adds nothing.
            n += parent.getChildAt(i) instanceof EmptyView && parent.getChildAt(i).isShown() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void redeemsGoodsForTheCardsStudent() {
        ExchangeActivity exchange = openExchange();
        // Position 1 is the first good after the header.
        assertEquals("校园币", ((Exchange) goods.getItemAtPosition(1)).getName());
        // The picture loads asynchronously, so the wait also needs the row to exist before reading
        // its image view.
        waitFor(() -> goods.getChildAt(1) != null  // its picture, through Picasso from the server
                && ((ImageView) goods.getChildAt(1).findViewById(R.id.iv_image)).getDrawable() != null);
        Dialog dialog = tapGood(0);
        // Plus raises the count from 1 to 2, so each redemption costs 2 × 5 = 10 points.
        dialog.findViewById(R.id.ll_plus).performClick();  // 2 × 校园币, 5 points each
        dialog.findViewById(R.id.rl_toRedemption).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_nfc).getVisibility());
        // The balance goes from 50 to 40; the second swipe below takes it to 30.
        assertEquals("陈静兑换成功，剩余积分40", swipe("陈静+400301"));
        screen.newIntent(tag("陈静+400301"));   // as foreground dispatch hands it over
        waitForToast("陈静兑换成功，剩余积分30");
        // Each successful redemption vibrates for 500 ms.
        assertEquals(500, shadowOf((Vibrator) exchange.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        exchange.findViewById(R.id.ll_rightLayout).performClick();
        assertEquals(TeacherExchangeRecordActivity.class.getName(),
                shadowOf(exchange).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachKindSendsItsOwnPoints() {
        ExchangeActivity exchange = openExchange();
        Dialog dialog = tapGood(1);  // 校园超市购物: an amount in yuan, keyboard up
        // Idling 300 ms lets the delayed request to show the soft keyboard run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf((InputMethodManager) exchange.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        ((EditText) dialog.findViewById(R.id.et_shopNumber)).setText("3");
        dialog.findViewById(R.id.rl_toRedemption).performClick();
        assertEquals("陈静兑换成功，剩余积分35", swipe("陈静+400301"));
        dialog.findViewById(R.id.ll_close).performClick();

        // This good has a fixed price of 20 points and no amount field, so 35 falls to 15.
        dialog = tapGood(3);  // 补办学生卡: its fixed points
        assertEquals("20积分", ((TextView) dialog.findViewById(R.id.tv_busLayout)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.et_shopNumber).getVisibility());
        dialog.findViewById(R.id.rl_toRedemption).performClick();
        assertEquals("陈静兑换成功，剩余积分15", swipe("陈静+400301"));
        dialog.findViewById(R.id.ll_close).performClick();

        // This good needs 50 points and only 15 are left, so the exchange is refused with the
        // balance unchanged; a card of an unknown student gets the not-found toast.
        tapGood(2).findViewById(R.id.rl_toRedemption).performClick();  // 公交卡充值10元: 50 points
        assertEquals("陈静的积分不足，剩余积分15", swipe("陈静+400301"));
        assertEquals("未找到该学生", swipe("某某+999999"));
    }

    @Test
    public void countStaysBetweenOneAnd9999() {
        openExchange();
        Dialog dialog = tapGood(0);
        EditText count = dialog.findViewById(R.id.et_number);
        // Plus then minus returns the count to 1 with the minus icon still active.
        dialog.findViewById(R.id.ll_plus).performClick();
        dialog.findViewById(R.id.ll_minus).performClick();
        assertEquals(R.mipmap.minus, icon(dialog, R.id.iv_minus));
        // A further minus at 1 is refused with a toast, and the minus icon turns gray.
        dialog.findViewById(R.id.ll_minus).performClick();
        assertEquals("1", count.getText().toString());
        assertEquals("最低兑换数量为1", toast());
        assertEquals(R.mipmap.minus_gray, icon(dialog, R.id.iv_minus));

        // From 9998, the first plus reaches 9999 and the second is refused, which grays the plus
        // icon.
        count.setText("9998");
        dialog.findViewById(R.id.ll_plus).performClick();
        dialog.findViewById(R.id.ll_plus).performClick();
        assertEquals("9999", count.getText().toString());
        assertEquals("已经达到兑换的最大值", toast());
        assertEquals(R.mipmap.plus_gray, icon(dialog, R.id.iv_plus));
    }

    @Test
    public void cardsOutOfTurnOrWithoutAValueRedeemNothing() {
        openExchange();
        // A swipe before any good is chosen only prompts, and so does a swipe after choosing but
        // before the redeem button is pressed.
        assertEquals("请选择兑换类型，并点击“立即兑换”", swipe("张伟+300101"));
        Dialog dialog = tapGood(0);
        assertEquals("请点击“立即兑换”", swipe("张伟+300101"));
        ((EditText) dialog.findViewById(R.id.et_number)).setText("");
        dialog.findViewById(R.id.rl_toRedemption).performClick();
        assertEquals("请输入兑换数量", swipe("张伟+300101"));
        // Closing the dialog brings back the first prompt.
        dialog.findViewById(R.id.ll_close).performClick();
        assertEquals("请选择兑换类型，并点击“立即兑换”", swipe("张伟+300101"));

        dialog = tapGood(1);
        dialog.findViewById(R.id.rl_toRedemption).performClick();
        // The amount-based good needs its amount before a swipe can redeem.
        assertEquals("请输入兑换所需的货币", swipe("张伟+300101"));
        ((EditText) dialog.findViewById(R.id.et_shopNumber)).setText("4");
        // Four yuan costs 20 points, the student's whole balance, so reaching 0 shows that none of
        // the earlier swipes took any points.
        assertEquals("张伟兑换成功，剩余积分0", swipe("张伟+300101"));  // nothing was taken before
    }

    @Test
    public void goodsAreCachedAndPullingDownReloadsThem() {
        // The intent is taken while the live server is set, because logging in needs it; only the
        // exchange screen then meets the refusing address.
        Intent intent = exchangeIntent();
        String live = System.getProperty("plapp.server");
        System.setProperty("plapp.server", DEAD);
        openExchange(intent);
        waitForToast("网络连接失败，请检查网络");
        assertEquals(2, goods.getCount());  // header and footer only

        System.setProperty("plapp.server", live);
        long t = SystemClock.uptimeMillis();
        // Down at y 50, a move to y 350 and up pull the list 300 pixels down, which triggers a
        // reload that now reaches the live server.
        goods.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        goods.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 350, 0));
        goods.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 350, 0));
        waitFor(() -> goods.getCount() == 6);

        System.setProperty("plapp.server", DEAD);
        ShadowToast.reset();
        // The same intent with the refusing address again still lists the four goods, taken from
        // the cache that the successful reload wrote.
        openExchange(intent);
        waitForToast("网络连接失败，请检查网络");
        assertEquals(6, goods.getCount());  // from the cache
    }

    @Test
    public void teacherRecordsPageSearchAndWithdraw() {
        ExchangeActivity exchange = openExchange();
        tapGood(0).findViewById(R.id.rl_toRedemption).performClick();
        // Twelve redemptions of one coin good, each 5 points, for three students in turn.
        for (int i = 0; i < 12; i++) {  // 李娜 6, 陈静 2, 张伟 4 times (5 points each)
            assertTrue(swipe(i < 6 ? "李娜+300201" : i < 8 ? "陈静+400301" : "张伟+300101").contains("兑换成功"));
        }
        exchange.findViewById(R.id.ll_rightLayout).performClick();
        TeacherExchangeRecordActivity records = open(TeacherExchangeRecordActivity.class, shadowOf(exchange).getNextStartedActivity());
        ListView list = records.findViewById(R.id.lv_recordList);
        // Page 1 holds 10 of the 12 records, plus header and footer.
        waitFor(() -> list.getCount() == 12);  // page 1: 10 of 12
        // Records come newest first, so the last swipe's student is on top.
        assertEquals("张伟", ((ExchangeRecord) list.getItemAtPosition(1)).getStudentName());
        footer(list).performClick();
        waitFor(() -> list.getCount() == 14);
        // Every request shows a dialog, so an unchanged count after another footer click means no
        // third page was fetched.
        int requests = ShadowDialog.getShownDialogs().size();
        footer(list).performClick();  // page 2 was the last
        assertEquals(requests, ShadowDialog.getShownDialogs().size());

        EditText search = records.findViewById(R.id.et_searchText);
        search.setText("陈静");
        records.findViewById(R.id.tv_ok).performClick();
        // The two records of 陈静 plus header and footer.
        waitFor(() -> list.getCount() == 4);
        search.setText("无此人");
        records.findViewById(R.id.tv_ok).performClick();
        // No match leaves only header and footer and shows one empty-state view.
        waitFor(() -> list.getCount() == 2 && visibleNoRecord(list) == 1);
        records.findViewById(R.id.tv_ok).performClick();  // again no result: still one 暂无记录
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, visibleNoRecord(list));
        requests = ShadowDialog.getShownDialogs().size();
        // Clearing the text restores all 14 rows at once, without a new request or an empty-state
        // view.
        search.setText("");
        assertEquals(14, list.getCount());  // the full list again, without a request
        assertEquals(requests, ShadowDialog.getShownDialogs().size());
        assertEquals(0, visibleNoRecord(list));

        list.getChildAt(1).performLongClick();  // the newest, 张伟's
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定撤回该兑换记录吗？", ((TextView) ask.findViewById(R.id.tv_text)).getText().toString());
        // The left button dismisses the question without withdrawing anything.
        ask.findViewById(R.id.btn_left).performClick();
        assertFalse(ask.isShowing());
        list.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // After the withdrawal the list reloads from page 1, with 10 of the remaining 11 records.
        waitFor(() -> "撤回成功".equals(toast()) && list.getCount() == 12);
        // The newest remaining record, id 11, is now first.
        assertEquals(Integer.valueOf(11), ((ExchangeRecord) list.getItemAtPosition(1)).getId());
        // The withdrawal returned 5 points to a balance that four swipes had emptied, so one more
        // swipe ends at 0 again.
        assertEquals("张伟兑换成功，剩余积分0", swipe("张伟+300101"));  // the 5 points came back

        records.findViewById(R.id.ll_rightLayout).performClick();
        Intent chooser = shadowOf(records).getNextStartedActivity();
        assertEquals(ChooseStudentActivity.class.getName(), chooser.getComponent().getClassName());
        // The records screen opens the chooser in exchange-record mode over the teacher's own
        // classes.
        assertFalse(chooser.getBooleanExtra("for_evaluate", true));
        assertFalse(chooser.getBooleanExtra("allStudent", true));
    }

    @Test
    public void studentRecordsShowTheTeacher() {
        openExchange();
        tapGood(0).findViewById(R.id.rl_toRedemption).performClick();
        swipe("张伟+300101");
        swipe("李娜+300201");
        Intent intent = new Intent().putExtra("studentCode", "300101").putExtra("studentName", "张伟");
        StudentExchangeRecordActivity records = open(StudentExchangeRecordActivity.class, intent);
        assertEquals("张伟的兑换记录", ((TextView) records.findViewById(R.id.tv_titleText)).getText().toString());
        ListView list = records.findViewById(R.id.lv_recordList);
        // Only the one record of this student, plus header and footer.
        waitFor(() -> list.getCount() == 3);  // only 张伟's
        View row = list.getAdapter().getView(1, null, list);
        // On a student's records, the row's name view shows the teacher who made the exchange.
        assertEquals("王老师", ((TextView) row.findViewById(R.id.tv_studentName)).getText().toString());

        EditText search = records.findViewById(R.id.et_searchText);
        search.setText("李娜");
        records.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> list.getCount() == 2 && visibleNoRecord(list) == 1);
        // A repeated search with no match must leave the view state as it was, so clearing
        // afterwards still restores the full list.
        records.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        search.setText("");
        assertEquals(3, list.getCount());
        assertEquals(0, visibleNoRecord(list));
    }

    @Test
    public void aSecondSearchPagesFromItsFirstPage() throws IOException {
        // Eleven records each for two students give each name search a page of 10 and a second
        // page of 1.
        exchanged(11, "400301");
        exchanged(11, "300101");
        TeacherExchangeRecordActivity records = open(TeacherExchangeRecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.lv_recordList);
        waitFor(() -> list.getCount() == 12);
        search(records, "陈", 10);
        // The second search must restart its paging at page 1, so load more adds its one remaining
        // row instead of asking for an empty third page.
        loadMore(list, 11);
        search(records, "张", 10);
        loadMore(list, 11);  // its page 2, not page 3
    }

    @Test
    public void aWithdrawalLeavesTheRestReachable() throws IOException {
        // Twelve records: page 1 shows 10, and load more reaches the last page with all 12.
        exchanged(12, "300201");
        TeacherExchangeRecordActivity records = open(TeacherExchangeRecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.lv_recordList);
        waitFor(() -> list.getCount() == 12);
        loadMore(list, 12);  // the last page: no more to load
        list.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The withdrawal reloads page 1 with 10 of the 11 left, and load more must still reach the
        // 11th.
        waitFor(() -> "撤回成功".equals(toast()) && list.getCount() == 12);  // page 1 again, of 11
        loadMore(list, 11);
    }

    @Test
    public void aRecordWithdrawnWhileASearchIsOnItsWayLeavesTheFullList() throws IOException {
        exchanged(12, "300201");
        TeacherExchangeRecordActivity records = open(TeacherExchangeRecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.lv_recordList);
        waitFor(() -> list.getCount() == 12);
        // The id of the record at position 3 is kept to check that it is gone afterwards.
        Integer pressed = ((ExchangeRecord) list.getItemAtPosition(3)).getId();
        EditText search = records.findViewById(R.id.et_searchText);
        search.setText("无此人");
        records.findViewById(R.id.tv_ok).performClick();  // the full list shows until the reply comes
        // The record is withdrawn while the search reply may still be on its way.
        list.getChildAt(3).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> "撤回成功".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
        search.setText("");
        // The full list comes back with 9 records between header and footer, none of them the
        // withdrawn one.
        assertEquals(11, list.getCount());
        for (int i = 1; i <= 9; i++) {
            assertNotEquals(pressed, ((ExchangeRecord) list.getItemAtPosition(i)).getId());
        }
    }

    @Test
    public void aClearedSearchLoadsTheFullListOn() throws IOException {
        // Eleven records of this student: page 1 shows 10, and one remains.
        exchanged(11, "300101");
        Intent intent = new Intent().putExtra("studentCode", "300101").putExtra("studentName", "张伟");
        StudentExchangeRecordActivity records = open(StudentExchangeRecordActivity.class, intent);
        ListView list = records.findViewById(R.id.lv_recordList);
        waitFor(() -> list.getCount() == 12);
        search(records, "李娜", 0);  // no match: nothing more to load
        ((EditText) records.findViewById(R.id.et_searchText)).setText("");
        // After a search with no match and a cleared text, load more must still fetch the 11th
        // record of the full list.
        loadMore(list, 11);
    }
}
