package ixnozo.org.evaluationsystem.plapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the wheel views: holds the adapter, the selected position and the selection listener.
 * Subclasses keep one child per adapter item, so the child index equals the adapter position.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup
{
    /**
     * Called when an item becomes selected, or when the list empties and nothing is selected.
     */
    public interface OnItemSelectedListener
    {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }

    protected T mAdapter = null;
    protected int mSelectedPosition = -1;
    private OnItemSelectedListener mOnItemSelectedListener = null;

    public TosAdapterView(Context context)
    {
        super(context);
    }

    public TosAdapterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener)
    {
        mOnItemSelectedListener = listener;
    }

    /**
     * @return the selected adapter position, or -1 when nothing is selected
     */
    public int getSelectedItemPosition()
    {
        return mSelectedPosition;
    }

    /**
     * Reports the current selection; the view passed is the selected child.
     */
    protected void fireOnSelected()
    {
        if (mOnItemSelectedListener == null)
        {
            return;
        }
        if (mSelectedPosition < 0)
        {
            mOnItemSelectedListener.onNothingSelected(this);
        } else
        {
            mOnItemSelectedListener.onItemSelected(this, getChildAt(mSelectedPosition),
                    mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
        }
    }
}
