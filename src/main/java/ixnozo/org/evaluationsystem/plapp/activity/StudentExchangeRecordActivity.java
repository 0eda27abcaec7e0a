/*
 * Shows one student's exchange records in a pull-to-refresh list, with a name search whose results
 * page separately from the full list. Two sets of state run side by side: recordList with page for
 * the full list, and searchList with searchPage for search results. isSearching picks which set
 * each refresh, load-more and response touches. Every fetch goes through getRecord, which posts
 * the studentCode from the launching intent, the current searchName and a page number, then
 * replaces or extends the active list and rebinds the adapter. Tapping the OK label starts a
 * search, and clearing the box drops back to the cached full list.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.adapter.ExchangeRecordAdapter;
import ixnozo.org.evaluationsystem.plapp.model.ExchangeRecord;
import ixnozo.org.evaluationsystem.plapp.model.RecordRequest;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;
import ixnozo.org.evaluationsystem.plapp.utils.StringUtils;
import ixnozo.org.evaluationsystem.plapp.view.EmptyView;
import ixnozo.org.evaluationsystem.plapp.view.PullUpDownListView;
import ixnozo.org.evaluationsystem.plapp.view.TitleView;

/**
 * Describe:学生端兑换记录
 */
public class StudentExchangeRecordActivity extends BaseActivity implements PullUpDownListView.IListViewListener {
    /**
     * Mode value handed to the adapter on every update; the teacher screen passes 0 instead.
     */
    private static final int STUDENT = 1;
    private PullUpDownListView lvRecord;
    private Context mContext;
    private List<ExchangeRecord> recordList = new ArrayList<>();
    private List<ExchangeRecord> searchList = new ArrayList<>();
    private ExchangeRecordAdapter recordAdapter;
    /**
     * Next page of the full list; a response for page 1 replaces recordList, and any higher page
     * appends to it.
     */
    private int page = 1;
    private int searchPage = 1;
    private EditText etSearchText;
    private TextView tvOk;
    /**
     * True from the OK tap until the search box is emptied; while it is set, refresh, load-more
     * and responses use searchList and searchPage.
     */
    private boolean isSearching = false;
    /**
     * Sent as the student name filter on every request, and empty outside search mode.
     */
    private String searchName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_exchange_record_activity);
        mContext = this;
        setupTitleView();
        initWidget();
    }

    private void setupTitleView() {

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setLeftBtnImage(R.mipmap.btn_back);
        // The title reads the studentName extra; if that extra is absent, String.format writes
        // "null" into the title.
        titleView.setMiddleText(String.format("%s的兑换记录", getIntent().getStringExtra("studentName")));
        titleView.setLeftLayoutOnClicker(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyBoard(mContext, etSearchText);
                finish();
            }
        });
    }


    private void initWidget(){

        etSearchText = (EditText) findViewById(R.id.et_searchText);

        tvOk = (TextView) findViewById(R.id.tv_ok);
        // The cursor stays hidden until the box is tapped, and is hidden again when the box is
        // emptied.
        etSearchText.setCursorVisible(false);

        etSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearchText.setCursorVisible(true);
            }
        });

        etSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box leaves search mode and shows the cached full list again, with
                // load-more on, and no request. searchName goes back to "" so later requests are not
                // filtered by name.
                if (StringUtils.isEmpty(etSearchText.getText().toString())) {
                    isSearching = false;
                    tvOk.setVisibility(View.GONE);
                    searchName = "";
                    etSearchText.setCursorVisible(false);
                    DeviceUtils.hideKeyBoard(mContext, etSearchText);

                    recordAdapter.update(recordList, STUDENT);
                    lvRecord.setPullLoadEnable(true);

                } else {
                    tvOk.setVisibility(View.VISIBLE);
                }

            }
        });


        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a fresh search: the page 1 response will replace searchList, while
                // recordList stays cached for when the box is cleared.
                isSearching = true;
                DeviceUtils.hideKeyBoard(mContext, etSearchText);
                searchName = etSearchText.getText().toString();
                searchPage = 1;
                if (searchList != null) {
                    searchList.clear();
                }
                getRecord(1);

            }
        });


        lvRecord = (PullUpDownListView) findViewById(R.id.lv_recordList);

        lvRecord.setPullLoadEnable(true);
        lvRecord.setPullRefreshEnable(true);

        lvRecord.setListViewListener(this);
        lvRecord.startPullRefresh();

        recordAdapter = new ExchangeRecordAdapter(mContext, recordList, STUDENT);

        lvRecord.setAdapter(recordAdapter);



    }


    /**
     * The page parameter shadows the field, so in full-list mode the callback tests the page that
     * was requested, while in search mode it tests the searchPage field as it stands when the
     * response arrives. Example: a load-more in search mode sets searchPage to 2, so the records
     * are appended; after an OK tap searchPage is 1, so they replace searchList.
     */
    private void getRecord(final int page){
        final PostRequest postRequest = new PostRequest(mContext);
        RecordRequest request = new RecordRequest();
        request.setToken(ConstantUtils.token);
        request.setStudentCode(getIntent().getStringExtra("studentCode"));

        request.setStudentName(searchName);
        request.setPage(page);

        postRequest.setParams("/api-index-exchangeStuRecord.html", request);
        postRequest.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {

                if (isSearching) {
                    if (searchPage == 1) {
                        // From here on, searchList is the list object returned by getRecordList,
                        // so later clear() calls act on that object.
                        searchList = response.getRecordList();
                    } else {
                        searchList.addAll(response.getRecordList());
                    }

                    recordAdapter.update(searchList, STUDENT);

                    // An empty active list swaps in a new EmptyView and removes the one registered
                    // before, so repeated empty responses do not stack notices.
                    if (searchList.size() == 0) {

                        EmptyView emptyView = new EmptyView(mContext);
                        emptyView.setText(R.string.no_record);
                        ((ViewGroup)lvRecord.getParent()).removeView(lvRecord.getEmptyView()); // 去掉上次的空白提示
                        ((ViewGroup)lvRecord.getParent()).addView(emptyView);
                        lvRecord.setEmptyView(emptyView);
                    }

                } else {

                    if (page == 1) {
                        recordList = response.getRecordList();
                    } else {
                        recordList.addAll(response.getRecordList());
                    }

                    recordAdapter.update(recordList, STUDENT);


                    if (recordList.size() == 0) {

                        EmptyView emptyView = new EmptyView(mContext);
                        emptyView.setText(R.string.no_record);
                        ((ViewGroup)lvRecord.getParent()).removeView(lvRecord.getEmptyView()); // 去掉上次的空白提示
                        ((ViewGroup)lvRecord.getParent()).addView(emptyView);
                        lvRecord.setEmptyView(emptyView);
                    }
                }

                // A pageFlag of -1 turns off pull-to-load-more; any other value turns it back on.
                if (response.getPageFlag() == -1) {
                    lvRecord.setPullLoadEnable(false);
                } else {
                    lvRecord.setPullLoadEnable(true);
                }

            }
        });


    }

    @Override
    public void onRefresh() {
        // Load-more is re-enabled before each refresh; the response turns it off again when
        // pageFlag is -1.
        lvRecord.setPullLoadEnable(true);

        if(isSearching) {
            searchPage = 1;
            if (searchList != null) {
                searchList.clear();
            }
        }else {
            page = 1;
            if (recordList != null) {
                recordList.clear();
            }
        }

        // Always asks for page 1; the field reset above makes later load-more pages count on from
        // 2.
        getRecord(1);

        // onLoad runs as soon as the request is issued, not in the callback, so the indicators
        // stop before any data arrives.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Only the active mode's counter advances, so the other list keeps its position for when
        // the mode switches back.
        if(isSearching) {
            searchPage++;
            getRecord(searchPage);
        }else {
            page++;
            getRecord(page);
        }

        onLoad();
    }

    /**
     * Stops both indicators whichever gesture started the fetch, and stamps the refresh time with
     * the just-now string.
     */
    private void onLoad() {
        if (lvRecord != null) {
            lvRecord.stopRefresh();
            lvRecord.stopLoadMore();
            lvRecord.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
        }
    }
}
