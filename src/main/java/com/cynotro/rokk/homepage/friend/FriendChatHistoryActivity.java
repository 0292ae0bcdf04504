/*
 * Shows the user's chat history entries in a horizontal picker, loaded from the server in one
 * request of up to 30 entries. loadChatHistory fills chatInfoList and the adapter, then
 * showEmptyState switches between the picker and the empty prompt. The picker's item-changed
 * listener keeps selectedChatInfo and the add-friend button in step with the current entry, while
 * the scroll listener fades items and disables buttons mid-swipe. The title bar's right action
 * clears the screen after confirmation, and a failed delete reloads the list from the server.
 * Views must be bound before initViews and setListeners run, as both use them.
 */
package com.cynotro.rokk.homepage.friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestCallback;
import com.cynotro.common.debug.DebugLog;
import com.cynotro.common.util.ResUtil;
import com.cynotro.common.view.dialog.CommonDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.commonview.UserActionDialog;
import com.cynotro.rokk.datatype.ChatInfo;
import com.cynotro.rokk.datatype.event.MatchSwitchEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.videochat.DeleteChatProtocol;
import com.cynotro.rokk.protocol.videochat.HttpListChatHistory;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendChatHistoryActivity extends BaseActivity {

    @BindView(R.id.friend_chat_history_title_bar)
    TitleBarCommon mTitleBar;
    @BindView(R.id.friend_chat_history_picker)
    DiscreteScrollView mRecyclerPicker;
    @BindView(R.id.friend_history_add_friend_btn)
    Button mAddFriendBtn;
    @BindView(R.id.friend_history_count_tips)
    TextView mCountTips;
    @BindView(R.id.friend_history_empty_btn)
    TextView mEmptyTipsBtn;

    /**
     * Starts empty rather than null so the size checks in the picker listeners work before the
     * first load; replaced by the server's list on a non-empty result.
     */
    private List<ChatInfo> chatInfoList = new ArrayList<>();
    /**
     * Entry at the picker's current position, set by the item-changed listener and read by the
     * add-friend click; null until the first item change.
     */
    private ChatInfo selectedChatInfo;
    private ChatHistoryAdapter adapter;

    /**
     * Created on the first item click and reused after that, with its user id reset each time.
     */
    private UserActionDialog userDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_chat_history);

        // Binding must come first because initViews and setListeners dereference the bound view
        // fields.
        ButterKnife.bind(this);

        initViews();
        // Runs after initViews because it registers a listener on the adapter that initViews
        // creates.
        setListeners();

        loadChatHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the right-out exit animation, pairing with the right-in animation applied in
        // start.
        overridePendingTransition(-1, R.anim.translate_between_interface_right_out);
    }

    private void initViews() {
        mTitleBar.setTitle(ResUtil.getString(R.string.friend_history_title));
        mTitleBar.setLeftImageResource(R.mipmap.ic_back_black);
        mTitleBar.setRightText(ResUtil.getString(R.string.clear));
        mTitleBar.setRightImageVisible(View.INVISIBLE);

        adapter = new ChatHistoryAdapter();
        mRecyclerPicker.setOrientation(Orientation.HORIZONTAL);
        mRecyclerPicker.setAdapter(adapter);
        mRecyclerPicker.setItemTransitionTimeMillis(200);
        mRecyclerPicker.setOffscreenItems(0);
        mRecyclerPicker.setItemTransformer(
                new ScaleTransformer.Builder()
                        .b(1.0f)
                        .a(0.8f)
                        .a());

        // highlight the "30" inside the tips text
        String tips = ResUtil.getString(R.string.friend_history_count_tips);
        // The tips string must contain "30", the same number as request.count in loadChatHistory;
        // otherwise indexOf returns -1 and the span range below would be negative.
        int startIndex = tips.indexOf("30");

        SpannableString ss = new SpannableString(tips);
        // Colours exactly the two characters of "30", from startIndex up to startIndex + 2
        // exclusive.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF258E")), startIndex, startIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // append keeps any text already in the view and adds the styled tips after it.
        mCountTips.append(ss);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FriendChatHistoryActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_between_interface_right_in, -1);
    }

    private void deleteChat(String chatId) {
        DeleteChatProtocol.DeleteChatRequest request = new DeleteChatProtocol.DeleteChatRequest();
        request.chatID = chatId;

        // The callback acts only on the failure paths: both show the server message and reload the
        // list, undoing the clear already shown by showClearConfirm; success leaves the empty
        // screen as it is.
        new DeleteChatProtocol().delete(request, new RequestCallback<BaseType>() {

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Toast.makeText(FriendChatHistoryActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                loadChatHistory();
            }

            @Override
            public void onSuccess(BaseType data) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(FriendChatHistoryActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                loadChatHistory();
            }
        });

    }

    /**
     * true hides the picker, add button and count tips and shows the empty prompt; false restores
     * them along with the clear action on the title bar.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            mTitleBar.setRightImageVisible(View.INVISIBLE);
            mRecyclerPicker.setVisibility(View.GONE);
            mAddFriendBtn.setVisibility(View.GONE);
            mCountTips.setVisibility(View.GONE);
            mEmptyTipsBtn.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setRightImageVisible(View.VISIBLE);
            mTitleBar.setRightText(ResUtil.getString(R.string.clear));
            mRecyclerPicker.setVisibility(View.VISIBLE);
            mAddFriendBtn.setVisibility(View.VISIBLE);
            mCountTips.setVisibility(View.VISIBLE);
            mEmptyTipsBtn.setVisibility(View.GONE);
        }
    }

    private void setListeners() {

        mRecyclerPicker.a(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder currentItemHolder, int currentPosition) {
                // Re-enables the report icon that onScroll disabled, and disables the add button
                // until the friendFlag check below sets its state; a null holder skips both.
                if (currentItemHolder != null) {
                    View reportButton = currentItemHolder.itemView.findViewById(R.id.friend_history_report_icon);
                    reportButton.setEnabled(true);

                    mAddFriendBtn.setEnabled(false);
                }

                // the count tips are only shown on the last item
                if (currentPosition == chatInfoList.size() - 1) {
                    mCountTips.setVisibility(View.VISIBLE);
                } else {
                    mCountTips.setVisibility(View.INVISIBLE);
                }

                DebugLog.log("adapterPosition=" + currentPosition);
                // Out-of-range positions stop here so get() below never sees them; the tips
                // visibility above is still updated for them.
                if (currentPosition < 0 || currentPosition >= chatInfoList.size()) {
                    return;
                }

                mAddFriendBtn.setVisibility(View.VISIBLE);
                mTitleBar.setRightImageVisible(View.VISIBLE);

                selectedChatInfo = chatInfoList.get(currentPosition);
                DebugLog.log("mSelectedChatInfo=" + selectedChatInfo);

                // friendFlag 3 shows a disabled friends button; any other value shows an enabled
                // add button. The click handler checks isFriend() separately.
                if (selectedChatInfo.targetUserInfo.friendFlag == 3) {
                    mAddFriendBtn.setEnabled(false);
                    mAddFriendBtn.setBackgroundResource(R.mipmap.friend_history_friend_btn);
                    mAddFriendBtn.setText(ResUtil.getString(R.string.friends));
                } else {
                    mAddFriendBtn.setEnabled(true);
                    mAddFriendBtn.setBackgroundResource(R.mipmap.friend_history_add_btn);
                    mAddFriendBtn.setText(ResUtil.getString(R.string.friend_history_add_friend));
                }

            }
        });

        mRecyclerPicker.a(new DiscreteScrollView.ScrollListener<RecyclerView.ViewHolder>() {

            @Override
            public void onScroll(float position, int currentIndex, int newIndex, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrentHolder) {
                if (newCurrentHolder != null) {
                    // Only a magnitude of exactly 0 or 1 is treated as settled; any fraction means
                    // a swipe is in progress.
                    final float scroll = Math.abs(position);

                    // disable interaction while items are in between positions
                    if (scroll != 1 && scroll != 0) {

                        mAddFriendBtn.setEnabled(false);

                        newCurrentHolder.itemView.setEnabled(false);

                        if (currentHolder != null) {
                            View reportButton = currentHolder.itemView.findViewById(R.id.friend_history_report_icon);
                            reportButton.setEnabled(false);
                        }

                    }

                    // fade between the current and the incoming item
                    if (newIndex == currentIndex) {
                        newCurrentHolder.itemView.setAlpha(1f);
                    } else {
                        // The incoming item brightens from 0.7 to 1 as the outgoing one dims from
                        // 1 to 0.7: at a magnitude of 0.5 both are 0.85, at 1 the new item is 1.0
                        // and the old 0.7.
                        final float alpha = 0.7f + Math.abs(position) * 0.3f;
                        final float alpha2 = 1f - Math.abs(position) * 0.3f;

                        if (currentHolder != null)
                            currentHolder.itemView.setAlpha(alpha2);

                        newCurrentHolder.itemView.setAlpha(alpha);
                    }
                } else {
                    DebugLog.log("newCurrent = null");
                }
            }
        });

        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the dialog when there is no history, which also keeps the get(0) in
                // showClearConfirm from running on an empty list.
                if (chatInfoList == null || chatInfoList.isEmpty()) {
                    return;
                }

                showClearConfirm();
            }
        });

        mAddFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request without a selection or for a user who is already a friend.
                if (selectedChatInfo == null || selectedChatInfo.targetUserInfo.isFriend()) {
                    return;
                }

                FriendRequestHelper.sendFriendRequest(selectedChatInfo.targetUserInfo.userID, 2);
                // Disabled straight away so repeated taps don't send the request again; the next
                // item change resets it.
                mAddFriendBtn.setEnabled(false);
            }
        });

        mEmptyTipsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a MatchSwitchEvent(true) for the default EventBus, then closes this
                // screen.
                EventBus.getDefault().d(new MatchSwitchEvent(true));
                finish();
            }
        });

        adapter.setChatHistoryListener(new ChatHistoryAdapter.ChatHistoryListener() {
            @Override
            public void onItemClick(ChatInfo chatInfo) {
                // Lazily created so the dialog exists only once the user taps an item.
                if (userDialog == null) {
                    userDialog = new UserActionDialog(FriendChatHistoryActivity.this);
                }

                userDialog.setUserId(chatInfo.targetUserInfo.userID);
                userDialog.show();
            }
        });
    }

    private void loadChatHistory() {
        HttpListChatHistory.ListChatHistoryRequest request = new HttpListChatHistory.ListChatHistoryRequest();
        // Always the first page: start id 0 and at most 30 entries.
        request.startId = 0L;
        request.count = 30;

        new HttpListChatHistory().request(request, new RequestCallback<HttpListChatHistory.ResultData>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                showEmptyState(true);
            }

            @Override
            public void onSuccess(HttpListChatHistory.ResultData resultData) {
                // An empty result shows the empty state but leaves chatInfoList and the adapter as
                // they were.
                if (resultData.chatInfoList.isEmpty()) {
                    showEmptyState(true);
                } else {
                    // Replaces the list reference the listeners read, then gives it to the adapter
                    // before the picker is revealed.
                    chatInfoList = resultData.chatInfoList;
                    adapter.setData(chatInfoList);
                    showEmptyState(false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showEmptyState(true);
            }
        });
    }

    private void showClearConfirm() {
        CommonDialog.builder(getFragmentManager())
                .setTitle(R.string.friend_history_clear_friend_title)
                .setContent(R.string.friend_history_clear_friend_content)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends a delete for the first entry's chatID only, then empties the
                        // adapter and shows the empty state without waiting for the reply.
                        deleteChat(chatInfoList.get(0).chatID);
                        adapter.clear();

                        showEmptyState(true);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
