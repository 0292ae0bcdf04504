/*
 * Server-driven promotional card dialog. create() builds the dialog and starts a request for the
 * card; nothing is shown until that request succeeds, after which bindContent picks a layout by
 * the card's type and shows it, either at once or after its image finishes loading, and
 * bindActions wires the buttons. Every action ends in closeCard, which clears the stored card and
 * dismisses. The pushCardInfo field is set in the success callback before bindContent runs, so the
 * handlers can read it.
 */
package com.cynotro.rokk.commonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotro.common.datacenter.network.RequestCallback;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageLoadingListener2;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.AppMarketUtil;
import com.cynotro.common.view.dialog.SafeDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.PushCardInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.profilepage.ContactUsActivity;
import com.cynotro.rokk.protocol.HttpGetPushCardInfo;
import com.cynotro.rokk.tool.cache.preference.GuidePreference;
import com.cynotro.rokk.webview.SimpleWebviewActivity;

public class PushCardDialog extends SafeDialog {
    private TextView titleText;
    private TextView contentText;
    private TextView feedbackText;
    private TextView rateUsText;
    private ImageView closeImage;
    private ImageView imageView;
    private ImageView filterImage;
    private Button okButton;

    /**
     * Card currently bound; set from the server response and cleared by closeCard.
     */
    private PushCardInfo pushCardInfo;

    /**
     * Optional receiver for type 1 cards; if unset the OK button just closes the card.
     */
    private MaskCallback callback;

    public PushCardDialog(@NonNull Context context) {
        super(context, R.style.jd_dialog);

        // Taps outside the card do not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns the dialog before any content exists; bindContent calls show() itself once the card
     * data, and for some types its image, are ready.
     */
    public static PushCardDialog create(@NonNull Context context) {
        PushCardDialog dialog = new PushCardDialog(context);
        dialog.fetchPushCardInfo();

        return dialog;
    }

    /**
     * Type 1 inflates the upgrade_filter layout, 2 upgrade_version, 3 rate and 4 img; any other
     * type is logged and leaves the dialog hidden with no handlers bound.
     */
    private void bindContent(final PushCardInfo info) {
        switch (info.type) {
            case 1:
                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pushcard_upgrade_filter, null);
                setContentView(contentView);

                // findViewById on the dialog works here because setContentView has just installed
                // the inflated view.
                filterImage = (ImageView) findViewById(R.id.new_filter_image);
                titleText = (TextView) findViewById(R.id.title_text);
                contentText = (TextView) findViewById(R.id.content_text);
                okButton = (Button) findViewById(R.id.ok_btn);

                // 填充，如果没有数据就隐藏
                titleText.setText(info.title);
                // Empty content hides the text view entirely; otherwise the text scrolls inside
                // its view when it is too long.
                if (TextUtils.isEmpty(info.content)) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setText(info.content);
                    contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                }

                // 点击后的动作,安卓的跳转规则写在buttonAndroidUrl里面,eg:mask:content
                if (TextUtils.isEmpty(pushCardInfo.buttonAndroidUrl) || !pushCardInfo.buttonAndroidUrl.startsWith("mask:")) {
                    Logger.logError("mPushCardInfo.buttonAndroidUrl=" + pushCardInfo.buttonAndroidUrl);
                    return;
                }

                // The card is shown only when the image loads; on failure or cancellation the
                // listener does nothing and the dialog stays hidden.
                ImageLoader2.getInstance().loadImage(info.imageUrl, new ImageLoadingListener2() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, int errcode) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, String targetUri, View view, Bitmap loadedImage) {
                        filterImage.setImageBitmap(loadedImage);
                        show();   // 图片下载后再show
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
                break;

            case 2:
                contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pushcard_upgrade_version, null);
                setContentView(contentView);

                titleText = (TextView) findViewById(R.id.title_text);
                contentText = (TextView) findViewById(R.id.content_text);
                okButton = (Button) findViewById(R.id.ok_btn);

                // 填充，如果没有数据就隐藏
                titleText.setText(info.title);
                if (TextUtils.isEmpty(info.content)) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setText(info.content);
                    contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                }

                // Type 2 has no image, so it shows immediately.
                show();
                break;

            case 3:
                contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pushcard_rate, null);
                setContentView(contentView);

                feedbackText = (TextView) findViewById(R.id.feedback_text);
                rateUsText = (TextView) findViewById(R.id.rate_us_text);

                // Both texts keep their layout defaults when the server leaves the titles empty.
                if (!TextUtils.isEmpty(info.buttonTitle)) {
                    feedbackText.setText(info.buttonTitle);
                }
                if (!TextUtils.isEmpty(info.buttonAndroidTitle)) {
                    rateUsText.setText(info.buttonAndroidTitle);
                }

                show();
                break;

            case 4:
                contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pushcard_img, null);
                setContentView(contentView);

                imageView = (ImageView) findViewById(R.id.img_image);

                // As with type 1, show() waits for the image, and a failed load leaves the card
                // unseen.
                ImageLoader2.getInstance().loadImage(info.imageUrl, new ImageLoadingListener2() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, int errcode) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, String targetUri, View view, Bitmap loadedImage) {
                        imageView.setImageBitmap(loadedImage);
                        show();     // 图片下载后再show
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
                break;

            default:
                Logger.logError("pushCardInfo.type=" + info.type);
                return;
        }

        // Every inflated layout is expected to contain close_image; it is looked up after the
        // switch so all four types share it.
        closeImage = (ImageView) findViewById(R.id.close_image);
        bindActions(info);
    }

    /**
     * Called only after bindContent has inflated the matching layout, so the button and image
     * fields used here belong to the current card's type.
     */
    private void bindActions(final PushCardInfo info) {
        switch (info.type) {
            case 1:
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Drops the five-character mask: prefix checked in bindContent; for
                        // example mask:abc yields abc, while a bare mask: yields an empty id and
                        // the card closes without calling back.
                        String maskId = pushCardInfo.buttonAndroidUrl.substring(5);
                        Logger.logDebug("maskId=" + maskId);

                        if (TextUtils.isEmpty(maskId)) {
                            closeCard();
                        } else {
                            if (callback != null) {
                                callback.onMaskSelected(maskId);
                            }
                            closeCard();
                        }
                    }
                });
                break;

            case 2:
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the store detail page for this app's own package.
                        AppMarketUtil.openMarketDetail(AppInfo.packageName, "");
                        closeCard();
                    }
                });
                break;

            case 3:
                feedbackText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the top activity rather than the dialog's context to start the
                        // contact screen.
                        ContactUsActivity.start(BaseActivity.getTopActivity());
                        closeCard();
                    }
                });

                rateUsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppMarketUtil.openMarketDetail(AppInfo.packageName, "");
                        closeCard();
                    }
                });
                break;

            case 4:
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For type 4 buttonAndroidUrl is the page to open, with the card title as
                        // the page title; no mask: prefix is required.
                        SimpleWebviewActivity.startActivity(BaseActivity.getTopActivity(), info.title, info.buttonAndroidUrl);
                        closeCard();
                    }
                });
                break;
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCard();
            }
        });
    }

    /**
     * Sends the last stored card id and, on success with a card, saves the returned id before
     * binding, so the next request carries it. Business and HTTP errors are ignored and the dialog
     * stays hidden.
     */
    private void fetchPushCardInfo() {
        HttpGetPushCardInfo.PushCardInfoRequest request = new HttpGetPushCardInfo.PushCardInfoRequest();
        request.pushCardId = GuidePreference.getPushcarId();

        new HttpGetPushCardInfo().execute(request, new RequestCallback<HttpGetPushCardInfo.ResultData>() {
            @Override
            public void onSuccess(HttpGetPushCardInfo.ResultData resultData) {
                if (resultData.pushCardInfo != null) {
                    GuidePreference.setPushcarId(resultData.pushCardInfo.pushCardID);

                    pushCardInfo = resultData.pushCardInfo;

                    bindContent(pushCardInfo);
                } else {
                    Logger.logDebug("resultData.pushCardInfo = null");
                }
            }

            @Override
            public void onBizError(int errno, String errmsg) {
            }

            @Override
            public void onHttpError(int errcode, String errmsg) {
            }
        });
    }

    /**
     * Shared exit for every action: clears the card and dismisses.
     */
    private void closeCard() {
        pushCardInfo = null;

        dismiss();
    }

    public interface MaskCallback {
        public void onMaskSelected(String content);
    }

    public void setCallback(MaskCallback callback) {
        this.callback = callback;
    }
}
