package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;

/**
 * 登录用户: sent as the login request (userName, password) and returned in the reply (id, flag).
 */
public class User implements Serializable {

    private String userName;
    private String password;
    private int id;
    private int flag;       // 1 时显示兑换入口

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public int getFlag() {
        return flag;
    }
}
