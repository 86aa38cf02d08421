/*
 * Describes one share of a table: its rights per operation, which fields can be viewed, updated or
 * created, a filter, a sort order, an expiry, a status, a link and a QR code image. The nested
 * beans all implement Serializable so that a TableShare and everything it holds can be serialised
 * together. Identity is by table_share_id alone, through equals and hashCode.
 */
package com.bratelin.model2;

import com.bratelin.model2.post.Filter;

import java.io.Serializable;
import java.util.List;

public class TableShare implements Serializable {
    /**
     * The two values that status is expected to hold; the constructor that takes a status uses
     * them.
     */
    public static final String STATUS_ENABLE = "enable";
    public static final String STATUS_DISABLE = "disable";

    /**
     * Two shares are equal when they are of the same class and have the same table_share_id, and
     * every other field is ignored. Two new shares that have not yet been given an id both have 0,
     * so they compare equal even if their titles differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TableShare that = (TableShare) o;
        if (table_share_id != that.table_share_id) {
            return false;
        }
        return true;
    }

    public TableShare() {
    }

    /**
     * Builds a share with only its status set; all other fields keep their defaults, including
     * table_share_id 0.
     */
    public TableShare(String status) {
        this.status = status;
    }
    /**
     * Returns the id itself, which matches equals, so shares with the same id land in the same
     * hash bucket.
     */
    @Override
    public int hashCode() {
        return table_share_id;
    }
    /**
     * Row filter of the share, held as a Filter.And condition.
     */
    private Filter.And filter;
    private int table_share_id;
    private int table_id;
    private String title;
    private Rights rights;
    private FieldsBean fields;
    private boolean create_once;
    /**
     * Expiry time kept as raw text; this class does not parse or check it.
     */
    private String expired_on;
    private String status;
    private String url;
    private QrcodeBean qrcode;
    /**
     * Sort order of the shared rows as field and direction pairs, in list order.
     */
    private List<OrderByBean> order_by;

    /**
     * Field ids to display, held as Integer, while the FieldsBean lists use Long.
     */
    private List<Integer> display_field_ids;

    public Filter.And getFilter() {
        return filter;
    }

    public void setFilter(Filter.And filter) {
        this.filter = filter;
    }

    public int getTable_share_id() {
        return table_share_id;
    }

    public void setTable_share_id(int table_share_id) {
        this.table_share_id = table_share_id;
    }

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Rights getRights() {
        return rights;
    }

    public void setRights(Rights rights) {
        this.rights = rights;
    }

    public FieldsBean getFields() {
        return fields;
    }

    public void setFields(FieldsBean fields) {
        this.fields = fields;
    }

    public boolean isCreate_once() {
        return create_once;
    }

    public void setCreate_once(boolean create_once) {
        this.create_once = create_once;
    }

    public String getExpired_on() {
        return expired_on;
    }

    public void setExpired_on(String expired_on) {
        this.expired_on = expired_on;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public QrcodeBean getQrcode() {
        return qrcode;
    }

    public void setQrcode(QrcodeBean qrcode) {
        this.qrcode = qrcode;
    }

    public List<OrderByBean> getOrder_by() {
        return order_by;
    }

    public void setOrder_by(List<OrderByBean> order_by) {
        this.order_by = order_by;
    }

    public List<Integer> getDisplay_field_ids() {
        return display_field_ids;
    }

    public void setDisplay_field_ids(List<Integer> display_field_ids) {
        this.display_field_ids = display_field_ids;
    }

    @Override
    public String toString() {
        return "TableShare{" +
                "table_share_id=" + table_share_id +
                ", table_id=" + table_id +
                ", title='" + title + '\'' +
                ", rights=" + rights +
                ", fields=" + fields +
                ", filter=" + filter +
                ", create_once=" + create_once +
                ", expired_on='" + expired_on + '\'' +
                ", status='" + status + '\'' +
                ", url='" + url + '\'' +
                ", qrcode=" + qrcode +
                ", order_by=" + order_by +
                ", display_field_ids=" + display_field_ids +
                '}';
    }

    /**
     * File record of the share's QR code image, with one link for each of three sizes.
     */
    public static class QrcodeBean implements Serializable {

        private int file_id;
        private String name;
        private String small_link;
        private String medium_link;
        private String large_link;

        public int getFile_id() {
            return file_id;
        }

        public void setFile_id(int file_id) {
            this.file_id = file_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSmall_link() {
            return small_link;
        }

        public void setSmall_link(String small_link) {
            this.small_link = small_link;
        }

        public String getMedium_link() {
            return medium_link;
        }

        public void setMedium_link(String medium_link) {
            this.medium_link = medium_link;
        }

        public String getLarge_link() {
            return large_link;
        }

        public void setLarge_link(String large_link) {
            this.large_link = large_link;
        }
    }

    /**
     * One sort key: a field name and a sort direction string. The no-argument constructor leaves
     * both null.
     */
    public static class OrderByBean implements Serializable {
        private String field;
        private String sort;

        public OrderByBean(String field, String sort) {
            this.field = field;
            this.sort = sort;
        }

        public OrderByBean() {
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getSort() {
            return sort;
        }

        @Override
        public String toString() {
            return "OrderByBean{" +
                    "field='" + field + '\'' +
                    ", sort='" + sort + '\'' +
                    '}';
        }

        public void setSort(String sort) {
            this.sort = sort;
        }
    }

    /**
     * Groups the field permissions for the view, update and create operations; each part can be
     * null independently.
     */
    public static class FieldsBean implements Serializable {
        private ViewBean view;
        private UpdateBean update;
        private CreateBean create;

        public CreateBean getCreate() {
            return create;
        }

        public void setCreate(CreateBean create) {
            this.create = create;
        }

        public ViewBean getView() {
            return view;
        }

        public void setView(ViewBean view) {
            this.view = view;
        }

        public UpdateBean getUpdate() {
            return update;
        }

        public void setUpdate(UpdateBean update) {
            this.update = update;
        }

        @Override
        public String toString() {
            return "FieldsBean{" +
                    "view=" + view +
                    ", update=" + update +
                    ", create=" + create +
                    '}';
        }

        /**
         * Pairs an is_all flag with an explicit list of field ids for viewing; this class does not
         * reconcile the two when both are set.
         */
        public static class ViewBean implements Serializable {

            private boolean is_all;
            private List<Long> field_ids;

            public boolean isIs_all() {
                return is_all;
            }

            public void setIs_all(boolean is_all) {
                this.is_all = is_all;
            }

            public List<Long> getField_ids() {
                return field_ids;
            }

            @Override
            public String toString() {
                return "ViewBean{" +
                        "is_all=" + is_all +
                        ", field_ids=" + field_ids +
                        '}';
            }

            public void setField_ids(List<Long> field_ids) {
                this.field_ids = field_ids;
            }
        }

        /**
         * Same shape as ViewBean but for the fields that may be updated.
         */
        public static class UpdateBean implements Serializable {

            private boolean is_all;
            private List<Long> field_ids;

            @Override
            public String toString() {
                return "UpdateBean{" +
                        "is_all=" + is_all +
                        ", field_ids=" + field_ids +
                        '}';
            }

            public List<Long> getField_ids() {
                return field_ids;
            }

            public void setField_ids(List<Long> field_ids) {
                this.field_ids = field_ids;
            }

            public boolean isIs_all() {
                return is_all;
            }

            public void setIs_all(boolean is_all) {
                this.is_all = is_all;
            }
        }

        /**
         * Same shape as ViewBean but for the fields that may be filled in on create.
         */
        public static class CreateBean implements Serializable {

            private boolean is_all;
            private List<Long> field_ids;

            @Override
            public String toString() {
                return "CreateBean{" +
                        "is_all=" + is_all +
                        ", field_ids=" + field_ids +
                        '}';
            }

            public List<Long> getField_ids() {
                return field_ids;
            }

            public void setField_ids(List<Long> field_ids) {
                this.field_ids = field_ids;
            }

            public boolean isIs_all() {
                return is_all;
            }

            public void setIs_all(boolean is_all) {
                this.is_all = is_all;
            }
        }
    }

    /**
     * Holds one rule string for each of view, update, create and delete; the constants below are
     * the rule values it recognises.
     */
    public static class Rights implements Serializable {
        public static final String TYPE_ALLOWED = "allowed";
        public static final String TYPE_UNALLOWED = "unallowed";
        public static final String TYPE_WECHAT_ONLY = "wechat_only";//只能由微信执行

        private String view;
        private String update;
        private String create;
        private String delete;

        public String getView() {
            return view;
        }

        public void setView(String view) {
            this.view = view;
        }

        public String getUpdate() {
            return update;
        }

        public void setUpdate(String update) {
            this.update = update;
        }

        public String getCreate() {
            return create;
        }

        public void setCreate(String create) {
            this.create = create;
        }

        public String getDelete() {
            return delete;
        }

        @Override
        public String toString() {
            return "Rights{" +
                    "view='" + view + '\'' +
                    ", update='" + update + '\'' +
                    ", create='" + create + '\'' +
                    ", delete='" + delete + '\'' +
                    '}';
        }

        public void setDelete(String delete) {
            this.delete = delete;
        }
    }
}
