/*
 * Adapts a list of classes for a list view, one row per class showing its name. The row whose
 * position equals the static ConstantUtils.CLASS_INDEX also shows a current-class icon; every
 * other row hides it. update swaps in a new list and redraws all rows, and the icon follows
 * CLASS_INDEX rather than any value passed to this adapter.
 */
package ixnozo.org.evaluationsystem.plapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.Class;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;

public class ClassAdapter extends BaseAdapter {

    private List<Class> classList;

    private Context context;

    private LayoutInflater layoutInflater;

    private int clickPos;

    public ClassAdapter(Context context, List<Class> classList, int clickPos) {
        this.context = context;
        this.classList = classList;
        this.clickPos = clickPos;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference rather than copying it, then asks the view to rebuild every
     * visible row from the new list.
     */
    public void update(List<Class> classList) {
        this.classList = classList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classList.size();
    }

    @Override
    public Object getItem(int i) {
        return classList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        Class classEntity = classList.get(i);
        // A null view means no row is available for reuse, so a fresh row is inflated and its
        // child views are stored in a holder tag; a recycled row reuses that holder and skips the
        // lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.class_item, null);
            viewHolder.rlClassLayout = (RelativeLayout) view.findViewById(R.id.rl_classLayout);
            viewHolder.ivChooseIcon = (ImageView) view.findViewById(R.id.iv_chooseIcon);
            viewHolder.tvClass = (TextView) view.findViewById(R.id.tv_class);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tvClass.setText(classEntity.getClassName());

        // Both branches set the icon's visibility, because a recycled row may still show the icon
        // of the position it last held; with CLASS_INDEX 2, only row 2 shows the icon.
        if(ConstantUtils.CLASS_INDEX == i) {
            viewHolder.ivChooseIcon.setVisibility(View.VISIBLE);
            viewHolder.ivChooseIcon.setImageResource(R.mipmap.icon_class_current);
        }else {
            viewHolder.ivChooseIcon.setVisibility(View.GONE);
        }

        return view;

    }

    private static class ViewHolder {
        RelativeLayout rlClassLayout;
        ImageView ivChooseIcon;
        TextView tvClass;
    }
}
