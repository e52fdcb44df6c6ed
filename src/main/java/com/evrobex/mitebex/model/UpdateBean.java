/*
 * Holds an app update notice: version name, download address, change text, image and update type.
 */
package com.evrobex.mitebex.model;

import java.io.Serializable;

public class UpdateBean implements Serializable {
    public String version;//版本名称
    public String downloadUrl;//下载地址
    public String updateContent;//更新内容
    public String imageUrl;
    public int updateType;//当前版本类型

}
