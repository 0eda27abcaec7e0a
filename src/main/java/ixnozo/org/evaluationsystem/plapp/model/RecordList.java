package ixnozo.org.evaluationsystem.plapp.model;

/**
 * Request body for one page of the teacher's rating records, filtered by date type and class.
 */
public class RecordList extends BaseRequest {

    private int type;
    private int classId;
    private int page;

    public void setType(int type) {
        this.type = type;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
