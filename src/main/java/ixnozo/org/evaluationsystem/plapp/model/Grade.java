package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 年级, with its subjects (reply key clist), feeding the lesson selector's first wheel.
 */
public class Grade implements Serializable {

    private String name;
    private List<Subject> subject;

    public String getName() {
        return name;
    }

    public List<Subject> getSubject() {
        return subject;
    }
}
