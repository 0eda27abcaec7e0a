/*
 * Runs the after-class rating screen. A student is identified by an NFC tag read while the screen
 * is in front, or is picked on another screen. A lesson is chosen in a popup selector, and the
 * star levels set in the list are posted for that student. The chosen lesson is saved in the
 * "lesson" preferences as a dash-separated code: its first part is shown, and the next three parts
 * are restored as selector indexes. The haveRead and showList flags decide which panels
 * setVisibility and setListVisibility show.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.adapter.EvaluationAdapter;
import ixnozo.org.evaluationsystem.plapp.model.BaseRequest;
import ixnozo.org.evaluationsystem.plapp.model.Evaluation;
import ixnozo.org.evaluationsystem.plapp.model.EvaluationRequest;
import ixnozo.org.evaluationsystem.plapp.model.Grade;
import ixnozo.org.evaluationsystem.plapp.model.Student;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;
import ixnozo.org.evaluationsystem.plapp.utils.StringUtils;
import ixnozo.org.evaluationsystem.plapp.utils.VibratorUtil;
import ixnozo.org.evaluationsystem.plapp.view.TitleView;
import ixnozo.org.evaluationsystem.plapp.widget.LessonSelectorView;

/**
 * 课后评价模式界面
 */
public class ReadCardActivity extends BaseActivity {

    private Context mContext;
    private TextView tvName;
    private TextView tvCardNo;
    private TextView tvClass;
    private TextView tvStudentId;
    private TextView tvLesson;
    private LinearLayout llStudentInfo;
    private LinearLayout llReadHint;
    private RelativeLayout rlEvaluationList;
    private ListView lvEvaluationList;
    private LinearLayout llChooseLesson;
    private Button btnSubmit;
    private LinearLayout llCheckResult;
    private EvaluationAdapter evaluationAdapter;
    /**
     * Rating items in list order; when submitting, item position i is paired with key i of
     * levelMap.
     */
    private List<Evaluation> evaluationItem = new ArrayList<>();
    private boolean haveRead = false; //是否读取到信息
    private boolean showList = false; //是否显示评价列表界面
    /**
     * Mirrors the FIRST_RUN_AFTER_CLASS preference, which is reread on every focus change.
     */
    private boolean ifFirstRun = true;
    private SharedPreferences sp;
    private SharedPreferences spLesson;
    private LessonSelectorView lessonSelectorView;
    /**
     * Stays 0; onActivityResult ignores it and checks the result code instead.
     */
    private int requestCode = 0;

    private Student student = new Student();

    private List<Grade> chooseList = new ArrayList<>();
    /**
     * Latest star level per item position, replaced as a whole each time the adapter reports.
     */
    private Map<Integer, Integer> levelMap = new HashMap<>();

    /**
     * Empty means no student is selected, and the submit button refuses to send in that state.
     */
    private String studentCode = "";
    private int gradeIndex = 0; //默认年级index
    private int subjectIndex = 0; //默认学科index
    private int categoryIndex = 0; //默认课时index

    //NFC相关
    private NfcAdapter mAdapter;
    private PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_card_activity);
        mContext = this;

        setupTitleView();
        // initWidget assigns spLesson, which the next step reads, so this order is required.
        initWidget();

        // A stored id of 0, which is also the default when none is saved, means no lesson has been
        // picked, so items are fetched only when an id exists.
        int categoryIdAfterClass = spLesson.getInt("categoryId_after_class",0);
        if(categoryIdAfterClass != 0){
            getEvaluationItems();
        }

        //NFC相关设置
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // The pending intent targets this same activity with SINGLE_TOP, so a tag caught by
        // foreground dispatch arrives in onNewIntent instead of starting a new instance.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Without an adapter, or with NFC off, only a toast is shown; a student can still be
        // picked through the title's right button.
        if (mAdapter == null) {
            Toast.makeText(mContext, "当前设备不支持NFC！", Toast.LENGTH_SHORT).show();
        }else if(!mAdapter.isEnabled()){
            Toast.makeText(mContext, "请在系统设置中先启用NFC功能！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured here rather than in onCreate because view heights exist only after layout.
        // Example: a 1920px window, a 400px hint panel and 150px per 50dp give 1920 - 400 - 300 =
        // 1220. A new selector is built on every focus change, gained or lost.
        int selectorHeight = DeviceUtils.getWindowHeight(mContext) - llReadHint.getHeight() - DeviceUtils.getPx(mContext, 50) * 2;
        lessonSelectorView = new LessonSelectorView(ReadCardActivity.this, selectorHeight, false);
        lessonSelectorView.setCallLessonBack(new CallBack<String, ArrayList<Evaluation>>() {
            @Override
            public void execute(String code, ArrayList<Evaluation> list) {
                // The code should read name-grade-subject-category, e.g. "L-1-2-0" shows L and
                // restores indexes 1, 2 and 0. Parts 1 to 3 must be integers, or parseInt throws.
                // With fewer than four parts the list is still shown, but the label, indexes and
                // saved choice stay unchanged.
                if (StringUtils.isNotEmpty(code)) {
                    showList = true;
                    if(code.split("-").length >= 4){
                        tvLesson.setText(code.split("-")[0]);
                        gradeIndex = Integer.parseInt(code.split("-")[1]);
                        subjectIndex = Integer.parseInt(code.split("-")[2]);
                        categoryIndex = Integer.parseInt(code.split("-")[3]);
                        SharedPreferences.Editor editor = spLesson.edit();
                        editor.putString("choose_lesson_after_class", code);
                        editor.apply();
                    }
                    evaluationItem = list;
                    setListVisibility();
                }
            }
        });

        sp = this.getSharedPreferences("first_run", MODE_PRIVATE);
        ifFirstRun = sp.getBoolean("FIRST_RUN_AFTER_CLASS",true);
        // The flag is cleared before getLessons, so the selector opens by itself only on the first
        // focus ever; after that it opens from the lesson row.
        if (hasFocus && ifFirstRun) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("FIRST_RUN_AFTER_CLASS", false);
            editor.apply();

            getLessons();
        }
    }

    private void setupTitleView(){
        final TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setLeftBtnImage(R.mipmap.btn_back);
        titleView.setRightBtnImage(R.mipmap.btn_choose_student);
        titleView.setMiddleText(getResources().getString(R.string.after_class_mode));
        titleView.setLeftLayoutOnClicker(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The picked student comes back through onActivityResult.
        titleView.setRightLayoutOnClicker(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ChooseStudentActivity.class);
                intent.putExtra("allStudent",false); //列表显示的是自己学生
                intent.putExtra("for_evaluate",true); //设置一个标记用于在选择学生界面区分模式
                startActivityForResult(intent,requestCode);
            }
        });
    }

    private void initWidget(){
        llStudentInfo = (LinearLayout) findViewById(R.id.ll_studentInfo);
        llReadHint = (LinearLayout) findViewById(R.id.ll_readHint);
        rlEvaluationList = (RelativeLayout) findViewById(R.id.rl_evaluation);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCardNo = (TextView) findViewById(R.id.tv_cardNo);
        tvClass = (TextView) findViewById(R.id.tv_class);
        tvStudentId = (TextView) findViewById(R.id.tv_studentId);
        tvLesson = (TextView) findViewById(R.id.tv_lesson);
        lvEvaluationList = (ListView) findViewById(R.id.lv_evaluationList);
        llChooseLesson = (LinearLayout) findViewById(R.id.ll_chooseLesson);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        llCheckResult = (LinearLayout) findViewById(R.id.ll_checkResult);

        spLesson = this.getSharedPreferences("lesson", MODE_PRIVATE);
        String chooseLesson = spLesson.getString("choose_lesson_after_class","");
        // A saved code is applied only with at least four parts, the same format the selector
        // callback writes.
        if(StringUtils.isNotEmpty(chooseLesson) && chooseLesson.split("-").length >= 4){
            tvLesson.setText(chooseLesson.split("-")[0]);
            gradeIndex = Integer.parseInt(chooseLesson.split("-")[1]);
            subjectIndex = Integer.parseInt(chooseLesson.split("-")[2]);
            categoryIndex = Integer.parseInt(chooseLesson.split("-")[3]);
        }

        llChooseLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLessons();
            }
        });

        // The adapter starts with the initial empty list; later lists reach it through
        // updateEvaluationAdapter.
        evaluationAdapter = new EvaluationAdapter(mContext,evaluationItem);
        lvEvaluationList.setAdapter(evaluationAdapter);
        // Adds the footer only if the list has none yet.
        if (lvEvaluationList.getFooterViewsCount() == 0) {
            lvEvaluationList.addFooterView(createFooterView());
        }

        //评分完成回调
        evaluationAdapter.setEvaluationLevelBack(new CallBack<String, Map<Integer, Integer>>() {
            @Override
            public void execute(String s, Map<Integer, Integer> levels) {
                levelMap = levels;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag read or a student pick must set the code first.
                if(StringUtils.isEmpty(studentCode)) {
                    Toast.makeText(mContext, "请先扫描或选择要评价的学生", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitEvaluation();
            }
        });

        llCheckResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CheckResultActivity.class);
                // Passes the student fields set so far, which after a short tag payload may be
                // only some of them.
                intent.putExtra("student", student);
                startActivity(intent);
            }
        });
    }

    private LinearLayout createFooterView(){
        return (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.evaluation_list_bottom, null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // NDEF_DISCOVERED intents are parsed, and so are the TAG_DISCOVERED ones that foreground
        // dispatch hands over while this screen is in front, when the tag carries an NDEF message.
        // Any other intent only shows a toast.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) && intent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
            // The student panel replaces the read hint before parsing, whatever the payload turns
            // out to hold.
            haveRead = true;
            setVisibility();

            // Only the first record of the first message is used; new String decodes its payload
            // bytes with the platform default charset.
            NdefMessage[] msgs = getNdefMessages(intent);
            NdefMessage nfcMsg = msgs[0];
            NdefRecord[] records = nfcMsg.getRecords();
            NdefRecord record = records[0];
            String body = new String(record.getPayload());
            Log.d("tag", "body: " + body);
            //将得到的body字符串按+号分开
            String[] stuInfo = body.split("\\+");
            if(stuInfo != null && stuInfo.length > 0){
                VibratorUtil.Vibrate(ReadCardActivity.this, 500); //震动一下
                tvName.setText(stuInfo[0]);
                student.setRealName(stuInfo[0]);
                // Each longer payload fills one more field; fields a shorter payload lacks keep
                // their earlier text on screen and in student.
                if(stuInfo.length == 2){
                    tvCardNo.setText(stuInfo[1]);
                }else if(stuInfo.length == 3){
                    tvCardNo.setText(stuInfo[1]);
                    tvClass.setText(stuInfo[2] + "年级班");
                    student.setGradeId(stuInfo[2]);
                }else if(stuInfo.length == 4){
                    tvCardNo.setText(stuInfo[1]);
                    tvClass.setText(stuInfo[2] + "年级" + stuInfo[3] + "班");
                    student.setGradeId(stuInfo[2]);
                    student.setClassId(stuInfo[3]);
                }else if(stuInfo.length >= 5){
                    tvCardNo.setText(stuInfo[1]);
                    tvClass.setText(stuInfo[2] + "年级" + stuInfo[3] + "班");
                    tvStudentId.setText(stuInfo[4] + "号");
                    student.setGradeId(stuInfo[2]);
                    student.setClassId(stuInfo[3]);
                    student.setStudentNum(stuInfo[4]);
                }
                // A payload holding only a name carries no code: the last student's code is
                // cleared, so nothing is rated or looked up for that student under this name.
                // Other fields it lacks stay as they were.
                if(stuInfo.length > 1){
                    studentCode = stuInfo[1];
                    student.setStudentCode(stuInfo[1]);
                }else{
                    studentCode = "";
                    student.setStudentCode("");
                }
            }
        }else{
            Toast.makeText(mContext, "未检测到nfc标准格式的卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the NDEF messages from the intent extra. When the extra is missing, it returns one
     * message with a single empty record of unknown type, so index 0 still exists. For any other
     * action it closes the screen and returns null. onNewIntent never takes that path, since it
     * calls here only for the two tag actions.
     */
    NdefMessage[] getNdefMessages(Intent intent) {
        NdefMessage[] msgs;
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                // Unknown tag type
                byte[] empty = new byte[0];
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
                        empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
                msgs = new NdefMessage[] { msg };
                System.out.println(msg.toString());
            }
        } else {
            finish();
            return null;
        }
        return msgs;
    }

    //获取课时选择列表数据
    private void getLessons(){
        // Fetches the lesson tree for the selector; the reply is stored in chooseList.
        PostRequest request = new PostRequest(mContext);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setToken(ConstantUtils.token);
        request.setParams("/api-index-showCategory.html",baseRequest);
        request.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {
                chooseList = response.getChooseList();
                // With showList false, setListVisibility opens the selector at the saved indexes
                // instead of the list.
                showList = false;
                setListVisibility();
            }
        });
    }

    //提交评分
    private void submitEvaluation(){
        PostRequest request = new PostRequest(mContext);
        EvaluationRequest evaluationRequest = new EvaluationRequest();
        evaluationRequest.setToken(ConstantUtils.token);
        evaluationRequest.setsNum(studentCode);
        evaluationRequest.setType(2);

        List<Evaluation> list = new ArrayList<>();
        boolean needSubmit = false;
        // One entry per map key, pairing key i with evaluationItem position i. The keys must
        // therefore run from 0 to size - 1 within the item list. E.g. levels {0:3, 1:0} send items
        // 0 and 1 with stars 3 and 0. A zero entry is still sent once any item is rated.
        for(int i = 0;i < levelMap.size();i++){
            Evaluation evaluation = new Evaluation();
            evaluation.setContentId(evaluationItem.get(i).getContentId());
            evaluation.setStar(levelMap.get(i));
            list.add(evaluation);
            if (levelMap.get(i) != 0){
                needSubmit = true;
            }
        }
        // If every level is 0, or the map is empty, nothing is sent.
        if(needSubmit){
            evaluationRequest.setEvaluationList(list);
            request.setParams("/api-index-pingjiaSubmit.html",evaluationRequest);
            request.setResponseCallBack(new CallBack<String, BaseResponse>() {
                @Override
                public void execute(String s, BaseResponse response) {
                    // After a reply the read hint returns and the code is cleared, so the next
                    // submit needs a new student; the list is redrawn with the same items.
                    Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                    haveRead = false;
                    setVisibility();
                    studentCode = "";
                    evaluationAdapter.updateEvaluationAdapter(evaluationItem);
                    ConstantUtils.NEED_REFRESH = true;
                }
            });
        }else{
            Toast.makeText(mContext, "请先评分", Toast.LENGTH_SHORT).show();
        }
    }

    //拿到课后评价评分指标
    private void getEvaluationItems(){
        PostRequest request = new PostRequest(mContext);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setToken(ConstantUtils.token);
        // From onCreate this runs only when a nonzero id is stored, so the stored id is sent
        // rather than this default of 1.
        baseRequest.setCategoryId(spLesson.getInt("categoryId_after_class",1));
        request.setParams("/api-index-showTwoCategory.html",baseRequest);
        request.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {
                // A null list here makes setListVisibility show a toast instead of updating the
                // adapter.
                evaluationItem = response.getEvaluationList();
                showList = true;
                setListVisibility();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 with extras is accepted; the request code is not checked.
        if(resultCode == 100 && data != null && data.getExtras() != null){
            haveRead = true;
            setVisibility();
            // The returned object replaces the whole student, so fields from an earlier tag read
            // are dropped. Its class name is shown as given rather than built from grade and class
            // parts.
            student = (Student) data.getSerializableExtra("student");
            tvName.setText(student.getRealName());
            tvCardNo.setText(student.getStudentCode());
            tvClass.setText(student.getClassName());
            tvStudentId.setText(student.getStudentNum() + "号");
            studentCode = student.getStudentCode();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Null filters and tech lists make every tag found while this screen is in front
            // arrive in onNewIntent as TAG_DISCOVERED.
            mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, since foreground dispatch may only be active while the activity is
        // resumed.
        if (mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }

    /**
     * 设置界面显示
     */
    private void setVisibility(){
        // Exactly one of the student panel and the read hint is visible at a time.
        if(!haveRead){
            llStudentInfo.setVisibility(View.GONE);
            llReadHint.setVisibility(View.VISIBLE);
        }else{
            llStudentInfo.setVisibility(View.VISIBLE);
            llReadHint.setVisibility(View.GONE);
        }
    }

    /**
     * 设置界面显示
     */
    private void setListVisibility(){
        // This branch uses lessonSelectorView without a null check, so it needs
        // onWindowFocusChanged to have run first.
        if(!showList){
            lessonSelectorView.showPopupWindow(llReadHint);
            // Opens the popup, then fills it with chooseList and moves it to the saved grade,
            // subject and category indexes.
            lessonSelectorView.updateSelector(chooseList,gradeIndex,subjectIndex,categoryIndex);
        }else{
            // The list panel becomes visible even when the items are null.
            rlEvaluationList.setVisibility(View.VISIBLE);
            if(lessonSelectorView != null)
                lessonSelectorView.dismissView();
            if(evaluationItem != null){
                evaluationAdapter.updateEvaluationAdapter(evaluationItem);
            }else{
                Toast.makeText(mContext, "该指标出问题啦，请重新选择", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
