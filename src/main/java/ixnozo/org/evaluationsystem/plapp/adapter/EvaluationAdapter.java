/*
 * Lists evaluation items, each with a star the user taps to switch its level between 0 and 1.
 * Levels live in levelMap, keyed by list position rather than by item, so updateEvaluationAdapter
 * must reset the map whenever the list changes. Each tap flips the level, updates the star image
 * and, if a callback has been registered through setEvaluationLevelBack, passes the key "level"
 * and the whole map to it.
 */
package ixnozo.org.evaluationsystem.plapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.Evaluation;
import ixnozo.org.evaluationsystem.plapp.utils.CallBack;

public class EvaluationAdapter extends BaseAdapter {

    private List<Evaluation> evaluationItem;

    private Context context;

    /**
     * Optional listener for level changes; it stays null until setEvaluationLevelBack is called,
     * and taps then only update the star and the map.
     */
    private CallBack<String, Map<Integer, Integer>> evaluationLevelCallBack;

    /**
     * Position to level, each value 0 (gray star) or 1 (lit star); entries are added as positions
     * are first bound or reset.
     */
    private Map<Integer, Integer> levelMap = new HashMap<Integer, Integer>();

    private LayoutInflater layoutInflater;

    public EvaluationAdapter(Context context, List<Evaluation> evaluationItem) {

        this.context = context;
        this.evaluationItem = evaluationItem;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Resets every position to level 0 because the same positions now refer to different items.
     */
    public void updateEvaluationAdapter(List<Evaluation> evaluationItem) {
        this.evaluationItem = evaluationItem;
        levelMap.clear();
        for (int i = 0; i < evaluationItem.size(); i++) {
            levelMap.put(i, 0);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return evaluationItem.size();
    }

    @Override
    public Object getItem(int i) {
        return evaluationItem.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.evaluation_item, null);
            viewHolder.rlLayout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            viewHolder.llStar = (LinearLayout) view.findViewById(R.id.ll_star);
            viewHolder.ivStar = (ImageView) view.findViewById(R.id.iv_star);
            viewHolder.tvItemName = (TextView) view.findViewById(R.id.tv_itemName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A position first seen, on a new or a recycled row, gets level 0, so the unboxing
        // comparisons below never meet null. A new row keeps the level its position already has.
        if (levelMap.get(position) == null) {
            levelMap.put(position, 0);
        }
        // Either row shows the star of its position's level.
        viewHolder.ivStar.setImageResource(levelMap.get(position) == 0 ? R.mipmap.star_gray : R.mipmap.star_light);

        viewHolder.tvItemName.setText(evaluationItem.get(position).getName());

        // A new listener is set on every bind so that it captures this call's position and holder.
        // For example, a tap on position 3 at level 0 lights the star, stores 3 to 1, and hands
        // the callback the live levelMap itself, not a copy.
        viewHolder.llStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (levelMap.get(position) == 0) {
                    viewHolder.ivStar.setImageResource(R.mipmap.star_light);
                    levelMap.put(position, 1);
                } else {
                    viewHolder.ivStar.setImageResource(R.mipmap.star_gray);
                    levelMap.put(position, 0);
                }
                if (evaluationLevelCallBack != null) {
                    evaluationLevelCallBack.execute("level", levelMap);
                }
            }
        });

        return view;

    }

    /**
     * May be called before or after rows are shown; each later tap uses whichever callback is set
     * at that moment.
     */
    public void setEvaluationLevelBack(CallBack<String, Map<Integer, Integer>> evaluationLevelCallBack) {
        this.evaluationLevelCallBack = evaluationLevelCallBack;
    }

    private static class ViewHolder {
        RelativeLayout rlLayout;
        LinearLayout llStar;
        ImageView ivStar;
        TextView tvItemName;
    }
}
