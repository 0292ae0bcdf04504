/*
 * Routes incoming friend calls through two MessageDispatcher listeners that share the static
 * pendingRoom. The room listener declines a room when a video chat or incoming-call screen is
 * already on top. Otherwise it records the room as pending and opens the incoming-call screen,
 * unless the caller's ID equals SharedState.sharedValue, in which case that value is used up
 * instead. The accept listener then acts only for the pending room's user: on acceptance it
 * launches VideoChatActivity with isCall cleared, and on refusal it toasts and closes the
 * incoming-call screen.
 */
package com.cynotro.rokk.homepage.friend;

import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.SharedState;
import com.cynotro.rokk.backstage.MessageDispatcher;
import com.cynotro.rokk.datatype.ChatAcceptInfo;
import com.cynotro.rokk.datatype.RoomInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.facetime.MatchManager;
import com.cynotro.rokk.tool.CameraManager;
import com.cynotro.rokk.videochat.CallIncomingctivity;
import com.cynotro.rokk.videochat.VideoChatActivity;

/**
 * The listeners are added once per process, however often the home page is created.
 */
public class IncomingCallManager {

    /**
     * This is set before the listeners are added and never reset, so registerCallListeners adds
     * them at most once.
     */
    private static boolean registered;

    /**
     * The room offered most recently and not yet launched. A refusal leaves it set, and the next
     * offered room replaces it.
     */
    private static RoomInfo pendingRoom;

    public static void registerCallListeners() {
        if (registered) {
            return;
        }
        registered = true;
        MessageDispatcher.getInstance().addListener(new MessageDispatcher.FriendRoomListener() {
            @Override
            public void onFriendRoom(RoomInfo roomInfo) {
                if (BaseActivity.getTopActivity() instanceof VideoChatActivity
                    || BaseActivity.getTopActivity() instanceof CallIncomingctivity) {

                    // A declined room is not recorded, so an accept message for that user alone is
                    // ignored.
                    MatchManager.sendRoomResponse(roomInfo.targetUserInfo.userID, false);
                    return;
                }

                pendingRoom = roomInfo;
                // A call from the user held in sharedValue skips the incoming screen and clears
                // the value, so the next call from that user shows it again. pendingRoom is still
                // set, so a later accept launches the chat.
                if (roomInfo.targetUserInfo.userID.equals(SharedState.sharedValue)) {
                    SharedState.sharedValue = null;
                } else {
                    CallIncomingctivity.start(BaseActivity.getTopActivity(), roomInfo);
                }
            }
        });

        MessageDispatcher.getInstance().addListener(new MessageDispatcher.ChatAcceptListener() {
            @Override
            public void onChatAccept(ChatAcceptInfo acceptInfo) {
                // Accepts are ignored when no room is pending or when they come from a different
                // user.
                if (pendingRoom == null || !acceptInfo.targetUserID.equals(pendingRoom.targetUserInfo.userID)) {
                    return;
                }

                // Only 1 counts as accepted; any other value takes the refusal branch.
                if (acceptInfo.isAccept == 1) {
                    if (CameraManager.hasInstance()) {
                        CameraManager.getInstance("").startPreview();
                        // The launch runs later on the camera handler with the room captured here;
                        // pendingRoom stays set until that runnable finishes.
                        final RoomInfo room = pendingRoom;
                        CameraManager.getInstance("").getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                room.isCall = false;
                                VideoChatActivity.launch(BaseActivity.getTopActivity(), room);

                                // The pending room is cleared only if no newer room replaced it
                                // while the runnable waited.
                                if (pendingRoom == room) {
                                    pendingRoom = null;
                                }
                            }
                        });
                    } else {
                        pendingRoom.isCall = false;
                        VideoChatActivity.launch(BaseActivity.getTopActivity(), pendingRoom);

                        // Without a camera, the launch is immediate, so the pending room is
                        // cleared at once.
                        pendingRoom = null;
                    }
                } else {
                    ToastUtil.showToast(R.string.chat_call_cancel);
                    CallIncomingctivity.finishIfShowing();
                }
            }
        });
    }

}
