/*
 * Class entry read from a server reply, holding its grade id, class id and display name; only the
 * name can be replaced afterwards, through its setter.
 */
package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;

/**
 * 班级 (reply key classList).
 */
public class Class implements Serializable {

    private int gradeId;
    private int classId;
    private String className;

    public int getGradeId() {
        return gradeId;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
