/*
 * Signs the user in with a phone number and an SMS verification code, and returns a result code to
 * the activity that started it through start(). The area code comes from a vertical picker filled
 * from a string-array resource; each pick is saved to preferences and shown on a label that opens
 * and closes the picker. Asking for a code sends area code plus number and starts a countdown on
 * the UI handler that keeps the button disabled. Login sends the same number with the typed code,
 * stores the returned session through UserAccountManager, then either opens the profile editor for
 * a first login or finishes at once. Returning from the profile editor also finishes this screen.
 */
package com.cynotro.rokk.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.DeviceIdUtil;
import com.cynotro.common.util.KeyboardUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.WaitingDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.profilepage.ProfileEditActivity;
import com.cynotro.rokk.protocol.account.HttpGetMobileLoginAcount;
import com.cynotro.rokk.protocol.account.HttpGetMobileVerifyCode;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.webview.SimpleWebviewUtil;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.Orientation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class MobileSignInActivity extends BaseActivity {

    /**
     * Passed to startActivityForResult by start(), so the caller can match this screen's result in
     * its own onActivityResult.
     */
    public static final int REQUEST_SIGN_IN = 100;

    /**
     * One of these two codes is set by finishWithResult just before the screen closes.
     */
    public static final int RESULT_EXISTING_USER = 0x01;
    public static final int RESULT_FIRST_LOGIN = 0x02;

    /**
     * Minimum trimmed length of the typed code before the login button is enabled.
     */
    private static final int VERIFY_CODE_LENGTH = 4;

    @BindView(R.id.mobile_login_titlebar)
    TitleBarCommon mTitleBar;
    @BindView(R.id.mobile_edt)
    EditText mMobileEdt;
    @BindView(R.id.verify_code_edt)
    EditText mVerifyEdt;
    @BindView(R.id.login_verfiy_btn)
    TextView mGetVerifyBtn;
    @BindView(R.id.account_terms_text)
    TextView mTermsText;
    @BindView(R.id.account_privacy_text)
    TextView mPrivacyText;
    @BindView(R.id.account_phone_area_code_text)
    TextView mAreaCodeText;
    @BindView(R.id.login_phone_verify_btn)
    TextView mLoginBtn;
    @BindView(R.id.account_phone_layout)
    RelativeLayout mPhoneLayout;
    @BindView(R.id.account_phone_psd_layout)
    FrameLayout mPhonePsdLayout;
    @BindView(R.id.account_policy_layout)
    LinearLayout mPolicyLayout;
    @BindView(R.id.mobile_areacode_ly)
    View mAreaCodeLy;
    @BindView(R.id.checkbox_privacy)
    CheckBox mPrivacyCheckBox;
    @BindView(R.id.mobile_areacode_list) DiscreteScrollView mAreaCodeListView;

    private AreaCodeAdapter areaCodeAdapter;
    /**
     * The selected area code. It is set from preferences during setup and from the picker
     * afterwards; while it is empty, both buttons only show a toast.
     */
    private String areaCode;

    /**
     * Seconds left before a new code may be requested. 60 is both the start value and the value
     * restored when the countdown ends, so the first label shows 60 before any tick.
     */
    private int countDownSeconds = 60;
    /**
     * Each run takes one second off and posts itself again after 1000 ms while time is left.
     * Traced: the click shows 60, the first run shows 59, and the run that reaches 0 restores the
     * button, so about 60 seconds pass.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownSeconds--;
            if (countDownSeconds > 0) {
                mGetVerifyBtn.setTextColor(ResourceUtil.getColor(R.color.com_bg_li1));
                mGetVerifyBtn.setText(String.format(getString(R.string.account_phone_verify_time), countDownSeconds));
                getUIHandler().postDelayed(countDownRunnable, 1000L);
                mGetVerifyBtn.setClickable(false);
            } else {
                mGetVerifyBtn.setTextColor(ResourceUtil.getColor(R.color.com_si1));
                mGetVerifyBtn.setText(R.string.account_get_verifycode_again);
                mGetVerifyBtn.setClickable(true);
                // Drops any other pending post of this runnable, so a later countdown never runs
                // two ticks per second.
                getUIHandler().removeCallbacks(countDownRunnable);
                // Reset so that the next request starts again from 60.
                countDownSeconds = 60;
            }
        }
    };

    /**
     * Returns the index of the first entry that starts with areaCode, or 0 when none does. For
     * entries "+44 A" and "+1 B" and code "+1", it returns 1. Because this is a prefix test, an
     * earlier entry such as "+12 C" would be matched first.
     */
    private int findAreaCodePosition(String[] areaCodeStrs, String areaCode) {
        for (int i = 0; i < areaCodeStrs.length; ++i) {
            if (areaCodeStrs[i].startsWith(areaCode)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Always starts for a result with REQUEST_SIGN_IN, which is why the caller must be an
     * Activity.
     */
    public static void start(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, MobileSignInActivity.class);
        context.startActivityForResult(intent, REQUEST_SIGN_IN);
    }

    @Override
    protected void onStart() {
        // The page view is logged before super.onStart runs.
        AnalyticsEvents.logPageView("LoginMobile");
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from the profile editor (request code 124) finishes this screen as an
        // existing-user login, whatever resultCode says.
        if (requestCode == ProfileEditActivity.REQUEST_CODE_EDIT) {
            finishWithResult(false);
        }
        // Passed on for every request code, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single exit for all three login callbacks. An error of 0 means success; any other value
     * picks a toast.
     */
    private void handleLoginResult(HttpGetMobileLoginAcount.Data data, int error) {
        // Dismissed first on every path, because login() showed the dialog before sending.
        WaitingDialog.dismissWaiting();
        if (error == 0) {
            if (data == null) {
                Logger.logError("data=null");
            } else {
                // The session is saved before either branch, so the account is stored whether the
                // user goes on to the profile editor or this screen closes now.
                UserAccountManager.getInstance().saveUserState(data.userInfo, data.sessionID,
                        data.sessionToken, data.salt);
                UserAccountManager.getInstance().firstLogin = data.firstLogin;
                UserAccountManager.getInstance().integrated = data.isIntegrated;

                // Only firstLogin equal to 1 opens the profile editor. When that editor returns,
                // onActivityResult closes this screen with RESULT_EXISTING_USER.
                if( data.firstLogin == 1 ){
                    ProfileEditActivity.start(this, data.userInfo, ProfileEditActivity.EDIT_TYPE_COMPLETE);
                } else {
                    finishWithResult(false);
                }
                AnalyticsEvents.logUserLogin("login_phone");
            }
        } else if (error == 1) {
            // Codes 1 to 5 each map to a specific message. Any other nonzero value, including HTTP
            // error codes that login() passes through, gets the generic failure message.
            ToastUtil.showToast(R.string.account_mobile_number_error);
        } else if (error == 2) {
            ToastUtil.showToast(R.string.account_mobile_error_verify);
        } else if (error == 3) {
            ToastUtil.showToast(R.string.account_mobile_error_forbiden);
        } else if (error == 4) {
            ToastUtil.showToast(R.string.account_mobile_error_timeout);
        } else if (error == 5) {
            ToastUtil.showToast(R.string.account_mobile_error_session);
        } else {
            ToastUtil.showToast(R.string.account_login_failed);
        }
    }

    /**
     * Nothing happens on success, because the click handler has already started the countdown. An
     * offline device gets a toast and no request is sent.
     */
    private void requestVerifyCode(String phone) {
        if (!DeviceIdUtil.isNetworkAvailable(AppContextHolder.getContext())) {
            ToastUtil.showToast(R.string.error_net);
        } else {
            HttpGetMobileVerifyCode.VerifyCodeRequest param = new HttpGetMobileVerifyCode.VerifyCodeRequest();
            // The full number is the area code followed by the number, URL-encoded. For example,
            // "+1" and "5550100" become "%2B15550100", because URLEncoder encodes '+'.
            param.mobileNum = URLEncoder.encode(areaCode + phone);
            HttpGetMobileVerifyCode request = new HttpGetMobileVerifyCode();
            request.execute(param, new ResponseListener<BaseType>() {


                @Override
                public void onSuccess(BaseType baseType) {

                }

                @Override
                public void onBizError(int code, String msg) {
                    // A business code of 0 stays silent. Unlisted codes get the generic failure
                    // toast.
                    switch (code) {
                        case 1:
                            ToastUtil.showToast(R.string.account_mobile_number_error); break;
                        case 2:
                            ToastUtil.showToast(R.string.account_mobile_too_more_err); break;
                        case 3:
                            ToastUtil.showToast(R.string.account_mobile_send_sms_err); break;
                        case 0:
                            break;
                        default:
                            ToastUtil.showToast(R.string.account_get_code_err); break;
                    }
                }

                // HTTP failures show nothing, and the countdown keeps running.
                @Override
                public void onHttpError(int code, String msg) {

                }
            });
        }
    }

    /**
     * The waiting dialog is shown only when a request is really sent, so the offline branch needs
     * no dismiss.
     */
    private void login(String number, String code) {
        if (!DeviceIdUtil.isNetworkAvailable(AppContextHolder.getContext())) {
            ToastUtil.showToast(R.string.error_net);
        } else {
            WaitingDialog.showWaiting(getTopActivity());
            HttpGetMobileLoginAcount.MobileLoginRequest param = new HttpGetMobileLoginAcount.MobileLoginRequest();
            // Built the same way as the verification request, so both requests carry the same
            // number string.
            param.mobileNum = URLEncoder.encode(areaCode + number);
            param.verifyCode = code;
            HttpGetMobileLoginAcount request = new HttpGetMobileLoginAcount();
            // Every outcome goes through handleLoginResult. Success passes 0, and both error kinds
            // pass their own code.
            request.execute(param, new ResponseListener<HttpGetMobileLoginAcount.Data>() {

                @Override
                public void onSuccess(HttpGetMobileLoginAcount.Data data) {
                    handleLoginResult(data, 0);
                }

                @Override
                public void onBizError(int errCode, String msg) {
                    handleLoginResult(null, errCode);
                }

                @Override
                public void onHttpError(int errCode, String msg) {
                    handleLoginResult(null, errCode);
                }
            });
        }
    }

    /**
     * true yields RESULT_FIRST_LOGIN and false yields RESULT_EXISTING_USER. Every call in this
     * class passes false.
     */
    private void finishWithResult(boolean firstTime) {
        if (firstTime) {
            setResult(RESULT_FIRST_LOGIN);
        } else {
            setResult(RESULT_EXISTING_USER);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_phone);

        // Must follow setContentView, because the bound views are looked up in that layout.
        ButterKnife.bind(this);

        initViews();
        initListeners();
    }


    private void initViews() {
        mTitleBar.setTitleResource(R.string.sign_in);
        mPrivacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTermsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        setupAreaCodePicker();
    }

    private void initListeners() {
        // Any tap on the window background closes the area-code picker.
        this.getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAreaCodeList();
            }
        });

        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageLoginMobile("Back");
                finish();
            }
        });

        // Checks the area code, then the mobile number, then the code. The first empty one gets a
        // toast and stops the login.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageLoginMobile("Login");
                hideAreaCodeList();
                String mobile = mMobileEdt.getText().toString().trim();
                String verifyCode = mVerifyEdt.getText().toString().trim();
                if (TextUtils.isEmpty(areaCode)) {
                    ToastUtil.showToast(R.string.account_mobile_area_code_empty);
                } else if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToast(R.string.account_mobile_number_empty);
                } else if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.showToast(R.string.account_mobile_verify_empty);
                } else {
                    // The keyboard is hidden before the request, so it does not cover the waiting
                    // dialog.
                    hideKeyboard();
                    login(mobile, verifyCode);
                }
            }
        });

        mGetVerifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageLoginMobile("GetVerifyCode");
                hideAreaCodeList();
                String number = mMobileEdt.getText().toString().trim();
                if (TextUtils.isEmpty(areaCode)) {
                    ToastUtil.showToast(R.string.account_mobile_area_code_empty);
                } else if (TextUtils.isEmpty(number)) {
                    ToastUtil.showToast(R.string.account_mobile_number_empty);
                } else {
                    // Shows the starting count, schedules the first tick, and disables and greys
                    // the button, all before the request goes out, so a slow network cannot let
                    // the user tap twice. Focus then moves to the code field.
                    mGetVerifyBtn.setText(String.format(getString(R.string.account_phone_verify_time), countDownSeconds));
                    getUIHandler().postDelayed(countDownRunnable, 1000L);
                    mGetVerifyBtn.setClickable(false);
                    mGetVerifyBtn.setTextColor(ResourceUtil.getColor(R.color.com_bg_li1));
                    requestVerifyCode(number);
                    mVerifyEdt.requestFocus();
                }
            }
        });

        mMobileEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAreaCodeList();
            }
        });

        mMobileEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Changes the button only when the countdown field is at or below zero; at any
                // other value, the runnable controls the button.
                if (countDownSeconds <= 0) {
                    if (editable.length() > 0) {
                        mGetVerifyBtn.setClickable(true);
                        mGetVerifyBtn.setTextColor(ResourceUtil.getColor(R.color.com_si1));
                    } else {
                        mGetVerifyBtn.setClickable(false);
                        mGetVerifyBtn.setTextColor(ResourceUtil.getColor(R.color.com_bg_li1));
                    }
                }
            }
        });

        mVerifyEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on each edit, so the button follows the code length as the user types.
                updateLoginButtonState();
            }
        });

        mVerifyEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAreaCodeList();
            }
        });

        mPrivacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AnalyticsEvents.logPageLoginMobile("PrivacyCheckBox");
                // Ticking or unticking the box runs the same check as editing the code.
                updateLoginButtonState();
            }
        });

        mTermsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageLoginMobile("Terms");
                SimpleWebviewUtil.startActivityToUserTerms();
            }
        });

        mPrivacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageLoginMobile("Privacy");
                SimpleWebviewUtil.startActivityToUserPrivacy();
            }
        });
    }


    /**
     * Enables login only when the box is ticked and the trimmed code has at least
     * VERIFY_CODE_LENGTH characters. For example, "12 3" (length 4) enables it, while " 123 "
     * trims to "123" and does not.
     */
    private void updateLoginButtonState() {
        if (mPrivacyCheckBox.isChecked() && mVerifyEdt.getText().toString().trim().length() >= VERIFY_CODE_LENGTH
                && !TextUtils.isEmpty(mVerifyEdt.getText().toString())) {
            mLoginBtn.setEnabled(true);
            mLoginBtn.setClickable(true);
        } else {
            mLoginBtn.setEnabled(false);
            mLoginBtn.setClickable(false);
        }
    }

    /**
     * Clearing the label's selected state keeps it in step with the picker, so the next tap on the
     * label opens the picker again.
     */
    private void hideAreaCodeList(){
        mAreaCodeText.setSelected(false);
        mAreaCodeLy.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the picker, restores the saved area code, scrolls to its entry, and wires the label
     * to open and close the picker.
     */
    private void setupAreaCodePicker(){

        // Each entry is read as an area code, then a space, then other text. The substring in the
        // change listener depends on that format, and an entry with no space would throw
        // StringIndexOutOfBoundsException.
        String[] areaCodes = ResourceUtil.getStringArray(R.array.country_code);
        ArrayList<String> codes = new ArrayList<String>(areaCodes.length);
        codes.addAll(Arrays.asList(areaCodes));
        areaCodeAdapter = new AreaCodeAdapter();

        mAreaCodeListView.setOrientation(Orientation.VERTICAL);

        mAreaCodeListView.setAdapter(areaCodeAdapter);
        mAreaCodeListView.setSlideOnFling(true);
        mAreaCodeListView.setSlideOnFlingThreshold(800);
        mAreaCodeListView.setItemTransformer(
                new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder()
                        .setMaxScale(1.2f)
                        .setMinScale(0.95f)
                        .build()
        );

        // adapterPosition indexes the same array the adapter was filled from, so the position and
        // the entry always match.
        mAreaCodeListView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                // The area code is the part of the entry before the first space
                areaCode = areaCodes[adapterPosition].substring(0, areaCodes[adapterPosition].indexOf(" "));
                ConfigPreference.setCountryCode(areaCode);
                mAreaCodeText.setText(areaCode);
            }
        });

        // The adapter is filled before scrollToPosition, so the target position exists.
        areaCodeAdapter.setAreaCodes(codes);
        // Restores the last code saved by the change listener, so the picker reopens on the user's
        // earlier choice.
        areaCode = ConfigPreference.getCountryCode();
        mAreaCodeText.setText(areaCode);

        // Falls back to the first entry when the saved code matches nothing.
        int pos = findAreaCodePosition(areaCodes, areaCode);
        mAreaCodeListView.scrollToPosition(pos);

        mAreaCodeText.setSelected(false);
        mAreaCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageLoginMobile("AreaCode");
                KeyboardUtil.hideSoftInput(mAreaCodeText.getContext(), mAreaCodeText);

                // The label's selected state doubles as the open or closed flag of the picker, so
                // each tap flips both.
                boolean areaCodeSelected = !mAreaCodeText.isSelected();
                mAreaCodeText.setSelected(areaCodeSelected);
                if (areaCodeSelected) {
                    mAreaCodeLy.setVisibility(View.VISIBLE);
                } else {
                    mAreaCodeLy.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void hideKeyboard() {
        // Uses the application context together with the mobile field's window, and then clears
        // focus from both fields.
        KeyboardUtil.hideSoftInput(AppContextHolder.getContext(), mMobileEdt);
        mMobileEdt.clearFocus();
        mVerifyEdt.clearFocus();
    }


}
