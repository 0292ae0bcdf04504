/*
 * Reads phone entries from the contacts provider through one shared projection and normalizes each
 * number with formatPhoneNumber. queryContacts builds ContactItem lists. queryContactsWithPhoto
 * and queryContactsSortedByLetter only supply its selection or sort order. queryPhoneNumbers uses
 * the same cleanup but collects bare numbers into a set. Separate helpers check an 11-digit mobile
 * pattern and add a +86 prefix.
 */
package com.cynotro.common.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactUtil {
    private static final String TAG = ContactUtil.class.getSimpleName();

    /**
     * These indexes must match the column order in PROJECTION.
     */
    private static final int NAME_INDEX = 0;
    private static final int NUMBER_INDEX = 1;
    private static final int PHOTO_ID_INDEX = 2;
    private static final int CONTACT_ID_INDEX = 3;
    private static final int SORT_KEY_INDEX = 4;
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
    };

    static {
        // Changes slot 4 of the shared array once, at class load, so on KitKat and later every
        // query reads preLetter from the column named phonebook_label. Sorting in
        // queryContactsSortedByLetter still uses SORT_KEY_PRIMARY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PROJECTION[4] = "phonebook_label";
        }
    }

    /**
     * The photo field is transient, so a deserialized item has no bitmap until getPhoto loads it
     * again.
     */
    public static class ContactItem implements Serializable {
        private static final long serialVersionUID = 9072977394526452145L;

        public String contactName;
        public String contactNum;
        public long contactId;
        public long photoId;
        public String preLetter;

        private transient Bitmap mPhoto;

        /**
         * Looks the photo up by contactId, not photoId, and caches it. It reloads when the cached
         * bitmap has been recycled. A null result is not remembered, so the lookup repeats on the
         * next call.
         */
        public Bitmap getPhoto(Context context) {
            if (mPhoto == null || mPhoto.isRecycled()) {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                try {
                    mPhoto = BitmapFactory.decodeStream(input);
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            Logger.logWithTag(TAG, "close photo stream failed:" + e);
                        }
                    }
                }
            }
            return mPhoto;
        }

        @Override
        public String toString() {
            return super.toString() + JsonUtil.toJson(this);
        }
    }

    /**
     * 格式化手机号码，并在前面加上前缀
     */
    public static String formatPhoneNumber(String contactNum, String def) {
        // Converts full-width characters to half width, strips #, spaces and dashes, then removes
        // the first parenthesized group. For example, "(010) 1234-5678#" becomes "(010)12345678"
        // and then "12345678", and the result is def + "12345678".
        contactNum = TextWidthUtils.toHalfWidth(contactNum);
        contactNum = contactNum.replace("#", "");
        contactNum = contactNum.replace(" ", "");
        contactNum = contactNum.replace("-", "");

        int start = contactNum.indexOf("(");
        int end = contactNum.indexOf(")");
        // Uses only the first "(" and the first ")", and they must be in that order. Because
        // replace removes every copy of the matched text, repeated copies of the same group also
        // disappear.
        if (start >= 0 && end > start) {
            String old = contactNum.substring(start, end + 1);
            contactNum = contactNum.replace(old, "");
        }
        Logger.logWithTag(TAG, "new:" + contactNum);
        return def + contactNum;
    }

    /**
     * Returns null if reading rows throws, and an empty list when the cursor is null or has no
     * rows. Rows whose number is empty before or after formatting are skipped.
     */
    public static ArrayList<ContactItem> queryContacts(Context context, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<ContactItem> result = new ArrayList<ContactItem>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PROJECTION,
                selection, selectionArgs,
                sortOrder);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String contactNum = cursor.getString(NUMBER_INDEX);
                    if (!TextUtils.isEmpty(contactNum)) {
                        contactNum = formatPhoneNumber(contactNum, "");
                        if (!TextUtils.isEmpty(contactNum)) {

                            String contactName = cursor.getString(NAME_INDEX);
                            long contactId = cursor.getLong(CONTACT_ID_INDEX);
                            long photoId = cursor.getLong(PHOTO_ID_INDEX);
                            String preLetter = cursor.getString(SORT_KEY_INDEX);

                            // Folds every non-positive photo id into -1, so "no photo" has a
                            // single value.
                            if (photoId <= 0) {
                                photoId = -1;
                            }

                            ContactItem contactInfo = new ContactItem();
                            contactInfo.contactName = contactName;
                            contactInfo.contactNum = contactNum;
                            contactInfo.contactId = contactId;
                            contactInfo.photoId = photoId;
                            contactInfo.preLetter = preLetter;
                            Logger.logDebug("contactInfo=" + contactInfo);
                            result.add(contactInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The cursor is set to null after closing so the finally block does not close it a
            // second time.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            result.clear();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static ArrayList<ContactItem> queryContactsWithPhoto(Context context) {
        // Limits rows to entries whose photo id is greater than zero.
        String selection = ContactsContract.CommonDataKinds.Phone.PHOTO_ID + " > 0";
        return queryContacts(context, selection, null, null);
    }

    public static ArrayList<ContactItem> queryContactsSortedByLetter(Context context) {
        String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
        return queryContacts(context, null, null, sortOrder);
    }

    /**
     * Unlike queryContacts, there is no catch here, so exceptions reach the caller. Numbers are
     * normalized before insertion, so "138 0000 0000" and "138-0000-0000" become one entry,
     * "13800000000".
     */
    public static HashSet<String> queryPhoneNumbers(Context context) {
        HashSet<String> result = new HashSet<String>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PROJECTION,
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String contactNum = cursor.getString(NUMBER_INDEX);
                Logger.logWithTag(TAG, "org:" + contactNum);
                if (TextUtils.isEmpty(contactNum)) {
                    continue;
                }
                contactNum = formatPhoneNumber(contactNum, "");

                if (TextUtils.isEmpty(contactNum)) {
                    continue;
                }

                result.add(contactNum);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * 判断是否是手机号
     */
    public static boolean isMobileNumber(String mobiles) {
        // Accepts exactly 11 digits beginning 13, 14, 15, 17 or 18. "13812345678" passes, but
        // "+8613812345678" fails, so any country code must be stripped first.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 添加国家码
     */
    public static String addCountryCode(String number) {
        // "+86..." is left unchanged, "86..." only gets a "+", and anything else gets "+86" in
        // front. For example, "13812345678" becomes "+8613812345678". Any number that already
        // starts with 86 is treated as coded.
        if (!number.startsWith("+86")) {
            if (number.startsWith("86")) {
                number = "+" + number;
            } else {
                number = "+86" + number;
            }
        }
        return number;
    }

    /**
     * 读取sim卡联系人
     */
    private static void readSimContacts(Context context) {
        Uri uri = Uri.parse("content://icc/adn");
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String contactNum = cursor.getString(NUMBER_INDEX);
                if (TextUtils.isEmpty(contactNum)) {
                    continue;
                }

                String contactName = cursor.getString(NAME_INDEX);
            }
            cursor.close();
        }
    }
}
