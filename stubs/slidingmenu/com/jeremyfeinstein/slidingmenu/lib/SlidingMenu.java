package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, written for this project with only what
 * ChooseStudentActivity calls. It wraps the activity's content and holds a menu panel on the
 * right, inside the activity's view tree; toggle() slides the panel in, and a tap on the content
 * left of the panel closes it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int RIGHT = 1;
    public static final int SLIDING_CONTENT = 1;

    /** The menu panel: full height, width = this width - behind offset, on the right. */
    private final FrameLayout panel;
    private Drawable shadow;
    private boolean showing;
    // Only stored: this stand-in has no swipe gestures and no fading.
    private int touchModeAbove;
    private int mode = RIGHT;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        panel = new FrameLayout(context) {
            /** Draws the shadow as a strip just left of the panel, so it moves with it. */
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (shadow != null) {
                    int w = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth()
                            : (int) (8 * getResources().getDisplayMetrics().density);
                    shadow.setBounds(-w, 0, 0, getHeight());
                    shadow.draw(canvas);
                }
            }
        };
        // Clickable, so touches on the panel never fall through to the content below it.
        panel.setClickable(true);
        panel.setVisibility(View.GONE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Lets the panel draw its shadow outside its own bounds.
        setClipChildren(false);
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) panel.getLayoutParams()).leftMargin =
                getResources().getDimensionPixelSize(resId);
        panel.requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Moves the activity's content views into this view and puts this view in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child, indexOfChild(panel));
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout into the panel. */
    public void setMenu(int layoutRes) {
        panel.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, panel, true);
    }

    public void toggle() {
        if (showing) {
            showContent();
        } else {
            showing = true;
            panel.setVisibility(View.VISIBLE);
            panel.setTranslationX(getWidth());
            panel.animate().translationX(0).setDuration(250);
        }
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void showContent() {
        showing = false;
        panel.animate().cancel();
        panel.setVisibility(View.GONE);
    }

    /** While the menu shows, a touch on the content left of the panel closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (showing && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < panel.getX()) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
