package ixnozo.org.evaluationsystem.plapp.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Grey text centred in the space of an empty list; callers add it to the list's parent and pass
 * it to setEmptyView.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
    }
}
