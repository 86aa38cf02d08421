/*
 * Serializable description of a package: an id, a title and a ContentBean of quota and feature
 * values. Both classes are plain beans filled through setters, with no validation or derived
 * values. ContentBean is static and Serializable, so it can be built on its own and is serialized
 * together with its owning package.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class CompanyPackage implements Serializable {

    private int biz_package_id;
    private String title;
    /**
     * Stays null until setContent is called, and getContent returns it exactly as stored.
     */
    private ContentBean content;

    public int getBiz_package_id() {
        return biz_package_id;
    }

    public void setBiz_package_id(int biz_package_id) {
        this.biz_package_id = biz_package_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /**
     * Each getter returns its field untouched. Numeric fields default to 0 and the one String
     * field defaults to null when they are never set.
     */
    public static class ContentBean implements Serializable{

        private int space_member_num;
        private int space_num;
        private int contact_num;
        private int workflow_num;
        /**
         * The only non-numeric quota, so it is kept as the text it was given. Nothing here parses
         * it or compares it against file_size_limit.
         */
        private String file_upload_capacity;
        private int recovery;
        private int advanced_chart;
        private int item_limit;
        /**
         * A plain int. Any unit or meaning is up to the caller, because nothing in this class
         * converts or checks it.
         */
        private int file_size_limit;
        private int consultation;
        private int api_customization;
        private int service_support;

        public int getSpace_member_num() {
            return space_member_num;
        }

        public void setSpace_member_num(int space_member_num) {
            this.space_member_num = space_member_num;
        }

        public int getSpace_num() {
            return space_num;
        }

        public void setSpace_num(int space_num) {
            this.space_num = space_num;
        }

        public int getContact_num() {
            return contact_num;
        }

        public void setContact_num(int contact_num) {
            this.contact_num = contact_num;
        }

        public int getWorkflow_num() {
            return workflow_num;
        }

        public void setWorkflow_num(int workflow_num) {
            this.workflow_num = workflow_num;
        }

        public String getFile_upload_capacity() {
            return file_upload_capacity;
        }

        public void setFile_upload_capacity(String file_upload_capacity) {
            this.file_upload_capacity = file_upload_capacity;
        }

        public int getRecovery() {
            return recovery;
        }

        public void setRecovery(int recovery) {
            this.recovery = recovery;
        }

        public int getAdvanced_chart() {
            return advanced_chart;
        }

        public void setAdvanced_chart(int advanced_chart) {
            this.advanced_chart = advanced_chart;
        }

        public int getItem_limit() {
            return item_limit;
        }

        public void setItem_limit(int item_limit) {
            this.item_limit = item_limit;
        }

        public int getFile_size_limit() {
            return file_size_limit;
        }

        public void setFile_size_limit(int file_size_limit) {
            this.file_size_limit = file_size_limit;
        }

        public int getConsultation() {
            return consultation;
        }

        public void setConsultation(int consultation) {
            this.consultation = consultation;
        }

        public int getApi_customization() {
            return api_customization;
        }

        public void setApi_customization(int api_customization) {
            this.api_customization = api_customization;
        }

        public int getService_support() {
            return service_support;
        }

        public void setService_support(int service_support) {
            this.service_support = service_support;
        }
    }
}
