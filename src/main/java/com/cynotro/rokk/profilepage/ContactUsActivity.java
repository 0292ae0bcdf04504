/*
 * Lets the user type feedback and send it through HttpUploadFeedback, together with the id from
 * UserAccountManager. onCreate sets the layout, binds the views and attaches the back and send
 * click handlers. Back, whether from the button or the hardware key, leaves through goBack so the
 * slide-out animation plays. Each start logs a page view for analytics.
 */
package com.cynotro.rokk.profilepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.account.HttpUploadFeedback;
import com.cynotro.rokk.tool.AnalyticsEvents;

public class ContactUsActivity extends BaseActivity {
    @BindView(R.id.contactus_back)
    ImageView mBackBtn;
    @BindView(R.id.root_ly)
    View mRootLy;
    @BindView(R.id.rokk_slogan)
    View mRokkSloganLy;
    @BindView(R.id.contact_us_content_edt)
    EditText mEditText;
    @BindView(R.id.contact_us_send_btn)
    TextView mSendBtn;


    /**
     * Sets its own layout and binds before attaching listeners, because bindEvents reads the bound
     * button fields.
     */
    private void initViews() {
        setContentView(R.layout.activity_contactus);
        ButterKnife.bind(this);
        bindEvents();
    }

    /**
     * Starts the screen and applies the slide-in animation for its entry.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ContactUsActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_between_interface_right_in, -1);
    }

    private void bindEvents() {
        this.mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsActivity.this.goBack();
            }
        });
        this.mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsActivity.this.submitFeedback();
            }
        });
    }

    /**
     * The text is trimmed first, so blank or whitespace-only input sends nothing and shows no
     * message. On success the field is cleared. Both error paths only show the failure toast and
     * keep the text, so it can be sent again.
     */
    private void submitFeedback() {
        String content = this.mEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            HttpUploadFeedback feedbackTask = new HttpUploadFeedback();
            HttpUploadFeedback.UploadFeedbackRequest request = new HttpUploadFeedback.UploadFeedbackRequest();
            request.content = content;
            request.userID = UserAccountManager.getInstance().getUserId();
            feedbackTask.execute(request, new ResponseListener<BaseType>() {

                @Override
                public void onBizError(int arg0, String arg1) {
                    ToastUtil.showToast(R.string.contact_fail);
                }

                @Override
                public void onSuccess(BaseType arg0) {
                    ContactUsActivity.this.mEditText.setText("");
                    ToastUtil.showToast(R.string.contact_success);
                }

                @Override
                public void onHttpError(int arg0, String arg1) {
                    ToastUtil.showToast(R.string.contact_fail);
                }
            });
        }
    }

    /**
     * finish runs before overridePendingTransition so that the slide-out animation applies to this
     * close.
     */
    private void goBack() {
        this.finish();
        this.overridePendingTransition(-1, R.anim.translate_between_interface_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it takes the same animated exit as the back button; other keys
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        // Logs the page view under the name ContactUs on every start, including returns from other
        // screens.
        AnalyticsEvents.logPageView("ContactUs");
        super.onStart();
    }

}
