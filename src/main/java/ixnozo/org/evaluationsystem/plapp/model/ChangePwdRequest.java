/*
 * Request body for a password change, carrying the user id with the current and new password; it
 * has setters only, no getters.
 */
package ixnozo.org.evaluationsystem.plapp.model;

/**
 * 修改密码 request body.
 */
public class ChangePwdRequest {

    private int userId;
    private String pwd;
    private String newPwd;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
