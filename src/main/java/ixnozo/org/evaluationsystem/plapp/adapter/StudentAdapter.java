/*
 * Binds Student items to student_item rows in one of two modes fixed at construction. In evaluate
 * mode, rows show the student's star rating, and the student whose code matches the selected code
 * gets a current-class icon. In exchange mode the icon is removed and the remaining points are
 * shown instead. Both updateStudentAdapter overloads swap in a new list and call
 * notifyDataSetChanged, so every visible row is rebound through getView.
 */
package ixnozo.org.evaluationsystem.plapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ixnozo.org.evaluationsystem.plapp.R;
import ixnozo.org.evaluationsystem.plapp.model.Student;

public class StudentAdapter extends BaseAdapter{

	private Context context;
	private List<Student> studentList;
	private LayoutInflater layoutInflater;
	
	/**
	 * Selects both the icon handling and the score label in getView; it cannot be changed after
	 * construction.
	 */
	private boolean forEvaluate = true; // true:评价   false：兑换
	/**
	 * Compared with each student's code in evaluate mode; equals is called on this value, so it
	 * must be non-null whenever forEvaluate is true.
	 */
	private String clickStudentCode;
	
	public StudentAdapter(Context context, List<Student> studentList,String clickStudentCode,boolean forEvaluate) {
		super();
		this.context = context;
		this.studentList = studentList;
		this.clickStudentCode = clickStudentCode;
		this.forEvaluate = forEvaluate;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the current selection and mode; only the data source and context change before the
	 * redraw.
	 */
	public void updateStudentAdapter(Context context,List<Student> studentList){
		this.context = context;
		this.studentList = studentList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Replacing the selection here moves the icon to the newly chosen student on the next redraw.
	 */
	public void updateStudentAdapter(List<Student> studentList,String clickStudentCode){
		this.studentList = studentList;
		this.clickStudentCode = clickStudentCode;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return studentList.size();
	}

	@Override
	public Object getItem(int position) {
		return studentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		Student student = studentList.get(position);
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.student_item, null);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvGrade = (TextView)convertView.findViewById(R.id.tv_grade);
			viewHolder.tvScore = (TextView)convertView.findViewById(R.id.tv_score);
			viewHolder.ivChooseIcon = (ImageView)convertView.findViewById(R.id.iv_chooseIcon);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.tvName.setText(student.getRealName());
		viewHolder.tvGrade.setText(student.getClassName());
		// Every branch sets visibility explicitly because rows are recycled, so a reused row would
		// otherwise keep the previous student's icon state. INVISIBLE keeps the icon's space so
		// rows stay aligned in evaluate mode, while GONE removes it entirely in exchange mode.
		if(forEvaluate){
			if(clickStudentCode.equals(student.getStudentCode())){
				viewHolder.ivChooseIcon.setVisibility(View.VISIBLE);
				viewHolder.ivChooseIcon.setImageResource(R.mipmap.icon_class_current);
			}else{
				viewHolder.ivChooseIcon.setVisibility(View.INVISIBLE);
			}
		}else{
			viewHolder.ivChooseIcon.setVisibility(View.GONE);
		}
		if(!forEvaluate){
			// Html.fromHtml renders the value inside a font tag, so only the number is drawn in
			// the highlight color after the label.
			viewHolder.tvScore.setText(Html.fromHtml("剩余积分: <font color ='#AED35E'>"+student.getLeftScore()+"</font>"));
		}else{
			viewHolder.tvScore.setText(Html.fromHtml("我的评分: <font color ='#AED35E'>"+student.getStar()+"</font>"));
		}
		
		return convertView;
	}
	
	private static class ViewHolder{
		TextView tvName;
		TextView tvGrade;
		TextView tvScore;
		ImageView ivChooseIcon;
	}

}
