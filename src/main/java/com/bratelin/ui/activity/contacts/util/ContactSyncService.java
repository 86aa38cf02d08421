/*
 * Runs contact and space-member work on an IntentService worker thread. Static starters build an
 * Intent with an action and extras, and onHandleIntent dispatches on that action to DBManager
 * writes or to the space member helper. Intents are handled one at a time in arrival order, so a
 * delete started after a sync runs after it. A static list of change listeners is fired through
 * notifyContactChanged, which the handler itself does not call.
 */
package com.bratelin.ui.activity.contacts.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.ContactsModel;
import com.bratelin.model2.SpaceMember;

import java.util.ArrayList;
import java.util.List;

public class ContactSyncService extends IntentService {
    public interface IContactChangedListener {
        void onContactChanged();
    }

    public static final String TAG = ContactSyncService.class.getSimpleName();
    // 保存手机联系人到本地数据库
    public static final String ACTION_SYNC_CONTACTS = "ACTION_SYNC_CONTACTS";
    // 从数据库删除所有联系人
    public static final String ACTION_DELETE_ALL_CONTACTS = "ACTION_DELETE_ALL_CONTACTS";
    // 同步空间成员数据
    public static final String ACTION_SYNC_SPACE_MEMBER = "ACTION_SYNC_SPACE_MEMBER";
    // 更新联系人信息
    public static final String ACTION_UPDATE_CONTACT = "ACTION_UPDATE_CONTACT";

    /**
     * These extra keys must match between the start helpers and onHandleIntent, or the handler
     * reads null or the default value.
     */
    public static final String KEY_CONTACT_LIST = "KEY_CONTACT_LIST";
    public static final String KEY_SPACE_ID = "KEY_SPACE_ID";
    public static final String KEY_CONTACT = "KEY_CONTACT";

    /**
     * This list is static, so a registered listener stays referenced until it is unregistered.
     */
    public static final ArrayList<IContactChangedListener> CONTACT_CHANGED_LISTENERS = new ArrayList<IContactChangedListener>();

    public ContactSyncService() {
        super("ContactSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent when the service is restarted after its process
        // was killed.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        // Intents without an action are ignored, and an unrecognised action matches no branch and
        // does nothing.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(ACTION_SYNC_CONTACTS)) {
            // 保存联系人
            @SuppressWarnings("unchecked")
            ArrayList<ContactsModel> contactList = (ArrayList<ContactsModel>) intent
                    .getSerializableExtra(KEY_CONTACT_LIST);
            DBManager.getInstance().insertContacts(contactList);

        } else if (action.equals(ACTION_DELETE_ALL_CONTACTS)) {
            // 删除所有联系人
            DBManager.getInstance().deleteAllContacts();

        } else if (action.equals(ACTION_SYNC_SPACE_MEMBER)) {
            // 同步空间成员
            int spaceId = intent.getIntExtra(KEY_SPACE_ID, 0);
            Bratelin.spaceMemberHelper.getAll(spaceId, new NetDataLoaderCallback<List<SpaceMember>>() {
                @Override
                public void onLoadDataFinished(List<SpaceMember> data) {

                }
            }, null);

        } else if (action.equals(ACTION_UPDATE_CONTACT)) {
            // A single contact travels as a Serializable extra and is written with insertContact.
            ContactsModel contactModel = (ContactsModel) intent.getSerializableExtra(KEY_CONTACT);
            DBManager.getInstance().insertContact(contactModel);
        }
    }

    // 保存联系人
    public static void startSyncContact(Context context, ArrayList<ContactsModel> contactList) {
        Intent intent = new Intent(context, ContactSyncService.class);
        // ArrayList is Serializable, so the list is stored as a serialized extra; every
        // ContactsModel in it must be Serializable as well.
        intent.putExtra(KEY_CONTACT_LIST, contactList);
        intent.setAction(ACTION_SYNC_CONTACTS);
        context.startService(intent);
    }

    // 同步空间成员
    public static void startSyncSpaceMember(Context context, int spaceId) {
        Intent intent = new Intent(context, ContactSyncService.class);
        intent.putExtra(KEY_SPACE_ID, spaceId);
        intent.setAction(ACTION_SYNC_SPACE_MEMBER);
        context.startService(intent);
    }

    // 清空联系人数据
    public static void startDeleteAllContact(Context context) {
        Intent intent = new Intent(context, ContactSyncService.class);
        intent.setAction(ACTION_DELETE_ALL_CONTACTS);
        context.startService(intent);
    }

    public static void updateContact(Context context, ContactsModel contactsModel) {
        Intent intent = new Intent(context, ContactSyncService.class);
        intent.setAction(ACTION_UPDATE_CONTACT);
        intent.putExtra(KEY_CONTACT, contactsModel);
        context.startService(intent);
    }

    /**
     * There is no duplicate check: registering the same listener twice makes it fire twice, and
     * unregister removes only the first occurrence.
     */
    public static void register(IContactChangedListener listener) {
        CONTACT_CHANGED_LISTENERS.add(listener);
    }

    public static void unregister(IContactChangedListener listener) {
        CONTACT_CHANGED_LISTENERS.remove(listener);
    }

    /**
     * Runs on the caller's thread; a listener must not register or unregister during the loop, or
     * the for-each iteration throws ConcurrentModificationException.
     */
    public static void notifyContactChanged() {
        for (IContactChangedListener listener : CONTACT_CHANGED_LISTENERS) {
            listener.onContactChanged();
        }
    }
}
