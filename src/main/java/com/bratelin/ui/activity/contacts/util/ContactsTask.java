/*
 * Loads phone contacts off the main thread and turns them into a deduplicated ContactsModel list.
 * doInBackground reads ContactManager's maps, normalizes each number, skips numbers that are empty
 * or already seen, and adds a head character and pinyin from StringHelper. onPostExecute hands the
 * result to the subclass's onLoadFinished on the UI thread.
 */
package com.bratelin.ui.activity.contacts.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bratelin.model2.ContactsModel;
import com.bratelin.tools.HBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class ContactsTask extends AsyncTask<Void, Void, List<ContactsModel>> {

    private Context context;

    public ContactsTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<ContactsModel> doInBackground(Void... params) {
        List<HashMap<String, String>> hashMaps = ContactManager.getInstance(context)
                .findContacts();

        // A null or empty source gives a null result, so onLoadFinished receives null rather than
        // an empty list.
        if (HBUtils.isEmpty(hashMaps)) {
            return null;
        }

        ArrayList<ContactsModel> list = new ArrayList<>(hashMaps.size());
        for (HashMap<String, String> data : hashMaps) {
            String name = data.get(ContactManager.KEY_NAME);
            String phone = data.get(ContactManager.KEY_PHONE);

             if (TextUtils.isEmpty(phone)) {
                 continue;
             }

            // Example: "+86 138-0013-8000" loses its spaces to become "+86138-0013-8000", loses
            // the prefix to become "138-0013-8000", and loses its hyphens to become "13800138000".
            phone = filterPhone(phone);
            // A probe built from the number is matched through contains, so deduplication depends
            // on how ContactsModel defines equality; when it matches, the earlier entry in the
            // name-sorted source is kept, and each check scans the whole list.
            if (list.contains(new ContactsModel(phone, 0L))) {
                continue;
            }

            list.add(new ContactsModel(name, phone, StringHelper.getHeadChar(name), StringHelper
                    .getPingYin(name)));
        }

        return list;
    }

    private String filterPhone(String phone) {
        phone = phone.replaceAll(" ","");

        if (phone.startsWith("+86")) {
            // replace removes every occurrence of "+86", not only the leading one.
            phone = phone.replace("+86","");
        }

        return filterString(phone);
    }

    private static final String PHONE_REGEX = "^1[3|4|5|7|8][0-9]\\d{8}$";

    private boolean validatePhone(String phone) {
        return phone.matches(PHONE_REGEX);
    }

    /**
     * Only hyphens are removed, followed by a trim; other separators such as brackets stay in the
     * number.
     */
    public String filterString(String str) throws PatternSyntaxException {
        // 去掉连字符
        String regEx = "[-]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
    @Override
    protected void onPostExecute(List<ContactsModel> result) {
        onLoadFinished(result);
    }

    protected abstract void onLoadFinished(List<ContactsModel> result);
}
