/*
 * Exchangeable goods item from a reply, read only through getters: its id, name, the points it
 * needs and two image addresses, one for the list row and one for the dialog.
 */
package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;

/**
 * 可兑换的商品 (reply key exList).
 */
public class Exchange implements Serializable {

    private int id;
    private String name;
    private String needScore;       // 所需积分, a number as text
    private String image;           // 对话框中的图片地址
    private String background;      // 列表中的图片地址

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Text rather than a number, so parse it before any comparison or arithmetic.
     */
    public String getNeedScore() {
        return needScore;
    }

    public String getImage() {
        return image;
    }

    public String getBackground() {
        return background;
    }
}
