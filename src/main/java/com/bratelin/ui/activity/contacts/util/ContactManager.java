/*
 * Reads the device address book through the content resolver, producing one string map per phone
 * row. It queries all contacts sorted by display name, then queries each contact's phone rows and
 * stores the name, photo id, number and a localized type label. A single lazily created instance
 * keeps the context passed on its first call, and later calls reuse it. Callers read the maps
 * through the KEY_ constants.
 */
package com.bratelin.ui.activity.contacts.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取手机联系人和电话
 */
public class ContactManager {

    private Context context;
    private static ContactManager instance = null;

    public static final String KEY_NAME = "name";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_TYPE = "type";

    private ContactManager(Context context) {
        this.context = context;
    }

    /**
     * 单例模式
     */
    public static ContactManager getInstance(Context context) {
        // The check is not synchronized; the context from the first call is kept and contexts
        // passed later are ignored.
        if (null == instance) {
            instance = new ContactManager(context);
        }

        return instance;
    }

    /**
     * 查询手机联系人和电话
     *
     * @return 返回保存联系人和电话的集合
     */
    public List<HashMap<String, String>> findContacts() {
        HashMap<String, String> map;
        List<HashMap<String, String>> list = null;

        // 得到ContentResolver对象
        ContentResolver cr = context.getContentResolver();
        list = new ArrayList<HashMap<String, String>>();
        // 取得电话本中开始一项的光标
        Cursor cursorPerson = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, ContactsContract.Contacts.DISPLAY_NAME
                        + " COLLATE LOCALIZED ASC");
        // A null contacts cursor yields null rather than an empty list, so callers must handle
        // both.
        if (cursorPerson == null) {
            return null;
        }
        // 向下移动光标
        while (cursorPerson.moveToNext()) {
            // 取得联系人名字

            String name = cursorPerson
                    .getString(cursorPerson
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String photoId = cursorPerson.getString(cursorPerson
                    .getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            String contactId = cursorPerson.getString(cursorPerson
                    .getColumnIndex(ContactsContract.Contacts._ID));

            // 取得电话号码（可能存在多个号码）
            Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
                    + " = " + contactId, null, null);
            while (phone.moveToNext()) {
                // A fresh map is built for each phone row, so a contact with two numbers yields
                // two entries sharing the same name and photo id.
                map = new HashMap<String, String>();
                map.put(KEY_NAME, name);
                map.put(KEY_PHOTO, photoId);
                String strPhoneNumber = phone.getString(phone
                        .getColumnIndex(Phone.NUMBER));
                if (!map.containsKey(KEY_PHONE)) {
                    map.put(KEY_PHONE, strPhoneNumber);
                }

                // 取得电话类型
                int type = phone
                        .getInt(phone.getColumnIndex(Phone.TYPE));
                // getTypeLabelResource maps the numeric phone type (mobile, home, work and so on)
                // to a string resource id, which getString turns into a label in the device
                // language.
                String typeName = context.getString(Phone
                        .getTypeLabelResource(type));
                map.put(KEY_TYPE, typeName);

                list.add(map);
            }
            phone.close();
        }
        cursorPerson.close();

        // Contacts with no phone rows add nothing, so the list can be empty even when the address
        // book is not.
        return list;
    }
}
