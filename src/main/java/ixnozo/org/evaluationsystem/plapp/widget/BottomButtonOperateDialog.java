/*
 * Shows a dialog with a message line and left and right buttons built from the
 * bottom_button_operate_dialog layout. The constructor inflates the layout first and then attaches
 * one shared click handler to both buttons. That handler tells the buttons apart by view id and
 * forwards each tap to the optional OnDialogClickListener. Clicks never dismiss the dialog here,
 * so the listener has to do that itself.
 */
package ixnozo.org.evaluationsystem.plapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ixnozo.org.evaluationsystem.plapp.R;

/**
 * 底部按钮操作的dialog
 */
public class BottomButtonOperateDialog extends Dialog {
    private Button btnLeft;
    private Button btnRight;
    private TextView tvText;

    private Context context;
    /**
     * Null until setOnDialogListener is called; taps made before then are ignored because the
     * handler checks for null.
     */
    private OnDialogClickListener mOnDialogClickListener = null;

    public void setOnDialogListener(OnDialogClickListener mOnDialogClickListener) {
        this.mOnDialogClickListener = mOnDialogClickListener;
    }

    public BottomButtonOperateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // init must run before initListener, because the buttons it finds are what initListener
        // attaches the handler to.
        init();
        initListener();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_button_operate_dialog, null);
        setContentView(view);
        tvText = (TextView) view.findViewById(R.id.tv_text);
        btnLeft = (Button) view.findViewById(R.id.btn_left);
        btnRight = (Button) view.findViewById(R.id.btn_right);
    }

    private void initListener(){
        btnLeft.setOnClickListener(mOnClickListener);
        btnRight.setOnClickListener(mOnClickListener);
    }

    /**
     * This field initializer runs after super() and before the constructor body, so it is already
     * set when initListener reads it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons share this handler, so the view id decides which callback runs.
            switch (v.getId()) {
                case R.id.btn_left:
                    if (mOnDialogClickListener != null) {
                        mOnDialogClickListener.leftBtn();
                    }
                    break;
                case R.id.btn_right:
                    if (mOnDialogClickListener != null) {
                        mOnDialogClickListener.rightBtn();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setBtnLeftText(String text){
        btnLeft.setText(text);
    }

    public void setBtnRightText(String text){
        btnRight.setText(text);
    }

    public void setTvText(String text){
        // Forces the message to be visible whatever visibility the layout gave it, then sets its
        // text.
        tvText.setVisibility(View.VISIBLE);
        tvText.setText(text);
    }

    public interface OnDialogClickListener {
        void leftBtn();

        void rightBtn();
    }
}
