package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;

/**
 * 评价项 (reply key ctlist); with a star it is also one entry of a submitted evaluation.
 */
public class Evaluation implements Serializable {

    private int contentId;
    private String name;
    private int star;

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getName() {
        return name;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
