package com.bratelin.model2;

import com.bratelin.adapter.base.CommonExpandableListAdapter;
import com.jalsalio.sdk.domain.field.Field;

import java.util.List;

/**
 * A group of fields to share (e.g. "view only", "can modify") with their selection.
 */
public class ShareDataGroup implements CommonExpandableListAdapter.ExpandableGroup<ShareDataGroup.FieldItem> {
    public String name;
    private List<FieldItem> childData;

    public ShareDataGroup() {
    }

    public ShareDataGroup(String name, List<FieldItem> childData) {
        this.name = name;
        this.childData = childData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<FieldItem> getChildData() {
        return childData;
    }

    public void setChildData(List<FieldItem> childData) {
        this.childData = childData;
    }

    /**
     * A field of the group, its row type and whether it is chosen.
     */
    public static class FieldItem {
        public Field field;
        public int type;
        private boolean selected;

        public FieldItem(Field field, int type) {
            this.field = field;
            this.type = type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
