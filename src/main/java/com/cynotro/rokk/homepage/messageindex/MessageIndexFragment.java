/*
 * Shows the message tab: a chat list under a header with two badge rows, a pull-to-refresh
 * wrapper, an optional activity button and an optional contact-invite row. A MessageIndexPresenter
 * created in onCreateView loads the badge counts and the list, and reports back through the
 * MessageIndexListView methods. Chat messages from MessageDispatcher, EventBus events and account
 * changes also update the adapter. Most entries go through addItem, which merges unread counts
 * with an existing entry, updates the adapter and saves the entry to ChatIndexDao. Each full list
 * load restarts a one-minute repaint loop, and onDestroy removes that loop and the listeners
 * registered here.
 */
package com.cynotro.rokk.homepage.messageindex;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.PermissionUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.SmsUtils;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.common.util.ViewUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.backstage.MessageDispatcher;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.commonview.JDRefreshClassicsFooter;
import com.cynotro.rokk.commonview.JDRefreshClassicsHeader;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.ActivityConfig;
import com.cynotro.rokk.datatype.ChatMsgInfo;
import com.cynotro.rokk.datatype.event.ChatFinishEvent;
import com.cynotro.rokk.datatype.event.ChatIndexMessageEvent;
import com.cynotro.rokk.datatype.event.ChatMessageEvent;
import com.cynotro.rokk.datatype.event.RequestMsgHandleEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.frame.BaseFragment;
import com.cynotro.common.util.ContactUtil.ContactItem;
import com.cynotro.rokk.homepage.contacts.ContactsManager;
import com.cynotro.rokk.homepage.friend.FriendActivity;
import com.cynotro.rokk.homepage.friend.FriendRequestActivty;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.ConfigManager;
import com.cynotro.rokk.tool.MsgCounter;
import com.cynotro.rokk.tool.cache.table.ChatIndexDao;
import com.cynotro.rokk.tool.cache.table.ChatMsgDao;
import com.cynotro.rokk.webview.SimpleWebviewActivity;
import com.cynotro.rokk.webview.SimpleWebviewUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageIndexFragment extends BaseFragment implements MessageIndexListView {

    private TitleBarCommon titleBar;
    private RecyclerView recyclerView;
    private MessageIndexAdapter adapter;

    private InviteFriendView invitePopup;

    private View headerView;
    private LinearLayout requestLayout;
    private LinearLayout rokkMsgLayout;
    private TextView requestCountText;
    private TextView rokkCountText;
    /**
     * Last request count passed to showRequestCount or computed by the request-handled event; the
     * event handler subtracts from it, so it holds the real number even when the badge reads
     * "99+".
     */
    private int requestCount;

    private SmartRefreshLayout refreshLayout;

    private View contentView;

    private MessageIndexPresenter presenter;
    // Added when the view is built and removed at destroy.
    private UserAccountManager.AccountStateListener accountStateListener;
    private MessageDispatcher.ChatMsgListener chatMsgListener;
    private LinearLayout contactsItemLayout;

    private ImageView contactAddButton;

    /**
     * Stays false until the first setItems; until then a pull-up load-more is left unfinished
     * instead of being closed as "no more data".
     */
    private boolean hasLoadedData = false;

    private ImageView activityButton;
    /**
     * Set by initActivityEntry; while the activity button is shown, the config callback does not
     * add the contact row.
     */
    private boolean activityShown = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy; the four @Subscribe handlers below all
        // run on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container does not supply layout params for the root.
        contentView = inflater.inflate(R.layout.fragment_message, null);
        initViews(contentView);
        bindListeners();

        // The presenter constructor schedules the first loads 200 ms later, and they call back
        // into this view, so initViews and bindListeners must have run before this line.
        presenter = new MessageIndexPresenter(this);
        // Captured so a config callback arriving after the view was recreated, or after the
        // fragment lost its context, does nothing.
        final View createdView = contentView;
        ConfigManager.getInstance().addConfigListener(new ConfigManager.ConfigListener() {
            @Override
            public void onConfigLoaded() {
                if (getContext() == null || createdView != contentView) {
                    return;
                }
                initActivityEntry();
                // The contact row needs READ_CONTACTS and is skipped whenever the activity button
                // took the slot.
                if (!activityShown && PermissionUtil.hasPermissions(getContext(), new String[]{Manifest.permission.READ_CONTACTS})) {
                    initContactsItem(contentView);
                }
            }
        });

        return contentView;
    }

    @Override
    public void onDestroy() {
        // refreshTask reposts itself every minute, so this removal is what ends the loop.
        getHandler().removeCallbacks(refreshTask);
        EventBus.getDefault().unregister(this);
        UserAccountManager.getInstance().removeStateListener(accountStateListener);
        MessageDispatcher.getInstance().removeListener(chatMsgListener);
        super.onDestroy();
    }

    private void initViews(View root) {
        // Inflated against the root for layout params but not attached; the adapter receives it as
        // its header view.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_message_header, (ViewGroup) root, false);
        requestLayout = headerView.findViewById(R.id.message_request_layout);
        rokkMsgLayout = headerView.findViewById(R.id.message_rokk_msg_layout);
        requestCountText = headerView.findViewById(R.id.message_header_request_count_text);
        rokkCountText = headerView.findViewById(R.id.message_header_rokk_count_text);

        titleBar = root.findViewById(R.id.message_titlebar);
        titleBar.setTitle(ResourceUtil.getString(R.string.message));
        titleBar.setTitleTextColor(ResourceUtil.getColor(R.color.com_si1));
        titleBar.setLeftVisible(View.INVISIBLE);
        titleBar.setRightImageResource(R.mipmap.message_friend_ic);


        recyclerView = root.findViewById(R.id.message_recycler_view);
        adapter = new MessageIndexAdapter(headerView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);


        activityButton = root.findViewById(R.id.activity_btn);
        refreshLayout = root.findViewById(R.id.message_refreshLayout);
        // Pull-down refresh reloads the whole list through the presenter, while pull-up load-more
        // only closes itself after data has loaded (see bindListeners).
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new JDRefreshClassicsFooter(getContext()));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setRefreshHeader(new JDRefreshClassicsHeader(getContext()));
    }

    /**
     * Builds the invite row for the first device contact. It runs at most once, because a ViewStub
     * can be inflated only once and contactsItemLayout guards that. It also returns early when the
     * device has no contacts.
     */
    private void initContactsItem(View rootView) {
        if (contactsItemLayout != null) {
            return;
        }

        ArrayList<ContactItem> contactList = ContactsManager.getInstance().getContactsFromDevice();
        if (contactList == null || contactList.isEmpty()) {
            return;
        }

        final ViewStub stub = rootView.findViewById(R.id.contacts_item_stub);
        stub.inflate();

        contactsItemLayout = rootView.findViewById(R.id.contacts_item_layout);
        JDCommonHeadView headIcon = contactsItemLayout.findViewById(R.id.contact_head_icon);
        TextView nameText = contactsItemLayout.findViewById(R.id.contact_name_text);


        // Only the first contact is shown; the rest are reachable through the popup below.
        final ContactItem contactInfo = contactList.get(0);
        nameText.setText(contactInfo.contactName);
        Bitmap photo = contactInfo.getPhoto(AppContextHolder.getContext());
        // The photo is optional; a null or recycled bitmap leaves the head view at its default
        // image.
        if (photo != null && !photo.isRecycled()) {
            headIcon.setImageBitmap(photo);
        }


        contactAddButton = rootView.findViewById(R.id.contact_add_btn);
        contactAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageMessageIndex("InviteContact");

                // The SMS text is the formatted invite string with the user's invite code and
                // fixed arguments, sent to the shown contact's number.
                String inviteMsg = ResourceUtil.getFormattedString(R.string.friend_invite_text,
                        UserAccountManager.getInstance().getInviteCode(), 10, "https://www.sample-app.example");
                SmsUtils.sendSms(getHostActivity(), contactInfo.contactNum, inviteMsg);
            }
        });


        // Tapping the row opens the invite popup only when there is more than one contact; the
        // popup is created on first tap and reused.
        if (contactList.size() > 1) {
            contactsItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invitePopup == null) {
                        invitePopup = new InviteFriendView(getActivity());
                    }
                    invitePopup.showInvitePage(contentView);
                    AnalyticsEvents.logPageView("MessageInvitePopup");
                }
            });
        }

        // Adds a 70 dp bottom margin to the refresh layout once the contact row is present.
        ViewUtil.setMargins(refreshLayout, 0, 0, 0, DensityUtil.dpToPx(70.0F));
    }

    /**
     * Uses views found in initViews, so it must run after it; it also registers the account and
     * chat listeners that onDestroy removes.
     */
    private void bindListeners() {
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageMessageIndex("FriendList");

                FriendActivity.start(getActivity());
            }
        });


        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The list has no paging; once data has loaded, any load-more is closed
                // immediately with no more data.
                if (hasLoadedData) {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                presenter.loadChatList(true);
            }
        });

        requestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageMessageIndex("FriendRequest");
                FriendRequestActivty.start(getActivity());
            }
        });

        rokkMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageMessageIndex("RokkMsg");
                SimpleWebviewUtil.startActivitySystemMsg();
                // The badge is cleared locally on tap, without asking the server for a new count.
                showRokkCount(0);
            }
        });


        // Session expiry, logout and kick all empty the list; a login reloads the badge counts and
        // the list from the local index for the new user id.
        accountStateListener = new UserAccountManager.AccountStateListener() {
            @Override
            public void onSessionExpired() {
                adapter.clearItems();
            }

            @Override
            public void onLogout() {
                adapter.clearItems();
            }

            @Override
            public void onLogin() {
                presenter.loadUnreadCount(2);
                presenter.loadUnreadCount(100);
                presenter.loadChatList(true);
            }

            @Override
            public void onKicked() {
                adapter.clearItems();
            }
        };
        UserAccountManager.getInstance().addStateListener(accountStateListener);


        // Turns each incoming chat message into a one-unread index entry for its sender.
        chatMsgListener = new MessageDispatcher.ChatMsgListener() {

            @Override
            public void onChatMsg(final ChatMsgInfo msgInfo) {
                // The sender's user id is needed for the chat id, so messages without userInfo are
                // only logged.
                if (msgInfo == null || msgInfo.userInfo == null) {
                    Logger.logDebug("ChatMsgInfo=" + msgInfo);
                    return;
                }

                // The raw message is stored before its index entry is built.
                ChatMsgDao.getInstance().save(msgInfo);

                final MessageIndexItemInfo itemInfo = new MessageIndexItemInfo();
                itemInfo.chatId = MessageIndexItemInfo.genarateChatId(msgInfo.userInfo.userID);
                // chatTag carries the current user id, the same id loadChatList passes to
                // ChatIndexDao.listByUserId.
                itemInfo.chatTag = UserAccountManager.getInstance().getUserId();

                if (msgInfo.callInfo != null) {
                    if (msgInfo.callInfo.state == 1) {
                        // 呼叫完成
                        itemInfo.lastMessage = TimeUtils.formatDuration(msgInfo.callInfo.leaveTime - msgInfo.callInfo.enterTime);
                    } else if (msgInfo.callInfo.state == 2) {
                        // 呼叫取消
                        itemInfo.lastMessage = ResourceUtil.getString(R.string.message_call_missed);
                    } else {
                        // Any other call state shows the message content prefixed with one space.
                        itemInfo.lastMessage = " " + msgInfo.content;
                    }
                } else {
                    itemInfo.lastMessage = msgInfo.content;
                }

                // The entry time is the device clock at receipt, not a time carried by the
                // message.
                itemInfo.lastMsgTime = System.currentTimeMillis();
                itemInfo.userInfo = msgInfo.userInfo;
                // Each message counts as one unread; addItem adds it onto the existing entry's
                // count.
                itemInfo.unreadMsgCnt = 1;

                // The entry is handed to addItem through the fragment's handler instead of being
                // applied inside the dispatcher callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        addItem(itemInfo);
                    }
                });
            }
        };
        MessageDispatcher.getInstance().addListener(chatMsgListener);
    }

    /**
     * Zero or negative hides the badge; unlike showRequestCount there is no "99+" cap.
     */
    private void showRokkCount(int count) {
        if (count <= 0) {
            rokkCountText.setVisibility(View.GONE);
        } else {
            rokkCountText.setVisibility(View.VISIBLE);
            rokkCountText.setText(String.valueOf(count));
        }
    }

    /**
     * The count is stored even when the badge is hidden; above 99 the text is capped, e.g. 150
     * shows "99+", 42 shows "42".
     */
    private void showRequestCount(int count) {
        requestCount = count;
        if (count <= 0) {
            requestCountText.setVisibility(View.GONE);
        } else {
            requestCountText.setVisibility(View.VISIBLE);
            if (count > 99) {
                requestCountText.setText("99+");
            } else {
                requestCountText.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Runs from the config callback. The button is shown only when the config has a non-empty
     * activityUrl; it loads thumbUrl with a local fallback image and opens the URL in a web view
     * on the top activity. Otherwise the button is hidden and activityShown is cleared.
     */
    private void initActivityEntry() {
        final ActivityConfig activityConfig = ConfigManager.getInstance().getActivityConfig();
        Logger.logDebug("activityConfig=" + activityConfig);
        if (activityConfig != null && !TextUtils.isEmpty(activityConfig.activityUrl)) {

            activityShown = true;
            activityButton.setVisibility(View.VISIBLE);

            ImageLoader2.getInstance().displayImage(activityButton, activityConfig.thumbUrl, R.mipmap.friend_activity_ic);
            activityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.logPageMessageIndex("MessageActivity");
                    AnalyticsEvents.logPageView("MessageActivity");
                    SimpleWebviewActivity.startActivity(BaseActivity.getTopActivity(), "", activityConfig.activityUrl);
                }
            });

        } else {
            activityShown = false;
            activityButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeItemAt(int count) {
        showRequestCount(count);
    }

    @Override
    public void addItem(MessageIndexItemInfo item) {
        // The incoming unread count is added to MsgCounter before any merge, so only the new
        // messages are counted.
        MsgCounter.addCount(item.unreadMsgCnt);

        // Entries match by chatId. For a non-draft item the counts add, e.g. existing 3 plus
        // incoming 1 gives 4. A draft keeps its own count.
        MessageIndexItemInfo oldItem = adapter.findItem(item.chatId);
        if (oldItem != null && !item.isDraft) {
            int unread = item.unreadMsgCnt;
            item.unreadMsgCnt = oldItem.unreadMsgCnt + unread;
        }

        adapter.addItem(item);

        // The merged entry is saved, so the stored index matches what the adapter shows; the save
        // result is only logged.
        Logger.logDebug("result=" + ChatIndexDao.getInstance().save(item));
    }

    @Override
    public void setItems(List<MessageIndexItemInfo> items) {
        refreshLayout.finishRefresh(true);
        adapter.setItems(items);
        hasLoadedData = true;
        getHandler().removeCallbacks(refreshTask);
        getHandler().postDelayed(refreshTask, 60 * 1000L);
    }

    @Override
    public void updateItemAt(int count) {
        showRokkCount(count);
    }

    @Override
    public void updateItem(MessageIndexItemInfo item) {
        adapter.updateItem(item);
    }

    @Override
    public void appendItems(List<MessageIndexItemInfo> items) {
        refreshLayout.finishLoadMore(true);
        adapter.appendItems(items);
    }

    @Override
    public void prependItems(List<MessageIndexItemInfo> items) {
        for (MessageIndexItemInfo item : items) {
            addItem(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the page view only when the tab is visible; setUserVisibleHint covers a tab that
        // becomes visible later.
        if (getUserVisibleHint()) {
            AnalyticsEvents.logPageView("MessageTab");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatFinishEvent event) {
        Logger.logDebug("event=" + event);
        if (event != null) {
            // The chat id is derived from the user id the same way onChatMsg derives it, so the
            // matching entry is marked read.
            String chatId = MessageIndexItemInfo.genarateChatId(event.userId);
            adapter.markAsRead(chatId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatIndexMessageEvent event) {
        Logger.logDebug("event=" + event);
        if (event != null) {
            // An entry with empty lastMessage is a removal request for that chat; any other entry
            // is merged through addItem.
            if (TextUtils.isEmpty(event.msgListItemInfo.lastMessage)) {
                adapter.removeChat(event.msgListItemInfo.chatId);
            } else {
                addItem(event.msgListItemInfo);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatMessageEvent event) {
        Logger.logDebug("event=" + event);
        if (event != null) {
            // Only stores the message; the index list is not changed here.
            ChatMsgDao.getInstance().save(event.chatMsgInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RequestMsgHandleEvent event) {
        Logger.logDebug("event=" + event);
        if (event != null) {
            // The current count is the last one shown (also above 99). Integer.MAX_VALUE means all
            // requests were handled and resets to 0; otherwise it subtracts, e.g. 5 with 2
            // handled → 3.
            int curCount = requestCount;
            int newCount = Integer.MAX_VALUE == event.msgCntHandled ? 0 : curCount - event.msgCntHandled;
            // The stored count never goes below 0, e.g. 2 with 5 handled gives -3, stored as 0.
            requestCount = Math.max(0, newCount);
            if (newCount <= 0) {
                requestCountText.setText("0");
                // Here the badge becomes INVISIBLE with text "0", whereas showRequestCount uses
                // GONE.
                requestCountText.setVisibility(View.INVISIBLE);
            } else {
                if (newCount > 99) {
                    requestCountText.setText("99+");
                    requestCountText.setVisibility(View.VISIBLE);
                } else {
                    requestCountText.setText(String.valueOf(newCount));
                    requestCountText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached; nothing is logged then.
        if (getActivity() == null) return;
        if (isVisibleToUser) {
            AnalyticsEvents.logPageView("MessageTab");
        }
    }

    /**
     * Rebinds every visible row once a minute and reposts itself while the adapter exists;
     * setItems starts it and onDestroy stops it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                getHandler().postDelayed(refreshTask, 60 * 1000L);
            }
        }
    };
}
