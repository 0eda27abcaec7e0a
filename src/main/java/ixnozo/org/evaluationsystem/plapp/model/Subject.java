package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 学科 inside a Grade, with its categories (lessons).
 */
public class Subject implements Serializable {

    private String name;
    private List<Category> category;

    public String getName() {
        return name;
    }

    public List<Category> getCategory() {
        return category;
    }
}
