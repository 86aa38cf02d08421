/*
 * Groups statistics by field kind. Each kind is a list of Stats entries made of a title and a
 * stats string. There are no setters or constructors that take values, so the fields are filled
 * only through direct field writes such as reflective mapping.
 */
package com.bratelin.model2;

import java.util.List;

public class FieldStats {

    private List<Stats> date; //日期
    private List<Stats> text; //文本
    private List<Stats> number; //数量
    private List<Stats> category; //分类
    private List<Stats> user; //用户
    private List<Stats> image; //图片
    private List<Stats> relation; //关联
    private Calculation calculation;
    private List<Stats> file; //文件

    public List<Stats> getDate() {
        return date;
    }

    public List<Stats> getText() {
        return text;
    }

    public List<Stats> getNumber() {
        return number;
    }

    public List<Stats> getCategory() {
        return category;
    }

    public List<Stats> getUser() {
        return user;
    }

    public List<Stats> getImage() {
        return image;
    }

    public List<Stats> getRelation() {
        return relation;
    }

    /**
     * Declared as Object although the field is a Calculation, so callers must cast the result to
     * Calculation to read displayMode.
     */
    public Object getCalculation() {
        return calculation;
    }

    public List<Stats> getFile() {
        return file;
    }


    /**
     * An inner class that is not static, so each instance is tied to an enclosing FieldStats.
     */
    public class Calculation {
        private Object displayMode;

        public Object getDisplayMode() {
            return displayMode;
        }

        public void setDisplayMode(Object displayMode) {
            this.displayMode = displayMode;
        }
    }

    /**
     * Also an inner class that is not static, and it is read-only: its two strings have getters
     * and no setters.
     */
    public class Stats {
        private String stats;
        private String title;

        public String getTitle() {
            return title;
        }

        public String getStats() {
            return stats;
        }
    }
}
