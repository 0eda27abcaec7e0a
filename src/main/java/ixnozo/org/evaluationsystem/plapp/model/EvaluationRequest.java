package ixnozo.org.evaluationsystem.plapp.model;

import java.util.List;

/**
 * 提交评价 request body: the student's card number (sNum), the mode and the rated items.
 */
public class EvaluationRequest extends BaseRequest {

    private String sNum;
    private int type;
    private List<Evaluation> evaluationList;

    public void setsNum(String sNum) {
        this.sNum = sNum;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEvaluationList(List<Evaluation> evaluationList) {
        this.evaluationList = evaluationList;
    }
}
