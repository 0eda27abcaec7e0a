/*
 * Draws text with an outline by pairing this view with a second, unattached TextView that renders
 * only the stroke of the same text. The three constructors build the companion from the same
 * arguments and then call init to set its stroke paint, colour and gravity. Measuring copies the
 * current text onto the companion and measures it with the same specs. Layout applies the same
 * bounds to it, and drawing paints the companion's stroke first so that the normal fill is drawn
 * on top.
 */
package ixnozo.org.evaluationsystem.plapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TextView描边显示
 */
public class StrokeTextView extends TextView {
    /**
     * Companion view that draws only the stroke; it is never added to a parent, so this class
     * measures, lays out and draws it by hand.
     */
    private TextView outlineTextView = null;

    public StrokeTextView(Context context) {
        super(context);
        // Built before init runs, because init configures this view's paint.
        outlineTextView = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineTextView = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineTextView = new TextView(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化TextView
     */

    public void init() {
        // Changing the companion's TextPaint makes all of its text render as an outline 5 pixels
        // wide instead of filled glyphs.
        TextPaint tp = outlineTextView.getPaint();
        tp.setStrokeWidth(5); // 描边宽度
        tp.setStyle(Paint.Style.STROKE); // 对文字只描边
        // 设置普通属性
        outlineTextView.setTextColor(Color.parseColor("#979797")); // 描边颜色
        // Copies this view's gravity as set by its constructor so that the outline stays aligned
        // with the fill; later gravity changes are not copied.
        outlineTextView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Gives the companion the same params object so that both views are sized alike.
        outlineTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence outlineText = outlineTextView.getText();
        // Text is copied here rather than in setText, so a new value reaches the outline on the
        // next measure pass; postInvalidate schedules a redraw with the updated outline.
        if (null == outlineText || !outlineText.equals(this.getText())) {
            outlineTextView.setText(getText());
            postInvalidate();
        }
        // Measured with the same specs as this view so that both report matching sizes before
        // layout.
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Gives the companion the same bounds as this view so that its glyphs fall under the
        // filled ones.
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the stroke is drawn first and the fill from super.onDraw covers its inner
        // half, leaving a visible border.
        outlineTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
