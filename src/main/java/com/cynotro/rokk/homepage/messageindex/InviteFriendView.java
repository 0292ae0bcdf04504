/*
 * Shows a bottom popup listing the device contacts; tapping a contact logs an analytics event and
 * opens an SMS that carries the user's invite code. showInvitePage sets the order: it inflates a
 * layout, creates the popup once, and wires views and the adapter in initViews. It then shows the
 * popup and fills the adapter in loadContacts, which depends on the adapter initViews has just
 * created.
 */
package com.cynotro.rokk.homepage.messageindex;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.SmsUtils;
import com.cynotro.common.view.PopupHelper;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.common.util.ContactUtil.ContactItem;
import com.cynotro.rokk.homepage.contacts.ContactsAdapter;
import com.cynotro.rokk.homepage.contacts.ContactsManager;
import com.cynotro.rokk.tool.AnalyticsEvents;

import java.util.List;

/**
 * 邀请朋友的页面,展示联系人,选中将提示用户发送短信
 */
public class InviteFriendView {
	private Activity activity;
    private RecyclerView friendRecycler;
    private TextView inviteText;
    private ContactsAdapter contactAdapter;
    private PopupHelper popup;
    /**
     * Passed to PopupHelper.setDimEnabled each time the page is shown.
     */
    private boolean dismissOnTouch = true;
    
	public InviteFriendView(@NonNull Activity activity) {
		this.activity = activity;
	}
	
	private void initViews(View view) {
		friendRecycler = (RecyclerView) view.findViewById(R.id.invite_friend_recycler);
		inviteText = (TextView) view.findViewById(R.id.invite_friend_text);
		inviteText.setText(ResourceUtil.getFormattedString(R.string.message_invite_friend_content, 10));
		contactAdapter = new ContactsAdapter();
		contactAdapter.setShowInvite(false);
		friendRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
		friendRecycler.setAdapter(contactAdapter);
		
		contactAdapter.setOnContactClickListener(new ContactsAdapter.ContactClickListener() {
			@Override
			public void onContactClick(ContactItem contact) {
				AnalyticsEvents.logPageMessageIndex("InviteContact");
				// Fills the friend_invite_text template with the current invite code and two fixed
				// values, then hands it to the SMS helper on the top activity for the tapped
				// contact's number.
				String smsBody = ResourceUtil.getFormattedString(R.string.friend_invite_text,
	                    UserAccountManager.getInstance().getInviteCode(),
	                    10,
	                    "https://www.chatapp.example");
		        SmsUtils.sendSms(BaseActivity.getTopActivity(), contact.contactNum, smsBody);
			}
		});
	}
	
	/**
	 * 加载联系人列表
	 */
	private void loadContacts() {
		// Contacts are read from the device each time the page is shown; a null or empty result
		// leaves the adapter as it was.
		List<ContactItem> contacts = ContactsManager.getInstance().getContactsFromDevice();
        if (contacts != null && !contacts.isEmpty()) {
        	contactAdapter.setContacts(contacts);
        }
	}

	public void showInvitePage(View anchor) {
		// A fresh layout is inflated on every call, while the popup keeps the content view it was
		// created with on the first call.
		View contentView = LayoutInflater.from(activity).inflate(R.layout.invite_friend_layout, null);
		if (popup == null) {
			popup = new PopupHelper(activity, contentView);
		}
		// Must run before loadContacts, which uses the contactAdapter created here.
		initViews(contentView);
		popup.setDimEnabled(dismissOnTouch);
		popup.showAtBottom(anchor);
		loadContacts();
	}
}
