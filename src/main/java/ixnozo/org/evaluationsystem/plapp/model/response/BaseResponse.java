/*
 * Single Gson-mapped envelope for server replies, holding a status code and message, token, user
 * and many optional payloads. Each reply fills only the keys it carries; absent object fields stay
 * null and absent int fields stay 0. @SerializedName maps short JSON keys onto the field names,
 * and unannotated fields use their own names as keys. Because it implements Serializable, Java
 * serialization of a filled instance also needs the payload classes it holds to be serializable.
 */
package ixnozo.org.evaluationsystem.plapp.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ixnozo.org.evaluationsystem.plapp.model.Evaluation;
import ixnozo.org.evaluationsystem.plapp.model.EvaluationDetail;
import ixnozo.org.evaluationsystem.plapp.model.Exchange;
import ixnozo.org.evaluationsystem.plapp.model.ExchangeRecord;
import ixnozo.org.evaluationsystem.plapp.model.Grade;
import ixnozo.org.evaluationsystem.plapp.model.RecordListBean;
import ixnozo.org.evaluationsystem.plapp.model.Student;
import ixnozo.org.evaluationsystem.plapp.model.User;
import ixnozo.org.evaluationsystem.plapp.model.Version;

public class BaseResponse implements Serializable{

	private String token;
	
	/**
	 * Boxed Integer, so a reply without a code yields null, and unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer code;

	private String msg;
	
	private User user;
	
	@SerializedName(value="clist")
	private List<Grade> chooseList;
	
	/**
	 * Declared as a concrete ArrayList, so the getter and setter expose and accept only ArrayList.
	 */
	@SerializedName(value="ctlist")
	private ArrayList<Evaluation> evaluationList;
	
	/**
	 * Written fully qualified because the bare name Class would resolve to java.lang.Class. With
	 * no annotation, its JSON key is "classList".
	 */
	private List<ixnozo.org.evaluationsystem.plapp.model.Class> classList;
	
	@SerializedName(value="stuList")
	private List<Student> studentList;
	
	/**
	 * Unannotated, so it maps to the JSON key "score"; the separate leftScore field comes from
	 * "exScore".
	 */
	private int score;
	
	@SerializedName(value="exScore")
	private int leftScore;
	
	@SerializedName(value="pjInfo")
	private List<EvaluationDetail> detailList;
	
	@SerializedName(value="exList")
	private List<Exchange> redemptionList;
	
	/**
	 * The "recordList" key holds exchange records, which are a different list from the rating
	 * records under "ratingList".
	 */
	@SerializedName(value="recordList")
	private List<ExchangeRecord> recordList;
	
	@SerializedName(value="info")
	private Version version;
	
	@SerializedName(value="page_flag")
	private int pageFlag;	
	
	/**
	 * Kept as a String, unlike the int score fields, so the text is passed through unparsed.
	 */
	@SerializedName(value="myScore")
	private String myScore;	// 我的评分
	
	/**
	 * Carries RecordListBean rating entries. Its accessors are named getRecordListBean and
	 * setRecordListBean because getRecordList already returns the exchange records.
	 */
	@SerializedName(value="ratingList")
	private List<RecordListBean> mRecordList;

	
	
	public String getMyScore() {
		return myScore;
	}

	public void setMyScore(String myScore) {
		this.myScore = myScore;
	}

	public List<RecordListBean> getRecordListBean() {
		return mRecordList;
	}

	public void setRecordListBean(List<RecordListBean> recordList) {
		this.mRecordList = recordList;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Grade> getChooseList() {
		return chooseList;
	}

	public void setChooseList(List<Grade> chooseList) {
		this.chooseList = chooseList;
	}

	public ArrayList<Evaluation> getEvaluationList() {
		return evaluationList;
	}

	public void setEvaluationList(ArrayList<Evaluation> evaluationList) {
		this.evaluationList = evaluationList;
	}

	public List<ixnozo.org.evaluationsystem.plapp.model.Class> getClassList() {
		return classList;
	}

	public void setClassList(List<ixnozo.org.evaluationsystem.plapp.model.Class> classList) {
		this.classList = classList;
	}

	public List<Student> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<Student> studentList) {
		this.studentList = studentList;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getLeftScore() {
		return leftScore;
	}

	public void setLeftScore(int leftScore) {
		this.leftScore = leftScore;
	}

	public List<EvaluationDetail> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<EvaluationDetail> detailList) {
		this.detailList = detailList;
	}

	public List<Exchange> getRedemptionList() {
		return redemptionList;
	}

	public void setRedemptionList(List<Exchange> redemptionList) {
		this.redemptionList = redemptionList;
	}

	public List<ExchangeRecord> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<ExchangeRecord> recordList) {
		this.recordList = recordList;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public int getPageFlag() {
		return pageFlag;
	}

	public void setPageFlag(int pageFlag) {
		this.pageFlag = pageFlag;
	}
	
}
