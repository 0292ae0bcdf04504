/*
 * Fills a RecyclerView grid of a user's posted items (RokkInfo) with a poster image, a video or
 * GIF badge and a year and month label. The recycler calls onCreateViewHolder, which inflates one
 * item layout per holder, and onBindViewHolder, which hands the holder and position to bindRokk.
 * bindRokk reads the item and the one before it from the base adapter's list, so the date labels
 * appear only where the month changes. Removal goes through removeItem and removeRokk, which match
 * by rokkID rather than by object identity. Tapping an item opens the player for a video or the
 * preview screen for an image or GIF.
 */
package com.cynotro.rokk.profilepage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.download.FileUtils;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.imageloader.glide.GlideImageLoader;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.common.view.recyclerview.BaseRecyclerAdapter;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.datatype.VideoInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.PhotoPreviewActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.videoplayer.VideoPlayActivity;

import java.util.Calendar;

/**
 * 照片墙Adapter
 */
public class RokkListAdapter extends BaseRecyclerAdapter<RokkInfo, RecyclerView.ViewHolder> {

    /**
     * Holds the views of one item, so bindRokk does not look them up again on every rebind.
     */
    class RokkViewHolder extends RecyclerView.ViewHolder {

        ImageView posterView;
        ImageView videoFlagView;
        ImageView gifFlagView;
        TextView timeDdmmView;
        TextView timeYyyyView;
        private RokkViewHolder(View itemView) {
            super(itemView);

            posterView = (ImageView) itemView.findViewById(R.id.profile_video_poster);
            videoFlagView = (ImageView) itemView.findViewById(R.id.flag_video);
            gifFlagView = (ImageView) itemView.findViewById(R.id.flag_gif);
            timeDdmmView = (TextView) itemView.findViewById(R.id.rokk_time_ddmm);
            timeYyyyView = (TextView) itemView.findViewById(R.id.rokk_time_yyyy);
        }
    }

    /**
     * Loaded once, when the class is initialized; index 0 is read for month 1, matching the month
     * - 1 lookup in formatDateLabel.
     */
    private static final String[] monthNames = ResourceUtil.getStringArray(R.array.time_month_array);
    /**
     * Builds the label as the year, a space and the month name, treating TimeUtils.getMonth as
     * 1-based: month 3 reads monthNames[2]. A month outside 1..monthNames.length, including 0,
     * returns the year followed by four spaces instead of indexing past the array.
     */
    private String formatDateLabel(Calendar calendar) {
        int year = TimeUtils.getYear(calendar);
        int month = TimeUtils.getMonth(calendar);
        Logger.logDebug("month="+month);
        if (month < 1 || month > monthNames.length) {
            return String.valueOf(year) + "    ";
        }
        return year + " " + monthNames[month - 1];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * The cast holds because createHolder is the only place holders are made, and it always
     * returns a RokkViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRokk((RokkViewHolder) viewHolder, position);
    }

    /**
     * Routes the base class's removal through removeRokk, so a caller holding a different RokkInfo
     * object with the same rokkID still removes the stored entry.
     */
    @Override
    public void removeItem(RokkInfo modle) {
       removeRokk(modle);
    }

    /**
     * Walks dataList for the first entry whose rokkID equals the argument's, removes that one
     * entry through the base class and stops. Later duplicates stay, and nothing changes when no
     * id matches. It must call super.removeItem here, because the override above calls back into
     * this method and would loop. The break also ends the for-each loop before its iterator sees
     * the shortened list.
     */
    public void removeRokk(final RokkInfo rokkInfo){
        // 按rokkID匹配查找
        for (RokkInfo item : dataList) {
            if (item.rokkID.equals(rokkInfo.rokkID)) {
                // 找到要删除的Rokk
                super.removeItem(item);
                break;
            }
        }
    }

    public RokkViewHolder createHolder(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(
                R.layout.item_profile_rokk, container, false);
        return new RokkViewHolder(view);
    }

    /**
     * Fills one recycled holder for the item at position; a null item leaves the holder unchanged.
     * Visibility is set in both branches of each check, because a holder reused from another row
     * keeps that row's state. A type other than 0, 1 or 2 matches no branch, so the flags, poster
     * and click listener stay as the reused holder last had them.
     */
    public void bindRokk(final RokkViewHolder aHolder, final int position) {
        final RokkInfo rokkInfo = (RokkInfo) getItem(position);

        if (rokkInfo == null) {
            Logger.logDebug("rokkInfo=null");
            return;
        }

        // Both labels are filled even when the check below then hides them.
        Calendar calendar = TimeUtils.toCalendar(rokkInfo.pubTime);
        aHolder.timeYyyyView.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        aHolder.timeDdmmView.setText(formatDateLabel(calendar));

        // Shows the labels only where the month changes. If the items at 4 and 5 share a month,
        // position 5 hides them, and position 0 always shows them. INVISIBLE rather than GONE
        // keeps the space, so posters stay aligned whether or not a label shows. Items of one
        // month share a single label only when they sit next to each other in the list.
        if (position > 0) {
            RokkInfo rockPre = (RokkInfo) getItem(position - 1);
            if (TimeUtils.isSameMonth(rokkInfo.pubTime, rockPre.pubTime)) {
                aHolder.timeYyyyView.setVisibility(View.INVISIBLE);
                aHolder.timeDdmmView.setVisibility(View.INVISIBLE);
            } else {
                aHolder.timeYyyyView.setVisibility(View.VISIBLE);
                aHolder.timeDdmmView.setVisibility(View.VISIBLE);
            }
        } else {
            aHolder.timeYyyyView.setVisibility(View.VISIBLE);
            aHolder.timeDdmmView.setVisibility(View.VISIBLE);
        }

        // 0: 视频
        if (rokkInfo.type == 0) {
            aHolder.videoFlagView.setVisibility(View.VISIBLE);
            aHolder.gifFlagView.setVisibility(View.GONE);

            aHolder.posterView.setVisibility(View.VISIBLE);
            String posterUrl = VideoInfo.getPostUrl(rokkInfo.videoInfo.resUrl);

            String path = FileUtils.getDownloadPath(posterUrl);
            if (FileUtil.isFileExist(path)) {
                ImageLoader2.getInstance().displayFile(aHolder.posterView, "file://"+path);
            } else {
                ImageLoader2.getInstance().display(aHolder.posterView, posterUrl, R.color.profile_rokk_list_item_bg);
            }

            aHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click handler below does nothing when userInfo is null. Otherwise it
                    // passes the own-item source (PAGE_MY_ROKK, FROM_RECORD) for the signed-in
                    // user's own item and the playback one (PAGE_ROKK_PLAYBACK, FROM_ROKK) for
                    // anyone else's.
                    if (null != rokkInfo.userInfo) {
                        AnalyticsEvents.logVideoItemClick();
                        if (UserAccountManager.getInstance().getUserId().equals(rokkInfo.userInfo.userID)) {
                            VideoPlayActivity.startWithRokkInfo(BaseActivity.getTopActivity(), rokkInfo, VideoPlayActivity.PAGE_MY_ROKK);
                        } else {
                            VideoPlayActivity.startWithRokkInfo(BaseActivity.getTopActivity(), rokkInfo, VideoPlayActivity.PAGE_ROKK_PLAYBACK);
                        }
                    }
                }
            });

        // 2: GIF
        } else if (rokkInfo.type == 2) {
            aHolder.gifFlagView.setVisibility(View.VISIBLE);

            aHolder.posterView.setVisibility(View.VISIBLE);
            aHolder.videoFlagView.setVisibility(View.GONE);

            // Loaded with Glide as an animated GIF from the full picture URL. The application
            // context ties the request to the app's lifetime rather than to one screen's.
            Glide.with(AppContextHolder.getContext())
                    .load(rokkInfo.pictureUrl)
                    .asGif()
                    .into(aHolder.posterView);

            aHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != rokkInfo.userInfo) {
                        AnalyticsEvents.logGifItemClick();
                        if (UserAccountManager.getInstance().getUserId().equals(rokkInfo.userInfo.userID)) {
                            PhotoPreviewActivity.startFromRokk(BaseActivity.getTopActivity(), rokkInfo, PhotoPreviewActivity.FROM_RECORD);
                        } else {
                            PhotoPreviewActivity.startFromRokk(BaseActivity.getTopActivity(), rokkInfo, PhotoPreviewActivity.FROM_ROKK);
                        }
                    }
                }
            });
        // 1: 图片
        } else if (rokkInfo.type == 1) {
            aHolder.gifFlagView.setVisibility(View.GONE);
            aHolder.videoFlagView.setVisibility(View.GONE);
            aHolder.posterView.setVisibility(View.VISIBLE);

            // The cast is needed because displayWithListener is called on GlideImageLoader, not on
            // the ImageLoader2 type.
            GlideImageLoader loader = (GlideImageLoader) ImageLoader2.getInstance();
            loader.displayWithListener(aHolder.posterView, rokkInfo.thumbUrl,
                    R.drawable.image_default, new RequestListener<String, GlideDrawable>() {
                // Returning false lets Glide put the loaded thumbnail into the view as usual.
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }

                // When the thumbnail fails, the full pictureUrl is loaded into the same view
                // instead. Returning true tells Glide the failure is handled, so it does not set
                // its own error image over that request.
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    Logger.logException(e);
                    ImageLoader2.getInstance().display(aHolder.posterView, rokkInfo.pictureUrl, R.color.profile_rokk_list_item_bg);
                    return true;
                }
            });

            aHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != rokkInfo.userInfo) {
                        AnalyticsEvents.logImageItemClick();
                        if (UserAccountManager.getInstance().getUserId().equals(rokkInfo.userInfo.userID)) {
                            PhotoPreviewActivity.startFromRokk(BaseActivity.getTopActivity(), rokkInfo, PhotoPreviewActivity.FROM_RECORD);
                        } else {
                            PhotoPreviewActivity.startFromRokk(BaseActivity.getTopActivity(), rokkInfo, PhotoPreviewActivity.FROM_ROKK);
                        }
                    }
                }
            });
        }
    }
}
