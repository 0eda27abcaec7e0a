/*
 * Exchange record that doubles as a request: replies fill the student, teacher, goods, points and
 * date, while a cancel request sets only the token and id.
 */
package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;

/**
 * 兑换记录 (reply key recordList); with token and id it is also the cancel request.
 */
public class ExchangeRecord implements Serializable {

    private String token;
    /**
     * Boxed, unlike the int score, so it can stay null when the object is built as a request.
     */
    private Integer id;
    private String studentName;
    private String teacherName;
    private String goods;
    private int score;
    private String date;

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getGoods() {
        return goods;
    }

    public int getScore() {
        return score;
    }

    public String getDate() {
        return date;
    }
}
