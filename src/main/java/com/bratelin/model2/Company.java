/*
 * Holds one company's record for local storage, including nested parts: cover crop, cover images,
 * creator, package limits and rights. Each nested part lives in two fields, an object and its JSON
 * text in the matching _String field. Object getters parse the text whenever it is non-empty;
 * string getters rebuild the text from the object whenever the object is non-null. The order of
 * get and set calls therefore decides which side a caller sees. setDaoSession must attach a
 * session before delete, update or refresh. Equality and hashing use company_id alone.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.CompanyDao;
import com.bratelin.model.CreatedBy;
import com.jalsalio.sdk.JsonParser;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class Company implements Serializable {

    /**
     * Boxed Long, so unlike company_id it can hold null. It plays no part in equals or hashCode.
     */
    private Long id;

    /**
     * The only value compared by equals and returned by hashCode.
     */
    private int company_id;
    private String name;
    private String entity;
    private int biz_package_id;
    private String cover_name_color;
    private String cover_background_color;
    private String created_on;
    private int created_by_id;
    private String start_time;
    private String end_time;
    /**
     * Stored as given: nothing in this class computes it from start_time or end_time.
     */
    private int remain_days;
    
    /**
     * Each nested part below is held twice, as an object and as its JSON text in the _String field
     * next to it; see getCover_crop and getCover_crop_String for which side wins.
     */
    private CoverCropBean cover_crop;
    private String cover_crop_String;
    private CreatedBy created_by;
    private String created_by_String;
    private CoverImageBean cover_image;
    private String cover_image_String;
    private CoverSourceImageBean cover_source_image;
    private String cover_source_image_String;
    private BizPackageBean biz_package;
    private String biz_package_String;
    /**
     * getRights replaces this list on every call while rights_String is non-empty.
     */
    private List<String> rights;
    private String rights_String;

    /**
     * Set only by the one-argument constructor and setSpace; the long constructor leaves it null.
     */
    private Space space;

    /**
     * Transient, so Java serialization leaves it out.
     */
    private transient DaoSession daoSession;
    /**
     * setDaoSession derives this from daoSession. delete, update and refresh check it and throw
     * DaoException while it is null. Being transient, it is null again after deserialization until
     * setDaoSession runs.
     */
    private transient CompanyDao myDao;

    /**
     * Sets only space. Every other field keeps its default: ids and counts are 0, and all nested
     * objects and strings are null.
     */
    public Company(Space space) {
        this.space = space;
    }

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    /**
     * Takes each nested part only as JSON text. The object fields stay null until a getter such as
     * getCover_crop parses them, and space is not set here.
     */
    public Company(Long id, int company_id, String name, String entity, int biz_package_id,
            String cover_name_color, String cover_background_color, String created_on,
            int created_by_id, String start_time, String end_time, String cover_crop_String,
            String created_by_String, String cover_image_String,
            String cover_source_image_String, String biz_package_String, String rights_String,
            int remain_days) {
        this.id = id;
        this.company_id = company_id;
        this.name = name;
        this.entity = entity;
        this.biz_package_id = biz_package_id;
        this.cover_name_color = cover_name_color;
        this.cover_background_color = cover_background_color;
        this.created_on = created_on;
        this.created_by_id = created_by_id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.cover_crop_String = cover_crop_String;
        this.created_by_String = created_by_String;
        this.cover_image_String = cover_image_String;
        this.cover_source_image_String = cover_source_image_String;
        this.biz_package_String = biz_package_String;
        this.rights_String = rights_String;
        this.remain_days = remain_days;
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public int getCompany_id() {
        return this.company_id;
    }
    /**
     * Parses created_by_String on every call while it is non-empty (TextUtils.isEmpty treats null
     * and zero-length alike) and replaces created_by with the result. Otherwise it returns
     * created_by as stored, which may be null.
     */
    public CreatedBy getCreated_by() {
        if(!TextUtils.isEmpty(created_by_String))
            created_by = JsonParser.fromJson(created_by_String, CreatedBy.class);
        return created_by;
    }
    /**
     * Sets only the object. If created_by_String is non-empty, the next getCreated_by parses that
     * text and replaces this value. Calling getCreated_by_String first rewrites the text from this
     * object, so the two agree.
     */
    public void setCreated_by(CreatedBy created_by) {
        this.created_by = created_by;
    }
    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getEntity() {
        return this.entity;
    }
    public void setEntity(String entity) {
        this.entity = entity;
    }
    public int getBiz_package_id() {
        return this.biz_package_id;
    }
    public void setBiz_package_id(int biz_package_id) {
        this.biz_package_id = biz_package_id;
    }
    public String getCover_name_color() {
        return this.cover_name_color;
    }
    public void setCover_name_color(String cover_name_color) {
        this.cover_name_color = cover_name_color;
    }
    public String getCover_background_color() {
        return this.cover_background_color;
    }
    public void setCover_background_color(String cover_background_color) {
        this.cover_background_color = cover_background_color;
    }
    /**
     * Text-first: a non-empty cover_crop_String is parsed again on each call and overwrites
     * cover_crop. The stored field is returned as-is only when the text is null or empty.
     */
    public CoverCropBean getCover_crop() {
        if(!TextUtils.isEmpty(cover_crop_String)){
            cover_crop = JsonParser.fromJson(cover_crop_String, CoverCropBean.class);
        }
        return cover_crop;
    }
    /**
     * Example: with cover_crop_String holding text A, setCover_crop(B) followed by getCover_crop()
     * returns the parse of A. setCover_crop(B), then getCover_crop_String(), then getCover_crop()
     * returns the parse of B's JSON, because the middle call rewrites the text from B.
     */
    public void setCover_crop(CoverCropBean cover_crop) {
        this.cover_crop = cover_crop;
    }
    /**
     * Parses cover_image_String when it is non-empty; otherwise returns the stored object.
     */
    public CoverImageBean getCover_image() {
        if(!TextUtils.isEmpty(cover_image_String)){
            cover_image = JsonParser.fromJson(cover_image_String, CoverImageBean.class);
        }
        return cover_image;
    }
    public void setCover_image(CoverImageBean cover_image) {
        this.cover_image = cover_image;
    }
    /**
     * Same text-first rule, applied to the cover source image.
     */
    public CoverSourceImageBean getCover_source_image() {
        if(!TextUtils.isEmpty(cover_source_image_String)){
            cover_source_image = JsonParser.fromJson(cover_source_image_String, CoverSourceImageBean.class);
        }
        return cover_source_image;
    }
    /**
     * Same text-first rule, applied to the package details.
     */
    public BizPackageBean getBiz_package() {
        if(!TextUtils.isEmpty(biz_package_String)){
            biz_package = JsonParser.fromJson(biz_package_String, BizPackageBean.class);
        }
        return biz_package;
    }
    /**
     * Parses rights_String as a plain List when it is non-empty and replaces rights; otherwise
     * returns rights as stored.
     */
    public List<String> getRights() {
        if(!TextUtils.isEmpty(rights_String)){
            rights = JsonParser.fromJson(rights_String, List.class);
        }
        return rights;
    }
    /**
     * Like the other object setters, this takes effect in the getter only while the matching text
     * is empty, or after the text has been rebuilt through its string getter.
     */
    public void setCover_source_image(CoverSourceImageBean cover_source_image) {
        this.cover_source_image = cover_source_image;
    }
    public String getCreated_on() {
        return this.created_on;
    }
    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }
    public int getCreated_by_id() {
        return this.created_by_id;
    }
    public void setCreated_by_id(int created_by_id) {
        this.created_by_id = created_by_id;
    }
    public void setBiz_package(BizPackageBean biz_package) {
        this.biz_package = biz_package;
    }
    public String getStart_time() {
        return this.start_time;
    }
    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
    public String getEnd_time() {
        return this.end_time;
    }
    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
    public int getRemain_days() {
        return this.remain_days;
    }
    public void setRemain_days(int remain_days) {
        this.remain_days = remain_days;
    }
    /**
     * Takes effect in getRights only once rights_String is empty or has been rebuilt through
     * getRights_String.
     */
    public void setRights(List<String> rights) {
        this.rights = rights;
    }
    /**
     * Object-first: a non-null cover_crop is serialized again on every call and overwrites
     * cover_crop_String. Text given through setCover_crop_String is therefore replaced whenever
     * cover_crop is non-null.
     */
    public String getCover_crop_String() {
        if (cover_crop != null) {
            cover_crop_String = JsonParser.toJson(cover_crop);
        }
        return cover_crop_String;
    }
    /**
     * Only the text changes. getCover_crop parses it on its next call.
     */
    public void setCover_crop_String(String cover_crop_String) {
        this.cover_crop_String = cover_crop_String;
    }
    /**
     * Object-first, like getCover_crop_String: rewrites created_by_String from created_by whenever
     * created_by is non-null.
     */
    public String getCreated_by_String() {
        if (created_by != null) {
            created_by_String = JsonParser.toJson(created_by);
        }
        return created_by_String;
    }
    public void setCreated_by_String(String created_by_String) {
        this.created_by_String = created_by_String;
    }
    /**
     * Rebuilds the text from cover_image when that object is non-null; otherwise returns the
     * stored text.
     */
    public String getCover_image_String() {
        if (cover_image != null) {
            cover_image_String = JsonParser.toJson(cover_image);
        }
        return cover_image_String;
    }
    public void setCover_image_String(String cover_image_String) {
        this.cover_image_String = cover_image_String;
    }
    /**
     * Same object-first rule, applied to the cover source image.
     */
    public String getCover_source_image_String() {
        if (cover_source_image != null) {
            cover_source_image_String = JsonParser.toJson(cover_source_image);
        }
        return cover_source_image_String;
    }
    public void setCover_source_image_String(String cover_source_image_String) {
        this.cover_source_image_String = cover_source_image_String;
    }
    /**
     * Same object-first rule, applied to the package details.
     */
    public String getBiz_package_String() {
        if (biz_package!= null) {
            biz_package_String = JsonParser.toJson(biz_package);
        }
        return biz_package_String;
    }
    public void setBiz_package_String(String biz_package_String) {
        this.biz_package_String = biz_package_String;
    }
    /**
     * Serializes the list whenever rights is non-null, an empty list included.
     */
    public String getRights_String() {
        if (rights!= null) {
            this.rights_String = JsonParser.toJson(rights);
        }
        return rights_String;
    }
    public void setRights_String(String rights_String) {
        this.rights_String = rights_String;
    }

    /**
     * Requires an exact class match rather than instanceof, so an instance of a subclass never
     * equals a plain Company. Only company_id is compared, so two records with different id or
     * name but the same company_id are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Company company = (Company) o;
        return company_id == company.company_id;
    }

    /**
     * Consistent with equals: equal company_id gives an equal hash. For example, company_id 7
     * hashes to 7.
     */
    @Override
    public int hashCode() {
        return company_id;
    }

    /**
     * Passing null detaches the entity: myDao becomes null and the three persistence methods below
     * throw.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCompanyDao() : null;
    }

    /**
     * Requires a prior setDaoSession with a non-null session; otherwise it throws DaoException
     * before reaching the DAO.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Has the same precondition as delete, then hands this object to the DAO's update.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Has the same precondition, then asks the DAO to reload this object's fields from storage.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Crop rectangle with a scale: scale is a double, while position and size are ints.
     */
    public static class CoverCropBean implements Serializable{

        private double scale;
        private int x;
        private int y;
        private int width;
        private int height;

        public double getScale() {
            return scale;
        }

        public void setScale(double scale) {
            this.scale = scale;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * File record for the cover image, with a link and thumbnail size info nested inside.
     */
    public static class CoverImageBean implements Serializable{

        private int file_id;
        private String name;
        private int size;
        private int ref_id;
        private String ref_type;
        private String created_on;
        private LinkBean link;
        private ThumbInfoBean thumb_info;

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

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getRef_id() {
            return ref_id;
        }

        public void setRef_id(int ref_id) {
            this.ref_id = ref_id;
        }

        public String getRef_type() {
            return ref_type;
        }

        public void setRef_type(String ref_type) {
            this.ref_type = ref_type;
        }

        public String getCreated_on() {
            return created_on;
        }

        public void setCreated_on(String created_on) {
            this.created_on = created_on;
        }

        public LinkBean getLink() {
            return link;
        }

        public void setLink(LinkBean link) {
            this.link = link;
        }

        public ThumbInfoBean getThumb_info() {
            return thumb_info;
        }

        public void setThumb_info(ThumbInfoBean thumb_info) {
            this.thumb_info = thumb_info;
        }

        /**
         * Holds the single source string of the cover image link.
         */
        public static class LinkBean implements Serializable{

            private String source;

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }
        }

        /**
         * Wraps the thumbnail's source dimensions.
         */
        public static class ThumbInfoBean implements Serializable{

            private SourceBean source;

            public SourceBean getSource() {
                return source;
            }

            public void setSource(SourceBean source) {
                this.source = source;
            }

            /**
             * Width, height and size as ints, all 0 until set.
             */
            public static class SourceBean implements Serializable{

                private int width;
                private int height;
                private int size;

                public int getWidth() {
                    return width;
                }

                public void setWidth(int width) {
                    this.width = width;
                }

                public int getHeight() {
                    return height;
                }

                public void setHeight(int height) {
                    this.height = height;
                }

                public int getSize() {
                    return size;
                }

                public void setSize(int size) {
                    this.size = size;
                }
            }
        }
    }

    /**
     * Has the same fields and nesting as CoverImageBean but its own X-suffixed nested types, so
     * values of the two are not interchangeable.
     */
    public static class CoverSourceImageBean implements Serializable{

        private int file_id;
        private String name;
        private int size;
        private int ref_id;
        private String ref_type;
        private String created_on;
        private LinkBeanX link;
        private ThumbInfoBeanX thumb_info;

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

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getRef_id() {
            return ref_id;
        }

        public void setRef_id(int ref_id) {
            this.ref_id = ref_id;
        }

        public String getRef_type() {
            return ref_type;
        }

        public void setRef_type(String ref_type) {
            this.ref_type = ref_type;
        }

        public String getCreated_on() {
            return created_on;
        }

        public void setCreated_on(String created_on) {
            this.created_on = created_on;
        }

        public LinkBeanX getLink() {
            return link;
        }

        public void setLink(LinkBeanX link) {
            this.link = link;
        }

        public ThumbInfoBeanX getThumb_info() {
            return thumb_info;
        }

        public void setThumb_info(ThumbInfoBeanX thumb_info) {
            this.thumb_info = thumb_info;
        }

        /**
         * Same shape as LinkBean.
         */
        public static class LinkBeanX implements Serializable{

            private String source;

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }
        }

        /**
         * Same shape as ThumbInfoBean, wrapping SourceBeanX.
         */
        public static class ThumbInfoBeanX implements Serializable{

            private SourceBeanX source;

            public SourceBeanX getSource() {
                return source;
            }

            public void setSource(SourceBeanX source) {
                this.source = source;
            }

            /**
             * Width, height and size as ints, all 0 until set.
             */
            public static class SourceBeanX implements Serializable{

                private int width;
                private int height;
                private int size;

                public int getWidth() {
                    return width;
                }

                public void setWidth(int width) {
                    this.width = width;
                }

                public int getHeight() {
                    return height;
                }

                public void setHeight(int height) {
                    this.height = height;
                }

                public int getSize() {
                    return size;
                }

                public void setSize(int size) {
                    this.size = size;
                }
            }
        }
    }

    /**
     * Package limits and usage, stored as received. Limits such as contact_num, workflow_num and
     * space_num are strings, used counts are ints and rates are doubles; no arithmetic here links
     * them.
     */
    public static class BizPackageBean implements Serializable{

        private String contact_num;
        private int contact_num_used;
        private double contact_used_rate;
        private String workflow_num;
        private int workflow_num_used;
        private double workflow_used_rate;
        private String space_num;
        private int space_num_used;
        private double space_used_rate;
        private String item_limit;
        private String space_member_num;
        /**
         * The capacity is an int, while its used amount is a double.
         */
        private int file_upload_capacity;
        private double file_upload_capacity_used;
        private double upload_used_rate;
        /**
         * Feature flags, false until set.
         */
        private boolean advanced_chart;
        private boolean service_support;
        private boolean api_customization;
        private String file_size_limit;
        private String title;
        private boolean consultation;
        private String recovery;
        private String setting_page;
        private int setting_page_used;
        private double setting_page_rate;



        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContact_num() {
            return contact_num;
        }

        public void setContact_num(String contact_num) {
            this.contact_num = contact_num;
        }

        public int getContact_num_used() {
            return contact_num_used;
        }

        public void setContact_num_used(int contact_num_used) {
            this.contact_num_used = contact_num_used;
        }

        public String getWorkflow_num() {
            return workflow_num;
        }

        public void setWorkflow_num(String workflow_num) {
            this.workflow_num = workflow_num;
        }

        public int getWorkflow_num_used() {
            return workflow_num_used;
        }

        public void setWorkflow_num_used(int workflow_num_used) {
            this.workflow_num_used = workflow_num_used;
        }

        public int getFile_upload_capacity() {
            return file_upload_capacity;
        }

        public void setFile_upload_capacity(int file_upload_capacity) {
            this.file_upload_capacity = file_upload_capacity;
        }

        public double getFile_upload_capacity_used() {
            return file_upload_capacity_used;
        }

        public void setFile_upload_capacity_used(double file_upload_capacity_used) {
            this.file_upload_capacity_used = file_upload_capacity_used;
        }

        public String getSpace_num() {
            return space_num;
        }

        public void setSpace_num(String space_num) {
            this.space_num = space_num;
        }

        public int getSpace_num_used() {
            return space_num_used;
        }

        public void setSpace_num_used(int space_num_used) {
            this.space_num_used = space_num_used;
        }

        public String getItem_limit() {
            return item_limit;
        }

        public void setItem_limit(String item_limit) {
            this.item_limit = item_limit;
        }

        public String getSpace_member_num() {
            return space_member_num;
        }

        public void setSpace_member_num(String space_member_num) {
            this.space_member_num = space_member_num;
        }

        public double getContact_used_rate() {
            return contact_used_rate;
        }

        public void setContact_used_rate(double contact_used_rate) {
            this.contact_used_rate = contact_used_rate;
        }

        public double getSpace_used_rate() {
            return space_used_rate;
        }

        public void setSpace_used_rate(double space_used_rate) {
            this.space_used_rate = space_used_rate;
        }

        public double getWorkflow_used_rate() {
            return workflow_used_rate;
        }

        public void setWorkflow_used_rate(double workflow_used_rate) {
            this.workflow_used_rate = workflow_used_rate;
        }

        public double getUpload_used_rate() {
            return upload_used_rate;
        }

        public void setUpload_used_rate(double upload_used_rate) {
            this.upload_used_rate = upload_used_rate;
        }

        public boolean isAdvanced_chart() {
            return advanced_chart;
        }

        public void setAdvanced_chart(boolean advanced_chart) {
            this.advanced_chart = advanced_chart;
        }

        public boolean isService_support() {
            return service_support;
        }

        public void setService_support(boolean service_support) {
            this.service_support = service_support;
        }

        public boolean isApi_customization() {
            return api_customization;
        }

        public void setApi_customization(boolean api_customization) {
            this.api_customization = api_customization;
        }

        public String getFile_size_limit() {
            return file_size_limit;
        }

        public void setFile_size_limit(String file_size_limit) {
            this.file_size_limit = file_size_limit;
        }

        public boolean isConsultation() {
            return consultation;
        }

        public void setConsultation(boolean consultation) {
            this.consultation = consultation;
        }

        public String getRecovery() {
            return recovery;
        }

        public void setRecovery(String recovery) {
            this.recovery = recovery;
        }

        public String getSetting_page() {
            return setting_page;
        }

        public void setSetting_page(String setting_page) {
            this.setting_page = setting_page;
        }

        public int getSetting_page_used() {
            return setting_page_used;
        }

        public void setSetting_page_used(int setting_page_used) {
            this.setting_page_used = setting_page_used;
        }

        public double getSetting_page_rate() {
            return setting_page_rate;
        }

        public void setSetting_page_rate(double setting_page_rate) {
            this.setting_page_rate = setting_page_rate;
        }


    }
}
