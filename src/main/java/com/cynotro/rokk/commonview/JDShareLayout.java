/*
 * Bottom share panel: a vertical layout holding a four-column grid of share targets, built once at
 * construction from the apps detected as installed, plus two entries that are always present. Each
 * grid cell shows a title with an icon above it; tapping a cell reads its title back from the view
 * tag and maps it to a JDShareAPIUtil.ShareType that is passed to the registered
 * OnShareEventListener. The title strings are therefore both the label and the lookup key, so
 * buildShareItems and the click dispatch must use the same string resources.
 */
package com.cynotro.rokk.commonview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynotro.common.util.AppInstallUtil;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.TextViewDrawables;
import com.cynotro.rokk.R;
import com.cynotro.rokk.tool.share.JDShareAPIUtil;

import java.util.ArrayList;

public class JDShareLayout extends LinearLayout {

    /**
     * Kept for inflation and install checks after the constructor returns.
     */
    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private TranslateAnimation inAnimation;
    private TranslateAnimation outAnimation;
    private ShareAdapter adapter;
    private View rootView;
    private OnShareEventListener listener;

    /**
     * Grid width; for example ten items lay out as rows of 4, 4 and 2.
     */
    private static final int columnCount = 4;

    public JDShareLayout(Context context) {
        this(context, null, 0);
    }

    public JDShareLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDShareLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must be set before initView, which uses it for inflation and for the install checks in
        // buildShareItems.
        this.context = context;

        initView();
    }

    /**
     * Sets up the panel and fills the grid; it runs once, so the list of targets reflects what was
     * installed at construction time and is not rebuilt later.
     */
    private void initView() {
        setBackgroundColor(ResourceUtil.getColor(R.color.com_bg1));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Only bottom padding, 15dp converted to pixels for the device density.
        setPadding(0, 0, 0, DensityUtil.dp2px(15.0F));

        // With a non-null root the layout is attached to this view and inflate returns that root,
        // so rootView is this layout itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.share_layout, this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.share_recyclerview);

        adapter = new ShareAdapter();
        adapter.setItems(buildShareItems());

        recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the target list in a fixed order: Facebook, Twitter, Instagram, Line, Messenger, the
     * weixin and moment pair, the qq and qzone pair, Weibo, then link and more. Each app-specific
     * entry appears only when AppInstallUtil reports its app installed, so the list holds between
     * 2 and 12 items.
     */
    private ArrayList<ShareItem> buildShareItems() {
        ArrayList<ShareItem> shareItems = new ArrayList<>();

        if (AppInstallUtil.isFacebookInstalled(context)) {
            ShareItem facebookShareItem = new ShareItem();
            facebookShareItem.title = ResourceUtil.getString(R.string.facebook);
            facebookShareItem.iconRes = R.mipmap.preview_share_facebook;
            shareItems.add(facebookShareItem);
        }

        if (AppInstallUtil.isTwitterInstalled(context)) {
            ShareItem twitterShareItem = new ShareItem();
            twitterShareItem.title = ResourceUtil.getString(R.string.twitter);
            twitterShareItem.iconRes = R.mipmap.preview_share_twitter;
            shareItems.add(twitterShareItem);
        }

        if (AppInstallUtil.isInstagramInstalled(context)) {
            ShareItem instagramShareItem = new ShareItem();
            instagramShareItem.title = ResourceUtil.getString(R.string.instagram);
            instagramShareItem.iconRes = R.mipmap.preview_share_instagram;
            shareItems.add(instagramShareItem);
        }

        if (AppInstallUtil.isLineInstalled(context)) {
            ShareItem lineShareItem = new ShareItem();
            lineShareItem.title = ResourceUtil.getString(R.string.line);
            lineShareItem.iconRes = R.mipmap.preview_share_line;
            shareItems.add(lineShareItem);
        }

        if (AppInstallUtil.isMessengerInstalled(context)) {
            ShareItem messengerShareItem = new ShareItem();
            messengerShareItem.title = ResourceUtil.getString(R.string.messenger);
            messengerShareItem.iconRes = R.mipmap.preview_share_messenger;
            shareItems.add(messengerShareItem);
        }

        // One install check yields two entries, weixin and moment, placed next to each other.
        if (AppInstallUtil.isWeixinInstalled(context)) {
            ShareItem weixinShareItem = new ShareItem();
            weixinShareItem.title = ResourceUtil.getString(R.string.weixin);
            weixinShareItem.iconRes = R.mipmap.preview_share_wechat;
            shareItems.add(weixinShareItem);

            ShareItem momentShareItem = new ShareItem();
            momentShareItem.title = ResourceUtil.getString(R.string.moment);
            momentShareItem.iconRes = R.mipmap.preview_share_moment;
            shareItems.add(momentShareItem);
        }

        // Same pairing for qq and qzone, both added only when that one app is installed.
        if (AppInstallUtil.isQQInstalled(context)) {
            ShareItem weixinShareItem = new ShareItem();
            weixinShareItem.title = ResourceUtil.getString(R.string.qq);
            weixinShareItem.iconRes = R.mipmap.preview_share_qq;
            shareItems.add(weixinShareItem);

            ShareItem momentShareItem = new ShareItem();
            momentShareItem.title = ResourceUtil.getString(R.string.qzone);
            momentShareItem.iconRes = R.mipmap.preview_share_qzone;
            shareItems.add(momentShareItem);
        }

        if (AppInstallUtil.isWeiboInstalled(context)) {
            ShareItem messengerShareItem = new ShareItem();
            messengerShareItem.title = ResourceUtil.getString(R.string.weibo);
            messengerShareItem.iconRes = R.mipmap.preview_share_weibo;
            shareItems.add(messengerShareItem);
        }

        // The link and more entries are added unconditionally and always last, so even with no
        // share apps installed the grid shows these two cells.
        ShareItem moreShareItem = new ShareItem();
        moreShareItem.title = ResourceUtil.getString(R.string.link);
        moreShareItem.iconRes = R.mipmap.preview_share_link;
        shareItems.add(moreShareItem);

        ShareItem moreItem = new ShareItem();
        moreItem.title = ResourceUtil.getString(R.string.more);
        moreItem.iconRes = R.mipmap.preview_share_more;
        shareItems.add(moreItem);

        return shareItems;
    }

    /**
     * The click handler calls this listener without a null check, so it should be set before the
     * user can tap a cell.
     */
    public void setOnShareEventListener(OnShareEventListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the ShareType chosen by the user; the more cell maps to DEFAULT and the link cell
     * to LINK.
     */
    public interface OnShareEventListener {
        public void onShare(JDShareAPIUtil.ShareType shareType);
    }

    private class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> {
        private ArrayList<ShareItem> items;

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        /**
         * Shows the item's title with its icon drawn above the text, then stores that same text as
         * the view tag, which the click listener uses to tell which target was tapped.
         */
        public void bindItem(ShareViewHolder holder, int position) {
            holder.shareText.setText(items.get(position).title);
            TextViewDrawables.setTopDrawable(holder.shareText, items.get(position).iconRes);

            // The tag is refreshed on every bind, so a recycled holder always reports the item it
            // currently shows.
            holder.itemView.setTag(holder.shareText.getText());
        }

        @Override
        public void onBindViewHolder(ShareViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Inflates one cell without attaching it, leaving RecyclerView to add it, and installs the
         * click listener once per holder rather than on every bind.
         */
        public ShareViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);

            final ShareViewHolder holder = new ShareViewHolder(view);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the tag against each localized title in turn; the first equal
                    // string decides the ShareType, and a tag matching none of them does nothing.
                    String tag = (String) v.getTag();

                    if (ResourceUtil.getString(R.string.facebook).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.FACEBOOK);
                    } else if (ResourceUtil.getString(R.string.twitter).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.TWITTER);
                    } else if (ResourceUtil.getString(R.string.instagram).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.INSTAGRAM);
                    } else if (ResourceUtil.getString(R.string.line).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.LINE);
                    } else if (ResourceUtil.getString(R.string.messenger).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.MESSENGER);
                    } else if (ResourceUtil.getString(R.string.weixin).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.WEIXIN);
                    } else if (ResourceUtil.getString(R.string.moment).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.MOMENT);
                    } else if (ResourceUtil.getString(R.string.qq).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.QQ);
                    } else if (ResourceUtil.getString(R.string.qzone).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.QZONE);
                    } else if (ResourceUtil.getString(R.string.weibo).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.WEIBO);
                    } else if (ResourceUtil.getString(R.string.link).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.LINK);
                    } else if (ResourceUtil.getString(R.string.more).equals(tag)) {
                        listener.onShare(JDShareAPIUtil.ShareType.DEFAULT);
                    }
                }
            });
            return holder;
        }

        public void setItems(ArrayList<ShareItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }
    }

    private class ShareViewHolder extends RecyclerView.ViewHolder {
        TextView shareText;

        public ShareViewHolder(View itemView) {
            super(itemView);

            shareText = (TextView) itemView.findViewById(R.id.share_text);
        }
    }

    /**
     * Plain holder of a cell's display title and drawable resource id.
     */
    public static class ShareItem {
        public String title;
        public int iconRes;
    }
}
