/*
 * Drives the app from the home page through the record screen to the photo preview or the video
 * player, then checks what follows each way: saving, publishing, the video card, deleting, sharing
 * and a delayed upload. takePhoto and recordVideo first grant storage permissions and then call
 * openFromHome and hold from RecordScreenTest. Only the hold's length and whether the GIF button
 * was tapped first decide which screen opens. Results are checked three ways: the host server's
 * log lines (uploads as "PUT /rokkdata/<name> -> <status>", post and delete lines), the server's
 * own listing through posted(), and the views of the home page's Me tab. All state lives in the
 * host inherited from AppTest.
 */
package com.cynotro.rokk.homepage.record;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static com.cynotro.rokk.homepage.record.RecordScreenTest.hold;
import static com.cynotro.rokk.profilepage.MeTabTest.posts;
import static com.cynotro.rokk.homepage.record.RecordScreenTest.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cynotro.common.config.CachePaths;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.datatype.VideoInfo;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.rokk.HttpPostRokk;
import com.cynotro.rokk.tool.VideoCache;
import com.cynotro.rokk.tool.cache.preference.PublishPreference;
import com.cynotro.rokk.protocol.rokk.HttpGetRokkList;

import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.PhotoPreviewActivity;
import com.cynotro.rokk.videoplayer.VideoPlayActivity;
import com.cynotro.videoplayer.IjkVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What follows a recording, from the app's start: a photo or GIF saved and published, a video
 * published or set as the video card, a post deleted, a share handed on; and the uploads that
 * fail.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends AppTest {

    /**
     * Saves a photo, then publishes it and expects it on the server and in the Me tab list.
     */
    @Test
    public void aPhotoIsSavedWithTheWatermarkPublishedAndListedOnTheOwnProfile() throws Exception {
        // A 100 ms hold on the record button ends on the photo preview, whose intent carries the
        // local file under "photo_path".
        PhotoPreviewActivity preview = takePhoto();
        String photo = preview.getIntent().getStringExtra("photo_path");
        String name = new File(photo).getName();
        tap(preview.findViewById(R.id.preview_save));
        // In the gallery folder, with the app's mark at the top left, and told to the media scanner.
        File saved = new File(CachePaths.getSaveDir(), name);
        // The watermark bitmap is decoded here only to measure it and find the pixel at its
        // centre.
        Bitmap mark = BitmapFactory.decodeResource(preview.getResources(), R.mipmap.water_mark_rokkapp);
        int margin = DensityUtil.dpToPx(10);
        // The sample point is the 10 dp margin plus half the mark's size. If dpToPx(10) gave 10 px
        // and the mark were 80 by 40 px, the point would be x = 10 + 40 = 50 and y = 10 + 20 = 30.
        int x = margin + mark.getWidth() / 2;
        int y = margin + mark.getHeight() / 2;
        // The pixel must differ between the unsaved photo and the saved copy, which shows that the
        // mark was drawn into the copy only.
        assertNotEquals(BitmapFactory.decodeFile(photo).getPixel(x, y), BitmapFactory.decodeFile(saved.getPath()).getPixel(x, y));
        assertTrue(scanned(saved));

        tap(preview.findViewById(R.id.preview_publish_rokk));
        host.follow();
        // The preview and the record screen close on the home page's Me tab.
        assertTrue(host.top() instanceof HomePageActivity);
        HomePageActivity home = (HomePageActivity) host.top();
        assertTrue(home.findViewById(R.id.home_profile).isSelected());
        // The expected URL is the server base plus "/rokkdata/" plus the local file name, so the
        // upload must keep the photo's own name.
        String url = host.server.baseUrl() + "/rokkdata/" + name;
        // Both the successful upload and a log line starting "speed target=1 type=2" must appear
        // within 10000 ms.
        assertTrue(host.runUntil(() -> host.server.logLines().contains("PUT /rokkdata/" + name + " -> 200")
                && host.server.logLines().stream().anyMatch(line -> line.startsWith("speed target=1 type=2")), 10000));
        RecyclerView list = home.findViewById(R.id.profile_video_recycler_view);
        host.swipe(list, -list.getHeight() / 2);
        assertTrue(host.runUntil(() -> posts(list).size() == 1, 3000));
        // posted() asks the server directly, so this checks the stored pictureUrl apart from what
        // the list shows.
        assertEquals(url, posted().get(0).pictureUrl);
        // A GET of the same name shows that the list loaded the image back from the server.
        assertTrue(host.runUntil(() -> host.server.logLines().contains("GET /rokkdata/" + name + " -> 200"), 3000));
    }

    @Test
    public void aGifIsPublishedThenDeletedFromTheOwnProfile() throws Exception {
        View record = openFromHome(host);
        // Tapping the GIF button before the 2000 ms hold makes that hold end on the photo preview,
        // not on the video player as in recordVideo.
        tap(record.findViewById(R.id.record_gif_btn));
        host.run(300);
        hold(host, record.findViewById(R.id.btn_record), 2000);
        assertTrue(host.runUntil(() -> host.top() instanceof PhotoPreviewActivity, 10000));
        String gif = host.top().getIntent().getStringExtra("photo_path");
        tap(host.top().findViewById(R.id.preview_publish_rokk));
        host.follow();
        HomePageActivity home = (HomePageActivity) host.top();
        RecyclerView list = home.findViewById(R.id.profile_video_recycler_view);
        String name = new File(gif).getName();
        // Waits for the upload under the GIF's file name and for the server's "post 1 type=2 "
        // line, which shows the post was created.
        assertTrue(host.runUntil(() -> host.server.logLines().contains("PUT /rokkdata/" + name + " -> 200")
                && host.server.logLines().stream().anyMatch(line -> line.startsWith("post 1 type=2 ")), 10000));
        host.swipe(list, -list.getHeight() / 2);
        assertTrue(host.runUntil(() -> posts(list).size() == 1
                && host.server.logLines().contains("GET /rokkdata/" + name + " -> 200"), 3000));

        // Opened from the list, the own post can be deleted, once confirmed.
        tap(posts(list).get(0));
        host.follow();
        Activity post = host.top();
        assertTrue(post instanceof PhotoPreviewActivity && post.findViewById(R.id.gif_photo).isShown());
        tap(post.findViewById(R.id.preview_delete));
        host.run(300);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The delete must be logged under the signed-in user's id, read from UserAccountManager,
        // and the list must be empty by then.
        assertTrue(host.runUntil(() -> host.server.logLines().contains("delete post 1 by " + UserAccountManager.getInstance().getUserId())
                && posts(list).isEmpty(), 5000));
        host.follow();
        // The same home page instance is back on top, and the server also lists no post.
        assertTrue(host.top() == home && posted().isEmpty());
    }

    @Test
    public void aRecordedVideoPlaysAndIsPublishedWithItsPoster() throws Exception {
        // recordVideo returns only once the player is playing, so publishing starts from a
        // prepared player.
        VideoPlayActivity player = recordVideo();
        String name = new File(player.getIntent().getStringExtra("video_path")).getName();
        tap(player.findViewById(R.id.preview_publish_rokk));
        assertTrue(host.runUntil(() -> player.isFinishing(), 3000));
        host.follow();
        HomePageActivity home = (HomePageActivity) host.top();
        assertTrue(home.findViewById(R.id.home_profile).isSelected());
        // The poster is uploaded next to the video under the same name with ".jpg", so "a.mp4"
        // gives "a.jpg". Both uploads must return 200.
        String poster = name.replace(".mp4", ".jpg");
        assertTrue(host.runUntil(() -> host.server.logLines().containsAll(List.of("PUT /rokkdata/" + name + " -> 200",
                "PUT /rokkdata/" + poster + " -> 200")) && host.server.logLines().stream().anyMatch(line -> line.startsWith("speed target=1 type=2")), 10000));
        RokkInfo post = posted().get(0);
        // The server copy is checked field by field: type 0 and the video's URL as
        // videoInfo.resUrl.
        assertEquals(0, post.type);
        assertEquals(host.server.baseUrl() + "/rokkdata/" + name, post.videoInfo.resUrl);
        RecyclerView list = home.findViewById(R.id.profile_video_recycler_view);
        host.swipe(list, -list.getHeight() / 2);
        assertTrue(host.runUntil(() -> posts(list).size() == 1, 3000));
    }

    @Test
    public void aRecordedVideoBecomesTheVideoCard() throws Exception {
        VideoPlayActivity player = recordVideo();
        String name = new File(player.getIntent().getStringExtra("video_path")).getName();
        // The video card button leads to the same closing of the player as publishing a post, but
        // the result lands on the user profile, not in the post list.
        tap(player.findViewById(R.id.preview_publish_videocard));
        assertTrue(host.runUntil(() -> player.isFinishing(), 3000));
        host.follow();
        assertTrue(host.top() instanceof HomePageActivity);
        String userId = UserAccountManager.getInstance().getUserId();
        String url = host.server.baseUrl() + "/rokkdata/" + name;
        // The card counts as uploaded once the server's user info JSON holds the uploaded URL as
        // videoCardUrl.
        assertTrue(host.runUntil(() -> host.server.userInfo(userId).contains("\"videoCardUrl\":\"" + url + "\""), 10000));
        // Uploaded, the card plays from the Me tab.
        Activity home = host.top();
        assertTrue(home.findViewById(R.id.home_profile).isSelected());
        // The play button is shown and the card state view hidden only after the upload has
        // completed.
        assertTrue(host.runUntil(() -> home.findViewById(R.id.profile_videocard_play).isShown()
                && !home.findViewById(R.id.videocard_state).isShown(), 3000));
        tap(home.findViewById(R.id.profile_videocard_play));
        host.follow();
        Activity card = host.top();
        // The card player gets the remote URL, not the local recording.
        assertEquals(url, card.getIntent().getStringExtra("video_path"));
        assertTrue(host.runUntil(() -> ((IjkVideoView) card.findViewById(R.id.video_play_view)).isPlaying(), 3000));
        // A tap closes it.
        tap(card.findViewById(R.id.video_edit_layout));
        host.follow();
        assertTrue(host.top() == home);
    }

    @Test
    public void anOwnVideoPostPlaysThroughTheVideoCacheAndIsDeleted() throws Exception {
        // Posted on Ann's other device.
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, false);
        // The post is made straight on the server as Ann, bypassing the UI. The bytes are stored
        // with putObject, whose returned URL becomes the resUrl.
        HttpPostRokk.PostRokkParam param = new HttpPostRokk.PostRokkParam();
        param.videoInfo = new VideoInfo();
        param.videoInfo.resUrl = host.server.putObject("ann-1.mp4", new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'}, "video/mp4");
        param.videoInfo.length = 2;
        param.visible = 1;
        host.call(ann, new HttpPostRokk(), param);
        // Played from the cache's proxy; the player takes a moment to prepare, as over a network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VideoCache.getProxyUrl(param.videoInfo.resUrl)),
                new ShadowMediaPlayer.MediaInfo(2000, 100));

        // The media info registered just above is keyed on the proxy URL from VideoCache: 2000 ms
        // long, ready after 100 ms. Playback therefore starts only if the app asks for that proxy
        // URL.
        HomePageActivity home = host.startSignedIn(ann);
        tap(home.findViewById(R.id.home_profile));
        RecyclerView list = home.findViewById(R.id.profile_video_recycler_view);
        // "Ann, " in the list means the profile has loaded before the list is swiped to reveal the
        // posts.
        assertTrue(host.runUntil(() -> texts(list).contains("Ann, "), 5000));
        host.swipe(list, -list.getHeight() / 2);
        assertTrue(host.runUntil(() -> posts(list).size() == 1, 5000));
        tap(posts(list).get(0));
        host.follow();
        Activity player = host.top();
        assertTrue(host.runUntil(() -> ((IjkVideoView) player.findViewById(R.id.video_play_view)).isPlaying(), 3000));
        tap(player.findViewById(R.id.preview_delete));
        host.run(300);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(host.runUntil(() -> host.top() == home && posts(list).isEmpty(), 5000));
        // The delete reaches the server under Ann's id, and her post list is then empty.
        assertTrue(host.server.logLines().contains("delete post 1 by " + ann.userInfo.userID));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void aPhotoSharedThroughMoreReachesTheSystemShareSheet() throws Exception {
        PhotoPreviewActivity preview = takePhoto();
        String photo = preview.getIntent().getStringExtra("photo_path");
        tap(preview.findViewById(R.id.preview_share));
        host.run(300);
        // shareLayout is a private field of the preview, read through reflection to reach the
        // share sheet.
        View sheet = ReflectionHelpers.getField(preview, "shareLayout");
        assertTrue(sheet.isShown());
        // WeChat is offered only when installed.
        assertEquals(null, AppHost.find(sheet, TextView.class, preview.getString(R.string.weixin)));
        // The parent of the "more" label is tapped, not the label itself.
        tap((View) AppHost.find(sheet, TextView.class, preview.getString(R.string.more)).getParent());
        host.run(300);
        // The last intent handed to other apps must be the system chooser wrapping an ACTION_SEND.
        Intent chooser = host.toOtherApps.get(host.toOtherApps.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The other app gets the photo through the app's FileProvider, not as a file:// uri.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The content uri is opened through the preview's resolver, and its size must equal the
        // local photo's length, so the stream carries that file.
        assertEquals(new File(photo).length(), preview.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
    }

    @Test
    public void aFailedUploadStaysPendingAndIsPublishedAtTheNextStart() throws Exception {
        PhotoPreviewActivity preview = takePhoto();
        String photo = preview.getIntent().getStringExtra("photo_path");
        String name = new File(photo).getName();
        // With storage down the upload is answered 503, and nothing is posted.
        host.server.setS3Down(true);
        tap(preview.findViewById(R.id.preview_publish_rokk));
        host.follow();
        assertTrue(host.runUntil(() -> host.server.logLines().contains("PUT /rokkdata/" + name + " -> 503"), 10000));
        // After the 503, another 3000 ms pass. The server must still list nothing, and the publish
        // cache, keyed by the local photo path, still holds the entry.
        host.run(3000);
        assertTrue(posted().isEmpty());
        assertTrue(PublishPreference.getPublishCache().containsKey(photo));

        // The user leaves the app; later S3 is back and the app starts again.
        host.leaveApp();
        host.server.setS3Down(false);
        // A new start must find the pending entry and upload it again, this time with 200 and a
        // "post 1 type=1 " line.
        host.launch();
        assertTrue(host.runUntil(() -> host.server.logLines().contains("PUT /rokkdata/" + name + " -> 200")
                && host.server.logLines().stream().anyMatch(line -> line.startsWith("post 1 type=1 ")), 10000));
        assertEquals(host.server.baseUrl() + "/rokkdata/" + name, posted().get(0).pictureUrl);
        // Once published, the entry is gone from the publish cache.
        assertTrue(PublishPreference.getPublishCache().isEmpty());
    }

    /**
     * Ann on the home page opens the record screen and records a video; its player. The device
     * plays any video and gives each a first frame.
     */
    private VideoPlayActivity recordVideo() throws Exception {
        // Storage permissions are granted before the record screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The provider answers every data source with a 2000 ms video ready after 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 100));
        View record = openFromHome(host);
        hold(host, record.findViewById(R.id.btn_record), 2000);
        assertTrue(host.runUntil(() -> host.top() instanceof VideoPlayActivity, 10000));
        VideoPlayActivity player = (VideoPlayActivity) host.top();
        // A red 72 by 128 frame is registered for the recorded path at time 1, so the poster is
        // taken from that frame.
        Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(player.getIntent().getStringExtra("video_path"), 1, frame);
        assertTrue(host.runUntil(() -> ((IjkVideoView) player.findViewById(R.id.video_play_view)).isPlaying(), 3000));
        return player;
    }

    /** Ann on the home page opens the record screen and takes a photo; its preview. */
    private PhotoPreviewActivity takePhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        View record = openFromHome(host);
        hold(host, record.findViewById(R.id.btn_record), 100);
        assertTrue(host.runUntil(() -> host.top() instanceof PhotoPreviewActivity, 5000));
        return (PhotoPreviewActivity) host.top();
    }

    /** Whether the media scanner was told of the file. */
    private static boolean scanned(File file) {
        // Scans every broadcast the application sent. It matches on the scan action and on equal
        // paths between the intent's data and the file's uri.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && Uri.fromFile(file).getPath().equals(intent.getData().getPath())) {
                return true;
            }
        }
        return false;
    }

    /** The signed-in user's posts as the server lists them, newest first. */
    private List<RokkInfo> posted() throws Exception {
        // The call passes null for the account, unlike the calls made as Ann. It asks for at most
        // 12 posts from sort value "0" with rokkType 999 and returns rokkInfoList as the server
        // gives it.
        HttpGetRokkList.GetRokkListParam param = new HttpGetRokkList.GetRokkListParam();
        param.baseSortValue = "0";
        param.requestCnt = 12;
        param.rokkType = 999;
        return host.<HttpGetRokkList.ResultData>call(null, new HttpGetRokkList(), param).rokkInfoList;
    }
}
