package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;

/**
 * 课程内容 inside a Subject; its categoryId selects the evaluation items.
 */
public class Category implements Serializable {

    private String name;
    private int categoryId;

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
