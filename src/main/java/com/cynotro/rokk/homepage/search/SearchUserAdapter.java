/*
 * Binds search results to rows showing a user's avatar, nickname and ID, each passed with the
 * current keyword through BoldSearchUtils, plus one action button chosen by how the user relates
 * to the signed-in account. The hosting screen sets the keyword with setKeyword and supplies
 * UserInfo items through the base adapter. Each bind reads the item at its position, sets which
 * buttons are visible and installs click listeners. A tap logs a search-page analytics event, then
 * opens the profile, starts a video call or sends a friend request from the top activity.
 */
package com.cynotro.rokk.homepage.search;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotro.common.view.recyclerview.BaseRecyclerAdapter;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.discovery.StartRecordDialog;
import com.cynotro.rokk.homepage.facetime.ChatCallingActivity;
import com.cynotro.rokk.homepage.friend.FriendApplyHelper;
import com.cynotro.rokk.profilepage.ProfileOtherActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;

public class SearchUserAdapter extends BaseRecyclerAdapter {
    /**
     * Starts empty and is read on every bind; setKeyword does not refresh the list, so the caller
     * has to trigger a rebind for rows already on screen to show a new keyword.
     */
    private String keyword = "";

    @Override
    public SearchUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_search_user, parent, false);
        return new SearchUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserItem((SearchUserViewHolder) holder, position);
    }

    public void bindUserItem(SearchUserViewHolder viewHolder, int pos) {
        // Skips binding while the adapter holds no items; the cast on the next line assumes every
        // item is a UserInfo.
        if (getItemCount() > 0) {
            final UserInfo user = (UserInfo) getItem(pos);
            viewHolder.headView.setUserInfo(user);

            // Both buttons are set in every branch because row views are recycled: your own row
            // shows neither, a friend's row shows only the video-call button, and anyone else's
            // shows only the add-friend button.
            if (UserAccountManager.getInstance().isCurrentUser(user.userID)) {
                viewHolder.addFriendButton.setVisibility(View.GONE);
                viewHolder.videoChatButton.setVisibility(View.GONE);
            } else {
                if (user.isFriend()) {
                    viewHolder.addFriendButton.setVisibility(View.GONE);
                    viewHolder.videoChatButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.addFriendButton.setVisibility(View.VISIBLE);
                    viewHolder.videoChatButton.setVisibility(View.GONE);
                }
            }

            viewHolder.nameView.setText(BoldSearchUtils.highlightKeyword(user.nickname, keyword));
            // The ID text is built from the returned builder with "ID:" inserted at index 0, so a
            // user ID of 12345 shows as ID:12345 and any keyword styling stays on the ID part.
            SpannableStringBuilder builder = BoldSearchUtils.highlightKeyword(user.uuID, keyword);
            viewHolder.uuidView.setText(builder.insert(0, "ID:"));


            // Listeners are replaced on every bind and capture the final user, so a recycled row
            // always acts on the user it currently shows.
            viewHolder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.logPageSearch("LookProfile");
                    ProfileOtherActivity.start(BaseActivity.getTopActivity(), user);
                }
            });

            viewHolder.videoChatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.logPageSearch("StartCalling");
                    ChatCallingActivity.start(BaseActivity.getTopActivity(), user);
                }
            });

            viewHolder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.logPageSearch("AddFriend");
                    // A friend request needs the signed-in user to have a video card; with none,
                    // the record dialog opens instead and no request is sent.
                    if (TextUtils.isEmpty(UserAccountManager.getInstance().getUserInfo().videoCardUrl)){
                        StartRecordDialog startRecordDialog = new StartRecordDialog();
                        startRecordDialog.show(BaseActivity.getTopActivity().getSupportFragmentManager(), "");
                    } else {
                        FriendApplyHelper.addFriend(user.userID, 3);
                    }
                }
            });
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public static class SearchUserViewHolder extends RecyclerView.ViewHolder {
        public JDCommonHeadView headView;
        public TextView nameView;
        public TextView uuidView;
        public ImageView addFriendButton;
        public ImageView videoChatButton;

        public SearchUserViewHolder(View itemView) {
            super(itemView);

            headView = (JDCommonHeadView) itemView.findViewById(R.id.search_user_headview);
            nameView = (TextView) itemView.findViewById(R.id.search_username);
            uuidView = (TextView) itemView.findViewById(R.id.search_user_uuid);
            addFriendButton = (ImageView) itemView.findViewById(R.id.search_addfriend);
            videoChatButton = (ImageView) itemView.findViewById(R.id.search_videochat);
        }
    }
}
