/*
 * Wraps app endpoints: each call builds an AppFilter path, usually attaches a ReturnField naming
 * the response fields wanted, and passes it, with any body, to the inherited get, post, put or
 * delete, which return a Request typed to the response class. Preference updates add the
 * update_preference segment and POST, while updateShare PUTs to the plain app path. The model
 * Filter import shadows the SDK Filter, so the SDK type is written fully qualified.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.App;
import com.bratelin.model2.Permission;
import com.bratelin.model2.ShareInApp;
import com.bratelin.model2.post.AppByShare;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.ReturnField;
import com.jalsalio.sdk.filter.AppFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class AppProvider extends VolleyProvider {

    /**
     * Uses the full field list, marked as a list result so the response parses into App[].
     */
    public Request<App[]> get(int spaceId) {
        AppFilter filter = new AppFilter()
                .withSpaceId(spaceId);

        ReturnField returnField = getAppReturnField();
        returnField.setResultIsList(true);
        filter.setFields(returnField);
        return get(filter, App[].class);
    }

    public Request<App> getByAppId(long appId) {
        // Defaults to asking for an ETag.
        return getByAppId(appId, true);
    }

    public Request<App> getByAppId(long appId, boolean needEtag) {
        AppFilter filter = new AppFilter()
                .withAppId(appId);
        filter.setNeedEtag(needEtag);
        ReturnField returnField = getAppReturnField();
        filter.setFields(returnField);
        return get(filter, App.class);
    }

    /**
     * Requests only the permissions field, so the returned App carries little else.
     */
    public Request<App> getPermissions(long appId) {
        AppFilter appFilter = new AppFilter().withAppId(appId);

        ReturnField returnField = new ReturnField();
        returnField.addField("permissions");
        appFilter.setFields(returnField);

        return get(appFilter, App.class);
    }

    /**
     * The body App holds only the id, the permission's space id and a one-element permission list.
     * The id is narrowed to int, so values beyond the int range do not survive the cast.
     */
    public Request<App> updatePermissions(long appId, Permission permission) {
        AppFilter filter = new AppFilter().withAppId(appId).withUpdatePreference();

        ReturnField returnField = new ReturnField();
        returnField.addField("permissions");
        filter.setFields(returnField);

        App app = new App();
        app.setAppId((int) appId);
        app.setSpaceId(permission.getSpaceId());

        ArrayList<Permission> permissions = new ArrayList<>();
        permissions.add(permission);

        app.setPermissions(permissions);
        return post(filter, app, App.class);
    }

    public Request<App> updateItemTitle(long appId, App.ItemTitle itemTitle) {
        AppFilter filter = new AppFilter().withAppId(appId).withUpdatePreference();

        ReturnField returnField = new ReturnField();
        returnField.addField("item_title");
        filter.setFields(returnField);

        // The body is a map with the single key item_title rather than a full App.
        HashMap<String, App.ItemTitle> body = new HashMap<>();
        body.put("item_title", itemTitle);

        return post(filter, body, App.class);
    }


    /**
     * Uses PUT on the app-id path without update_preference, with the open flag nested in an
     * AppByShare wrapper.
     */
    public Request<App> updateShare(long appId, boolean isOpen){

        AppFilter filter = new AppFilter().withAppId(appId);

        ReturnField returnField = new ReturnField();
        returnField.addField("share");
        filter.setFields(returnField);

        ShareInApp shareInApp = new ShareInApp();
        shareInApp.setOpen(isOpen);
        AppByShare byShare = new AppByShare();
        byShare.setShareInApp(shareInApp);


        return put(filter, byShare, App.class);
    }

    /**
     * Besides the share settings the body also sets display_in_banner to true and sets the id
     * through setId, while only app_share is requested back.
     */
    public Request<App> updateAppShare(long appId, App.AppShare appShare) {

        AppFilter filter = new AppFilter().withAppId(appId).withUpdatePreference();

        App app = new App();
        app.setDisplayInBanner(true);
        app.setId(appId);
        app.setAppShare(appShare);

        ReturnField returnField = new ReturnField();
        returnField.addField("app_share");

        filter.setFields(returnField);

        return post(filter, app, App.class);
    }

    /**
     * No return fields are set and the response type is Void.
     */
    public Request<Void> delete(long appId) {
        return delete(new AppFilter().withAppId(appId));
    }

    /**
     * The body is the model Filter, not the SDK path Filter, and the response parses as
     * Filter.And.
     */
    public Request<Filter.And> filterParse(int appId, Filter body) {
        AppFilter filter = new AppFilter().withAppIdByFilterParse(appId);
        return post(filter, body, Filter.And.class);
    }

    /**
     * Returns the filter without sending it. The fields are set before the space segment is added,
     * the reverse of get(int), which chains the segment first.
     */
    public com.jalsalio.sdk.Filter getFilterBy(int spaceId) {
        AppFilter appFilter = new AppFilter();
        ReturnField returnField = getAppReturnField();
        returnField.setResultIsList(true);
        appFilter.setFields(returnField);
        appFilter.withSpaceId(spaceId);
        return appFilter;
    }

    /**
     * With an int argument this overload is chosen over getPermissions(long), so it returns an
     * unsent filter with no return fields; pass a long to send the permissions request.
     */
    public com.jalsalio.sdk.Filter getPermissions(int appId) {
        AppFilter appFilter = new AppFilter();
        appFilter.withAppId(appId);
        return appFilter;
    }

    /**
     * Builds a new instance on each call, so callers can set the list flag without affecting other
     * requests. It names 27 fields.
     */
    private ReturnField getAppReturnField() {
        ReturnField appReturnField = new ReturnField();
        appReturnField.addField("app_id");
        appReturnField.addField("space_id");
        appReturnField.addField("name");
        appReturnField.addField("item_name");
        appReturnField.addField("item_title");
        appReturnField.addField("created_by_id");
        appReturnField.addField("created_on");
        appReturnField.addField("display_in_banner");
        appReturnField.addField("icon");
        appReturnField.addField("allow_comment");
        appReturnField.addField("allow_upload_file");
        appReturnField.addField("default_view_id");
        appReturnField.addField("last_view_id");
        appReturnField.addField("display_filter_field_ids");
        appReturnField.addField("hidden_filter_field_ids");
        appReturnField.addField("search_field_ids");
        appReturnField.addField("field_layout");
        appReturnField.addField("created_by");
        appReturnField.addField("fields");
        appReturnField.addField("rights");
        appReturnField.addField("allow_order_system_fields");
        appReturnField.addField("allow_order_fields");
        appReturnField.addField("permissions");
        appReturnField.addField("is_new");
        appReturnField.addField("share");
        appReturnField.addField("layout_fields");
        appReturnField.addField("app_share");
        return appReturnField;
    }
}
