package com.bratelin.model2;

/**
 * One entry of the chat input's plugin grid (e.g. gallery, camera): id, icon and title.
 */
public class InputPlugin {
    private int id;
    private int resId;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
