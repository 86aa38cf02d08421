/*
 * Fetches several related resources in one batched network call, then spreads the sub-responses
 * out to in-memory managers, database tables and caller callbacks. Each method takes a fresh base
 * key from getTimestamp, starts a batch with it, and once the batch answers reads back each
 * sub-response's URL from the shared MultiRequestProvider.MultiRequestUrl map at base plus index,
 * removing that entry. Sub-responses are read by fixed position: a 200 is parsed, its ETag stored
 * under the URL and the data persisted, a 304 becomes a null slot, and other codes become an
 * HBException for the error listener. getSpaceAndCompanyList also reads the local database in
 * parallel and merges the two sources through lists shared by its callbacks and deliverCache.
 */
package com.bratelin.cache.helper;

import com.google.gson.reflect.TypeToken;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.MultiResponse;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.CompanyMembers;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.SpaceStream;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.EtagSharedPreference;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.provider.MultiRequestProvider;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sub-responses are read by position, so each method depends on its provider call building the
 * batch in the order the method assumes.
 */
public class MultiRequestHelper extends BaseHelper {
    private static String TAG = MultiRequestHelper.class.getSimpleName() + " --- ";
    /** The batches started so far; each one's base key is taken from it. */
    private static final AtomicLong sBatchCount = new AtomicLong();

    /**
     * Refreshes the contact list at index 0 and the current user at index 1, updating both
     * ContactsManager2 and the database; the callback only signals completion and carries no data.
     */
    public void getContact(final NetDataLoaderCallback<Void> callback, final ErrorListener errorListener) {
        // The base key must be final so the listener can compute base plus index for each
        // sub-response after the batch returns.
        final long timestamp = getTimestamp();
        Podio.multiRequest
                .getContact(timestamp)
                .withResultListener(new Request.ResultListener<MultiResponse>() {
                    @Override
                    public boolean onRequestPerformed(MultiResponse content) {
                        // On a null response neither the callback nor the error listener is
                        // called, so the caller hears nothing.
                        if (content != null) {
                            List<MultiResponse.SingleResponse> responses = content.getResponses();
                            // Both references are taken before the loop, but they point at the
                            // same objects the loop updates, so they also get their URLs.
                            MultiResponse.SingleResponse userContactResponse = responses.get(0);
                            MultiResponse.SingleResponse meResponse = responses.get(1);

                            // URLs must be restored before the switches, because the ETag is
                            // stored under getUrl(); removing each entry keeps the shared map from
                            // growing with finished batches.
                            for (int i = 0; i < responses.size(); i++) {
                                responses.get(i).setUrl(MultiRequestProvider.MultiRequestUrl.get(timestamp + i));
                                // delete the cached item
                                MultiRequestProvider.MultiRequestUrl.remove(timestamp + i);
                            }

                            // The contact list is handled before the current user, so any early
                            // return on a contact error also skips the current user.
                            switch (userContactResponse.getCode()) {
                                case 200:
                                    // put Etag into SharedPreferences
                                    EtagSharedPreference.getInstance().putString(userContactResponse.getUrl(), userContactResponse.getHeader().getEtag());

                                    // Clearing both the manager and the database first makes the
                                    // stored contacts match the server list exactly, so contacts
                                    // the server dropped do not linger.
                                    deleteUserContact();

                                    // Arrays.asList gives a fixed-size list backed by the parsed
                                    // array; it is passed on as-is to the manager and the database
                                    // helper.
                                    List<User> userList = Arrays.asList(JsonParser.fromJson(userContactResponse.getBody().getJsonString(), User[].class));
                                    ContactsManager2.getInstance().addAll(userList);
                                    Bratelin.userHelper.insertUserContact(userList);

                                    break;
                                // 304 means the server copy matches the stored ETag, so the
                                // existing contacts are kept untouched.
                                case 304:
                                    break;
                                default:
                                    // The error body is parsed into a plain map; the cast expects
                                    // the parser to return the numeric code as a Double, which is
                                    // then turned into an int for HBException.
                                    HashMap<String, Object> exceptionMap = JsonParser.fromJson(userContactResponse.getBody().getJsonString(), HashMap.class);
                                    errorListener.onErrorOccured(new HBException(exceptionMap.get("message").toString(), ((Double) exceptionMap.get("code")).intValue()));
                                    // Returning here skips the current-user response and the
                                    // completion callback, so the caller sees only the error.
                                    return false;
                            }

                            switch (meResponse.getCode()) {
                                case 200:
                                    // The current user's ETag is stored separately, under its own
                                    // sub-request URL.
                                    EtagSharedPreference.getInstance().putString(meResponse.getUrl(), meResponse.getHeader().getEtag());

                                    User me = JsonParser.fromJson(meResponse.getBody().getJsonString(), User.class);
                                    // Accounts are copied into a JSON string field so they can be
                                    // stored in the database; when they are null the string field
                                    // is left as parsed.
                                    if (me.getUserAccounts() != null) {
                                        me.setAccountsString(JsonParser.toJson(me.getUserAccounts()));
                                    }
                                    // This runs after the contact handling above, so a clear done
                                    // by deleteUserContact in the same call happens before the
                                    // current user is added.
                                    ContactsManager2.getInstance().addUser(me);
                                    Bratelin.userHelper.insertUser(me);

                                    break;
                                case 304:
                                    break;
                                default:
                                    HashMap<String, Object> exceptionMap = JsonParser.fromJson(meResponse.getBody().getJsonString(), HashMap.class);
                                    errorListener.onErrorOccured(new HBException(exceptionMap.get("message").toString(), ((Double) exceptionMap.get("code")).intValue()));
                                    return false;
                            }

                            // Reached only when both sub-responses were 200 or 304; the Void
                            // result is always null.
                            callback.onLoadDataFinished(null);
                        }
                        return false;
                    }
                })
                .withErrorListener(new Request.ErrorListener() {
                    @Override
                    public boolean onErrorOccured(Throwable throwable) {
                        // Transport failures are converted by the inherited getHBException, so
                        // callers get a single exception type for both network and server errors.
                        errorListener.onErrorOccured(getHBException(throwable));
                        return false;
                    }
                });
    }

    /**
     * Empties the in-memory contact cache and then the users table; getContact calls it only when
     * it has a fresh contact list.
     */
    public void deleteUserContact() {
        ContactsManager2.getInstance().clear();
        DBManager.getInstance().deleteUsers();
    }


    /**
     * get the item page data from network
     *
     * @param itemId
     * @param limit
     * @param restListener
     * @param errorListener
     */
    public void getItemPage(String itemId, int limit, final DataLoaderCallback<MultiResponse> restListener, final ErrorListener errorListener) {
        // Unlike its siblings this method checks no status codes; the caller gets the whole batch
        // with URLs filled in and must inspect each code itself.
        final long timestamp = getTimestamp();
        Podio.multiRequest.getItemPage(itemId, limit, timestamp).withResultListener(new Request.ResultListener<MultiResponse>() {
            @Override
            public boolean onRequestPerformed(MultiResponse result) {

                List<MultiResponse.SingleResponse> singleResponses = result.getResponses();

                // The URL for sub-response i is the map entry at base plus i, removed once read.
                for (int i = 0; i < singleResponses.size(); i++) {
                    singleResponses.get(i).setUrl(MultiRequestProvider.MultiRequestUrl.get(timestamp + i));
                    // delete the cached item
                    MultiRequestProvider.MultiRequestUrl.remove(timestamp + i);

                }

                // Every sub-response is passed on in request order, including failed ones.
                restListener.onLoadDataFinished(result);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable throwable) {
                errorListener.onErrorOccured(getHBException(throwable));
                return false;
            }
        });

    }

    /**
     * Loads several item lists in one batch and returns one ItemResult per sub-request, in request
     * order, with null where a sub-request did not return 200.
     */
    public void getItemsSubTables(long itemId, Table table, LayoutField layoutField, int typeCode, final NetDataLoaderCallback<List<ItemResult>> netDataLoaderCallback, final
    ErrorListener errorListener) {
        final long timestamp = getTimestamp();
        // typeCode 0 uses the multiRequest provider and any other value uses
        // biMultiRequestProvider; apart from the provider, both branches process the result the
        // same way.
        if (typeCode == 0) {
            Podio.multiRequest
                    .getItemSubTables(itemId, table, layoutField, timestamp)
                    .withResultListener(new Request.ResultListener<MultiResponse>() {
                        @Override
                        public boolean onRequestPerformed(MultiResponse content) {
                            if (content != null) {
                                List<ItemResult> resultList = new ArrayList<ItemResult>();
                                List<MultiResponse.SingleResponse> responses = content.getResponses();
                                // URLs are restored with the same base-plus-index keys in both
                                // branches.
                                for (int i = 0; i < responses.size(); i++) {
                                    responses.get(i).setUrl(MultiRequestProvider.MultiRequestUrl.get(timestamp + i));
                                    // delete the cached item
                                    MultiRequestProvider.MultiRequestUrl.remove(timestamp + i);
                                    MultiResponse.SingleResponse response = responses.get(i);
                                    if (response.getCode() == 200) {
                                        ItemResult itemResult = JsonParser.fromJson(response.getBody().getJsonString(), ItemResult.class);
                                        resultList.add(itemResult);
                                    } else {
                                        // A null entry keeps the list aligned with the requests;
                                        // for example, codes 200, 404 and 200 give the list
                                        // [result0, null, result2].
                                        resultList.add((null));
                                    }
                                }
                                netDataLoaderCallback.onLoadDataFinished(resultList);
                            }
                            return false;
                        }
                    })
                    .withErrorListener(new Request.ErrorListener() {
                        @Override
                        public boolean onErrorOccured(Throwable throwable) {
                            errorListener.onErrorOccured(getHBException(throwable));
                            return false;
                        }
                    });
        } else {
            // Any non-zero typeCode comes here.
            Podio.biMultiRequestProvider
                    .getItemSubTables(itemId, table, layoutField, timestamp)
                    .withResultListener(new Request.ResultListener<MultiResponse>() {
                        @Override
                        public boolean onRequestPerformed(MultiResponse content) {
                            if (content != null) {
                                List<ItemResult> resultList = new ArrayList<ItemResult>();
                                List<MultiResponse.SingleResponse> responses = content.getResponses();
                                for (int i = 0; i < responses.size(); i++) {
                                    responses.get(i).setUrl(MultiRequestProvider.MultiRequestUrl.get(timestamp + i));
                                    // delete the cached item
                                    MultiRequestProvider.MultiRequestUrl.remove(timestamp + i);
                                    MultiResponse.SingleResponse response = responses.get(i);
                                    if (response.getCode() == 200) {
                                        ItemResult itemResult = JsonParser.fromJson(response.getBody().getJsonString(), ItemResult.class);
                                        resultList.add(itemResult);
                                    } else {
                                        // As in the first branch, null keeps each result at its
                                        // request's index.
                                        resultList.add((null));
                                    }
                                }
                                netDataLoaderCallback.onLoadDataFinished(resultList);
                            }
                            return false;
                        }
                    })
                    .withErrorListener(new Request.ErrorListener() {
                        @Override
                        public boolean onErrorOccured(Throwable throwable) {
                            errorListener.onErrorOccured(getHBException(throwable));
                            return false;
                        }
                    });
        }

    }


    /**
     * get the table and itemlist
     */
    public void getTableAndItems(int tableId, Filter filter, final NetDataLoaderCallback<List<Object>> netDataLoaderCallback, final ErrorListener errorListener) {
        final long timestamp = getTimestamp();
        Podio.multiRequest
                .getTableAndItems(tableId, filter, timestamp)
                .withResultListener(new Request.ResultListener<MultiResponse>() {
                    @Override
                    public boolean onRequestPerformed(MultiResponse content) {
                        if (content != null) {

                            List<Object> resultList = new ArrayList<Object>();
                            List<MultiResponse.SingleResponse> responses = content.getResponses();
                            for (int i = 0; i < responses.size(); i++) {
                                responses.get(i).setUrl(MultiRequestProvider.MultiRequestUrl.get(timestamp + i));
                                // delete the cached item
                                MultiRequestProvider.MultiRequestUrl.remove(timestamp + i);
                            }


                            // Any code other than 200, including 304, gives a null slot; no ETag
                            // is stored and the error listener is not called for sub-request
                            // failures.
                            MultiResponse.SingleResponse appSchemaResponse = responses.get(0);
                            if (appSchemaResponse.getCode() == 200) {
                                Table table = JsonParser.fromJson(appSchemaResponse.getBody().getJsonString(), Table.class);
                                resultList.add(table);
                            } else {
                                resultList.add(null);
                            }

                            // The item list is read from the second sub-response, whatever
                            // happened to the schema.
                            MultiResponse.SingleResponse itemListResponse = responses.get(1);
                            if (itemListResponse.getCode() == 200) {
                                ItemResult itemResult = JsonParser.fromJson(itemListResponse.getBody().getJsonString(), ItemResult.class);
                                resultList.add(itemResult);
                            } else {
                                resultList.add(null);
                            }
                            // The list always has exactly two entries when it reaches the
                            // callback, either of which may be null.
                            netDataLoaderCallback.onLoadDataFinished(resultList);
                        }
                        return false;
                    }
                })
                .withErrorListener(new Request.ErrorListener() {
                    @Override
                    public boolean onErrorOccured(Throwable throwable) {
                        errorListener.onErrorOccured(getHBException(throwable));
                        return false;
                    }
                });
    }

    /**
     * Loads a space's app list, member list and stream in one batch, persists each fresh part
     * under spaceId, and returns the three lists in that order, with null for parts that were not
     * modified.
     */
    public void getSpaceData(final int spaceId, final NetDataLoaderCallback<List<Object>> callback, final ErrorListener errorListener) {
        final long timestamp = getTimestamp();
        Podio.multiRequest
                .getSpaceData(spaceId, timestamp)
                .withResultListener(new Request.ResultListener<MultiResponse>() {
                    @Override
                    public boolean onRequestPerformed(MultiResponse content) {
                        if (content != null) {
                            List<Object> resultList = new ArrayList<Object>();
                            List<MultiResponse.SingleResponse> responses = content.getResponses();
                            // The positions 0, 1 and 2 must match the order getSpaceData builds
                            // the batch in.
                            MultiResponse.SingleResponse appListResponse = responses.get(0);
                            MultiResponse.SingleResponse member = responses.get(1);
                            MultiResponse.SingleResponse stram = responses.get(2);

                            // URLs are restored before any ETag is written, because the ETag is
                            // stored under the URL.
                            for (int i = 0; i < responses.size(); i++) {
                                responses.get(i).setUrl(MultiRequestProvider.MultiRequestUrl.get(timestamp + i));
                                // delete the cached item
                                MultiRequestProvider.MultiRequestUrl.remove(timestamp + i);
                            }
                            switch (appListResponse.getCode()) {
                                case 200:
                                    // put Etag into SharedPreferences
                                    EtagSharedPreference.getInstance().putString(appListResponse.getUrl(), appListResponse.getHeader().getEtag());

                                    List<SpaceTable> tableList = Arrays.asList(JsonParser.fromJson(appListResponse.getBody().getJsonString(), SpaceTable[].class));
                                    resultList.add(tableList);

                                    // The fresh app list is stored for this space in addition to
                                    // being returned.
                                    Bratelin.spaceAppHelper.insertAppList(spaceId, tableList);
                                    break;
                                case 304:
                                    // A null slot tells the caller to keep its existing app list;
                                    // slots stay at fixed positions.
                                    resultList.add(null);
                                    break;
                                default:

                                    // An error stops processing here without a callback; parts
                                    // handled before it have already been persisted.
                                    HashMap<String, Object> exceptionMap = JsonParser.fromJson(appListResponse.getBody().getJsonString(), HashMap.class);
                                    errorListener.onErrorOccured(new HBException(exceptionMap.get("message").toString(), ((Double) exceptionMap.get("code")).intValue()));
                                    return false;
                            }

                            // Member handling follows the same 200, 304 and error pattern, at slot
                            // 1.
                            switch (member.getCode()) {
                                case 200:
                                    // put Etag into SharedPreferences
                                    EtagSharedPreference.getInstance().putString(member.getUrl(), member.getHeader().getEtag());

                                    List<SpaceMember> memberList = Arrays.asList(JsonParser.fromJson(member.getBody().getJsonString(), SpaceMember[].class));
                                    resultList.add(memberList);

                                    Bratelin.spaceMemberHelper.insertSpaceMemberList(memberList, spaceId);
                                    break;
                                case 304:
                                    resultList.add(null);
                                    break;
                                default:

                                    HashMap<String, Object> exceptionMap = JsonParser.fromJson(member.getBody().getJsonString(), HashMap.class);
                                    errorListener.onErrorOccured(new HBException(exceptionMap.get("message").toString(), ((Double) exceptionMap.get("code")).intValue()));
                                    return false;
                            }

                            switch (stram.getCode()) {
                                case 200:
                                    // put Etag into SharedPreferences
                                    EtagSharedPreference.getInstance().putString(stram.getUrl(), stram.getHeader().getEtag());

                                    List<SpaceStream> streamList = Arrays.asList(JsonParser.fromJson(stram.getBody().getJsonString(), SpaceStream[].class));
                                    // Each stream is prepared with the space id before it is
                                    // returned and stored, so the returned objects and the stored
                                    // rows are the same converted instances.
                                    for (SpaceStream stream : streamList) {
                                        stream.converterObjectToString(spaceId);
                                    }
                                    resultList.add(streamList);

                                    Bratelin.streamHelper.insertStreamList(streamList, spaceId);
                                    break;
                                case 304:
                                    resultList.add(null);
                                    break;
                                default:

                                    HashMap<String, Object> exceptionMap = JsonParser.fromJson(stram.getBody().getJsonString(), HashMap.class);
                                    errorListener.onErrorOccured(new HBException(exceptionMap.get("message").toString(), ((Double) exceptionMap.get("code")).intValue()));
                                    return false;
                            }

                            // Reached only when none of the three sub-responses was an error; the
                            // list then has exactly three entries.
                            callback.onLoadDataFinished(resultList);
                        }
                        return false;
                    }
                })
                .withErrorListener(new Request.ErrorListener() {
                    @Override
                    public boolean onErrorOccured(Throwable throwable) {
                        errorListener.onErrorOccured(getHBException(throwable));
                        return false;
                    }
                });

    }

    /**
     * Rebuilds the rights list and the creator object from their stored JSON strings; it mutates
     * and returns the same Space instance and restores only these two fields.
     */
    public Space spaceModelTransformationToUI(Space space) {
        // The TypeToken subclass captures List<String> as a full generic type, which a class
        // literal cannot express, so the parser builds a list of strings.
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> rights = JsonParser.fromJson(space.getRightsString(), type);
        space.setRights(rights);

        User createdBy = JsonParser.fromJson(space.getCreatedByString(), User.class);
        space.setCreatedBy(createdBy);

        return space;
    }

    /**
     * Starts two database reads and one network batch at the same time; cached companies and
     * spaces can reach the callback through onLoadCacheFinished, and network data through
     * onLoadDataFinished, possibly more than once.
     */
    public void getSpaceAndCompanyList(final DataLoaderCallback<List<Object>> callback, final ErrorListener errorListener) {
        // Collects the two cached lists, companies at index 0 and spaces at index 1, once both
        // reads are done.
        final List<Object> dbResultList = new ArrayList<>();
        // Records which cached list has entries; an array is used so the anonymous listeners can
        // change it.
        final boolean[] isNotEmpty = {false, false};
        // the network's answer once it has come: a cache read after it fills only its not-modified slot
        final List<Object> network = new ArrayList<>();
        // The company read and the space read finish in either order; the second one to finish
        // triggers deliverCache.
        DBManager.getInstance().asyncQueryAllCompany(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                List<Company> list = (List<Company>) operation.getResult();

                // Inserting at 0 keeps companies first in either order: spaces first gives
                // [spaces] and then [companies, spaces]; companies first gives [companies] and
                // then [companies, spaces].
                dbResultList.add(0, list);
                if (!list.isEmpty()) {
                    isNotEmpty[0] = true;
                }
                // A size of 2 means both reads are done, so only the later of the two callbacks
                // reaches deliverCache.
                if (dbResultList.size() == 2) {
                    deliverCache(dbResultList, isNotEmpty, network, callback);
                }
            }
        });

        DBManager.getInstance().asyncQueryAllSpaces(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                List<Space> list = (List<Space>) operation.getResult();
                // Cached spaces have their rights and creator rebuilt from the stored strings
                // before anyone sees them.
                if (!list.isEmpty()) {
                    for (Space space : list) {
                        spaceModelTransformationToUI(space);
                    }
                }
                // Appending puts spaces after companies if companies are already in, or at index 0
                // until the company list is inserted in front.
                dbResultList.add(list);
                if (!list.isEmpty()) {
                    isNotEmpty[1] = true;
                }
                if (dbResultList.size() == 2) {
                    deliverCache(dbResultList, isNotEmpty, network, callback);
                }
            }
        });

        final long timestamp = getTimestamp();
        Podio.multiRequest
                .getSpaceAndCompany(timestamp)
                .withResultListener(new Request.ResultListener<MultiResponse>() {
                    @Override
                    public boolean onRequestPerformed(MultiResponse content) {
                        if (content != null) {
                            List<Object> resultList = new ArrayList<Object>();
                            List<MultiResponse.SingleResponse> responses = content.getResponses();
                            // Companies come from index 0 and spaces from index 1, matching the
                            // slot order of the cached lists.
                            MultiResponse.SingleResponse companyResponse = responses.get(0);
                            MultiResponse.SingleResponse spaceResponse = responses.get(1);

                            // URLs are restored before ETags are stored under them.
                            for (int i = 0; i < responses.size(); i++) {
                                responses.get(i).setUrl(MultiRequestProvider.MultiRequestUrl.get(timestamp + i));
                                // delete the cached item
                                MultiRequestProvider.MultiRequestUrl.remove(timestamp + i);
                            }
                            switch (companyResponse.getCode()) {
                                case 200:
                                    // put Etag into SharedPreferences
                                    EtagSharedPreference.getInstance().putString(companyResponse.getUrl(), companyResponse.getHeader().getEtag());
                                    // A 200 with no body still clears the stored companies and
                                    // yields a null slot.
                                    if (companyResponse.getBody() != null) {
                                        List<Company> companyList = Arrays.asList(JsonParser.fromJson(companyResponse.getBody().getJsonString(), Company[].class));
                                        resultList.add(companyList);
                                        // All stored companies are deleted before the fresh list
                                        // is inserted, so the table mirrors the server list.
                                        DBManager.getInstance().deleteAllCompany();
                                        DBManager.getInstance().asyncInsertCompanyList(companyList);
                                    } else {
                                        DBManager.getInstance().deleteAllCompany();
                                        resultList.add(null);
                                    }
                                    break;
                                case 304:
                                    // 304 leaves a null slot, which is filled from the cached
                                    // companies further down or by deliverCache.
                                    resultList.add(null);
                                    break;
                                default:
                                    // On an error the method returns before network is filled, so
                                    // deliverCache still treats the network as unanswered and can
                                    // deliver the cached lists.
                                    if (companyResponse.getBody() != null) {
                                        HashMap<String, Object> exceptionMap = JsonParser.fromJson(companyResponse.getBody().getJsonString(), HashMap.class);
                                        errorListener.onErrorOccured(new HBException(exceptionMap.get("message").toString(), ((Double) exceptionMap.get("code")).intValue()));
                                    }
                                    return false;
                            }

                            switch (spaceResponse.getCode()) {
                                case 200:
                                    // put Etag into SharedPreferences
                                    EtagSharedPreference.getInstance().putString(spaceResponse.getUrl(), spaceResponse.getHeader().getEtag());

                                    List<Space> spaceList = Arrays.asList(JsonParser.fromJson(spaceResponse.getBody().getJsonString(), Space[].class));
                                    resultList.add(spaceList);
                                    // Stored spaces are replaced in full with the server list.
                                    DBManager.getInstance().deleteAllSpace();
                                    for (int i = 0; i < spaceList.size(); i++) {
                                        // Each space's position in the server response is stored,
                                        // so the order can be rebuilt from the database.
                                        spaceList.get(i).setSordId(i);
                                        // The spaces returned to the caller are the same objects
                                        // converted here, so they carry both the object fields and
                                        // their JSON string copies.
                                        spaceModelTransformationToDB(spaceList.get(i));
                                    }
                                    Bratelin.spaceHelper.inserSpaceList(spaceList);
                                    break;
                                case 304:
                                    resultList.add(null);
                                    break;
                                default:
                                    HashMap<String, Object> exceptionMap = JsonParser.fromJson(spaceResponse.getBody().getJsonString(), HashMap.class);
                                    errorListener.onErrorOccured(new HBException(exceptionMap.get("message").toString(), ((Double) exceptionMap.get("code")).intValue()));
                                    return false;
                            }
                            // With both slots null (both not modified, or no company body) the
                            // network delivers nothing and the cached lists stand.
                            if (resultList.get(0) != null || resultList.get(1) != null) {
                                // A null slot is filled from the cache only when both cached lists
                                // are in; for example, network [null, spaces] with cached
                                // [companies, oldSpaces] gives [companies, spaces].
                                if (resultList.get(0) == null) {
                                    // companies are at index 0 only once both cached lists are in
                                    if (dbResultList.size() > 1) {
                                        resultList.set(0, dbResultList.get(0));
                                    }
                                } else if (resultList.get(1) == null) {
                                    // If the cache is not ready yet, the slot stays null here and
                                    // deliverCache fills it later.
                                    if (dbResultList.size() > 1) {
                                        resultList.set(1, dbResultList.get(1));
                                    }
                                }
                                // When a slot could not be filled yet, the caller first gets the
                                // list with a null slot and later a filled copy from deliverCache.
                                callback.onLoadDataFinished(resultList);
                            }
                            // The network answer is copied into the shared list so a cache read
                            // finishing later can see which slot was not modified.
                            network.addAll(resultList);
                        }
                        return false;
                    }
                })
                .withErrorListener(new Request.ErrorListener() {
                    @Override
                    public boolean onErrorOccured(Throwable throwable) {
                        errorListener.onErrorOccured(getHBException(throwable));
                        return false;
                    }
                });
    }

    /** The cached lists, or, once the network has answered, its not-modified slot filled from them. */
    private void deliverCache(List<Object> cached, boolean[] isNotEmpty, List<Object> network, DataLoaderCallback<List<Object>> callback) {
        // An empty network list means the batch has not answered, or answered with an error; two
        // null slots mean nothing changed, so in both cases the cached lists are what the caller
        // should see.
        if (network.isEmpty() || (network.get(0) == null && network.get(1) == null)) {
            // Two empty cached lists are not delivered, so a first run with no stored data waits
            // for the network.
            if (isNotEmpty[0] || isNotEmpty[1]) {
                callback.onLoadCacheFinished(cached);
            }
        } else if (network.contains(null)) {
            int notModified = network.indexOf(null);
            // The cached list at the same index fills the gap, since both lists use companies at 0
            // and spaces at 1; for example, [companies, null] becomes [companies, cachedSpaces].
            network.set(notModified, cached.get(notModified));
            callback.onLoadDataFinished(network);
        }
    }

    /**
     * Loads a company's department tree and member list in one batch; fresh parts are stored and
     * returned in a two-slot list, and there is no cache read here.
     */
    public void getHomeDemartmentList(final int companyId, DataLoaderCallback<List<Object>> callback, final ErrorListener
            errorListener) {
        // network
        List<Object> dataLists = new ArrayList<>();
        final long timestamp = getTimestamp();
        Podio.multiRequest.getHomeDemartmentPage(companyId, timestamp)
                .withResultListener(new Request.ResultListener<MultiResponse>() {
                    @Override
                    public boolean onRequestPerformed(MultiResponse content) {
                        if (content != null) {
                            List<Object> resultList = new ArrayList<>();
                            List<MultiResponse.SingleResponse> responses = content.getResponses();
                            // Departments come from index 0 and members from index 1.
                            MultiResponse.SingleResponse companyDepartmentResponse = responses.get(0);
                            MultiResponse.SingleResponse companyMemberResponse = responses.get(1);

                            for (int i = 0; i < responses.size(); i++) {
                                responses.get(i).setUrl(MultiRequestProvider.MultiRequestUrl.get(timestamp + i));
                                // delete the cached item
                                MultiRequestProvider.MultiRequestUrl.remove(timestamp + i);
                            }
                            // Each branch below either adds slot 0 or returns, so slot 0 always
                            // exists before slot 1 is added.
                            switch (companyDepartmentResponse.getCode()) {
                                case 200:
                                    // put Etag into SharedPreferences
                                    EtagSharedPreference.getInstance().putString(companyDepartmentResponse.getUrl(), companyDepartmentResponse.getHeader().getEtag());
                                    if (companyDepartmentResponse.getBody() != null) {
                                        // The company's stored departments are deleted before the
                                        // fresh tree is parsed, so a null parse result leaves none
                                        // stored for this company.
                                        DBManager.getInstance().deleteAllCompanyDepartment(companyId);
                                        CompanyDepartment companyDepartment = JsonParser.fromJson(companyDepartmentResponse.getBody().getJsonString(), CompanyDepartment.class);
                                        if (companyDepartment != null) {
                                            // The nested tree is flattened so every department, at
                                            // any depth, can be inserted as a row.
                                            List<CompanyDepartment> companyDepartmentList = getDepartmentAllChildren(companyDepartment);
                                            HBDebug.v("rowan","CompanyDepartment:"+companyDepartmentList.size());
                                            HBDebug.v("rowan","CompanyDepartment:"+JsonParser.toJson(companyDepartmentList));
                                            // The flat list is inserted asynchronously and
                                            // returned at once, without waiting for the insert.
                                            DBManager.getInstance().asyncInsertCompanyDepartmentList(companyDepartmentList);
                                            resultList.add(0, companyDepartmentList);
                                        } else {
                                            resultList.add(0, null);
                                        }
                                    } else {
                                        DBManager.getInstance().deleteAllCompanyDepartment(companyId);
                                        resultList.add(0, null);
                                    }
                                    break;
                                case 304:
                                    resultList.add(0, null);
                                    break;
                                default:
                                    // A failure without a body returns silently, with neither
                                    // callback nor error.
                                    if (companyDepartmentResponse.getBody() != null) {
                                        HashMap<String, Object> exceptionMap = JsonParser.fromJson(companyDepartmentResponse.getBody().getJsonString(), HashMap.class);
                                        errorListener.onErrorOccured(new HBException(exceptionMap.get("message").toString(), ((Double) exceptionMap.get("code")).intValue()));
                                    }
                                    return false;
                            }

                            switch (companyMemberResponse.getCode()) {
                                case 200:
                                    // put Etag into SharedPreferences
                                    EtagSharedPreference.getInstance().putString(companyMemberResponse.getUrl(), companyMemberResponse.getHeader().getEtag());

                                    // The member response is a wrapper object; its inner list is
                                    // what gets stored.
                                    CompanyMembers companyMembers = JsonParser.fromJson(companyMemberResponse.getBody().getJsonString(), CompanyMembers
                                            .class);
                                    if (companyMembers != null) {
                                        List<CompanyMember> companyMemberList = companyMembers.getMembers();
                                        // Slot 1 holds the whole wrapper rather than the member
                                        // list, so callers must unwrap it.
                                        resultList.add(1, companyMembers);
                                        // Fresh members are inserted asynchronously; no delete
                                        // runs before this insert in this method.
                                        DBManager.getInstance().asyncInsertCompanyMemberList(companyMemberList);
                                    } else {
                                        resultList.add(1, null);
                                    }
                                    break;
                                case 304:
                                    resultList.add(1, null);
                                    break;
                                default:
                                    HashMap<String, Object> exceptionMap = JsonParser.fromJson(companyMemberResponse.getBody().getJsonString(),
                                            HashMap.class);
                                    errorListener.onErrorOccured(new HBException(exceptionMap.get("message").toString(), ((Double) exceptionMap.get
                                            ("code")).intValue()));
                                    return false;
                            }
                            // The callback fires only when at least one part is fresh; two
                            // not-modified parts deliver nothing.
                            if (resultList.get(0) != null || resultList.get(1) != null) {
                                callback.onLoadDataFinished(resultList);
                            }
                        }
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable throwable) {
                errorListener.onErrorOccured(getHBException(throwable));
                return false;
            }
        });
    }


    /**
     * 通过递归调用，拿出一个部门的所有的child部门，形成部门集合
     *
     * @param rootDepartmentNode
     * @return List
     */
    private List<CompanyDepartment> getDepartmentAllChildren(CompanyDepartment rootDepartmentNode) {
        // The root comes first, so the list is in pre-order: each department is followed by all of
        // its descendants.
        List<CompanyDepartment> companyDepartmentList = new ArrayList<>();
        companyDepartmentList.add(rootDepartmentNode);

        // For example, root A with children B, whose children are [C], and D, whose children are
        // null, gives [A, B, C, D].
        if (rootDepartmentNode.getChildren() != null) {
            for (int i = 0; i < rootDepartmentNode.getChildren().size(); i++) {
                CompanyDepartment childDepartmentNode = rootDepartmentNode.getChildren().get(i);
                // Recursing on a child adds the child itself first, so the else branch only covers
                // leaves with null children; a child with an empty list also comes back as just
                // itself.
                if (childDepartmentNode.getChildren() != null) {
                    companyDepartmentList.addAll(getDepartmentAllChildren(childDepartmentNode));
                } else {
                    companyDepartmentList.add(childDepartmentNode);
                }
            }
        }
        return companyDepartmentList;
    }

    /**
     * Copies the rights, creator and app ids into JSON string fields and the creation time into
     * milliseconds so the space can be stored; null fields leave their string copies as they were,
     * and the same instance is returned.
     */
    public Space spaceModelTransformationToDB(Space space) {
        if (space.getRights() != null)
            space.setRightsString(JsonParser.toJson(space.getRights()));

        if (space.getCreatedBy() != null)
            space.setCreatedByString(JsonParser.toJson(space.getCreatedBy()));

        if (space.getApp_ids() != null)
            space.setAppIdStrings(JsonParser.toJson(space.getApp_ids()));

        // The date is parsed as "yyyy-MM-dd HH:mm:ss" in the JVM's default time zone and stored as
        // epoch milliseconds.
        if (space.getCreatedOn() != null) {
            try {
                // A new formatter is created on each call because SimpleDateFormat instances are
                // not thread-safe and must not be shared across threads.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = formatter.parse(space.getCreatedOn());
                space.setCreatedOnLong(d.getTime());
            } catch (Exception e) {
                // an unparsable date leaves createdOnLong unset
            }
        }

        return space;
    }


    /**
     * Base key of a new batch. Each sub-request URL is looked up as this value plus its index.
     * Every batch gets its own block of 2^32 keys, so batches started within the same few
     * milliseconds never share a key.
     */
    private long getTimestamp() {
        // The first batch gets 1 << 32 = 4294967296, so its sub-request 2 uses key 4294967298; the
        // second batch starts at 8589934592.
        return sBatchCount.incrementAndGet() << 32;
    }

}
