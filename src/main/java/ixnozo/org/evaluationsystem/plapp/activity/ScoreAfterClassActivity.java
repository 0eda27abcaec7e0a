/*
 * Records an after-class evaluation for one student from an Android screen. On creation it fetches
 * the evaluation items from the server and shows one tile for each of the first five, hiding the
 * rest. Tapping a tile stores that item's contentId. The student code comes either from
 * ChooseStudentActivity or from an NFC card. Once both a student code and a contentId are set,
 * submitEvaluation posts a one-star evaluation, and its callback clears the student and restores
 * the header. NFC foreground dispatch is active only between onResume and onPause.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import ixnozo.org.evaluationsystem.plapp.model.Student;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.utils.StringUtils;
import ixnozo.org.evaluationsystem.plapp.utils.VibratorUtil;

/**
 * 下课时刷评价.
 */
public class ScoreAfterClassActivity extends BaseActivity {
    private LinearLayout llLeftLayout;
    private LinearLayout llRightLayout;
    private ImageView ivRightIcon;
    private Context mContext;
    private TextView tvTitleText;
    private LinearLayout llStar1;
    private LinearLayout llStar2;
    private LinearLayout llStar3;
    private LinearLayout llStar4;
    private LinearLayout llStar5;
    private TextView tvStar1;
    private TextView tvStar2;
    private TextView tvStar3;
    private TextView tvStar4;
    private TextView tvStar5;

    /**
     * Null when the device has no NFC, so onResume and onPause check it before every call.
     */
    private NfcAdapter mAdapter;
    /**
     * Relaunches this same activity with SINGLE_TOP, so when it is on top a scanned tag arrives
     * through onNewIntent instead of creating a new instance.
     */
    private PendingIntent pendingIntent;
    /**
     * Empty until the server answers, then replaced by the response list, which may be null. Tile
     * i is shown only when the list has more than i items, so a visible tile always has an item to
     * read.
     */
    private List<Evaluation> evaluationItem = new ArrayList<>();

    /**
     * An empty string means no student is selected; every reset path sets it back to "".
     */
    private String studentCode = "";
    /**
     * -1 means no item has been chosen yet. It is not reset after a submission, so later scans
     * reuse the last chosen item.
     */
    private int contentId = -1;
    /**
     * Stays 0. onActivityResult tells the picker's answer apart by resultCode, not by this value.
     */
    private int requestCode = 0;

    private Student student = new Student();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_after_class);
        mContext = this;
        // Must run before getEvaluationItems, because the response callback writes into the tile
        // views looked up here.
        initWidget();
        getEvaluationItems();
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Missing or disabled NFC only shows a toast; students can still be chosen through the
        // picker.
        if (mAdapter == null) {
            Toast.makeText(mContext, "当前设备不支持NFC！", Toast.LENGTH_SHORT).show();
        } else if (!mAdapter.isEnabled()) {
            Toast.makeText(mContext, "请在系统设置中先启用NFC功能！", Toast.LENGTH_SHORT).show();
        }
    }

    private void initWidget() {
        tvTitleText = (TextView) findViewById(R.id.tv_titleText);
        llLeftLayout = (LinearLayout) findViewById(R.id.ll_leftLayout);
        llLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llRightLayout = (LinearLayout) findViewById(R.id.ll_rightLayout);
        ivRightIcon = (ImageView) findViewById(R.id.iv_rightIcon);
        llRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button toggles. With no student it opens the picker; with one selected
                // it clears the selection and restores the header.
                if (StringUtils.isEmpty(studentCode)) {
                    //老师点击该按钮，确定为某个学生服务
                    Intent intent = new Intent(mContext, ChooseStudentActivity.class);
                    intent.putExtra("allStudent", true);
                    startActivityForResult(intent, requestCode);
                } else {

                    // Same reset as in the submitEvaluation callback; keep the two in step so the
                    // header and back button match studentCode.
                    llLeftLayout.setVisibility(View.VISIBLE);
                    tvTitleText.setText(R.string.after_class);
                    tvTitleText.setGravity(Gravity.CENTER_HORIZONTAL);
                    ivRightIcon.setImageResource(R.mipmap.btn_choose_red);
                    studentCode = "";
                }
            }
        });
        tvStar1 = (TextView) findViewById(R.id.tv_star1);
        tvStar2 = (TextView) findViewById(R.id.tv_star2);
        tvStar3 = (TextView) findViewById(R.id.tv_star3);
        tvStar4 = (TextView) findViewById(R.id.tv_star4);
        tvStar5 = (TextView) findViewById(R.id.tv_star5);

        llStar1 = (LinearLayout) findViewById(R.id.ll_star1);
        llStar2 = (LinearLayout) findViewById(R.id.ll_star2);
        llStar3 = (LinearLayout) findViewById(R.id.ll_star3);
        llStar4 = (LinearLayout) findViewById(R.id.ll_star4);
        llStar5 = (LinearLayout) findViewById(R.id.ll_star5);

        // Tiles start hidden and are revealed only by setStarVisible once the item list is known.
        initStar();

        // Each tile i (0 to 4) highlights itself, stores item i's contentId, and submits at once
        // if a student is already chosen. Otherwise the next card scan submits.
        llStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStarBg(0);
                contentId = evaluationItem.get(0).getContentId();
                if (StringUtils.isNotEmpty(studentCode)) {
                    submitEvaluation();
                }
            }
        });

        llStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStarBg(1);
                contentId = evaluationItem.get(1).getContentId();
                if (StringUtils.isNotEmpty(studentCode)) {
                    submitEvaluation();
                }
            }
        });

        llStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStarBg(2);
                contentId = evaluationItem.get(2).getContentId();
                if (StringUtils.isNotEmpty(studentCode)) {
                    submitEvaluation();
                }
            }
        });

        llStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStarBg(3);
                contentId = evaluationItem.get(3).getContentId();
                if (StringUtils.isNotEmpty(studentCode)) {
                    submitEvaluation();
                }
            }
        });

        llStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStarBg(4);
                contentId = evaluationItem.get(4).getContentId();
                if (StringUtils.isNotEmpty(studentCode)) {
                    submitEvaluation();
                }
            }
        });
    }

    /**
     * Exactly one tile gets its selected background; any index outside 0 to 4 shows every tile
     * unselected.
     */
    private void setStarBg(int index) {
        llStar1.setBackgroundResource(index == 0 ? R.mipmap.bg_star1_sel : R.mipmap.bg_star1);
        llStar2.setBackgroundResource(index == 1 ? R.mipmap.bg_star2_sel : R.mipmap.bg_star2);
        llStar3.setBackgroundResource(index == 2 ? R.mipmap.bg_star_righttop_sel : R.mipmap.bg_star_righttop);
        llStar4.setBackgroundResource(index == 3 ? R.mipmap.bg_star4_sel : R.mipmap.bg_star4);
        llStar5.setBackgroundResource(index == 4 ? R.mipmap.bg_star_mid_sel : R.mipmap.bg_star_mid);
    }

    /**
     * The request carries only the token; the callback swaps in the response's evaluation list.
     */
    private void getEvaluationItems() {
        PostRequest postRequest = new PostRequest(mContext);
        BaseRequest body = new BaseRequest();
        body.setToken(ConstantUtils.token);

        postRequest.setParams("/api-index-showKewaipingjia.html", body);
        postRequest.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {
                evaluationItem = response.getEvaluationList();
                setStarVisible(evaluationItem);
            }
        });
    }

    /**
     * Shows the first min(size, 5) tiles with the item names. For example, size 3 reveals tiles 1
     * to 3 while tiles 4 and 5 stay GONE. A null or empty list and items past the fifth leave
     * nothing more shown.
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
            } else if (size == 4) {
                llStar1.setVisibility(View.VISIBLE);
                tvStar1.setText(list.get(0).getName());

                llStar2.setVisibility(View.VISIBLE);
                tvStar2.setText(list.get(1).getName());

                llStar3.setVisibility(View.VISIBLE);
                tvStar3.setText(list.get(2).getName());

                llStar4.setVisibility(View.VISIBLE);
                tvStar4.setText(list.get(3).getName());
            } else if (size >= 5) {
                llStar1.setVisibility(View.VISIBLE);
                tvStar1.setText(list.get(0).getName());

                llStar2.setVisibility(View.VISIBLE);
                tvStar2.setText(list.get(1).getName());

                llStar3.setVisibility(View.VISIBLE);
                tvStar3.setText(list.get(2).getName());

                llStar4.setVisibility(View.VISIBLE);
                tvStar4.setText(list.get(3).getName());

                llStar5.setVisibility(View.VISIBLE);
                tvStar5.setText(list.get(4).getName());
            }
        }
    }

    private void initStar() {
        llStar1.setVisibility(View.GONE);
        llStar2.setVisibility(View.GONE);
        llStar3.setVisibility(View.GONE);
        llStar4.setVisibility(View.GONE);
        llStar5.setVisibility(View.GONE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        String action = intent.getAction();
        // NDEF_DISCOVERED intents are read, and so are TAG_DISCOVERED ones carrying an NDEF
        // message, as foreground dispatch hands them over; any other intent only shows the toast
        // and changes no state.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) && intent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
            // Only the first record of the first message is read. The bytes are decoded with the
            // platform default charset.
            NdefMessage[] messages = getNdefMessages(intent);
            String body = new String(messages[0].getRecords()[0].getPayload());
            Log.d("tag", "body: " + body);
            // Splits on a literal '+' character. For example, a payload "abc+123" gives ["abc",
            // "123"], so the student code is "123". A payload with no '+' gives one element and
            // clears the code.
            String[] stuInfo = body.split("\\+");

            if (stuInfo.length > 1) {
                studentCode = stuInfo[1];
            } else {
                studentCode = "";
            }

            // A scan overrides any student chosen through the picker but does not update the
            // header. It submits only when a tile was picked earlier.
            if (StringUtils.isEmpty(studentCode)) {
                Toast.makeText(mContext, getResources().getString(R.string.student_code_not_null), Toast.LENGTH_SHORT).show();
            } else if (contentId == -1) {
                Toast.makeText(mContext, getResources().getString(R.string.evaluation_item_not_null), Toast.LENGTH_SHORT).show();
            } else {
                submitEvaluation();
            }
        } else {
            Toast.makeText(mContext, "未检测到nfc标准格式的卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the NDEF extras into a typed array. If the extra is absent, it returns one message
     * holding a single empty TNF_UNKNOWN record, so callers can still index [0]. That empty
     * payload decodes to "", splits to [""], and ends as an empty student code. For any other
     * action it finishes the activity and returns null.
     */
    NdefMessage[] getNdefMessages(Intent intent) {
        NdefMessage[] msgs = null;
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
                byte[] empty = new byte[]{};
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty,
                        empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[]{record});
                msgs = new NdefMessage[]{msg};
                System.out.println(msg.toString());
            }
        } else {
            finish();
        }
        return msgs;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the result code checked for a picked student; any other code leaves the current
        // selection untouched.
        if (resultCode == 100) {//返回结果来自于选择学生界面
            if (data != null && data.getExtras() != null) {
                student = (Student) data.getSerializableExtra("student");

                // The chosen student's name is shown in the title. The back button is hidden while
                // a student is active, so leaving goes through the close icon first.
                tvTitleText.setText(Html.fromHtml("当前评价学生：<font color ='#47bde6'>" + student.getRealName() + "</font>"));
                tvTitleText.setGravity(Gravity.LEFT);
                studentCode = student.getStudentCode();
                ivRightIcon.setImageResource(R.mipmap.close_red);
                llLeftLayout.setVisibility(View.GONE);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a single evaluation for studentCode: the stored contentId with star 1 and request type
     * 1.
     */
    private void submitEvaluation() {
        PostRequest postRequest = new PostRequest(mContext);
        EvaluationRequest body = new EvaluationRequest();
        body.setToken(ConstantUtils.token);
        body.setsNum(studentCode);
        body.setType(1);

        List<Evaluation> evaluations = new ArrayList<>();
        Evaluation evaluation = new Evaluation();
        evaluation.setContentId(contentId);
        evaluation.setStar(1);
        evaluations.add(evaluation);

        body.setEvaluationList(evaluations);

        postRequest.setParams("/api-index-pingjiaSubmit.html", body);
        postRequest.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse response) {
                // The server message is shown as given, followed by a 500 ms vibration as feedback
                // for a card-based submission.
                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                VibratorUtil.Vibrate(ScoreAfterClassActivity.this, 500L);

                // Clearing the code means the next tile tap only selects, and the next scan must
                // supply a student again.
                studentCode = "";
                llLeftLayout.setVisibility(View.VISIBLE);
                tvTitleText.setText(R.string.after_class);
                tvTitleText.setGravity(Gravity.CENTER_HORIZONTAL);
                ivRightIcon.setImageResource(R.mipmap.btn_choose_red);

                // Sets the static NEED_REFRESH flag on ConstantUtils after each answered
                // submission.
                ConstantUtils.NEED_REFRESH = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Null filters and tech lists route every discovered tag to this activity through
            // pendingIntent while it is in the foreground.
            mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // Foreground dispatch must be turned off before the activity leaves the foreground, so
            // this pairs with the enable in onResume.
            mAdapter.disableForegroundDispatch(this);
        }
    }
}
