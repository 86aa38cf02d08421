package com.jalsalio.sdk.provider;

import android.support.annotation.NonNull;

import com.bratelin.model2.InviteDepartmentResult;
import com.bratelin.model2.PaperModel;
import com.bratelin.model2.Space;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.ReturnField;
import com.jalsalio.sdk.filter.SpaceFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import bratelin.api.user.Profile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For communication with Space-related API endpoints
 *
 */
public class SpaceProvider extends VolleyProvider {

    /**
     * Provide Space id, get Space Request
     *
     * @param spaceId - Space id
     * @return - Request to read the Space
     */
    public Request<Space> getSpace(int spaceId) {
        SpaceFilter filter = new SpaceFilter().withSpaceId(spaceId);
        return get(filter, Space.class);
    }

    /**
     * Provide user token, get Joined Spaces Requests
     *
     * @return - Request to read the Joined spaces
     */
    public Request<Space[]> getJoinedSpace() {
        // Asks for an etag and a trimmed field list. getSpaceFilter builds the same filter without
        // a request, so change both together.
        SpaceFilter filter = new SpaceFilter().withJoined();
        filter.setNeedEtag(true);
        ReturnField returnField = getReturnField();
        filter.setFields(returnField);
        return get(filter, Space[].class);
    }

    @NonNull
    private ReturnField getReturnField() {
        ReturnField returnField = new ReturnField();
        returnField.setResultIsList(true);
        returnField.addField("space_id");
        returnField.addField("name");
        returnField.addField("allow_invite");
        returnField.addField("created_on");
        returnField.addField("member_number");
        returnField.addField("rights");
        returnField.addField("allow_invite_code");
        returnField.addField("invite_code");
        returnField.addField("type");
        returnField.addField("vip_expired");
        returnField.addField("cover_image");
        returnField.addField("storage_size");
        returnField.addField("storage_size_limit");
        returnField.addField("member_number_limit");
        returnField.addField("cover_name_color");
        returnField.addField("cover_background_color");
        returnField.addField("cover_crop");
        returnField.addField("app_ids");
        returnField.addField("company_id");
        returnField.addField("company_name");
        returnField.addField("record_member_number");
        returnField.addField("hidden_space_member");
        // For created_by, only name, user_id and the avatar link come back, not the whole creator
        // record.
        ReturnField.SubField createBySubField = new ReturnField.SubField("created_by");
        createBySubField.addField("name");
        createBySubField.addField("user_id");
        ReturnField.SubField avatarSubField = new ReturnField.SubField("avatar");
        avatarSubField.addField("link");
        // The avatar link sits inside created_by, so it is added as a sub-field of created_by
        // rather than of the top level.
        createBySubField.addSubField(avatarSubField);
        returnField.addSubField(createBySubField);
        return returnField;
    }

    /**
     * Provide Space id and user id, get Member Request
     *
     * @param spaceId - Space id
     * @param userId  -User id in Space
     * @return - Request to read a single user in current Space
     */
    public Request<Profile> getSpaceMember(int spaceId, int userId) {
        SpaceFilter filter = new SpaceFilter().withMember(spaceId, userId);
        return get(filter, Profile.class);
    }

    /**
     * Provide Space id and String name, get update Request
     *
     * @param spaceId   - Space id
     * @param spaceName - String name
     * @return - Request to update current Space
     */
    public Request<Space> updateName(int spaceId, String spaceName) {
        SpaceFilter filter = new SpaceFilter();
        // The body holds only the "name" key, so no other space setting is sent with this update.
        filter.withUpdate(spaceId);

        HashMap<String, String> map = new HashMap<>(1);
        // A null spaceName is still put in the map and sent under "name".
        map.put("name", spaceName);
        return put(filter, map, Space.class);
    }


    /**
     * Provide Space id and "allow_invite", get update Request
     *
     * @param spaceId     -Space id
     * @param allowInvite - boolean isOpen
     * @return - Request to update current Space
     */
    public Request<Space> updateAllowInvite(int spaceId, boolean allowInvite) {
        SpaceFilter filter = new SpaceFilter();
        filter.withUpdate(spaceId);

        HashMap<String, Boolean> map = new HashMap<>(1);
        map.put("allow_invite", allowInvite);
        return put(filter, map, Space.class);
    }

    /**
     * Provide Space id and "allow_invite_code", get update Request
     *
     * @param spaceId          -Space id
     * @param allowInviteCode - boolean isOpen
     * @return - Request to update current Space
     */
    public Request<Space> updateAllowInviteCode(int spaceId, boolean allowInviteCode) {
        SpaceFilter filter = new SpaceFilter();
        filter.withUpdate(spaceId);

        HashMap<String, Boolean> map = new HashMap<>(1);
        map.put("allow_invite_code", allowInviteCode);
        return put(filter, map, Space.class);
    }

    /**
     * Provide Space id and "hidden_space_member", get update Request
     *
     * @param spaceId -Space id
     * @param hidden  - boolean hidden
     * @return - Request to update current Space
     */
    public Request<Space> hiddenSpaceMember(int spaceId, boolean hidden) {
        SpaceFilter filter = new SpaceFilter();
        // The path comes from withSpaceId, the same filter getSpace and deleteBy use. Only the PUT
        // verb and the body set it apart.
        filter.withSpaceId(spaceId);

        HashMap<String, Boolean> map = new HashMap<>(1);
        map.put("hidden_space_member", hidden);
        return put(filter, map, Space.class);
    }

    /**
     * Provide Space id and tableIdList, get update APP order Request
     *
     * @param spaceId     - Space id
     * @param appIdList - Table ID list
     * @return - Request to update the app order in Space
     */
    public Request<Void> updateAppOrder(int spaceId, List<Long> appIdList) {
        SpaceFilter spaceFilter = new SpaceFilter();
        spaceFilter.withUpdateAppOrder(spaceId);
        HashMap<String, List<Long>> map = new HashMap<>(1);
        // The list order is the new app order. Ids are sent as given, so duplicates are not
        // removed.
        map.put("table_ids", appIdList);
        return post(spaceFilter, map, Void.class);
    }

    /**
     * Provide Space id, get delete Request
     *
     * @param spaceId - Space id
     * @return - Request to delete current Space
     */
    public Request<Void> deleteBy(int spaceId) {
        SpaceFilter filter = new SpaceFilter();
        filter.withSpaceId(spaceId);
        // Same filter as getSpace. Only the DELETE verb separates removing a space from reading
        // it.
        return delete(filter);
    }

    /**
     * Provide Space name
     *
     * @param spaceName - String name
     * @return- Request to create new Space by user token
     */
    public Request<Space> create(String spaceName) {
        Map<String, String> map = new HashMap<>();
        map.put("name", spaceName);
        // The path is given directly, and no company is attached to the new space.
        return post(new SpaceFilter("v2/space"), map, Space.class);
    }

    /**
     * Provide Space name and company id (0 for none)
     *
     * @param spaceName - String name
     * @param companyId - Company id, sent only when not 0
     * @return - Request to create new Space
     */
    public Request<Space> createByCompany(String spaceName, int companyId) {
        Map<String, String> map = new HashMap<>();
        map.put("name", spaceName);
        // A companyId of 0 means no company, and the key is left out. For example, ("A", 0) sends
        // {"name":"A"}, while ("A", 12) sends {"name":"A","company_id":"12"}, with the id as a
        // string because the map holds strings.
        if (companyId != 0) {
            map.put("company_id", String.valueOf(companyId));
        }
        return post(new SpaceFilter("v2/space"), map, Space.class);
    }

    /**
     * Provide Space id, get Leave Request
     *
     * @param spaceId - Space id
     * @return - Request to leave current Space
     */
    public Request<Void> leave(int spaceId) {
        SpaceFilter filter = new SpaceFilter();
        filter.withLeave(spaceId);
        // Leaving needs only the space id in the path, so the body is null.
        return post(filter, null, Void.class);
    }

    /**
     * Provide Space id, get is admin Result
     *
     * @param spaceId - Space id
     * @return - Request to see if the user is the Admin of current Space
     */
    public Request<Space> isAdmin(int spaceId) {
        // Only "rights" is requested, so read nothing else from the returned Space.
        SpaceFilter spaceFilter = new SpaceFilter().withIsAdmin(spaceId);
        ReturnField returnField = new ReturnField();
        returnField.addField("rights");
        spaceFilter.setFields(returnField);
        return get(spaceFilter, Space.class);
    }

    /**
     * Provide Space id, get is admin Filter
     *
     * @param spaceId - Space id
     * @return - Filter to see if the user is the Admin of current Space
     */
    public SpaceFilter isAdminFilter(int spaceId) {
        // Same filter as isAdmin, but no request is made. Keep the field lists of the two methods
        // the same.
        SpaceFilter spaceFilter = new SpaceFilter().withIsAdmin(spaceId);
        ReturnField returnField = new ReturnField();
        returnField.addField("rights");
        spaceFilter.setFields(returnField);
        return spaceFilter;
    }

    /**
     * Provide Space id and List PS DepartmentData, get Result
     *
     * @param spaceId - Space id
     * @param departments - List PS DepartmentData
     * @return - Result for invite department
     */
    public Request<InviteDepartmentResult> bulkInvite(int spaceId, List<DepartmentData> departments) {
        SpaceFilter filter = new SpaceFilter();
        filter.inviteDepartments(spaceId);
        HashMap<String, Object> data = new HashMap<>(1);
        // The departments list goes under the "accounts" key.
        data.put("accounts", departments);
        return post(filter, data, InviteDepartmentResult.class);
    }

    /**
     * Provide paper date, get user daily paper array
     *
     * @param date      - Time
     * @return - Request to read user daily paper (array)
     */
    public Request<PaperModel[]> getPapers(String date) {
        // The date string is passed through unchecked. Its format is up to the filter and the
        // server.
        SpaceFilter spaceFilter = new SpaceFilter().withPaper(date);
        return get(spaceFilter, PaperModel[].class);
    }

    /**
     * Provide get Joined Spaces Filter
     *
     * @return - Filter to read the Joined spaces
     */
    public Filter getSpaceFilter() {
        // Same filter as getJoinedSpace, so change both together.
        SpaceFilter filter = new SpaceFilter().withJoined();
        filter.setNeedEtag(true);
        ReturnField returnField = getReturnField();
        filter.setFields(returnField);
        return filter;

    }
}
