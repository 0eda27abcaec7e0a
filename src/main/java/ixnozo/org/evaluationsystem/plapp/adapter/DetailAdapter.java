/*
 * Adapts evaluation details for a list view, each row showing the names, teacher, time, a "+star"
 * score and an icon picked from the star value. A date label appears on the first row and on any
 * row whose date differs from the row just above it, so rows that share a date and sit next to
 * each other read as one group under one label. Views are reused through a holder kept in each
 * row's tag.
 */
package ixnozo.org.evaluationsystem.plapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.EvaluationDetail;

public class DetailAdapter extends BaseAdapter {

    private List<EvaluationDetail> detailList;

    private Context context;

    private int nextVisible = 0;

    private LayoutInflater layoutInflater;

    public DetailAdapter(Context context, List<EvaluationDetail> detailList) {

        this.context = context;
        this.detailList = detailList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return detailList.size();
    }

    @Override
    public Object getItem(int i) {
        return detailList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        EvaluationDetail evaluationDetail = detailList.get(i);
        // A new row is inflated and its views cached in the tag; a recycled row is first reset to
        // the default score icon with its date hidden, and then every field is set again below for
        // the new position.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.detail_item, null);
            viewHolder.tvIndicator = (TextView) view.findViewById(R.id.tv_indicator);
            viewHolder.tvIndicatorName = (TextView) view.findViewById(R.id.tv_indicatorName);
            viewHolder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tvTeacher = (TextView) view.findViewById(R.id.tv_teacher);
            viewHolder.tvScore = (TextView) view.findViewById(R.id.tv_score);
            viewHolder.ivImage = (ImageView) view.findViewById(R.id.iv_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.ivImage.setImageResource(R.mipmap.icon_score3);
            viewHolder.tvDate.setVisibility(View.GONE);
        }

        viewHolder.tvIndicator.setText(evaluationDetail.getName());
        viewHolder.tvIndicatorName.setText(evaluationDetail.getIndicatorName());
        viewHolder.tvTeacher.setText(evaluationDetail.getTeacherName());
        viewHolder.tvTime.setText(evaluationDetail.getTime());
        // The score text is the star count with a plus sign, so star 2 shows "+2". Star 1 and star
        // 2 get their own icons, and any other value, such as 0 or 3, falls through to
        // icon_score3.
        int star = evaluationDetail.getStar();
        viewHolder.tvScore.setText("+" + star);
        if (star == 1) {
            viewHolder.ivImage.setImageResource(R.mipmap.icon_score1);
        } else if (star == 2) {
            viewHolder.ivImage.setImageResource(R.mipmap.icon_score2);
        } else {
            viewHolder.ivImage.setImageResource(R.mipmap.icon_score3);
        }

        Log.d("tag", "日期; " + evaluationDetail.getDate());

        // Row 0 always shows its date. Every later row compares its date with the previous row's
        // date, through equals, so getDate must not return null there.
        if (i == 0) {
            viewHolder.tvDate.setVisibility(View.VISIBLE);
            viewHolder.tvDate.setText(evaluationDetail.getDate());
        } else {
            // The last-row branch and the middle-row branch run the same comparison. For dates A,
            // A, B, the labels appear on rows 0 and 2 and row 1's label is hidden.
            if (i == detailList.size() - 1) {

                if (!evaluationDetail.getDate().equals(detailList.get(i - 1).getDate())) {
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    viewHolder.tvDate.setText(evaluationDetail.getDate());
                } else {
                    viewHolder.tvDate.setVisibility(View.GONE);
                }
            } else {
                if (!evaluationDetail.getDate().equals(detailList.get(i - 1).getDate())) {
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    viewHolder.tvDate.setText(evaluationDetail.getDate());
                } else {
                    viewHolder.tvDate.setVisibility(View.GONE);
                }
            }
        }

        return view;

    }

    private static class ViewHolder {
        TextView tvDate;
        ImageView ivImage;
        TextView tvIndicatorName;
        TextView tvIndicator;
        TextView tvTeacher;
        TextView tvTime;
        TextView tvScore;
    }
}
