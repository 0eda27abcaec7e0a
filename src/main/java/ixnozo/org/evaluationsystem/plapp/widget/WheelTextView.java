/*
 * A TextView subclass with only a context constructor and nothing added to it.
 */
package ixnozo.org.evaluationsystem.plapp.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Text item of a WheelView.
 */
public class WheelTextView extends TextView
{
    public WheelTextView(Context context)
    {
        super(context);
    }
}
