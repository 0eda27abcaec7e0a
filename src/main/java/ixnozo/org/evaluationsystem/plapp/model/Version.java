/*
 * Latest-version info from the server, read only through getters: the edition string, its change
 * notes and the address of the package to download.
 */
package ixnozo.org.evaluationsystem.plapp.model;

import java.io.Serializable;

/**
 * 服务器上的最新版本信息 (reply key info).
 */
public class Version implements Serializable {

    private String edition;         // 版本号, "major.minor..."
    private String description;     // 更新说明
    private String url;             // 安装包地址

    public String getEdition() {
        return edition;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
