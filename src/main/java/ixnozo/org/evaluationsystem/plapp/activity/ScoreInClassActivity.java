/*
 * Lets the user pick a lesson category, choose one of up to four evaluation items shown as star
 * panels, and then scan a student's NFC card to submit one star for that item. The chosen lesson
 * is kept in the "lesson" preferences as a dash-separated code: the first part is the label and
 * the next three are the grade, subject and category indices. At start these restore the label and
 * indices, and the item list is fetched if a category id is stored. The selector popup is rebuilt
 * in onWindowFocusChanged, and its callback replaces the item list and clears the selection.
 * Foreground dispatch runs between onResume and onPause, so tags arrive through onNewIntent, which
 * submits only when both a student code and a chosen item are present.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.BaseRequest;
import ixnozo.org.evaluationsystem.plapp.model.Evaluation;
import ixnozo.org.evaluationsystem.plapp.model.EvaluationRequest;
import ixnozo.org.evaluationsystem.plapp.model.Grade;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;
import ixnozo.org.evaluationsystem.plapp.utils.StringUtils;
import ixnozo.org.evaluationsystem.plapp.utils.VibratorUtil;
import ixnozo.org.evaluationsystem.plapp.widget.LessonSelectorView;

public class ScoreInClassActivity extends BaseActivity {

	private ImageView ivBack;
	private LinearLayout llBackLayout;
	private LinearLayout llChooseLesson;
	private LinearLayout llStar1;
	private LinearLayout llStar2;
	private LinearLayout llStar3;
	private LinearLayout llStar4;
	private TextView tvLesson;
	private TextView tvStar1;
	private TextView tvStar2;
	private TextView tvStar3;
	private TextView tvStar4;
	private Context mContext;
    /**
     * Items of the current category; the item at index i backs star panel i+1, and the list is
     * kept in the instance state so recreation reuses it.
     */
    private ArrayList<Evaluation> evaluationItem = new ArrayList<>();
    /**
     * Copy of FIRST_RUN_IN_CLASS from the "first_run" preferences; it decides whether the selector
     * opens by itself.
     */
    private boolean ifFirstRun = true;
    private List<Grade> chooseList = new ArrayList<>();
    private LessonSelectorView lessonSelectorView;
    /**
     * Student number from the last scanned tag; it is empty when the payload had no '+'-separated
     * second field.
     */
    private String studentCode = "";
    private NfcAdapter mAdapter;
    private PendingIntent pendingIntent;
    /**
     * Content id of the selected star item; -1 means nothing is selected, and onNewIntent then
     * refuses to submit.
     */
    private int contentId = -1;
    /**
     * These three indices hold the selector's grade, subject and category positions, taken from
     * parts 1 to 3 of the lesson code and passed to updateSelector so it reopens at the last
     * choice.
     */
    private int gradeIndex = 0;
    private int subjectIndex = 0;
    private int categoryIndex = 0;
    /**
     * Holds choose_lesson_in_class and categoryId_in_class.
     */
    private SharedPreferences spLesson;
    private SharedPreferences sp;
    private final String TAG = ScoreInClassActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //防止锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.score_in_class);
        mContext = this;
		// initWidget assigns spLesson, so it must run before the preference read below.
		initWidget();
        // A fresh start fetches items only when a non-zero category id is stored; a recreated
        // activity reuses the saved list with no network call.
        if (savedInstanceState == null) {
            if (spLesson.getInt("categoryId_in_class",0) != 0) {
                getEvaluationItems();
            }
		} else {
            evaluationItem = (ArrayList<Evaluation>) savedInstanceState.getSerializable("evaluationItem");
            if (evaluationItem != null) {
                setStarVisible(evaluationItem);
            } else {
                Toast.makeText(mContext,"该指标出问题啦，请重新选择",Toast.LENGTH_SHORT).show();
            }
        }
        // getDefaultAdapter returns null on devices without NFC, which is why onResume and onPause
        // test the adapter before using it.
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // The intent targets this same activity with SINGLE_TOP, so a tag caught by foreground
        // dispatch reaches onNewIntent of the running instance.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        if (mAdapter == null) {
            Toast.makeText(mContext,"当前设备不支持NFC！",Toast.LENGTH_SHORT).show();
        } else if (!mAdapter.isEnabled()){
            Toast.makeText(mContext,"请在系统设置中先启用NFC功能！",Toast.LENGTH_SHORT).show();
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads back.
        outState.putSerializable("evaluationItem",evaluationItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus change, whether gained or lost, so the selector and its
        // callback are replaced each time; getLessons and getEvaluationItems use whichever
        // instance is current.
        lessonSelectorView = new LessonSelectorView(this, DeviceUtils.getPx(mContext, 50), true);
        lessonSelectorView.setCallLessonBack(new CallBack<String, ArrayList<Evaluation>>() {
            @Override
            public void execute(String code, ArrayList<Evaluation> list) {
                // For example, the code "Math-2-0-5" sets the label to "Math" and the indices to
                // grade 2, subject 0 and category 5, and is saved for initWidget. A code with
                // fewer than four parts leaves the label and indices unchanged, but the list is
                // still applied.
                if (StringUtils.isNotEmpty(code)) {
                    String[] chosenClassesLesson = code.split("-");
                    if (chosenClassesLesson.length >= 4) {
                        tvLesson.setText(chosenClassesLesson[0]);
                        gradeIndex = Integer.parseInt(chosenClassesLesson[1]);
                        subjectIndex = Integer.parseInt(chosenClassesLesson[2]);
                        categoryIndex = Integer.parseInt(chosenClassesLesson[3]);
                        SharedPreferences.Editor editor = spLesson.edit();
                        editor.putString("choose_lesson_in_class",code);
                        editor.apply();
                    }
                    // Hiding every panel, clearing the highlight and resetting contentId keeps an
                    // item from the previous category from being submitted; setStarVisible then
                    // shows only the panels the new list fills.
                    initStar();
                    setStarBg(-1);
                    contentId = -1;
                    evaluationItem = list;
                    setStarVisible(evaluationItem);
                    if(lessonSelectorView != null){
                        lessonSelectorView.dismissView();
                    }
                }
            }
        });
        // The flag is persisted as false before getLessons runs, so the selector opens by itself
        // only on the first focus gain while the stored flag is still true, across launches too.
        sp = getSharedPreferences("first_run",MODE_PRIVATE);
        ifFirstRun = sp.getBoolean("FIRST_RUN_IN_CLASS",true);
        // Requiring focus means the window is showing when the popup is anchored to tvLesson.
        if (hasFocus && ifFirstRun) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("FIRST_RUN_IN_CLASS",false);
            editor.apply();
            getLessons();
        }
    }

    private void initWidget() {
        tvLesson = (TextView) findViewById(R.id.tv_lesson);
        spLesson = getSharedPreferences("lesson",MODE_PRIVATE);
        String chooseLesson = spLesson.getString("choose_lesson_in_class","");
        // Same parsing as the selector callback, applied to the code saved from an earlier choice.
        if (StringUtils.isNotEmpty(chooseLesson)) {
            String[] chosenClassesLesson = chooseLesson.split("-");
            if (chosenClassesLesson.length >= 4) {
                tvLesson.setText(chosenClassesLesson[0]);
                gradeIndex = Integer.parseInt(chosenClassesLesson[1]);
                subjectIndex = Integer.parseInt(chosenClassesLesson[2]);
                categoryIndex = Integer.parseInt(chosenClassesLesson[3]);
            }
        }
        ivBack = (ImageView) findViewById(R.id.iv_back);
        llBackLayout = (LinearLayout) findViewById(R.id.ll_backLayout);
        llBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreInClassActivity.this.finish();
            }
        });
        llChooseLesson = (LinearLayout) findViewById(R.id.ll_chooseLesson);
        llChooseLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { Log.i(TAG,"lesson clicked");
                getLessons();
            }
        });
        tvStar1 = (TextView) findViewById(R.id.tv_star1);
        tvStar2 = (TextView) findViewById(R.id.tv_star2);
        tvStar3 = (TextView) findViewById(R.id.tv_star3);
        tvStar4 = (TextView) findViewById(R.id.tv_star4);
        llStar1 = (LinearLayout) findViewById(R.id.ll_star1);
        llStar2 = (LinearLayout) findViewById(R.id.ll_star2);
        llStar3 = (LinearLayout) findViewById(R.id.ll_star3);
        llStar4 = (LinearLayout) findViewById(R.id.ll_star4);
        // All panels start hidden until setStarVisible shows those that have items.
        initStar();
        // Each panel click highlights that panel and takes the content id of the item at the same
        // index; a panel is visible only when setStarVisible filled it from an item at that index.
        llStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStarBg(0);
                contentId = evaluationItem.get(0).getContentId();
            }
        });
        llStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStarBg(1);
                contentId = evaluationItem.get(1).getContentId();
            }
        });
        llStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStarBg(2);
                contentId = evaluationItem.get(2).getContentId();
            }
        });
        llStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStarBg(3);
                contentId = evaluationItem.get(3).getContentId();
            }
        });

    }

    /**
     * A value from 0 to 3 highlights that panel; any other value, such as -1, shows all four
     * unselected.
     */
    private void setStarBg(int i) {
        llStar1.setBackgroundResource(i == 0 ? R.mipmap.bg_star1_sel : R.mipmap.bg_star1);
        llStar2.setBackgroundResource(i == 1 ? R.mipmap.bg_star2_sel : R.mipmap.bg_star2);
        llStar3.setBackgroundResource(i == 2 ? R.mipmap.bg_star3_sel : R.mipmap.bg_star3);
        llStar4.setBackgroundResource(i == 3 ? R.mipmap.bg_star4_sel : R.mipmap.bg_star4);
    }

    /**
     * Sends the token to the category endpoint. The callback stores the tree, shows the selector
     * under tvLesson and positions it at the saved indices.
     */
    private void getLessons() {
        PostRequest postRequest = new PostRequest(mContext);
        BaseRequest request = new BaseRequest();
        request.setToken(ConstantUtils.token);
        postRequest.setParams("/api-index-showCategory.html",request);
        postRequest.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {
                chooseList = response.getChooseList();
                if (chooseList.size() > 0) {
                    Log.i(TAG,"lesson http get ->" + chooseList.get(0).getName());
                }
                lessonSelectorView.showPopupWindow(tvLesson);
                lessonSelectorView.updateSelector(chooseList, gradeIndex, subjectIndex, categoryIndex);
            }
        });
    }

    private void getEvaluationItems() {
        PostRequest postRequest = new PostRequest(mContext);
        BaseRequest request = new BaseRequest();
        request.setToken(ConstantUtils.token);
        // The fallback 1 applies only when the key is absent; onCreate calls this method only when
        // the stored value is non-zero.
        request.setCategoryId(spLesson.getInt("categoryId_in_class",1));
        postRequest.setParams("/api-index-showTwoCategory.html",request);
        postRequest.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {
                // Panels are not hidden first here, because setStarVisible only turns panels on.
                evaluationItem = response.getEvaluationList();
                setStarVisible(evaluationItem);
                if(lessonSelectorView != null){
                    lessonSelectorView.dismissView();
                }
            }
        });
    }

    /**
     * Shows the first min(size, 4) panels with the item names. A list of 6 fills all four panels,
     * and items 4 and 5 get none. A null or empty list changes nothing, so callers that need a
     * clean state call initStar first.
     */
    private void setStarVisible(List<Evaluation> list) {
        if (list != null) {
            int size = list.size();
            if (size == 1) {
                llStar1.setVisibility(View.VISIBLE);
                tvStar1.setText(list.get(0).getName());
            } else if (size == 2) {
                llStar1.setVisibility(View.VISIBLE);
                tvStar1.setText(list.get(0).getName());
                llStar2.setVisibility(View.VISIBLE);
                tvStar2.setText(list.get(1).getName());
            } else if (size == 3) {
                llStar1.setVisibility(View.VISIBLE);
                tvStar1.setText(list.get(0).getName());
                llStar2.setVisibility(View.VISIBLE);
                tvStar2.setText(list.get(1).getName());
                llStar3.setVisibility(View.VISIBLE);
                tvStar3.setText(list.get(2).getName());
            } else if (size >= 4) {
                llStar1.setVisibility(View.VISIBLE);
                tvStar1.setText(list.get(0).getName());
                llStar2.setVisibility(View.VISIBLE);
                tvStar2.setText(list.get(1).getName());
                llStar3.setVisibility(View.VISIBLE);
                tvStar3.setText(list.get(2).getName());
                llStar4.setVisibility(View.VISIBLE);
                tvStar4.setText(list.get(3).getName());
            }
        }
    }

    /**
     * Hides all four panels; setStarVisible re-shows the ones the next list fills.
     */
    private void initStar() {
        llStar1.setVisibility(View.GONE);
        llStar2.setVisibility(View.GONE);
        llStar3.setVisibility(View.GONE);
        llStar4.setVisibility(View.GONE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Foreground dispatch hands a tag over as TAG_DISCOVERED; one carrying an NDEF message is
        // read like NDEF_DISCOVERED.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) && intent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
            //NDEF类型
            NdefMessage[] messages = getNdefMessages(intent);
            // Only the first record of the first message is read, and its bytes are decoded with
            // the platform default charset.
            byte[] payload = messages[0].getRecords()[0].getPayload();
            String body = new String(payload);
            Log.d("tag", "body: " + body);
            // The regex escapes '+', so it splits on a literal plus sign; for a payload
            // "abc+12345" the student code becomes "12345".
            String[] stuInfo = body.split("\\+");
            // A payload with no '+' yields an empty code, which the check below reports as a
            // toast.
            if(stuInfo.length > 1) { studentCode = stuInfo[1]; } else { studentCode = ""; }
            if (StringUtils.isEmpty(studentCode)) {
                Toast.makeText(mContext,getResources().getString(R.string.student_code_not_null),Toast.LENGTH_SHORT).show();
            } else {
                // The student code is checked first and the selected item second; submission needs
                // both.
                if (contentId == -1) {
                    Toast.makeText(mContext,getResources().getString(R.string.evaluation_item_not_null),Toast.LENGTH_SHORT).show();
                } else {
                    submitEvaluation();
                }
            }
        } else {
            // Any other action, or TAG_DISCOVERED without NDEF extras, ends here.
            Toast.makeText(mContext,"未检测到nfc标准格式的卡",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the intent's parcelable NDEF messages into a typed array. When that extra is absent,
     * it returns one message holding a single TNF_UNKNOWN record with empty type, id and payload,
     * so callers indexing [0] still find a record. For any action other than TAG_DISCOVERED or
     * NDEF_DISCOVERED it finishes the activity and returns null.
     */
    NdefMessage[] getNdefMessages(Intent intent) {
        // Parse the intent
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0;i < rawMsgs.length;i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
                return msgs;
            } else {
                byte[] empty = new byte[] {};
                NdefRecord record =
                        new NdefRecord(NdefRecord.TNF_UNKNOWN,empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
                NdefMessage[] msgs = new NdefMessage[] { msg };
                System.out.println(msg.toString());
                return msgs;
            }
        } else {
            finish();
        }
        return null;
    }

    /**
     * Sends the token, student number and type 1 with a single Evaluation carrying the chosen
     * content id and star 1, so each scan adds one star for one item. contentId is not reset
     * afterwards, so successive cards are scored on the same item.
     */
    private void submitEvaluation() {
        PostRequest request = new PostRequest(mContext);
        EvaluationRequest requestBean = new EvaluationRequest();
        requestBean.setToken(ConstantUtils.token);
        requestBean.setsNum(studentCode);
        requestBean.setType(1);
        List<Evaluation> list = new ArrayList<>();
        Evaluation bean = new Evaluation();
        bean.setContentId(contentId);
        bean.setStar(1);
        list.add(bean);
        requestBean.setEvaluationList(list);
        request.setParams("/api-index-pingjiaSubmit.html",requestBean);
        request.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {
                // Shows the server message, vibrates for 500 ms and raises the shared NEED_REFRESH
                // flag.
                Toast.makeText(mContext,response.getMsg(),Toast.LENGTH_SHORT).show();
                VibratorUtil.Vibrate(ScoreInClassActivity.this, 500L);
                ConstantUtils.NEED_REFRESH = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // With null filters and tech lists, every tag scanned while this activity is in front
            // goes to pendingIntent. Dispatch may only be active while resumed, which is why it is
            // paired with the disable call in onPause.
            mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
    }

}
