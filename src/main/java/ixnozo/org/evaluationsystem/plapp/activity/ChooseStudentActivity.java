/*
 * Shows a searchable, letter-indexed list of students and lets the user pick one: in evaluation
 * mode the chosen Student is returned to the caller, otherwise that student's exchange record
 * screen is opened. onCreate builds the title bar, list, search box and a right-side sliding menu
 * holding a ClassListFragment, then fills the list from the ACache entry ("students" or
 * "all_students"), or posts a request when ConstantUtils.NEED_REFRESH is set or nothing is cached.
 * Picking a class in the menu broadcasts "action.receiver.student.updated", and the receiver
 * stores the grade and class ids in ConstantUtils and refetches. Each fetch result is cached,
 * passed to setData, and makes the fragment reload its classes.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.adapter.StudentAdapter;
import ixnozo.org.evaluationsystem.plapp.model.Student;
import ixnozo.org.evaluationsystem.plapp.model.StudentRequest;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import ixnozo.org.evaluationsystem.plapp.simplecache.ACache;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;
import ixnozo.org.evaluationsystem.plapp.utils.StringUtils;
import ixnozo.org.evaluationsystem.plapp.view.IndexBarView;
import ixnozo.org.evaluationsystem.plapp.view.PullUpDownListView;
import ixnozo.org.evaluationsystem.plapp.view.TitleView;

public class ChooseStudentActivity extends FragmentActivity implements PullUpDownListView.IListViewListener {
    private EditText etSearchText;
    private Context mContext;
    private PullUpDownListView lvStudentList;
    private IndexBarView contactIndexBar;
    private StudentAdapter studentAdapter;
    private List<Student> studentList = new ArrayList<>();
    /**
     * Holds the students whose name contains the current search text; the click handler reads it
     * instead of studentList whenever it is non-empty.
     */
    private List<Student> searchList = new ArrayList<>();
    /**
     * Parallel to studentList: entry i is the cn2FirstSpell of student i's name, so the index bar
     * can map a letter straight to a list index.
     */
    private List<String> firstLetterList = new ArrayList<>();
    private boolean ifChooseAll = false;
    /**
     * Stays true until setData receives a non-empty list; onRefresh refetches only after that.
     */
    private boolean isFirst = true;
    private boolean forEvaluate = true;

    private TextView tvCurrentIndex;
    private SlidingMenu menu;
    private ClassListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.titleBar);// 通知栏所需颜色
        }

        setContentView(R.layout.choose_student_activity);
        mContext = this;

        // ConstantUtils.token is a static field, which starts empty again in a new process, so it
        // is reloaded from the "userInfo" preferences when the activity is being restored.
        if (null != savedInstanceState) {
            SharedPreferences sp = getSharedPreferences("userInfo",
                    Context.MODE_PRIVATE);
            ConstantUtils.token = sp.getString("token", "");
        }

        // 是否选择全部
        ifChooseAll = getIntent().getBooleanExtra("allStudent", false);

        // 是否为生成评价而生成的本界面
        forEvaluate = getIntent().getBooleanExtra("for_evaluate", true);

        setupTitleView();

        initWidget();

        initSlidingMenu();

        registerChooseStudent();

        // The cache key follows the same all/class-only choice as getStudents, so this reads back
        // exactly what the last matching fetch stored.
        ACache mCache = ACache.get(mContext);
        BaseResponse baseResponse;

        if (ifChooseAll) {
            baseResponse = (BaseResponse) mCache.getAsObject("all_students");
        } else {
            baseResponse = (BaseResponse) mCache.getAsObject("students");
        }

        if (ConstantUtils.NEED_REFRESH || baseResponse == null) {
            getStudents();
        } else {
            Log.d("tag", "baseResponse != null");
            setData(baseResponse);
        }
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes; the flag exists from API
     * 19, which is why the only call sits under the KITKAT check.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void setupTitleView() {
        TitleView tv = (TitleView) this.findViewById(R.id.title_view);

        tv.setLeftBtnImage(R.mipmap.btn_back);
        tv.setRightBtnImage(R.mipmap.btn_filter);

        if (forEvaluate) {
            tv.setMiddleText(this.getResources().getString(R.string.title3));
        } else {
            tv.setMiddleText(this.getResources().getString(R.string.left_score_list));
        }

        tv.setLeftLayoutOnClicker(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyBoard(mContext, etSearchText);
                finish();
            }
        });

        // The right button hides the keyboard and opens or closes the class menu built in
        // initSlidingMenu.
        tv.setRightLayoutOnClicker(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyBoard(mContext, etSearchText);
                menu.toggle();
            }
        });
    }

    private void initWidget() {
        etSearchText = (EditText) this.findViewById(R.id.et_searchText);
        // The cursor stays hidden until the field is tapped.
        etSearchText.setCursorVisible(false);
        etSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etSearchText.setCursorVisible(true);
            }
        });
        // Filtering spans three callbacks: beforeTextChanged empties searchList, onTextChanged
        // adds every student whose real name contains the text (case-sensitive), and
        // afterTextChanged shows searchList, or the full list when the field is empty. Example:
        // with "Li Lei" and "Han Mei", typing "Li" leaves searchList holding only "Li Lei".
        etSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (int i = 0; i < studentList.size(); i++) {
                    if (studentList.get(i).getRealName().contains(s)) {
                        searchList.add(studentList.get(i));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                searchList.clear();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(etSearchText.getText().toString())) {
                    studentAdapter.updateStudentAdapter(mContext, studentList);
                } else {
                    studentAdapter.updateStudentAdapter(mContext, searchList);
                }
            }
        });

        lvStudentList = (PullUpDownListView) this.findViewById(R.id.lv_studentList);
        // Pull-to-load-more is off and pull-to-refresh is on, with this activity receiving
        // onRefresh.
        lvStudentList.setPullLoadEnable(false);
        lvStudentList.setPullRefreshEnable(true);
        lvStudentList.setListViewListener(this);
        lvStudentList.startPullRefresh();

        // The adapter is also given ConstantUtils.INDEX_STU, the student code stored by the last
        // evaluation-mode pick below.
        studentAdapter = new StudentAdapter(mContext, studentList, ConstantUtils.INDEX_STU,
                forEvaluate);
        lvStudentList.setAdapter(studentAdapter);

        lvStudentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceUtils.hideKeyBoard(mContext, etSearchText);

                // searchList is non-empty only while it holds the rows being shown (setData empties
                // it). Positions are one ahead of list indices: position 1 is element 0.
                if (forEvaluate) {
                    // The Student goes back with result code 100 and its code is kept in
                    // INDEX_STU, which setData later passes to the adapter.
                    Intent intent = new Intent(mContext, ReadCardActivity.class);

                    if (searchList != null && searchList.size() > 0) {
                        intent.putExtra("student", searchList.get(position - 1));
                        ConstantUtils.INDEX_STU = searchList.get(position - 1).getStudentCode();
                    } else {
                        intent.putExtra("student", studentList.get(position - 1));
                        ConstantUtils.INDEX_STU = studentList.get(position - 1).getStudentCode();
                    }

                    setResult(100, intent);
                    finish();
                } else {
                    // This mode leaves the activity open and passes only the student's code and
                    // name to the record screen.
                    Intent intent = new Intent(mContext, StudentExchangeRecordActivity.class);

                    if (searchList != null && searchList.size() > 0) {
                        intent.putExtra("studentCode", searchList.get(position - 1).getStudentCode());
                        intent.putExtra("studentName", searchList.get(position - 1).getRealName());
                    } else {
                        intent.putExtra("studentCode", studentList.get(position - 1)
                                .getStudentCode());
                        intent.putExtra("studentName", studentList.get(position - 1).getRealName());
                    }

                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Rebinds the index bar each time setData gets a non-empty list. indexChange scans
     * firstLetterList for the first entry starting with the lowercased letter and selects i + 1,
     * the same one-row offset the clicks use. Example: letter 'W' with firstLetterList ["l", "w"]
     * matches at i = 1 and selects row 2; with no match nothing scrolls.
     */
    private void setupListIndex() {
        contactIndexBar = (IndexBarView) this.findViewById(R.id.ib);
        contactIndexBar.setOnIndexSelectedListener(new IndexBarView.OnIndexSelectedListener() {

            @Override
            public void indexSelected(char s) {

            }

            @Override
            public void indexChange(char s) {
                String str = String.valueOf(s);
                for (int i = 0; i < firstLetterList.size(); i++) {
                    if (StringUtils.isNotEmpty(firstLetterList.get(i))
                            && StringUtils.equals(
                                    StringUtils.substring(firstLetterList.get(i), 0, 1),
                                    str.toLowerCase())) {
                        lvStudentList.setSelection(i + 1);
                        return;
                    }
                }
            }
        });
    }

    private void initSlidingMenu() {
        // The menu slides in from the right and can be dragged from anywhere on the screen.
        menu = new SlidingMenu(this);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.setMode(SlidingMenu.RIGHT);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_frame);

        // The fragment gets the same allStudent flag so it reads the matching class cache key and
        // endpoint.
        fragment = new ClassListFragment();
        Bundle dataBundle = new Bundle();
        dataBundle.putBoolean("allStudent", ifChooseAll);
        fragment.setArguments(dataBundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.menu_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first; only with the menu closed does it leave the activity.
        if (menu.isMenuShowing()) {
            menu.showContent();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the receiver uses menu, so
     * initSlidingMenu must run first.
     */
    private void registerChooseStudent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.receiver.student.updated");
        mContext.registerReceiver(receiverChooseStudent, intentFilter);
    }

    private BroadcastReceiver receiverChooseStudent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (menu.isMenuShowing()) {
                menu.showContent();
            }
            // Bundle.getInt returns 0 for a missing key, so an intent without ids would request
            // grade 0 and class 0.
            ConstantUtils.GRADE_ID = intent.getExtras().getInt("gradeId");
            ConstantUtils.CLASS_ID = intent.getExtras().getInt("classId");
            getStudents();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(receiverChooseStudent);
    }

    /**
     * All-students mode sends grade and class 0 to the all-students endpoint; otherwise the ids
     * last stored in ConstantUtils are sent. The callback caches the response under the key
     * onCreate reads, shows it, then tells the fragment to reload its classes for the same mode.
     */
    private void getStudents() {
        Log.d("tag", "获取学生接口");
        PostRequest postRequest = new PostRequest(mContext);
        StudentRequest studentRequest = new StudentRequest();
        studentRequest.setToken(ConstantUtils.token);

        if (ifChooseAll) {
            studentRequest.setGradeId(0);
            studentRequest.setClassId(0);
            postRequest.setParams("/api-index-searchAllStudent.html", studentRequest);
        } else {
            studentRequest.setGradeId(ConstantUtils.GRADE_ID);
            studentRequest.setClassId(ConstantUtils.CLASS_ID);
            postRequest.setParams("/api-index-searchStudent.html", studentRequest);
        }

        postRequest.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse baseResponse) {
                ACache mCache = ACache.get(mContext);

                if (ifChooseAll) {
                    mCache.put("all_students", baseResponse);
                } else {
                    mCache.put("students", baseResponse);
                }

                setData(baseResponse);

                fragment.update(ifChooseAll);
            }
        });
    }

    /**
     * baseResponse must not be null. The old list and the last search's matches are emptied
     * before the new list replaces them.
     */
    private void setData(BaseResponse baseResponse) {
        // The old list and matches are emptied, then studentList is replaced by the response's own
        // list object.
        if (studentList != null) {
            studentList.clear();
        }
        searchList.clear();

        if (firstLetterList != null) {
            firstLetterList.clear();
        }

        studentList = baseResponse.getStudentList();

        // On a non-empty list, firstLetterList is rebuilt in the same order as studentList, and
        // NEED_REFRESH is cleared so later opens use the cache.
        if (studentList != null && studentList.size() > 0) {
            studentAdapter.updateStudentAdapter(studentList, ConstantUtils.INDEX_STU);

            for (int i = 0; i < studentList.size(); i++) {
                String firstChar = StringUtils.cn2FirstSpell(studentList.get(i).getRealName());
                firstLetterList.add(firstChar);
            }

            setupListIndex();

            isFirst = false;
            ConstantUtils.NEED_REFRESH = false;
        } else {
            Toast.makeText(mContext, "当前没有学生", Toast.LENGTH_SHORT).show();
            // A fresh empty list keeps studentList non-null for the search and click code.
            studentList = new ArrayList<>();
            studentAdapter.updateStudentAdapter(studentList, ConstantUtils.INDEX_STU);
        }
    }

    /**
     * The first pull does nothing but stop the spinner, since onCreate already loads; later pulls
     * refetch and clear the search text, which makes afterTextChanged show the full list. onLoad
     * runs right away, not when the response arrives.
     */
    @Override
    public void onRefresh() {
        if (studentList != null) {
            studentList.clear();
        }

        if (!isFirst) {
            getStudents();
            etSearchText.setCursorVisible(false);
            etSearchText.setText("");
        }

        onLoad();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Ends both pull states and stamps the refresh time with the "just now" text.
     */
    private void onLoad() {
        if (lvStudentList != null) {
            lvStudentList.stopRefresh();
            lvStudentList.stopLoadMore();
            lvStudentList.setRefreshTime(this.getResources().getString(
                    R.string.xlistview_refresh_time_just_now));
        }
    }
}
