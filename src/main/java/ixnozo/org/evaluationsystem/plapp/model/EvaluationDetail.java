package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;

/**
 * One row of a student's evaluation result (reply key pjInfo): a dated record, or a per-item
 * score with its percentage.
 */
public class EvaluationDetail implements Serializable {

    private String name;            // 评价项
    private String indicatorName;   // 指标
    private String teacherName;
    private String time;
    private String date;
    private int star;
    private String percent;
    private int score;

    public String getName() {
        return name;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public int getStar() {
        return star;
    }

    public String getPercent() {
        return percent;
    }

    public int getScore() {
        return score;
    }
}
