/*
 * A ListView whose header grows as the user drags down at the top and whose footer's bottom
 * padding grows as the user drags up at the bottom; a release past threshold calls the listener's
 * onRefresh or onLoadMore. The flags refreshing and loading block a second start until stopRefresh
 * or stopLoadMore runs, and refreshEnable and loadEnable gate the two gestures. onTouchEvent
 * tracks the finger by raw Y and then passes every event on to ListView. setListViewListener must
 * come before any refresh or load, since both call the listener directly.
 */
package ixnozo.org.evaluationsystem.plapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;

/**
 * ListView with pull-down-to-refresh and pull-up (or footer tap) to load more. It adds exactly one
 * header row and one footer row, both not selectable, so item positions are list index + 1.
 */
public class PullUpDownListView extends ListView {

    public interface IListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IListViewListener listener;
    private LinearLayout headerContent;
    private TextView tvHeaderHint;
    private TextView tvRefreshTime;
    private LinearLayout footerView;
    private TextView tvFooterHint;

    private boolean refreshEnable = true;
    private boolean loadEnable = true;
    private boolean refreshing = false;
    private boolean loading = false;
    /**
     * Pull distance in px that triggers refresh or load more; also the header height while
     * refreshing.
     */
    private int threshold;
    /**
     * Current header height in px, kept at 0 or more by setHeaderHeight.
     */
    private int headerHeight = 0;
    /**
     * Extra bottom padding of the footer during an upward pull; it is reset to 0 on release.
     */
    private int footerPull = 0;
    /**
     * Raw Y of the previous touch event; -1 means no gesture is being tracked.
     */
    private float lastY = -1;

    public PullUpDownListView(Context context) {
        super(context);
        init(context);
    }

    public PullUpDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 60 dp converted to px, for example 180 px at density 3.
        threshold = DeviceUtils.getPx(context, 60);

        // 头部：提示文字和上次刷新时间，高度随下拉变化。ListView measures a row whose own
        // height is 0 as wrap_content, so the height is set on an inner layout.
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        tvHeaderHint = new TextView(context);
        tvHeaderHint.setTextColor(Color.GRAY);
        tvRefreshTime = new TextView(context);
        tvRefreshTime.setTextColor(Color.GRAY);
        tvRefreshTime.setVisibility(GONE);
        headerContent.addView(tvHeaderHint);
        headerContent.addView(tvRefreshTime);
        // Starts collapsed, so the header row takes no space until it is pulled.
        setHeaderHeight(0);
        LinearLayout headerView = new LinearLayout(context);
        headerView.addView(headerContent);
        // Added as not selectable and with no data, so taps on the header do nothing.
        addHeaderView(headerView, null, false);

        // 底部：点击或上拉加载更多
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        tvFooterHint = new TextView(context);
        tvFooterHint.setTextColor(Color.GRAY);
        tvFooterHint.setGravity(Gravity.CENTER);
        // A quarter of the threshold (15 dp) above and below the hint text.
        tvFooterHint.setPadding(0, threshold / 4, 0, threshold / 4);
        tvFooterHint.setText("查看更多");
        footerView.addView(tvFooterHint);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does the same as pulling up past the threshold, and startLoadMore ignores
                // it while load is disabled or already running.
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    /**
     * The footer shows, and load more can start, only while enabled.
     */
    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        // Only the hint text is hidden; the footer row itself stays in the list.
        tvFooterHint.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setListViewListener(IListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the refreshing header and calls onRefresh, which may stop the refresh before returning.
     */
    public void startPullRefresh() {
        refreshing = true;
        // With refreshing already set, setHeaderHeight holds the header at threshold height and
        // shows the refreshing hint.
        setHeaderHeight(threshold);
        listener.onRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        // refreshing is cleared first so that setHeaderHeight shows the pull hint again.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        // Restores the footer text that startLoadMore replaced.
        tvFooterHint.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        tvRefreshTime.setText("上次刷新：" + time);
        tvRefreshTime.setVisibility(VISIBLE);
    }

    private void startLoadMore() {
        // Both the footer tap and a released pull-up arrive here, so this check keeps a second
        // onLoadMore from firing before stopLoadMore.
        if (!loadEnable || loading) {
            return;
        }
        loading = true;
        tvFooterHint.setText("正在加载…");
        listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(0, height);
        if (refreshing) {
            tvHeaderHint.setText("正在刷新…");
        } else {
            // Past the threshold the hint says that releasing will refresh, which matches the
            // check made on ACTION_UP.
            tvHeaderHint.setText(headerHeight > threshold ? "松开刷新" : "下拉刷新");
        }
        // The height is set on the inner layout, and setting new layout params asks for a fresh
        // layout.
        headerContent.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag that began on the clickable footer reaches here without ACTION_DOWN.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved down since the previous event.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header follows at half the finger's travel, so a 100 px drag adds 50 px and
                // a refresh needs more than 2 × threshold (120 dp) of pull; once the header is
                // open, upward moves shrink it instead of the footer branch running.
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    // 在顶部下拉：头部随手指变高
                    setHeaderHeight(headerHeight + (int) (deltaY / 2));
                } else if (loadEnable && !loading && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || deltaY < 0)) {
                    // 在底部上拉：底部下边距随手指变大
                    footerPull = Math.max(0, footerPull - (int) (deltaY / 2));
                    // Subtracting a negative deltaY grows the padding at half the finger's travel,
                    // and moving back down shrinks it, never below 0.
                    footerView.setPadding(0, 0, 0, footerPull);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so that the next gesture takes its starting Y from its own first event.
                lastY = -1;
                // A release beyond the threshold starts a refresh; otherwise an open header
                // collapses, or goes back to threshold height when a refresh is already running.
                if (!refreshing && headerHeight > threshold) {
                    startPullRefresh();
                } else if (headerHeight > 0) {
                    setHeaderHeight(refreshing ? threshold : 0);
                }
                // Like the header, the footer needs more than threshold of padding, which means
                // over 2 × threshold of upward travel.
                if (footerPull > threshold) {
                    startLoadMore();
                }
                // The padding is cleared on every release, whether or not a load started.
                footerPull = 0;
                footerView.setPadding(0, 0, 0, 0);
                break;
        }
        // ListView still gets every event, so normal scrolling and flinging go on alongside the
        // pull handling.
        return super.onTouchEvent(ev);
    }
}
