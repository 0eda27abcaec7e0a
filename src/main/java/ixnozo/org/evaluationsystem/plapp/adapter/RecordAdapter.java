/*
 * Lists record entries, each showing a point name, the student, the minute of the entry and a
 * superior name, with a day label over the first row and over any row whose day differs from the
 * previous row's day. Each holder's fields are filled through ButterKnife when a row is first
 * inflated, and later binds reuse that holder from the row's tag. update swaps the list reference
 * and redraws every row.
 */
package ixnozo.org.evaluationsystem.plapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.RecordListBean;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;

public class RecordAdapter extends BaseAdapter {

    /**
     * The empty list is only a default: the constructor replaces it with the caller's reference,
     * and update replaces it again.
     */
    private List<RecordListBean> recordList = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;
    private int clickPos;
    Unbinder unbinder;

    public RecordAdapter(Context context, List<RecordListBean> recordList) {
        this.context = context;
        this.recordList = recordList;
        layoutInflater = LayoutInflater.from(context);
    }

    public void update(List<RecordListBean> recordList) {
        this.recordList = recordList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public Object getItem(int i) {
        return recordList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        RecordListBean record = recordList.get(i);
        // ButterKnife binds the holder's fields only when a row is first inflated; recycled rows
        // keep the holder and views they already have.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.record_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The indicator's width is set to the window width on every bind, using the value
        // DeviceUtils.getWindowWidth gives for this context.
        viewHolder.tvIndicator.setWidth(DeviceUtils.getWindowWidth(context));
        viewHolder.tvIndicator.setText(record.getPoint_name());
        viewHolder.tvStudentName.setText(record.getStudent_name());
        // The minute text gets a leading space and the 于 character before it, so a value of 10:05
        // shows as " 于10:05".
        viewHolder.tvTime.setText(String.format(" 于%s", record.getDate_minute()));
        viewHolder.tvIndicatorName.setText(record.getSuperior_name());

        // Row 0 always shows its day. Each later row compares getDate_day with the row above,
        // which needs a non-null day. For days D1, D1, D2, the labels show on rows 0 and 2 only,
        // and because both branches set visibility, a recycled row never keeps a stale label.
        if (i == 0) {
            viewHolder.tvDate.setVisibility(View.VISIBLE);
            viewHolder.tvDate.setText(record.getDate_day());
        } else {
            if (i == recordList.size() - 1) {
                if (!record.getDate_day().equals(recordList.get(i - 1).getDate_day())) {
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    viewHolder.tvDate.setText(record.getDate_day());
                } else {
                    viewHolder.tvDate.setVisibility(View.GONE);
                }
            } else {
                if (!record.getDate_day().equals(recordList.get(i - 1).getDate_day())) {
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    viewHolder.tvDate.setText(record.getDate_day());
                } else {
                    viewHolder.tvDate.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    class ViewHolder {

        @BindView(R.id.ll_teacherLayout)
        LinearLayout llTeacherLayout;
        @BindView(R.id.iv_image)
        ImageView ivImage;
        @BindView(R.id.ll_layout)
        LinearLayout llLayout;
        @BindView(R.id.tv_studentName)
        TextView tvStudentName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_indicatorName)
        TextView tvIndicatorName;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_indicator)
        TextView tvIndicator;

        /**
         * ButterKnife.bind fills each annotated field by looking up its id in the row view, and
         * fails if any of them is missing.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
