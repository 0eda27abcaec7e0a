/*
 * Adapts a list of filter names for a list view, with one text row per string and views reused
 * through a holder tag. update swaps the list reference and redraws every row.
 */
package ixnozo.org.evaluationsystem.plapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;

public class FilterAdapter extends BaseAdapter {

    private List<String> filterList;

    private Context context;

    private LayoutInflater layoutInflater;

    private int clickPos;

    public FilterAdapter(Context context, List<String> filterList) {
        this.context = context;
        this.filterList = filterList;
        layoutInflater = LayoutInflater.from(context);
    }

    public void update(List<String> filterList) {
        this.filterList = filterList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filterList.size();
    }

    @Override
    public Object getItem(int i) {
        return filterList.get(i);
    }

    /**
     * The row id is just the position, so ids shift when the list is replaced.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The string is taken before the row is chosen, so a position outside the list fails here
        // before any inflating.
        String filterName = filterList.get(i);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.filter_item, null);
            viewHolder.tvFilterName = (TextView) view.findViewById(R.id.tv_filterName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Set on every bind, because a recycled row still holds the text of its earlier position.
        viewHolder.tvFilterName.setText(filterName);

        return view;

    }

    private static class ViewHolder {
        TextView tvFilterName;
    }

}
