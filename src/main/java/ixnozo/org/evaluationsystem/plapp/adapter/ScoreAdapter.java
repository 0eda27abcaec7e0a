/*
 * Binds a list of EvaluationDetail items to rows of the score_item layout, showing each item's
 * name, percent and score plus a bar whose width grows with the score. The bar is scaled against a
 * maximum score passed to the constructor. getView reuses recycled rows through a ViewHolder
 * stored in the row's tag, so findViewById runs only when a row is first inflated.
 */
package ixnozo.org.evaluationsystem.plapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.EvaluationDetail;
import ixnozo.org.evaluationsystem.plapp.utils.DeviceUtils;

public class ScoreAdapter extends BaseAdapter{

	private Context context;
	private List<EvaluationDetail> scoreList;
	private LayoutInflater layoutInflater;
	
	/**
	 * Divisor for the bar width, the score that fills a full bar; the constructor always
	 * overwrites this default of 1.
	 */
	private int score = 1;

	public ScoreAdapter(Context context, List<EvaluationDetail> scoreList,int score) {
		super();
		this.context = context;
		this.scoreList = scoreList;
		this.score = score;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return scoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		EvaluationDetail evaluationDetail = scoreList.get(position);
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are cached once.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.score_item, null);
			viewHolder.tvIndicator = (TextView)convertView.findViewById(R.id.indicator);
			viewHolder.tvPercent = (TextView)convertView.findViewById(R.id.tv_percent);
			viewHolder.tvProgress = (TextView)convertView.findViewById(R.id.tv_progress);
			viewHolder.tvScore = (TextView)convertView.findViewById(R.id.tv_score);
			viewHolder.llPercentBg = (LinearLayout)convertView.findViewById(R.id.ll_percentBg);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.tvIndicator.setText(evaluationDetail.getName());
		viewHolder.tvPercent.setText(evaluationDetail.getPercent()+"%");
		viewHolder.tvScore.setText(evaluationDetail.getScore() + "");
		// The cast requires tv_progress to sit directly inside a LinearLayout in score_item,
		// otherwise it throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.tvProgress.getLayoutParams();
		// Width is one third of the window width times score/max; the float cast keeps the ratio
		// fractional (45/90 would be 0 as int division), e.g. third 360, score 45, max 90 gives
		// 0.5, so 180 px.
		params.width = Math.round(DeviceUtils.getWindowWidth(context)/3 * ((float)evaluationDetail.getScore()/score));
		viewHolder.tvProgress.setLayoutParams(params);

		return convertView;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip the lookups.
	 */
	private static class ViewHolder{
		TextView tvIndicator;	// 指标
		TextView tvPercent;		// 比率
		TextView tvProgress;	// 进度条
		TextView tvScore;		// 分数
		LinearLayout llPercentBg;
	}

}
