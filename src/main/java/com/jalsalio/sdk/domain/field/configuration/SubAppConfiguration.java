/*
 * Configuration for a sub-app field: it holds one nested SubAppSetting, which carries the id of
 * the related field, the names of the fields to display and the related App model. Callers read
 * and replace the setting object as a whole through the getter and setter.
 */
package com.jalsalio.sdk.domain.field.configuration;

import com.bratelin.model.App;

import java.io.Serializable;
import java.util.List;

public class SubAppConfiguration extends AbstractConfiguration {

    private SubAppSetting settings;

    public SubAppSetting getSettings() {
        return settings;
    }

    public void setSettings(SubAppSetting settings) {
        this.settings = settings;
    }

    /**
     * Being a non-static inner class, each SubAppSetting is created from an enclosing
     * SubAppConfiguration instance and keeps a reference to it.
     */
    public class SubAppSetting implements Serializable {
        private int relatedFieldId;

        private List<String> displayFields;

        public int getRelatedFieldId() {
            return relatedFieldId;
        }

        public void setRelatedFieldId(int relatedFieldId) {
            this.relatedFieldId = relatedFieldId;
        }

        public List<String> getDisplayFields() {
            return displayFields;
        }

        public void setDisplayFields(List<String> displayFields) {
            this.displayFields = displayFields;
        }

        /**
         * Kept beside the id and display list so the related App model can be read without a
         * separate lookup; it starts as null.
         */
        private App relatedApp;

        public App getRelatedApp() {
            return relatedApp;
        }

        public void setRelatedApp(App related_app) {
            this.relatedApp = related_app;
        }
    }
}
