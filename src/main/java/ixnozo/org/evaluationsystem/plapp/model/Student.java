/*
 * Student record with identity fields (name, card number, student number, grade and class) plus a
 * class name, remaining points and rating. Only the identity fields have setters, so the class
 * name, points and rating come solely from deserialized data. The object is Serializable, so the
 * whole record can travel as one value.
 */
package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;

/**
 * 学生 (reply key stuList), also filled from an NFC card and passed between screens.
 */
public class Student implements Serializable {

    private String realName;
    private String studentCode;     // 卡号
    /**
     * Grade and class ids are held as text here, while StudentRequest and Class carry them as int,
     * so convert when moving between them.
     */
    private String gradeId;
    private String classId;
    private String studentNum;      // 学号
    private String className;
    private int leftScore;          // 剩余积分
    private int star;               // 我的评分

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(String studentNum) {
        this.studentNum = studentNum;
    }

    public String getClassName() {
        return className;
    }

    public int getLeftScore() {
        return leftScore;
    }

    public int getStar() {
        return star;
    }
}
