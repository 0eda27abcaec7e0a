/*
 * Lists exchange records with a name, the goods, a score and a date per row. The type value chosen
 * at construction or in update decides whose name fills the name column: TEACHER (0) shows the
 * student's name, and any other value, including STUDENT (1), shows the teacher's name.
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
import ixnozo.org.evaluationsystem.plapp.model.ExchangeRecord;

public class ExchangeRecordAdapter extends BaseAdapter {

    private List<ExchangeRecord> recordList;

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Decides which side's name each row shows; it is read on every bind, so a change made through
     * update applies to all rows at once.
     */
    private int type = 0;

    private static final int TEACHER = 0;

    private static final int STUDENT = 1;

    public ExchangeRecordAdapter(Context context, List<ExchangeRecord> recordList, int type) {
        this.context = context;
        this.recordList = recordList;
        this.type = type;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Changes the list and the type together, then redraws, so rows never mix names from the old
     * and new type.
     */
    public void update(List<ExchangeRecord> recordList, int type) {
        this.recordList = recordList;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        ExchangeRecord record = recordList.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.exchange_record_item, null);
            viewHolder.tvStudentName = (TextView) view.findViewById(R.id.tv_studentName);
            viewHolder.tvGoods = (TextView) view.findViewById(R.id.tv_goods);
            viewHolder.tvNum = (TextView) view.findViewById(R.id.tv_num);
            viewHolder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // With type 0 a row shows getStudentName, and with type 1 it shows getTeacherName.
        viewHolder.tvStudentName.setText(type == TEACHER ? record.getStudentName() : record.getTeacherName());
        viewHolder.tvGoods.setText(record.getGoods());
        // Formatting with %s turns the score, whatever type getScore returns, into its string
        // form, so setText shows it as text.
        viewHolder.tvNum.setText(String.format("%s", record.getScore()));
        viewHolder.tvDate.setText(record.getDate());

        return view;
    }

    private static class ViewHolder {
        TextView tvStudentName;
        TextView tvGoods;
        TextView tvNum;
        TextView tvDate;
    }
}
