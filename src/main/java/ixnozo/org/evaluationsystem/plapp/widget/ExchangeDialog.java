/*
 * Shows a redemption dialog for one Exchange item whose controls depend on the type passed in.
 * CURRENCY shows a plus/minus quantity counter, SUPERMARKET shows an amount field, and every other
 * type shows the fixed score. The constructor inflates the layout and fills in the item's image,
 * name and score before wiring the listeners. The redeem area has its own handler: it starts an
 * NFC animation, derives a number from the type and input, and reports it to the
 * OnDialogClickListener. The close, counter and quantity-field taps go through this class's
 * onClick and share the num field with the counter. The redemption CallBack is told under the key
 * "ifRedemption" whether the user went on to redeem or closed the dialog.
 */
package ixnozo.org.evaluationsystem.plapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.Exchange;
import ixnozo.org.evaluationsystem.plapp.utils.BitmapUtils;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;
import ixnozo.org.evaluationsystem.plapp.utils.StringUtils;

/**
 * 兑换的dialog(根据type的不同,显示出不一样的形式)
 */
public class ExchangeDialog extends Dialog implements View.OnClickListener {
    private LinearLayout llClose;
    private ImageView ivImage,ivPlus,ivMinus,ivNfc;
    private EditText etNumber, etShopNumber;
    private LinearLayout textLayout,numberLayout, llPlus,llMinus;
    private RelativeLayout rlToRedemption;
    private TextView tvName,tvNeedNum,tvBusLayout;//总需,现需
    private TextView tvToRedemption;
    private TextView tvHintText;
    private View view = null;
    private Context context;
    private OnDialogClickListener mOnDialogClickListener = null;

    /**
     * Receives "ifRedemption" with true when a redemption is sent and false when the dialog is
     * closed through ll_close.
     */
    CallBack<String, Boolean> redemptionCallBack;

    public void setOnDialogListener(OnDialogClickListener mOnDialogClickListener) {
        this.mOnDialogClickListener = mOnDialogClickListener;
    }

    public void setCallBack(CallBack<String, Boolean> mCallBack){
        this.redemptionCallBack = mCallBack;
    }

    /**
     * Values compared with the type passed to the constructor; any value other than 0, 1 or 2 is
     * handled the same way as RE_CARD.
     */
    private static int CURRENCY = 0;
    private static int SUPERMARKET = 1;
    private static int BUS = 2;
    private static int RE_CARD = 3;
    private int type = CURRENCY;
    /**
     * Last quantity held by the counter, starting at 1; the plus and minus handlers reread it from
     * etNumber when that field is not empty.
     */
    private int num = 1;
    /**
     * Upper bound for the counter, checked only by the plus handler; values typed by hand are not
     * capped.
     */
    private int max = 9999;
    private boolean canRedemption = false;

    private Exchange redemption;

    /**
     * redemption must already be available, because init reads its image, name and score straight
     * away.
     */
    public ExchangeDialog(Context context,int type,Exchange redemption, int theme) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.redemption = redemption;
        init();
        initListener();
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.exchange_dialog, null);
        setContentView(view);
        ivImage = (ImageView) view.findViewById(R.id.iv_image);
        ivPlus = (ImageView) view.findViewById(R.id.iv_plus);
        ivMinus = (ImageView) view.findViewById(R.id.iv_minus);
        ivNfc = (ImageView) view.findViewById(R.id.iv_nfc);
        llClose = (LinearLayout) view.findViewById(R.id.ll_close);
        textLayout = (LinearLayout) view.findViewById(R.id.text_layout);
        numberLayout = (LinearLayout) view.findViewById(R.id.number_layout);
        llPlus = (LinearLayout) view.findViewById(R.id.ll_plus);
        llMinus = (LinearLayout) view.findViewById(R.id.ll_minus);
        rlToRedemption = (RelativeLayout) view.findViewById(R.id.rl_toRedemption);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvNeedNum = (TextView) view.findViewById(R.id.tv_needNum);
        tvBusLayout = (TextView) view.findViewById(R.id.tv_busLayout);
        tvToRedemption = (TextView) view.findViewById(R.id.tv_toRedemption);
        tvHintText = (TextView) view.findViewById(R.id.tv_hintText);
        etShopNumber = (EditText) view.findViewById(R.id.et_shopNumber);
        etNumber = (EditText) view.findViewById(R.id.et_number);

        // The cursor stays hidden until the field is tapped, and the et_number case in onClick
        // shows it.
        etNumber.setCursorVisible(false);
        etNumber.setText(String.valueOf(num));

        BitmapUtils.imageProcessing(context,redemption.getImage(),ivImage);
        tvName.setText(redemption.getName());
        tvNeedNum.setText(String.format("%s积分", redemption.getNeedScore()));//设置减分

        // CURRENCY uses the counter, SUPERMARKET uses the amount field with a "元" suffix and hides
        // the score, and BUS and all other types show only the score in tvBusLayout.
        canRedemption = false;
        if (type == CURRENCY) {
            tvHintText.setText(R.string.number);
            textLayout.setVisibility(View.GONE);
            numberLayout.setVisibility(View.VISIBLE);
        }else if(type == SUPERMARKET){
            tvNeedNum.setVisibility(View.GONE);
            tvHintText.setText(R.string.redemption_need_money);
            textLayout.setVisibility(View.VISIBLE);
            numberLayout.setVisibility(View.GONE);
            tvBusLayout.setText("元");
        }else if(type == BUS){
            tvHintText.setText(R.string.redemption_need);
            textLayout.setVisibility(View.VISIBLE);
            numberLayout.setVisibility(View.GONE);
            etShopNumber.setVisibility(View.GONE);
            tvBusLayout.setText(String.format("%s积分", redemption.getNeedScore()));
        }else{
            tvHintText.setText(R.string.redemption_need);
            textLayout.setVisibility(View.VISIBLE);
            numberLayout.setVisibility(View.GONE);
            etShopNumber.setVisibility(View.GONE);
            tvBusLayout.setText(String.format("%s积分", redemption.getNeedScore()));
        }
    }

    private void initListener() {
        etNumber.setOnClickListener(this);
        llClose.setOnClickListener(this);
        // The redeem area uses the separate anonymous listener, while every other control goes
        // through this class's onClick.
        rlToRedemption.setOnClickListener(mOnClickListener);
        llPlus.setOnClickListener(this);
        llMinus.setOnClickListener(this);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_toRedemption:
                    int number;
                    // The keyboard is hidden and the NFC animation starts, looping because oneShot
                    // is false, before any input is checked, so it runs even when the number ends
                    // up as 0.
                    DeviceUtils.hideKeyBoard(context,etShopNumber);
                    tvToRedemption.setVisibility(View.GONE);
                    ivNfc.setVisibility(View.VISIBLE);
                    ivNfc.setBackgroundResource(R.drawable.nfc_animation);
                    AnimationDrawable drawable = (AnimationDrawable) ivNfc.getBackground();
                    drawable.setOneShot(false);
                    drawable.start();
                    // For CURRENCY a quantity of "3" gives 3 * 5 = 15; an empty field shows a
                    // toast and sends 0.
                    if (type == CURRENCY) {
                        if(StringUtils.isEmpty(etNumber.getText().toString())){
                            Toast.makeText(context,"请输入所需数量",Toast.LENGTH_SHORT).show();
                            number = 0;
                        }else{
                            number = Integer.parseInt(etNumber.getText().toString()) * 5;
                        }
                    } else if(type == SUPERMARKET){
                        if(StringUtils.isEmpty(etShopNumber.getText().toString())){
                            Toast.makeText(context,"请输入所需货币数",Toast.LENGTH_SHORT).show();
                            number = 0;
                        }else{
                            // Same rule as the counter branch: an amount of "20" gives 100.
                            number = Integer.parseInt(etShopNumber.getText().toString()) * 5;
                        }
                    } else{
                        // BUS, RE_CARD and any other type send the item's score parsed from its
                        // string form and ignore the input fields.
                        number = Integer.parseInt(redemption.getNeedScore());
                    }
                    // The callback and the listener both fire only when a listener is set; the
                    // dialog stays open either way.
                    if (mOnDialogClickListener != null) {
                        canRedemption = true;
                        redemptionCallBack.execute("ifRedemption",canRedemption);
                        mOnDialogClickListener.redemption(type,number);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setKeyboardVisible(){
        etShopNumber.setFocusable(true);
        etShopNumber.requestFocus();
        DeviceUtils.showKeyBoard(etShopNumber);
    }

    /**
     * Gives the same result as the CURRENCY branch of the redeem handler: empty input gives 0, and
     * "4" gives 20.
     */
    public int getNumber(){
        if(StringUtils.isEmpty(etNumber.getText().toString())){
            return 0;
        }else{
            return Integer.parseInt(etNumber.getText().toString()) * 5;
        }
    }

    /**
     * Same rule applied to the amount field.
     */
    public int getShopNumber(){
        if(StringUtils.isEmpty(etShopNumber.getText().toString())){
            return 0;
        }else{
            return Integer.parseInt(etShopNumber.getText().toString()) * 5;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_close:
                DeviceUtils.hideKeyBoard(context,etShopNumber);
                // Reports false to the callback before dismissing, so the caller learns that no
                // redemption was made.
                canRedemption = false;
                redemptionCallBack.execute("ifRedemption",canRedemption);
                dismiss();
                break;
            case R.id.et_number:
                etNumber.setCursorVisible(true);
                if(StringUtils.isNotEmpty(etNumber.getText().toString())){
                    // Moves the cursor to the end of existing text so that new digits are
                    // appended.
                    etNumber.setSelection(etNumber.getText().toString().length());
                }
                break;
            case R.id.ll_plus:
                // With an empty field the toast shows but num keeps its last value, which is still
                // incremented and written back: if num was 3 the field then shows 4.
                if(StringUtils.isEmpty(etNumber.getText().toString())){
                    Toast.makeText(context,"请输入所需数量",Toast.LENGTH_SHORT).show();
                }else{
                    num = Integer.parseInt(etNumber.getText().toString());
                }
                // At 9999 or above the plus icon turns grey and the value stays.
                if(num >= max){
                    ivPlus.setImageResource(R.mipmap.plus_gray);
                    Toast.makeText(context,"已经达到兑换的最大值",Toast.LENGTH_SHORT).show();
                }else{
                    num += 1;
                    etNumber.setText(String.valueOf(num));
                    etNumber.setSelection(etNumber.getText().toString().length());
                    // Once the value has gone up it is above 1, so the minus icon returns to its
                    // normal look.
                    ivMinus.setImageResource(R.mipmap.minus);
                }
                break;
            case R.id.ll_minus:
                if(StringUtils.isEmpty(etNumber.getText().toString())){
                    Toast.makeText(context,"请输入所需数量",Toast.LENGTH_SHORT).show();
                }else{
                    num = Integer.parseInt(etNumber.getText().toString());
                }
                // 1 is the lower bound; at 1 or below the minus icon turns grey and the value stays.
                if(num <= 1){
                    ivMinus.setImageResource(R.mipmap.minus_gray);
                    Toast.makeText(context,"最低兑换数量为1",Toast.LENGTH_SHORT).show();
                }else{
                    num -= 1;
                    etNumber.setText(String.valueOf(num));
                    etNumber.setSelection(etNumber.getText().toString().length());
                    // Once the value has gone down it is below the maximum, so the plus icon
                    // returns to its normal look.
                    ivPlus.setImageResource(R.mipmap.plus);
                }
                break;
            default:
                break;
        }
    }

    public interface OnDialogClickListener {
        void redemption(int type,int number);
    }

}
