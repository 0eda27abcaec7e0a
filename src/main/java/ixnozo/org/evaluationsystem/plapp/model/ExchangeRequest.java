package ixnozo.org.evaluationsystem.plapp.model;

/**
 * 积分兑换 request body: goods id, points spent and the student's card number.
 */
public class ExchangeRequest extends BaseRequest {

    private int id;
    private int score;
    private String studentCode;

    public void setId(int id) {
        this.id = id;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }
}
