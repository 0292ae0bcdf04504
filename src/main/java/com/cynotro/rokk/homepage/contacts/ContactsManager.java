package com.cynotro.rokk.homepage.contacts;

import android.Manifest;
import android.content.Context;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.ContactUtil;
import com.cynotro.common.util.PermissionUtil;

import java.util.ArrayList;

/**
 * Reads the phone contacts of the device (ContactsContract) for the invite screens.
 */
public class ContactsManager {

    private static ContactsManager instance;

    public static synchronized ContactsManager getInstance() {
        if (instance == null) {
            instance = new ContactsManager();
        }
        return instance;
    }

    /**
     * Contacts with a phone number, sorted by name; empty without READ_CONTACTS or on a failed
     * query, never null.
     */
    public ArrayList<ContactUtil.ContactItem> getContactsFromDevice() {
        Context context = AppContextHolder.getContext();
        if (!PermissionUtil.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return new ArrayList<>();
        }
        ArrayList<ContactUtil.ContactItem> contacts = ContactUtil.queryContactsSortedByLetter(context);
        return contacts == null ? new ArrayList<ContactUtil.ContactItem>() : contacts;
    }
}
