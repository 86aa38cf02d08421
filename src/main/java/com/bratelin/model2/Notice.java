/*
 * Fixed notice whose id, title, type and link are all preset by field initializers and the
 * constructor. The getters only read these values, except getLink, which may add a scheme.
 */
package com.bratelin.model2;

public class Notice {

    String noticeId = "1";
    String title = "表格市场新鲜出炉，快速搭建适合自己业务的表格，团队数据协作即可开始";
    Type type = new Type();
    String link;

    public Notice() {
        type.name = "新功能";
        type.color = "a";
        link = "www.app.example";
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public String getLink() {
        if (!link.startsWith("http"))
            link = "https://" + link;
        return link;
    }

    public class Type {
        String name;
        String color;

        public String getName() {
            return name;
        }

        public String getColor() {
            return color;
        }
    }

}
