/*
 * Shows the teacher-side list of exchange records in a pull-to-refresh view, with a name search
 * and a long-press action that withdraws a record. Paging, search and empty-state handling follow
 * the same two-list scheme as the student screen: recordList with page, searchList with
 * searchPage, and isSearching choosing between them. Requests from this screen carry no student
 * code. A long press opens a confirmation dialog at the bottom of the screen; confirming posts the
 * record's id to the cancel endpoint, reloads page 1 of the active list through getRecord and
 * raises the shared NEED_REFRESH flag.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import ixnozo.org.evaluationsystem.plapp.widget.BottomButtonOperateDialog;

/**
 * Describe:兑换记录
 */
public class TeacherExchangeRecordActivity extends BaseActivity implements PullUpDownListView.IListViewListener {
    /**
     * Mode value passed to the adapter on every update; the student screen uses 1.
     */
    private static final int TEACHER = 0;
    private PullUpDownListView lvRecord;
    private Context mContext;
    private List<ExchangeRecord> recordList = new ArrayList<>();
    private List<ExchangeRecord> searchList = new ArrayList<>();
    private ExchangeRecordAdapter recordAdapter;
    private int page = 1;
    private int searchPage = 1;
    private EditText etSearchText;
    private TextView tvOk;
    private boolean isSearching = false;
    private String searchName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_record_activity);
        mContext = this;
        setupTitleView();
        initWidget();
    }

    private void setupTitleView() {

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setLeftBtnImage(R.mipmap.btn_back);
        titleView.setRightBtnImage(R.mipmap.btn_choose_student);
        titleView.setMiddleText(getResources().getString(R.string.redemption_record));
        titleView.setLeftLayoutOnClicker(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyBoard(mContext, etSearchText);
                finish();
            }
        });

        // Opens the student picker with allStudent and for_evaluate both false; it is started
        // without a result, so nothing comes back to this screen.
        titleView.setRightLayoutOnClicker(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ChooseStudentActivity.class);
                intent.putExtra("allStudent", false);
                intent.putExtra("for_evaluate", false);
                startActivity(intent);

            }
        });
    }


    private void initWidget(){

        etSearchText = (EditText) findViewById(R.id.et_searchText);

        tvOk = (TextView) findViewById(R.id.tv_ok);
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
                // Emptying the box leaves search mode without sending a request, shows the cached
                // full list and re-enables load-more.
                if (StringUtils.isEmpty(etSearchText.getText().toString())) {
                    isSearching = false;
                    tvOk.setVisibility(View.GONE);
                    searchName = "";
                    etSearchText.setCursorVisible(false);
                    DeviceUtils.hideKeyBoard(mContext, etSearchText);

                    recordAdapter.update(recordList, TEACHER);
                    lvRecord.setPullLoadEnable(true);

                } else {
                    tvOk.setVisibility(View.VISIBLE);
                }

            }
        });


        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new search resets searchPage and clears searchList so that the first response
                // replaces it; recordList is left as it was.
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

        recordAdapter = new ExchangeRecordAdapter(mContext, recordList, TEACHER);

        lvRecord.setAdapter(recordAdapter);

        // The long press works in both modes: showMyDialog gets position minus one as the data
        // index, and deleteRecord resolves that index against the list being shown.
        lvRecord.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                showMyDialog(position - 1);

                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });


    }

    /**
     * Works like the student screen's fetch, but without a student code. The page parameter
     * shadows the field, so full-list responses test the requested page, while search responses
     * test the searchPage field. Example: a refresh in full-list mode calls getRecord(1) and the
     * response replaces recordList; a load-more then sends page 2, and the response is appended.
     */
    private void getRecord(final int page){
        final PostRequest postRequest = new PostRequest(mContext);
        RecordRequest request = new RecordRequest();
        request.setToken(ConstantUtils.token);
        request.setStudentName(searchName);
        request.setPage(page);

        postRequest.setParams("/api-index-exchangeRecord.html", request);
        postRequest.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {

                if (isSearching) {
                    if (searchPage == 1) {
                        // searchList becomes the response's own list object, and later clear()
                        // calls act on that object.
                        searchList = response.getRecordList();
                    } else {
                        searchList.addAll(response.getRecordList());
                    }

                    recordAdapter.update(searchList, TEACHER);

                    // An empty result swaps in a fresh EmptyView and removes the one registered
                    // before, so only one notice sits in the parent.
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

                    recordAdapter.update(recordList, TEACHER);

                    if (recordList.size() == 0) {

                        EmptyView emptyView = new EmptyView(mContext);
                        emptyView.setText(R.string.no_record);
                        ((ViewGroup)lvRecord.getParent()).removeView(lvRecord.getEmptyView()); // 去掉上次的空白提示
                        ((ViewGroup)lvRecord.getParent()).addView(emptyView);
                        lvRecord.setEmptyView(emptyView);
                    }
                }

                // A pageFlag of -1 turns off load-more; any other value turns it back on.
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
        // Load-more is turned back on for each refresh; a pageFlag of -1 in the response turns it
        // off again.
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

        getRecord(1);

        // Called right after the request is issued, so the indicators stop before the response
        // arrives.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Only the active mode's counter moves; the other mode keeps its page for when the mode
        // changes back.
        if(isSearching) {
            searchPage++;
            getRecord(searchPage);
        }else {
            page++;
            getRecord(page);
        }

        onLoad();
    }

    private void onLoad() {
        if (lvRecord != null) {
            lvRecord.stopRefresh();
            lvRecord.stopLoadMore();
            lvRecord.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
        }
    }


    /**
     * pos is the index computed from the long-pressed row; the dialog passes it to deleteRecord
     * only when the right button is pressed.
     */
    private void showMyDialog(final int pos){
        final BottomButtonOperateDialog dialog = new BottomButtonOperateDialog(mContext, R.style.generalDialogStyle);

        dialog.setTvText(mContext.getString(R.string.sure_to_withdraw));
        dialog.setBtnLeftText(mContext.getString(R.string.cancel));
        dialog.setBtnRightText(mContext.getString(R.string.ok));

        dialog.setOnDialogListener(new BottomButtonOperateDialog.OnDialogClickListener() {
            @Override
            public void leftBtn() {
                dialog.dismiss();
            }

            @Override
            public void rightBtn() {
                // The dialog is dismissed before the request is sent, so it is gone whatever the
                // response.
                dialog.dismiss();

                deleteRecord(pos);

            }
        });

        // Gravity and animation are set before show(); width and alpha are written after show()
        // and applied with setAttributes, which gives a full-width dialog at the bottom of the
        // screen.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimStyle);
        dialog.show();


        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = defaultDisplay.getWidth();

        lp.alpha = 1.0f;

        window.setAttributes(lp);

    }

    /**
     * The id is looked up at confirm time in the list being shown. In search mode, an index past
     * the end of searchList falls back to recordList at the same index.
     */
    private void deleteRecord(final int pos){
        final PostRequest postRequest = new PostRequest(mContext);
        // A fresh ExchangeRecord carries only the token and the chosen id as the request body.
        final ExchangeRecord record = new ExchangeRecord();
        record.setToken(ConstantUtils.token);
        if(isSearching){
            if(pos < searchList.size()){
                record.setId(searchList.get(pos).getId());
            }else{
                record.setId(recordList.get(pos).getId());
            }
        }else {
            record.setId(recordList.get(pos).getId());
        }

        postRequest.setParams("/api-index-cancelExchange.html", record);
        postRequest.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {
                Toast.makeText(mContext, "撤回成功", Toast.LENGTH_SHORT).show();

                // In search mode, the withdrawn record is removed from the cached recordList by
                // id, then the search is reloaded from page 1; in full-list mode, recordList is
                // cleared and reloaded instead.
                if(isSearching){
                    int size = recordList.size();
                    for (int i = 0; i < size; i++) {
                        // The id is the one sent, whichever list it came from and whatever
                        // searchList holds by the time the response arrives.
                        if(recordList.get(i).getId().equals(record.getId())){
                            recordList.remove(i);
                            // Setting i to size ends the loop after the first match. Example: with
                            // recordList ids [a, b, c] and b withdrawn, the id matches at i = 1, b
                            // is removed, i becomes 3, and the loop stops.
                            i = size;
                        }
                    }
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
                // Reloads page 1 of whichever mode isSearching selects when the response arrives.
                getRecord(1);
                // Static flag set after each successful withdrawal; no code in this class reads or
                // resets it.
                ConstantUtils.NEED_REFRESH = true;

            }
        });

    }
}
