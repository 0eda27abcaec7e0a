/*
 * Shows a paged list of rating records, filtered by a date range and a class, with the current
 * user's score above it. onCreate sets up the title bar and the pull-to-refresh list, fills the
 * date filter from a fixed array, and asks the server for the class list. Tapping a filter opens a
 * FilterView. Choosing an item updates dateFilter or classId, resets page to 1, clears mRecordList
 * and requests again. Pull-down does the same reset and pull-up increments page. Each response
 * appends its records to the shared mRecordList and hands it to the adapter.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.adapter.RecordAdapter;
import ixnozo.org.evaluationsystem.plapp.model.BaseRequest;
import ixnozo.org.evaluationsystem.plapp.model.RecordList;
import ixnozo.org.evaluationsystem.plapp.model.RecordListBean;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.view.FilterView;
import ixnozo.org.evaluationsystem.plapp.view.PullUpDownListView;
import ixnozo.org.evaluationsystem.plapp.view.StrokeTextView;
import ixnozo.org.evaluationsystem.plapp.view.TitleView;

public class RecordListActivity extends BaseActivity implements PullUpDownListView.IListViewListener{
    /**
     * Labels for the time filter: index i maps to the dateFilter code -1 - i, so the first label
     * matches the default dateFilter of -1.
     */
    private String[] date = {"全部","今天","本周","上周","本月"};
    @BindView(R.id.title_view)
    TitleView titleView;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.rl_timeLayout)
    RelativeLayout rlTimeLayout;
    @BindView(R.id.tv_class)
    TextView tvClass;
    @BindView(R.id.rl_classLayout)
    RelativeLayout rlClassLayout;
    @BindView(R.id.ll_filterLayout)
    LinearLayout llFilterLayout;
    @BindView(R.id.lv_recordList)
    PullUpDownListView lvRecordList;
    @BindView(R.id.tv_myScore)
    StrokeTextView mTvMyScore;
    private Context context;
    /**
     * 1-based page number sent with each request; reset to 1 whenever the list is cleared and
     * incremented only by onLoadMore.
     */
    private int page = 1;
    /**
     * Holds records across pages; the adapter is built over this list and updated with it after
     * every response, so it must be cleared before a new first page or old rows stay in front.
     */
    private List<RecordListBean> mRecordList = new ArrayList<>();
    private int dateFilter = -1;
    /**
     * -1 sends no class restriction; any other value is an id taken from classIdList.
     */
    private int classId = -1;
    private List<String> timeFilterList = new ArrayList<>();
    private List<String> classFilterList = new ArrayList<>();
    /**
     * Filled together with classFilterList in the class-list callback, so the same index gives one
     * class's name and id.
     */
    private List<Integer> classIdList = new ArrayList<>();

    private RecordAdapter recordAdapter;
    /**
     * Looks up the same R.id.lv_recordList view as the bound lvRecordList field; all list calls in
     * this class go through this reference.
     */
    private PullUpDownListView lvRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_record_activity);
        // Binding must follow setContentView so the annotated fields can find their views; context
        // is set before initListView and initClassData, which pass it on.
        ButterKnife.bind(this);
        context = this;
        setupTitleView();
        initListView();
        initTimeData();
        initClassData();
    }

    private void setupTitleView(){
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setLeftBtnImage(R.mipmap.btn_back);
        titleView.setMiddleText(getResources().getString(R.string.record));
        titleView.setLeftLayoutOnClicker(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordListActivity.this.finish();
            }
        });
    }

    private void initListView(){
        lvRecord = (PullUpDownListView) findViewById(R.id.lv_recordList);
        // Both gestures start enabled; getRecordList turns pull-up loading off when the server
        // reports the last page.
        lvRecord.setPullLoadEnable(true);
        lvRecord.setPullRefreshEnable(true);
        lvRecord.setListViewListener(this);
        lvRecord.startPullRefresh();
        recordAdapter = new RecordAdapter(context, mRecordList);
        lvRecord.setAdapter(recordAdapter);
    }

    /**
     * Builds a request from the token, the current dateFilter, classId and page; the callback
     * replaces the score text, appends that page's records to mRecordList and refreshes the
     * adapter.
     */
    private void getRecordList(){
        PostRequest request = new PostRequest(context);
        RecordList recordList = new RecordList();
        recordList.setToken(ConstantUtils.token);
        recordList.setType(dateFilter);
        recordList.setClassId(classId);
        recordList.setPage(page);
        request.setParams("/api-index-ratingList.html",recordList);
        request.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {
                mTvMyScore.setText(response.getMyScore());
                mRecordList.addAll(response.getRecordListBean());
                // A pageFlag of -1 marks the last page: a toast is shown and pull-up loading is
                // disabled until onRefresh enables it again.
                if(response.getPageFlag() == -1){
                    Toast.makeText(context,"已结全部加载完成",Toast.LENGTH_SHORT).show();
                    lvRecord.setPullLoadEnable(false);
                }else {
                    lvRecord.setPullLoadEnable(true);
                }
                recordAdapter.update(mRecordList);
            }
        });
    }

    private void initTimeData(){
        Collections.addAll(timeFilterList,date);
    }

    /**
     * Requests the class list with only the token; the callback appends each class's name and id
     * at matching indexes of the two filter lists.
     */
    public void initClassData(){
        PostRequest request = new PostRequest(context);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setToken(ConstantUtils.token);
        request.setParams("/api-index-ratingGradeInfo.html",baseRequest);

        request.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {
                List<ixnozo.org.evaluationsystem.plapp.model.Class> classList = response.getClassList();
                for (int i = 0; i < classList.size(); i++) {
                    classFilterList.add(classList.get(i).getClassName());
                    classIdList.add(Integer.valueOf(classList.get(i).getClassId()));
                }
            }
        });
    }

    @OnClick({R.id.rl_timeLayout, R.id.rl_classLayout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_timeLayout:
                // The third argument is the type that FilterView passes back to the callback: 0
                // for the time filter, 1 for the class filter.
                showPopView(view,timeFilterList,0);
                break;
            case R.id.rl_classLayout:
                showPopView(view,classFilterList,1);
                break;
        }
    }

    /**
     * Opens the filter popup under the tapped view; a selection updates the matching filter and
     * its label, then reloads from page 1.
     */
    private void showPopView(View view, List<String> filterList, final int type){
        FilterView filterView = new FilterView(this,filterList,type);
        filterView.showPopupWindow(view);
        filterView.setItemClickCallBack(new CallBack<Integer, Integer>() {
            @Override
            public void execute(Integer aViewType, Integer aPosition) {
                if(aViewType == 0){
                    // date filter codes run -1, -2, ... in the order of date[]
                    dateFilter = -1 - aPosition;
                    // For example, position 2 gives dateFilter -3, and the label shows date[2].
                    tvTime.setText(date[aPosition]);
                }else {
                    // Position 0 removes the class restriction and gets a fixed label; any other
                    // position reads the id and name at that index.
                    if(aPosition == 0){
                        classId = -1;
                        tvClass.setText("所有班级");
                    }else {
                        classId = classIdList.get(aPosition);
                        tvClass.setText(classFilterList.get(aPosition));
                    }
                }
                // Any filter change restarts at page 1 with an empty list, so the new results are
                // not appended to rows from the old filter.
                page = 1;
                if(mRecordList != null){
                    mRecordList.clear();
                }
                getRecordList();
            }
        });
    }
    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Re-enabled because an earlier last-page response may have turned pull-up loading off.
        lvRecord.setPullLoadEnable(true);
        page = 1;
        if (mRecordList != null) {
            mRecordList.clear();
        }
        getRecordList();
        // onLoad runs as soon as getRecordList returns, stopping both indicators and resetting the
        // refresh-time label.
        onLoad();

    }
    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Next page; its records are appended after those already in mRecordList.
        page ++;
        getRecordList();
        onLoad();
    }

    /**
     * 停止刷新，或者停止加载更多
     */
    private void onLoad() {
        // Stops both indicators whichever gesture called it and sets the refresh-time label from a
        // string resource.
        if (lvRecord != null) {
            lvRecord.stopRefresh();
            lvRecord.stopLoadMore();
            lvRecord.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
        }
    }
}
