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
import android.net.Uri;
import android.view.View;

import com.cynotro.common.config.CachePaths;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.protocol.rokk.HttpGetRokkList;

import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.PhotoPreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void aPhotoIsSavedWithTheWatermarkPublishedAndListedOnTheOwnProfile() throws Exception {
        PhotoPreviewActivity preview = takePhoto();
        String photo = preview.getIntent().getStringExtra("photo_path");
        String name = new File(photo).getName();
        tap(preview.findViewById(R.id.preview_save));
        // In the gallery folder, with the app's mark at the top left, and told to the media scanner.
        File saved = new File(CachePaths.getSaveDir(), name);
        Bitmap mark = BitmapFactory.decodeResource(preview.getResources(), R.mipmap.water_mark_rokkapp);
        int margin = DensityUtil.dpToPx(10);
        int x = margin + mark.getWidth() / 2;
        int y = margin + mark.getHeight() / 2;
        assertNotEquals(BitmapFactory.decodeFile(photo).getPixel(x, y), BitmapFactory.decodeFile(saved.getPath()).getPixel(x, y));
        assertTrue(scanned(saved));

        tap(preview.findViewById(R.id.preview_publish_rokk));
        host.follow();
        // The preview and the record screen close on the home page's Me tab.
        assertTrue(host.top() instanceof HomePageActivity);
        HomePageActivity home = (HomePageActivity) host.top();
        assertTrue(home.findViewById(R.id.home_profile).isSelected());
        String url = host.server.baseUrl() + "/rokkdata/" + name;
        assertTrue(host.runUntil(() -> host.server.logLines().contains("PUT /rokkdata/" + name + " -> 200")
                && host.server.logLines().stream().anyMatch(line -> line.startsWith("speed target=1 type=2")), 10000));
        RecyclerView list = home.findViewById(R.id.profile_video_recycler_view);
        host.swipe(list, -list.getHeight() / 2);
        assertTrue(host.runUntil(() -> posts(list).size() == 1, 3000));
        assertEquals(url, posted().get(0).pictureUrl);
        assertTrue(host.runUntil(() -> host.server.logLines().contains("GET /rokkdata/" + name + " -> 200"), 3000));
    }

    @Test
    public void aGifIsPublishedThenDeletedFromTheOwnProfile() throws Exception {
        View record = openFromHome(host);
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
        assertTrue(host.runUntil(() -> host.server.logLines().contains("delete post 1 by " + UserAccountManager.getInstance().getUserId())
                && posts(list).isEmpty(), 5000));
        host.follow();
        assertTrue(host.top() == home && posted().isEmpty());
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
        HttpGetRokkList.GetRokkListParam param = new HttpGetRokkList.GetRokkListParam();
        param.baseSortValue = "0";
        param.requestCnt = 12;
        param.rokkType = 999;
        return host.<HttpGetRokkList.ResultData>call(null, new HttpGetRokkList(), param).rokkInfoList;
    }
}
