package ixnozo.org.evaluationsystem.plapp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Scrollable list of equally tall items stacked vertically, with the selected item centred.
 * One child is created per adapter item (child index == position, also stored as the child's
 * tag); the children are rebuilt whenever the adapter's data changes. A drag moves the items
 * and, on release, snaps to the nearest item and selects it.
 */
public class TosGallery extends TosAdapterView<BaseAdapter>
{
    /**
     * Number of item rows shown when the height is not fixed by the layout.
     */
    private static final int VISIBLE_ITEMS = 5;

    private float mUnselectedAlpha = 1f;
    /**
     * Vertical pixels the items are dragged away from the selected item's centred position.
     */
    private int mDragOffset = 0;
    private float mDownY;

    private final DataSetObserver mObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            rebuildChildren();
        }

        @Override
        public void onInvalidated()
        {
            rebuildChildren();
        }
    };

    public TosGallery(Context context)
    {
        super(context);
    }

    public TosGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter)
    {
        if (mAdapter != null)
        {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        rebuildChildren();
    }

    public void setUnselectedAlpha(float unselectedAlpha)
    {
        mUnselectedAlpha = unselectedAlpha;
        updateAlpha();
    }

    /**
     * Centres the item at position (clamped to the list) and reports it to the listener, even if
     * it was already selected. Like a turning wheel it passes every item in between and reports
     * each, so a listener that restyles only the neighbours of the selected item leaves no other
     * item styled as selected. Does nothing on an empty list. The move is not animated.
     */
    public void setSelection(int position, boolean animate)
    {
        int count = getChildCount();
        if (count == 0)
        {
            return;
        }
        int target = Math.max(0, Math.min(position, count - 1));
        mDragOffset = 0;
        do
        {
            mSelectedPosition += Integer.signum(target - mSelectedPosition);
            updateAlpha();
            positionChildren();
            fireOnSelected();
        } while (mSelectedPosition != target);
    }

    /**
     * Recreates one child per adapter item and keeps the selection inside the new list: the first
     * item when there was none, nothing when the list is empty.
     */
    private void rebuildChildren()
    {
        removeAllViews();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++)
        {
            View child = mAdapter.getView(i, null, this);
            child.setTag(i);
            addView(child);
        }
        int old = mSelectedPosition;
        mSelectedPosition = count == 0 ? -1 : Math.max(0, Math.min(mSelectedPosition, count - 1));
        mDragOffset = 0;
        updateAlpha();
        if (old >= 0 && mSelectedPosition < 0)
        {
            fireOnSelected();
        }
    }

    private void updateAlpha()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setAlpha(i == mSelectedPosition ? 1f : mUnselectedAlpha);
        }
    }

    private int getItemHeight()
    {
        return getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
        }
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        positionChildren();
    }

    /**
     * Stacks the children top to bottom so the selected one is centred, shifted by the drag.
     */
    private void positionChildren()
    {
        int itemHeight = getItemHeight();
        int top = (getHeight() - itemHeight) / 2 - mSelectedPosition * itemHeight + mDragOffset;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            int left = (getWidth() - child.getMeasuredWidth()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + itemHeight);
            top += itemHeight;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int count = getChildCount();
        int itemHeight = getItemHeight();
        if (count == 0 || itemHeight == 0)
        {
            return false;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拖动范围限制在第一项和最后一项之间
                int offset = (int) (event.getY() - mDownY);
                mDragOffset = Math.max((mSelectedPosition - count + 1) * itemHeight,
                        Math.min(offset, mSelectedPosition * itemHeight));
                positionChildren();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手后停在最近的一项；只有选中项变化时才通知
                int target = mSelectedPosition - Math.round((float) mDragOffset / itemHeight);
                if (target != mSelectedPosition)
                {
                    setSelection(target, true);
                } else
                {
                    mDragOffset = 0;
                    positionChildren();
                }
                break;
        }
        return true;
    }

    /**
     * Layout parameters of the item views.
     */
    public static class LayoutParams extends android.view.ViewGroup.LayoutParams
    {
        public LayoutParams(int width, int height)
        {
            super(width, height);
        }
    }
}
