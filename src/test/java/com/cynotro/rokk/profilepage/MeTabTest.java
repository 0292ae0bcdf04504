/*
 * Drives the Me tab end to end through the shared `host` harness from `AppTest`. Server state is
 * prepared first, through direct protocol calls such as `post` and `host.otherUser`. Each test
 * then signs a user in, opens the profile list or the edit screen, and polls with `host.runUntil`
 * until the screen and the server's stored user record both show the expected values. The helpers
 * `edit`, `posts` and `row` find screens and rows by walking the `RecyclerView`'s attached
 * children, and `confirm` accepts whichever dialog was shown last. `posts` and `row` are public
 * static, and `PushTest` imports `row`.
 */
package com.cynotro.rokk.profilepage;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static com.cynotro.rokk.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.datatype.VideoInfo;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.record.RecordActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.rokk.HttpPostRokk;
import com.cynotro.rokk.protocol.user.HttpGetInviteCode;
import com.cynotro.rokk.tool.cache.preference.UserStatePreference;
import com.cynotro.rokk.tool.headimage.PictureClipActivity;
import com.cynotro.rokk.videoplayer.VideoPlayActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The Me tab from the app's start: the user's info, place and posts as the server holds them, the
 * invite code, a post opening its player, the record-a-moment row; the profile edited (nickname,
 * birthday, an avatar from the camera, cropped) reaching the server and shown again after a restart; a
 * cropped avatar still saved after a later crop is cancelled; an empty nickname refused and unsaved changes
 * discarded.
 */
@Config(shadows = AppHost.Geocoding.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest extends AppTest {

    @Test
    public void meTabShowsInfoPlacePostsAndInviteCode() throws Exception {
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, false);
        // Posted on Ann's other device: a photo, then a video.
        post(ann, 1, host.uploadedPhoto("ann-1.png"), null);
        // Type 0 with a `VideoInfo` whose file sits under the server's rokkdata path. It is posted
        // after the photo, so it is the newer post and is expected as the first post row further
        // down.
        VideoInfo video = new VideoInfo();
        video.videoID = "v1";
        video.resUrl = host.server.baseUrl() + "/rokkdata/ann-2.mp4";
        video.length = 5;
        post(ann, 0, null, video);
        // The location is set and both location permissions are granted before sign-in, so the
        // profile page can resolve a place through the `Geocoding` shadow named in `@Config`.
        host.enableLocation(52.52, 13.40, "Germany", "Berlin", "Berlin");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        HomePageActivity home = host.startSignedIn(ann);
        // The page loads behind the first tab; opening it reports the place.
        host.run(1000);
        tap(home.findViewById(R.id.home_profile));
        RecyclerView list = home.findViewById(R.id.profile_video_recycler_view);
        // Waits for three things at once: the name header, the place shown as "City, Country", and
        // the server's user record holding the city. Together they show that opening the tab also
        // uploads the place.
        assertTrue(host.runUntil(() -> texts(list).contains("Ann, ") && texts(list).contains("Berlin, Germany")
                && host.server.userInfo(ann.userInfo.userID).contains("\"city\":\"Berlin\""), 5000));
        // The invite code is fetched straight from the server and compared with the value the app
        // cached in `UserStatePreference`.
        HttpGetInviteCode.ResultData code = host.call(ann, new HttpGetInviteCode(), null);
        assertEquals(code.inviteCode, UserStatePreference.getInviteCode());

        // The row above the posts records a moment.
        tap(row(list, home.getString(R.string.profile_create_moment)));
        host.follow();
        assertTrue(host.top() instanceof RecordActivity);
        // Finishing the recorder and waiting for home to be on top again puts the list back on
        // screen before the swipe.
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() == home, 3000));

        // Scrolling by half the list's height brings post rows into view. `posts()` sees only
        // attached rows with a visible poster, so the wait ends once both posts are laid out.
        host.swipe(list, -list.getHeight() / 2);
        assertTrue(host.runUntil(() -> posts(list).size() == 2, 3000));
        // Newest first: the video opens the player.
        tap(posts(list).get(0));
        host.follow();
        assertTrue(host.top() instanceof VideoPlayActivity);
    }

    @Test
    public void editedProfileIsSavedAndShownAfterRestart() throws Exception {
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, false);
        HomePageActivity home = host.startSignedIn(ann);
        ProfileEditActivity edit = edit(home);
        type((EditText) edit.findViewById(R.id.username_edt), "Annabel");
        host.pickPhotoAndBirthYear(edit, true, 1990);
        tap(edit.findViewById(R.id.profile_edit_sure));
        // Save asks for confirmation first, and `confirm` taps its positive button.
        confirm();
        String id = ann.userInfo.userID;
        // A `headUrl` under the server's rokkdata path shows the picked avatar was uploaded, not
        // just shown locally.
        assertTrue(host.runUntil(() -> host.top() == home && host.server.userInfo(id).contains("\"nickname\":\"Annabel\"")
                && host.server.userInfo(id).contains("\"headUrl\":\"" + host.server.baseUrl() + "/rokkdata/"), 10000));
        UserInfo saved = new Gson().fromJson(host.server.userInfo(id), UserInfo.class);
        Calendar birthday = Calendar.getInstance();
        // The birthday is stored in seconds. The `1000L` keeps the multiplication in `long`: in
        // `int`, any value above 2147483 seconds would overflow once multiplied by 1000.
        birthday.setTimeInMillis(saved.birthday * 1000L);
        assertEquals(1990, birthday.get(Calendar.YEAR));

        // Restarting the process and launching again checks that the new nickname, age and avatar
        // come back from stored or server data, not from the activities still in memory.
        AppHost.restartProcess();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity, 10000));
        HomePageActivity again = (HomePageActivity) host.top();
        tap(again.findViewById(R.id.home_profile));
        RecyclerView list = again.findViewById(R.id.profile_video_recycler_view);
        assertTrue(host.runUntil(() -> texts(list).contains("Annabel, " + saved.getAge())
                && isGalleryPhoto(again.findViewById(R.id.profile_head_view_image)), 5000));
    }

    @Test
    public void croppedAvatarIsSavedAfterALaterCropIsCancelled() throws Exception {
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, false);
        HomePageActivity home = host.startSignedIn(ann);
        ProfileEditActivity edit = edit(home);
        // Storage permission is granted before the avatar picker is opened, so neither pass of the
        // loop stops at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An avatar from the gallery, cropped; then another one taken, its crop cancelled.
        for (int button : new int[] {R.id.clip_pic_btn_confirm, R.id.clip_pic_btn_cancel}) {
            tap(edit.findViewById(R.id.edit_user_icon));
            // Picks the option from the popup window the icon tap opened. That tap leads to the
            // crop screen.
            tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.login_sign_up));
            assertTrue(host.runUntil(() -> host.top() instanceof PictureClipActivity, 5000));
            // The first pass taps confirm and the second taps cancel, so the cancelled crop comes
            // after the kept one.
            tap(host.top().findViewById(button));
            assertTrue(host.runUntil(() -> host.top() == edit, 5000));
        }
        // The first cropped avatar is still pending: Save asks, and it reaches the server.
        tap(edit.findViewById(R.id.profile_edit_sure));
        host.run(300);
        // Save must still ask, which shows the first crop was not thrown away by the cancelled
        // one.
        assertTrue("Save asked nothing", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        confirm();
        assertTrue(host.runUntil(() -> host.top() == home && host.server.userInfo(ann.userInfo.userID)
                .contains("\"headUrl\":\"" + host.server.baseUrl() + "/rokkdata/"), 10000));
    }

    @Test
    public void emptyNicknameRefusedAndChangesDiscarded() throws Exception {
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, false);
        HomePageActivity home = host.startSignedIn(ann);
        ProfileEditActivity edit = edit(home);
        EditText nickname = edit.findViewById(R.id.username_edt);
        // A nickname of a single space is refused at once with a toast. The test then checks that
        // Save opens no dialog.
        type(nickname, " ");
        assertEquals(edit.getString(R.string.tips_nickname), ShadowToast.getTextOfLatestToast());
        tap(edit.findViewById(R.id.profile_edit_sure));
        host.run(300);
        assertEquals(null, ShadowDialog.getLatestDialog());

        type(nickname, "Annie");
        // Back with an unsaved nickname asks before discarding, and confirming leaves without
        // sending anything.
        edit.onBackPressed();
        confirm();
        assertTrue(host.runUntil(() -> host.top() == home, 3000));
        // The extra half second gives any stray save time to reach the server before its record is
        // checked for the old nickname.
        host.run(500);
        assertTrue(host.server.userInfo(ann.userInfo.userID).contains("\"nickname\":\"Ann\""));
        assertTrue(texts(home.findViewById(R.id.profile_video_recycler_view)).contains("Ann, "));
    }

    /** Me, then the edit button by the name. */
    private ProfileEditActivity edit(HomePageActivity home) throws Exception {
        tap(home.findViewById(R.id.home_profile));
        // The profile must have loaded (its "Ann, " header) before the edit button is tapped. The
        // hard-coded name means this helper works only for a user named Ann.
        assertTrue(host.runUntil(() -> texts(home.findViewById(R.id.profile_video_recycler_view)).contains("Ann, "), 5000));
        tap(home.findViewById(R.id.profile_nickname_edit));
        host.follow();
        return (ProfileEditActivity) host.top();
    }

    /** The shown rows of posts. */
    public static List<View> posts(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a visible poster, such as the header or the record-a-moment row, are
            // skipped. Only currently attached children are checked, so posts scrolled off screen
            // are not counted.
            View poster = list.getChildAt(i).findViewById(R.id.profile_video_poster);
            if (poster != null && poster.isShown()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The shown row with the text. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // No matching attached row fails the test with the searched text in the message.
        throw new AssertionError("no row " + text);
    }

    /** Whether the view shows the gallery's photo (one colour) in its middle. */
    private static boolean isGalleryPhoto(View view) {
        // Before layout the width is 0, and `Bitmap.createBitmap` rejects a zero size, so an
        // unlaid view simply counts as not showing the photo.
        if (view.getWidth() == 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int middle = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // Each channel must be within 12 of its target. For example, a red of 70 passes against
        // 0x3f (63, off by 7), while 76 fails (off by 13).
        return Math.abs(Color.red(middle) - 0x3f) < 12 && Math.abs(Color.green(middle) - 0x51) < 12
                && Math.abs(Color.blue(middle) - 0xb5) < 12;
    }

    private void confirm() throws Exception {
        host.run(300);
        // Casting the latest dialog makes a missing dialog, or one that is not an `AlertDialog`,
        // fail the test with an exception.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private void post(HttpEmailLoginAccount.Data user, int type, String pictureUrl, VideoInfo video) throws Exception {
        HttpPostRokk.PostRokkParam param = new HttpPostRokk.PostRokkParam();
        param.type = type;
        param.pictureUrl = pictureUrl;
        param.videoInfo = video;
        // `visible` is 1 so the post is shown when the profile is loaded. `type` is 1 for the
        // photo call and 0 for the video call above.
        param.visible = 1;
        host.call(user, new HttpPostRokk(), param);
    }
}
