package ixnozo.org.evaluationsystem.plapp.model;

/**
 * Request body for a student's evaluation details and scores.
 */
public class DetailRequest extends BaseRequest {

    private String studentCode;

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }
}
