/*
 * Models a named group of sort options. Each OrderItem pairs an ascending or descending Order with
 * a selected flag, and the group can be marked as an attached field. Order converts between its
 * string keys and its constants through getOrder.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderField implements Serializable {
    /* 分组名 */
    private String groupName;

    /**
     * Starts as an empty ArrayList, so addOrderItem works without a prior setOrderItemList.
     * setOrderItemList replaces the whole list.
     */
    private List<OrderItem> orderItemList = new ArrayList<>();

    private boolean isAttachField = false;// 是否为附属字段

    public OrderField(String groupName) {
        this.groupName = groupName;
    }

    public OrderField(String groupName, boolean isAttachField) {
        this.groupName = groupName;
        this.isAttachField = isAttachField;
    }

    public boolean isAttachField() {
        return isAttachField;
    }

    public void setAttachField(boolean attachField) {
        isAttachField = attachField;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<OrderItem> getOrderItemList() {
        return orderItemList;
    }

    public void setOrderItemList(List<OrderItem> orderItemList) {
        this.orderItemList = orderItemList;
    }

    /**
     * Returns this so that calls can be chained, as in new
     * OrderField(name).addOrderItem(a).addOrderItem(b).
     */
    public OrderField addOrderItem(OrderItem orderItem) {
        orderItemList.add(orderItem);
        return this;
    }

    @Override
    public String toString() {
        return "OrderField{" +
                "groupName='" + groupName + '\'' +
                ", orderItemList=" + orderItemList +
                ", isAttachField=" + isAttachField +
                '}';
    }

    public static class OrderItem implements Serializable {
        protected Order order;
        protected boolean isSelected;

        public OrderItem(Order order, boolean isSelected) {
            this.order = order;
            this.isSelected = isSelected;
        }

        public Order getOrder() {
            return order;
        }

        public void setOrder(Order order) {
            this.order = order;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }

    /**
     * Each constant carries a display name, a key string, an index and an icon string.
     */
    public enum Order {
        ASC("升序", "asc", 0,"&#xe914"), DESC("降序", "desc", 1,"&#xe915");

        private final String name;
        private final String key;
        private final int index;
        private final String icon;

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public int getIndex() {
            return index;
        }

        public String getIcon() {
            return icon;
        }

        Order(String name, String key, int index,String icon) {
            this.name = name;
            this.key = key;
            this.index = index;
            this.icon = icon;
        }

        /**
         * Maps a key back to a constant. Null or empty gives ASC, and the exact key asc gives ASC.
         * Anything else gives DESC, including unknown values and ASC in upper case, since equals
         * is case-sensitive. For example, getOrder("desc") and getOrder("x") both return DESC.
         */
        public static Order getOrder(String order) {
            return TextUtils.isEmpty(order) ? ASC : ASC.getKey().equals(order) ? ASC : DESC;
        }
    }
}
