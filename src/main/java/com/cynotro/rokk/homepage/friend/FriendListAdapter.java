/*
 * Keeps friends in userList and shows each one as an item_friend row with avatar, nickname and
 * formatted online time. Tapping the avatar logs analytics and opens that user's profile, and
 * tapping the call icon logs analytics and starts a call, both on the current top activity. The
 * mutators keep the list and the RecyclerView in step: addUserToTop skips known user IDs, setUsers
 * ignores null, addUsers appends without that check, removeUser notifies the removed position, and
 * updateUser replaces an entry without any notification, so its row changes on the next rebind.
 */
package com.cynotro.rokk.homepage.friend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.facetime.ChatCallingActivity;
import com.cynotro.rokk.profilepage.ProfileOtherActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  /**
   * headerCount is stored and clamped here but adds no rows, so positions map straight onto
   * userList.
   */
  private int headerCount = 0;
  private List<UserInfo> userList = new ArrayList<>();

  /**
   * This is the only view type: getItemViewType always returns it, and onCreateViewHolder inflates
   * a row only for it.
   */
  private static final int VIEW_TYPE_FRIEND = 3;

  /**
   * Linear scan by userID, stopping at the first match. Each stored entry's userID must be
   * non-null, because equals is called on it.
   */
  private boolean hasUser(String userID) {
    boolean has = false;
    for (UserInfo ui : userList) {
      if (ui.userID.equals(userID)) {
        has = true;
        break;
      }
    }
    return has;
  }

  private class FriendViewHolder extends RecyclerView.ViewHolder {
    JDCommonHeadView headIcon;// 头像
    ImageView callButton;
    TextView nameText;// 昵称
    TextView chatTimeText;

    public FriendViewHolder(View itemView) {
      super(itemView);
      headIcon = (JDCommonHeadView) itemView.findViewById(R.id.friend_user_icon);
      callButton = (ImageView) itemView.findViewById(R.id.friend_call_icon);
      nameText = (TextView) itemView.findViewById(R.id.friend_name_text);
      chatTimeText = (TextView) itemView.findViewById(R.id.friend_chat_time_text);
    }
  }

  public FriendListAdapter(Context c) {
    this.context = c;
  }

  @Override
  public int getItemCount() {
    return userList == null ? 0 : userList.size();
  }

  @Override public int getItemViewType(int position) {
    return VIEW_TYPE_FRIEND;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
    if (holder instanceof FriendViewHolder) {
      final FriendViewHolder viewHolder = (FriendViewHolder) holder;
      // Position i indexes userList directly, because no header rows come before the friends.
      final UserInfo user = userList.get(i);
      viewHolder.headIcon.setUserInfo(user);
      viewHolder.nameText.setText(user.nickname);
      viewHolder.chatTimeText.setText(TimeUtils.formatOnlineTime(Long.valueOf(user.onlineTime)));

      // The listeners capture this row's user, and a rebind replaces them, so a recycled row never
      // opens the previous user.
      viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          AnalyticsEvents.logPageFriendList("LookProfile");
          AnalyticsEvents.logFriendProfile("FriendListPage");
          // Navigation starts from BaseActivity's top activity, not from the adapter's stored
          // context.
          ProfileOtherActivity.start(BaseActivity.getTopActivity(), user);
        }
      });
      viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
              AnalyticsEvents.logPageFriendList("StartCall");
              AnalyticsEvents.logFriendCall("FriendListPage");
              ChatCallingActivity.start(BaseActivity.getTopActivity(), user);
          }
      });
    }
  }

  //新的好友也会出现在列表框上面
  public void addUserToTop(UserInfo userInfo) {
      // A user already in the list is left unchanged, even if this copy differs. For example,
      // adding a second entry with ID "42" inserts nothing.
      if (!hasUser(userInfo.userID)) {
          userList.add(0, userInfo);
          notifyItemInserted(0);
      }
  }

    public void setUsers(List<UserInfo> userList) {
        // A null list keeps the current rows, while an empty list clears them all.
        if (userList != null) {
            this.userList.clear();
            // The elements are copied into the adapter's own list, so later adds or removes on the
            // caller's list do not reach it.
            this.userList.addAll(userList);
            notifyDataSetChanged();
        }
    }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    RecyclerView.ViewHolder t = null;
    // Inflation uses the context passed to the constructor, not the parent's.
    LayoutInflater inflater = LayoutInflater.from(context);
    View view;
    if (VIEW_TYPE_FRIEND == viewType) {
      view = inflater.inflate(R.layout.item_friend, viewGroup, false);
      t = new FriendViewHolder(view);
    }
    return t;
  }

  public void clearUsers() {
    userList.clear();
    notifyDataSetChanged();
  }

  public void addUsers(List<UserInfo> userInfos) {
    // Unlike addUserToTop, this appends duplicates. A null argument makes addAll throw
    // NullPointerException.
    userList.addAll(userInfos);
    notifyDataSetChanged();
  }

  /**
   * Rebinds every row, so the online times shown are current.
   */
  public void refreshItems() {
    notifyDataSetChanged();
  }

  public int getHeaderCount() {
    return headerCount;
  }

    public void updateUser(UserInfo userInfo) {
        for (int i = 0; i < userList.size(); ++i) {
            // Only the first entry with a matching userID is replaced.
            if (userList.get(i).userID.equals(userInfo.userID)) {
                Logger.logDebug("userInfo=" + userInfo);
                userList.set(i, userInfo);
                break;
            }
        }
    }

    public void removeUser(UserInfo userInfo) {
        for (int i = 0; i < userList.size(); ++i) {
            if (userList.get(i).userID.equals(userInfo.userID)) {
                Logger.logDebug("userInfo=" + userInfo);
                // The entry is removed before notifyItemRemoved(i), so the item count already
                // matches when the RecyclerView reacts.
                userList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

  public void setHeaderCount(int headerCount) {
    // Negative values become 0, so -3 is stored as 0. Row 0 is then rebound.
    this.headerCount = headerCount <= 0 ? 0:headerCount;
    this.notifyItemChanged(0);
  }
}
