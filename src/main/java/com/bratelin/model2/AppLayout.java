/*
 * Serializable holder for an app id and its field layout, where each inner list is one row of
 * field ids shown left to right.
 */
package com.bratelin.model2;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：应用的字段布局结构
 *      layout数据结构为：
 * [[3884770249],[3884770250,3886305802,3886305801],[3884770254,3884770253]]
 * 布局方案为：字段3884770249单独占据一行，字段3884770250、3886305802、3886305801
 * 占据一行，字段3884770254、3884770253占据一行。
 */
public class AppLayout implements Serializable {

    private int appId;
    /**
     * With [[1],[2,3]], field 1 fills the first row alone and fields 2 and 3 share the second row,
     * so the order of the outer list is the order of the rows.
     */
    private List<List<Long>> layout;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public List<List<Long>> getLayout() {
        return layout;
    }

    public void setLayout(List<List<Long>> layout) {
        this.layout = layout;
    }

    @Override
    public String toString() {
        return "AppLayout{" +
                "appId=" + appId +
                ", layout=" + layout +
                '}';
    }
}
