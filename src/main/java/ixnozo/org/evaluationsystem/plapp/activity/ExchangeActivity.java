/*
 * Lets a user pick a goods item from a pull-to-refresh list, enter an amount in a bottom dialog,
 * then tap a student's NFC card to submit the exchange to the server. The goods list comes from
 * the "goods_list" cache entry when one exists, otherwise from a POST request whose response is
 * cached and then shown. Foreground NFC dispatch is enabled in onResume and disabled in onPause,
 * and it routes tag intents back into this same instance through onNewIntent. That method reads
 * the student code from the card and submits only after the dialog's callbacks have set
 * canRedemption, mType and the amount. Every request carries the shared ConstantUtils.token.
 */
package ixnozo.org.evaluationsystem.plapp.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.adapter.ExchangeAdapter;
import ixnozo.org.evaluationsystem.plapp.model.BaseRequest;
import ixnozo.org.evaluationsystem.plapp.model.Exchange;
import ixnozo.org.evaluationsystem.plapp.model.ExchangeRequest;
import ixnozo.org.evaluationsystem.plapp.model.response.BaseResponse;
import ixnozo.org.evaluationsystem.plapp.network.PostRequest;
import ixnozo.org.evaluationsystem.plapp.simplecache.ACache;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;
import ixnozo.org.evaluationsystem.plapp.utils.VibratorUtil;
import ixnozo.org.evaluationsystem.plapp.view.PullUpDownListView;
import ixnozo.org.evaluationsystem.plapp.view.TitleView;
import ixnozo.org.evaluationsystem.plapp.widget.ExchangeDialog;

/**
 * 积分兑换
 */
public class ExchangeActivity extends BaseActivity implements PullUpDownListView.IListViewListener {

    /**
     * Backing list for the adapter, also indexed by dialogShow and redemption; setData replaces
     * this reference with each response's list.
     */
    private List<Exchange> redemptionList = new ArrayList<>();
    private PullUpDownListView lvRedemption;
    private ExchangeAdapter redemptionAdapter;
    private ExchangeDialog dialog;
    private LinearLayout rootLayout;
    private InputMethodManager inputMethodManager;
    private Context mContext;
    private NfcAdapter mAdapter;
    private PendingIntent pendingIntent;
    /**
     * Student code taken from the last card read; it is cleared once an exchange response arrives.
     */
    private String studentCode = "";
    /**
     * Exchange kind reported by the dialog listener: 0 takes the amount from getNumber, 1 from
     * getShopNumber. It is also the list index of the item sent in redemption.
     */
    private int mType = 0;
    private int mScore = 0;
    /**
     * Set from the dialog's CallBack and reset on every item click; a card tap submits only while
     * it is true.
     */
    private boolean canRedemption = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exchange_activity);

        mContext = this;

        setupTitleView();

        initWidget();

        // 优先从缓存中读取数据
        BaseResponse responseCache = (BaseResponse) ACache.get(mContext).getAsObject("goods_list");
        // A cached response skips the network call at start. getGoods refills the cache on each
        // load, so later openings show the last list until a pull refresh.
        if (responseCache != null) {
            Log.d("tag", "baseResponse != null");
            setData(responseCache);
        } else {
            getGoods();
        }

        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // The PendingIntent relaunches this activity with SINGLE_TOP, so tags from foreground
        // dispatch reach onNewIntent on the running instance instead of starting a new one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // With no adapter, mAdapter stays null and onResume/onPause skip foreground dispatch. The
        // list still works, but no card can be read.
        if (mAdapter == null) {
            Toast.makeText(mContext, "当前设备不支持NFC！", Toast.LENGTH_SHORT).show();
            return;
        }
        //如果NFC未启用则提示
        if (!mAdapter.isEnabled()) {
            Toast.makeText(mContext, "请在系统设置中先启用NFC功能！", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * 设置头部
     */
    private void setupTitleView() {
        TitleView titleView = (TitleView) findViewById(R.id.title_view);

        titleView.setLeftBtnImage(R.mipmap.btn_back); //设置左部返回按钮图片
        titleView.setRightBtnImage(R.mipmap.check_record); //设置右边查询按钮图片
        titleView.setMiddleText(getResources().getString(R.string.redemption)); //设置中间文本
        titleView.setLeftLayoutOnClicker(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightLayoutOnClicker(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TeacherExchangeRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initWidget() {

        // 输入法管理器
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹回键盘
                DeviceUtils.hideInputMethodManager(inputMethodManager, v);
            }
        });

        lvRedemption = (PullUpDownListView) findViewById(R.id.lv_redemption);
        // Only pull-down refresh is enabled; onLoadMore stays empty because the whole list arrives
        // in one response.
        lvRedemption.setPullLoadEnable(false);//底部不加载
        lvRedemption.setPullRefreshEnable(true);//顶部刷新
        lvRedemption.setListViewListener(this);
        lvRedemption.startPullRefresh();

        redemptionAdapter = new ExchangeAdapter(mContext, redemptionList);
        lvRedemption.setAdapter(redemptionAdapter);
        lvRedemption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mScore = 0; //重置分数
                canRedemption = false; //重置状态
                // Subtracts one from the clicked position to map it onto redemptionList, so
                // position 1 opens the item at index 0.
                dialogShow(position - 1);
            }
        });
    }

    /**
     * Builds the bottom exchange dialog for the item at redemptionList index type and wires its
     * two callbacks into the fields that onNewIntent reads.
     */
    private void dialogShow(final int type) {

        dialog = new ExchangeDialog(mContext, type, redemptionList.get(type), R.style.generalDialogStyle);
        // The listener records the chosen kind and amount. Before submitting, onNewIntent
        // overwrites mScore again from the dialog's own number fields.
        dialog.setOnDialogListener(new ExchangeDialog.OnDialogClickListener() {
            @Override
            public void redemption(int type, int score) {
                mType = type;
                mScore = score;
            }
        });

        // The Boolean delivered here gates submission: onNewIntent refuses any card until this
        // callback has delivered true.
        dialog.setCallBack(new CallBack<String, Boolean>() {
            @Override
            public void execute(String s, Boolean aBoolean) {
                canRedemption = aBoolean;
            }
        });

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogAnimStyle); // 添加动画
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is set to the full display width after show, so together with bottom gravity the
        // dialog spans the bottom of the screen.
        lp.width = defaultDisplay.getWidth(); // 宽度
        lp.alpha = 1.0f; // 透明度
        dialogWindow.setAttributes(lp);

        // The 300 ms delay lets the dialog window appear before the keyboard is requested; only
        // index 1 asks for it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    // 始终弹出键盘
                    dialog.setKeyboardVisible();
                }
            }
        }, 300);
    }

    /**
     * Posts the token to the goods-list endpoint. The response is cached under goods_list, the key
     * onCreate reads, and then displayed.
     */
    private void getGoods() {
        PostRequest request = new PostRequest(mContext);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setToken(ConstantUtils.token);
        request.setParams("/api-index-showGoodsList.html", baseRequest);
        request.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse baseResponse) {
                ACache.get(mContext).put("goods_list", baseResponse);//存入缓存
                setData(baseResponse);
            }
        });
    }

    /**
     * Empties the old list, takes the response's list as the new backing list and hands it to the
     * adapter, so later index lookups use the new data.
     */
    private void setData(BaseResponse baseResponse) {
        if (redemptionList != null) {
            redemptionList.clear();
        }
        redemptionList = baseResponse.getRedemptionList();
        redemptionAdapter.update(redemptionList);
    }

    @Override
    public void onRefresh() {
        // A refresh always refetches from the network and bypasses the cache; onLoad then stops
        // the header spinner and stamps the refresh time.
        getGoods();
        onLoad();
    }

    @Override
    public void onLoadMore() {

    }


    /**
     * 停止刷新，并重置上次刷新时间
     */
    private void onLoad() {
        // Guarded because the list view is only assigned in initWidget.
        if (lvRedemption != null) {
            lvRedemption.stopRefresh();
            lvRedemption.stopLoadMore();
            lvRedemption.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
        }
    }


    /**
     * Handles every tag that foreground dispatch delivers. It acts only on intents carrying NDEF
     * data; anything else gets the "no standard card" toast.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Foreground dispatch hands a tag over as TAG_DISCOVERED; one carrying an NDEF message is
        // read like NDEF_DISCOVERED.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) && intent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
            // getNdefMessages substitutes a single empty record when the extra is absent, so
            // msgs[0].getRecords()[0] always exists here. An empty payload splits to one element
            // and returns below.
            NdefMessage[] msgs = getNdefMessages(intent);
            String body = new String(msgs[0].getRecords()[0].getPayload());  //记录主要数据的内容所在

            //将字符串解析
            String[] stuInfo = body.split("\\+"); //因为+有特殊意义所以加上\\，下标从0开始

            // The payload needs at least one "+" because the student code is the second field; for
            // example "A+1024" gives studentCode "1024".
            if (stuInfo == null || stuInfo.length <= 0 || stuInfo.length <= 1) {
                return;
            }

            studentCode = stuInfo[1]; //存储学号

            // The checks run in order: first the dialog must have confirmed through its callback,
            // then the amount for the chosen kind must be non-zero. Only then is that amount
            // copied into mScore and submitted.
            if (!canRedemption) {
                if (dialog != null && dialog.isShowing()) {
                    Toast.makeText(mContext, "请点击“立即兑换”", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "请选择兑换类型，并点击“立即兑换”", Toast.LENGTH_LONG).show();
                }
            } else if (mType == 0 && dialog.getNumber() == 0) {
                Toast.makeText(mContext, "请输入兑换数量", Toast.LENGTH_SHORT).show();
            } else if (mType == 1 && dialog.getShopNumber() == 0) {
                Toast.makeText(mContext, "请输入兑换所需的货币", Toast.LENGTH_SHORT).show();
            } else {
                if (mType == 0) {
                    mScore = dialog.getNumber();
                } else if (mType == 1) {
                    mScore = dialog.getShopNumber();
                }
                redemption();
            }
        } else {
            Toast.makeText(mContext, "未检测到nfc标准格式的卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects the NDEF messages from a TAG_DISCOVERED or NDEF_DISCOVERED intent; for any other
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
                // With no NDEF extra, returns one message holding one record whose type, id and
                // payload are all empty.
                byte[] empty = new byte[0];
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
                        empty, empty, empty);
                NdefMessage msg = new NdefMessage(
                        new NdefRecord[]{record});
                msgs = new NdefMessage[]{msg};
                System.out.println(msg.toString());
            }
        } else {
            finish();
        }
        return msgs;
    }

    /**
     * 兑换奖品
     */
    private void redemption() {
        // Sends the token, item id, amount and student code to the exchange endpoint; the item is
        // looked up in redemptionList by mType.
        PostRequest request = new PostRequest(mContext);
        ExchangeRequest redemptionRequest = new ExchangeRequest();
        redemptionRequest.setToken(ConstantUtils.token);
        redemptionRequest.setId(redemptionList.get(mType).getId());
        redemptionRequest.setScore(mScore);
        redemptionRequest.setStudentCode(studentCode);

        request.setParams("/api-index-goodsExchange.html", redemptionRequest);
        request.setResponseCallBack(new CallBack<String, BaseResponse>() {
            @Override
            public void execute(String s, BaseResponse baseResponse) {

                // On a response the device vibrates and the student code is cleared, so the next
                // exchange needs a fresh card. The server message is shown and NEED_REFRESH is set
                // for other screens.
                VibratorUtil.Vibrate(ExchangeActivity.this, 500); //震动500ms

                studentCode = ""; //清空学号

                Toast.makeText(mContext, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                ConstantUtils.NEED_REFRESH = true;
            }
        });
    }

    @Override
    protected void onResume() {
        // Null filters and tech lists make foreground dispatch deliver every tag to this activity
        // while it is resumed.
        super.onResume();
        //设置处理优于所有其他NFC的处理
        if (mAdapter != null)
            mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    //在暂停Activity时暂停前台调度
    @Override
    protected void onPause() {
        // Dispatch is turned off while paused and turned back on in onResume.
        super.onPause();
        if (mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }


}
