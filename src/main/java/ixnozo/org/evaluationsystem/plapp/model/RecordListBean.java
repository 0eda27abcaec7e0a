/*
 * Plain holder for one rating record: day and minute strings, rater name, tag, score and the rated
 * student's name, with a getter and setter for each field. BaseResponse receives a list of these
 * under its ratingList key, and the underscored field names serve as the JSON keys.
 */
package ixnozo.org.evaluationsystem.plapp.model;

/**
 * 我的评分 对象
 */
public class RecordListBean {
	
	/**
	 * The date arrives already split into day and minute strings; nothing here parses or combines
	 * them.
	 */
	private String date_day;
	private String date_minute;
	private String superior_name;		// 评价的老师
	private String point_name;			// 标签
	/**
	 * A primitive int, so a record without a score reads as 0 rather than null.
	 */
	private int score;					// 分值
	private String student_name;		// 被评的学生姓名

	public String getDate_day() {
		return date_day;
	}
	public void setDate_day(String date_day) {
		this.date_day = date_day;
	}
	public String getDate_minute() {
		return date_minute;
	}
	public void setDate_minute(String date_minute) {
		this.date_minute = date_minute;
	}
	public String getSuperior_name() {
		return superior_name;
	}
	public void setSuperior_name(String superior_name) {
		this.superior_name = superior_name;
	}
	public String getPoint_name() {
		return point_name;
	}
	public void setPoint_name(String point_name) {
		this.point_name = point_name;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getStudent_name() {
		return student_name;
	}
	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}
	
}
