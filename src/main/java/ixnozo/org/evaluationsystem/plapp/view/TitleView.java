/*
 * Builds a title bar from the title_view layout and exposes its left icon, its right icons and
 * texts, and the centre title to callers. Only the two-argument constructor, the one used when the
 * view comes from XML, calls setupView. With the other constructors every child field stays null.
 * Callers either fetch the child views through the getters or use the setters, which attach click
 * listeners and switch which right-hand control is visible.
 */
package ixnozo.org.evaluationsystem.plapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;

/**
 * 用于菜单按钮的事件管理
 */
public class TitleView extends RelativeLayout {
    private ImageView ivLeftImage;
    private ImageView ivRightImage,ivRightImage2;
    private TextView tvRightText,tvRightText2;
    private TextView tvTitleText;
    private LinearLayout llLeftLayout;
    private LinearLayout llRightLayout;

    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        // Inflated without a root so the layout's own root params are ignored; the params built
        // below decide its size instead.
        View view = LayoutInflater.from(context).inflate(R.layout.title_view, null, false);
        ivLeftImage = (ImageView) view.findViewById(R.id.iv_leftImage);
        ivRightImage = (ImageView) view.findViewById(R.id.iv_rightImage);
        ivRightImage2 = (ImageView) view.findViewById(R.id.iv_rightImage2);
        tvRightText = (TextView) view.findViewById(R.id.tv_rightText);
        tvRightText2 = (TextView) view.findViewById(R.id.tv_rightText2);
        tvTitleText = (TextView) view.findViewById(R.id.tv_titleText);
        //点击拓展范围
        llLeftLayout = (LinearLayout) view
                .findViewById(R.id.ll_leftLayout);
        // These wrapping layouts hold the icons, so a listener set on them responds to taps over a
        // larger area than the icon alone.
        llRightLayout = (LinearLayout) view
                .findViewById(R.id.ll_rightLayout);

        // The bar fills the parent's width, and its height comes from DeviceUtils.getPx(context,
        // 50), whatever the XML height of this view is.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.getPx(context,50));
        addView(view, layoutParams);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageView getLeftBtn() {
        return ivLeftImage;
    }

    public ImageView getRightBtn() {
        return ivRightImage;
    }

    public TextView getRightTextBtn() {
        return tvRightText;
    }

    public TextView getRightText2Btn() {
        return tvRightText2;
    }

    public TextView getTitleText() {
        return tvTitleText;
    }

    /**
     * 拓展点击范围
     * @param listener
     */
    public void setLeftLayoutOnClicker(OnClickListener listener) {
        // Targets the whole left layout rather than ivLeftImage, so a tap anywhere in that area
        // fires the listener.
        llLeftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutOnClicker(OnClickListener listener) {
        llRightLayout.setOnClickListener(listener);
    }

    public void setRightImageOnClicker(OnClickListener listener) {
        ivRightImage.setOnClickListener(listener);
    }

    public void setRightImage2OnClicker(OnClickListener listener) {
        ivRightImage2.setOnClickListener(listener);
    }

    public void setRightTextOnClicker(OnClickListener listener) {
        tvRightText.setOnClickListener(listener);
    }

    public void setRightText2OnClicker(OnClickListener listener) {
        tvRightText2.setOnClickListener(listener);
    }

    public void setLeftBtnImage(int resid) {
        // Sets the background, not the image source, so the drawable stretches to the ImageView's
        // bounds.
        ivLeftImage.setBackgroundResource(resid);
    }

    public void setRightBtnImage(int resid) {
        // The first right image and the first right text are kept mutually exclusive: this shows
        // the image and hides the text, and setRightBtnText does the reverse.
        ivRightImage.setVisibility(VISIBLE);
        tvRightText.setVisibility(GONE);
        ivRightImage.setBackgroundResource(resid);
    }

    public void setRightBtnText(String text) {
        ivRightImage.setVisibility(GONE);
        tvRightText.setVisibility(VISIBLE);
        tvRightText.setText(text);
    }

    /**
     * Hides only the first right image; tvRightText keeps whatever visibility it had, so both
     * right texts can show at once.
     */
    public void setRightBtnText2(String text) {
        ivRightImage.setVisibility(GONE);
        tvRightText2.setVisibility(VISIBLE);
        tvRightText2.setText(text);
    }

    public void setRightImages(int resid1, int resid2) {
        // A resource id of 0 means no image for that slot: setRightImages(a, 0) shows the first
        // icon with drawable a and hides the second. The resource is set only when the id is
        // non-zero.
        ivRightImage.setVisibility(resid1 == 0 ? GONE : VISIBLE);
        ivRightImage2.setVisibility(resid2 == 0 ? GONE : VISIBLE);
        if (resid1 != 0) {
            ivRightImage.setBackgroundResource(resid1);
        }
        if (resid2 != 0) {
            ivRightImage2.setBackgroundResource(resid2);
        }
    }

    public void setMiddleText(String text) {
        tvTitleText.setText(text);
    }
}
