package com.bratelin.model2.dashboard.widget.option;

/**
 * Options of an item detail widget: which fields give its title and its content.
 */
public class ItemInfoWidgetOption extends WidgetOption {
    private String title_field_id;
    private String content_field_id;

    public String getTitle_field_id() {
        return title_field_id;
    }

    public String getContent_field_id() {
        return content_field_id;
    }
}
