/*
 * Shows the device's contacts in a list and, once READ_CONTACTS is held, uploads all their numbers
 * in one comma-separated request. It then fetches the number-to-userID map of the contacts who are
 * users and passes those numbers to the adapter. loadContacts runs once right away and again when
 * the permission is granted, and the uploaded flag limits the upload to the first load that finds
 * contacts. A row's button then either sends a friend request for a known user's number or opens
 * an SMS invite carrying the account's invite code.
 */
package com.cynotro.rokk.homepage.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.ContactUtil.ContactItem;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.SmsUtils;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.friend.FriendApplyHelper;
import com.cynotro.rokk.protocol.contacts.HttpGetContactsFriendList;
import com.cynotro.rokk.protocol.contacts.HttpUploadAddressBook;
import com.cynotro.rokk.protocol.friend.HttpApplyFriend;
import com.cynotro.rokk.tool.PermissionHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device contacts, each with a button that invites the contact by SMS, or adds the contact as
 * a friend when the server knows the number as a user's: the address book is uploaded and the
 * server says which numbers are users. Asks for READ_CONTACTS first.
 */
public class ContactsActivity extends BaseActivity {

    private ContactsAdapter adapter;
    private TextView emptyView;
    /** The contacts' numbers the server knows as users: number -> userID. */
    private Map<String, String> userNumbers = new HashMap<>();
    /**
     * Set before the first upload, so a second loadContacts call, after a grant, does not upload
     * the address book again.
     */
    private boolean uploaded;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ContactsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        TitleBarCommon titleBar = (TitleBarCommon) findViewById(R.id.contacts_title_bar);
        titleBar.setTitleResource(R.string.contacts_title);
        titleBar.setLeftImageResource(R.mipmap.ic_back_gray);
        titleBar.setRightVisible(View.GONE);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = (TextView) findViewById(R.id.contacts_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.contacts_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactsAdapter();
        adapter.setShowInvite(true);
        adapter.setOnContactClickListener(new ContactsAdapter.ContactClickListener() {
            @Override
            public void onContactClick(ContactItem contact) {
                // A number is looked up exactly as the contact stores it, so it matches only when
                // the server's map has that same string as a key.
                if (userNumbers.containsKey(contact.contactNum)) {
                    FriendApplyHelper.addFriend(userNumbers.get(contact.contactNum), HttpApplyFriend.VALUE_6);
                    return;
                }
                // Contacts not known as users get an SMS invite whose text is formatted with the
                // current account's invite code.
                String smsBody = ResourceUtil.getFormattedString(R.string.friend_invite_text,
                        UserAccountManager.getInstance().getInviteCode(), 10, "https://www.chatapp.example");
                SmsUtils.sendSms(ContactsActivity.this, contact.contactNum, smsBody);
            }
        });
        recyclerView.setAdapter(adapter);

        // onAllGranted reloads the list, and through it starts the upload, once the grant arrives.
        PermissionHelper.requestContacts(this, new PermissionHelper.DefaultPermissionCallback() {
            @Override
            public void onAllGranted(int requestCode) {
                loadContacts();
            }
        });
        // Without the permission the empty text shows until the grant arrives.
        loadContacts();
    }

    private void loadContacts() {
        // Never null: ContactsManager returns an empty list without the permission, so the call
        // made before a grant shows the empty view.
        List<ContactItem> contacts = ContactsManager.getInstance().getContactsFromDevice();
        adapter.setContacts(contacts);
        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        // Example: the first call, before a grant, finds zero contacts and leaves uploaded false.
        // The call from onAllGranted then finds, say, 40 contacts, sets the flag and uploads once.
        if (!contacts.isEmpty() && !uploaded) {
            uploaded = true;
            uploadAddressBook(contacts);
        }
    }

    /**
     * Uploads the contacts' numbers (the whole address book), then asks which of them are users.
     */
    private void uploadAddressBook(List<ContactItem> contacts) {
        StringBuilder numbers = new StringBuilder();
        for (ContactItem contact : contacts) {
            // The separator is added only before the second and later numbers, so contacts 111 and
            // 222 give the string "111,222" with no trailing comma.
            numbers.append(numbers.length() > 0 ? "," : "").append(contact.contactNum);
        }
        HttpUploadAddressBook.UploadAddressBookRequest request = new HttpUploadAddressBook.UploadAddressBookRequest();
        request.type = HttpUploadAddressBook.TYPE_ONE;
        request.mobileNumStr = numbers.toString();
        new HttpUploadAddressBook().execute(request, new ResponseListener<BaseType>() {
            @Override
            public void onSuccess(BaseType data) {
                // The list of user numbers is requested only after the upload succeeded, so it
                // reflects the address book just sent. An upload error ends the chain after
                // logging.
                new HttpGetContactsFriendList().execute(new HttpGetContactsFriendList.ContactsRequest(), new ResponseListener<BaseType>() {
                    @Override
                    public void onSuccess(BaseType result) {
                        HttpGetContactsFriendList.ResultData friends = (HttpGetContactsFriendList.ResultData) result;
                        if (friends != null && friends.mobileNumList != null) {
                            // The server's map replaces the old one wholesale, and the adapter
                            // gets its key set so rows of user numbers switch to the add-friend
                            // icon. A null result leaves the previous numbers in place.
                            userNumbers = friends.mobileNumList;
                            adapter.setUserNumbers(userNumbers.keySet());
                        }
                    }

                    @Override
                    public void onBizError(int code, String msg) {
                        Logger.logError("getAddressBookFriendList error " + code + " " + msg);
                    }

                    @Override
                    public void onHttpError(int code, String msg) {
                        Logger.logError("getAddressBookFriendList http error " + code);
                    }
                });
            }

            @Override
            public void onBizError(int code, String msg) {
                Logger.logError("uploadAddressBook error " + code + " " + msg);
            }

            @Override
            public void onHttpError(int code, String msg) {
                Logger.logError("uploadAddressBook http error " + code);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes every permission result on to PermissionHelper, the same helper that took the
        // request in onCreate.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
