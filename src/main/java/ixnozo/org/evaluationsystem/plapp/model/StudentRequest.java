package ixnozo.org.evaluationsystem.plapp.model;

/**
 * Request body for the students of one class (0/0 for all students).
 */
public class StudentRequest extends BaseRequest {

    private int gradeId;
    private int classId;

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }
}
