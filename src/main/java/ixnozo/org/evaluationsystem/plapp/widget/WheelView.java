package ixnozo.org.evaluationsystem.plapp.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Vertical picker wheel used by the lesson selector (declared in lesson_choice.xml).
 */
public class WheelView extends TosGallery
{
    /**
     * Recorded only: the wheel always stops at its first and last items.
     */
    private boolean mScrollCycle = false;

    public WheelView(Context context)
    {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setScrollCycle(boolean scrollCycle)
    {
        mScrollCycle = scrollCycle;
    }
}
