package ixnozo.org.evaluationsystem.plapp.model;

/**
 * Request body for one page of exchange records, by student card number and/or name.
 */
public class RecordRequest extends BaseRequest {

    private String studentCode;
    private String studentName;
    private int page;

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
