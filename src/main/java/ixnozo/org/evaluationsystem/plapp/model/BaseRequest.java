package ixnozo.org.evaluationsystem.plapp.model;

/**
 * Request body carrying the login token, and a category id for the calls that need one.
 */
public class BaseRequest {

    private String token;
    private Integer categoryId;     // Integer: stays out of the JSON unless set

    public void setToken(String token) {
        this.token = token;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }
}
