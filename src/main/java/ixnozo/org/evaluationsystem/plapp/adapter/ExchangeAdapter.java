/*
 * Shows exchangeable goods as rows of images, each loaded with Picasso from the URL or path that
 * the item's getBackground returns. The list reference can be replaced through update, which
 * redraws every row. Rows are reused through a holder stored in each row's tag.
 */
package ixnozo.org.evaluationsystem.plapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.Exchange;

/**
 * 兑换物品列表adapter
 */
public class ExchangeAdapter extends BaseAdapter {

    private List<Exchange> exchangeList;

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * The context is kept because Picasso needs it on every bind, and the inflater is made from it
     * once.
     */
    public ExchangeAdapter(Context context, List<Exchange> exchangeList) {
        this.context = context;
        this.exchangeList = exchangeList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list reference and redraws the rows from it.
     */
    public void update(List<Exchange> exchangeList) {
        this.exchangeList = exchangeList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return exchangeList.size();
    }

    @Override
    public Object getItem(int position) {
        return exchangeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        Exchange exchange = exchangeList.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.exchange_item, null);
            viewHolder.llLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
            viewHolder.ivImage = (ImageView) view.findViewById(R.id.iv_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Picasso loads the image asynchronously. Calling into again on a recycled ImageView
        // cancels that view's earlier pending request, so a reused row ends up with the image of
        // its new position.
        Picasso.with(context).load(exchange.getBackground()).into(viewHolder.ivImage);

        return view;
    }

    private static class ViewHolder {
        LinearLayout llLayout;
        ImageView ivImage;
    }

}
