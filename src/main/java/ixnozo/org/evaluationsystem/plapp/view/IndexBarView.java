/*
 * Draws the letters A to Z in 26 equal cells down the view's height and turns touches into
 * letters. While the finger is down or moving, indexChange fires each time the letter under it
 * changes; lifting the finger fires indexSelected with the last letter. The field current holds
 * the last reported letter, so moves inside one cell report nothing, and up or cancel reset it.
 */
package ixnozo.org.evaluationsystem.plapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A–Z index bar. Touching or sliding over it reports the letter under the finger
 * (upper case) through OnIndexSelectedListener.
 */
public class IndexBarView extends View {

    public interface OnIndexSelectedListener {
        void indexSelected(char c);

        void indexChange(char c);
    }

    private OnIndexSelectedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Letter last reported by indexChange during the current touch, 0 when not touching.
     */
    private char current = 0;

    public IndexBarView(Context context) {
        super(context);
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets one 26th of the height; the text size is 70% of a cell and each
        // baseline sits 0.8 of a cell into its cell.
        float cell = getHeight() / 26f;
        paint.setColor(Color.GRAY);
        paint.setTextSize(cell * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 26; i++) {
            canvas.drawText(String.valueOf((char) ('A' + i)), getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 手指所在的字母
        int index = Math.min(25, Math.max(0, (int) (event.getY() / (getHeight() / 26f))));
        // The index is clamped to 0..25, so touches above or below the bar map to A or Z; on a 520
        // px bar, y = 105 gives 5.25, hence cell 5 and the letter F.
        char letter = (char) ('A' + index);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (letter != current && listener != null) {
                    listener.indexChange(letter);
                }
                current = letter;
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.indexSelected(letter);
                }
                // Reset so that the next touch reports its first letter even when it is the same
                // letter as this one.
                current = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                current = 0;
                break;
        }
        // Consumes every event so this view keeps receiving the move and up events of the gesture.
        return true;
    }
}
