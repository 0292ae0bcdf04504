/*
 * Runs an email sign-in or sign-up screen. The mode is a string passed to start() and compared
 * against the localized sign-in and sign-up labels. Watchers on the email, name and password
 * fields set validity flags, and updateSignInButton() enables the submit button from those flags.
 * The email check waits one second through a runnable on the shared UI handler. A tap re-validates
 * the trimmed input and, if it passes, sends the email and an MD5 of the password through
 * HttpEmailLoginAccount. handleLoginResult() either stores the session and returns RESULT_OK, or
 * shows a toast for the error code and keeps the screen open.
 */
package com.cynotro.rokk.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.jni.MD5Sign;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.KeyboardUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.TextWidthUtils;
import com.cynotro.common.util.ValidateUtil;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.WaitingDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.analytics.EventLogger;
import com.cynotro.rokk.webview.SimpleWebviewUtil;

// 邮箱登录、注册
public class EmailSignInActivity extends BaseActivity
{
    // 最低的密码长度
    public static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Request code that start() passes to startActivityForResult. The caller matches it in
     * onActivityResult to read the RESULT_OK or RESULT_CANCELED set by finishWithResult().
     */
    public static final int REQUEST_CODE = 100;

    /**
     * Intent extra holding the mode. Its value has to equal signInLabel or signUpLabel exactly for
     * the mode-specific branches below to apply.
     */
    private static final String TYPE_EXTRA_KEY = "type";

    /**
     * Loaded in onCreate before anything reads loginType. These strings are both the displayed
     * titles and the mode values that loginType is compared against.
     */
    private String signInLabel;
    private String signUpLabel;

    /**
     * Opens the screen for a result. The type should be the localized sign-in or sign-up string,
     * because every mode check uses equals() against those labels.
     */
    public static void start(Activity activity, String type)
    {
        Intent intent = new Intent();
        intent.setClass(activity, EmailSignInActivity.class);
        intent.putExtra(TYPE_EXTRA_KEY, type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * ButterKnife.bind in initViews() fills these fields, and
     * EmailSignInActivity_ViewBinding.unbind() sets them back to null, so they are null outside
     * that window.
     */
    @BindView(R.id.email_login_titlebar)
    TitleBarCommon mTitleBar;
    @BindView(R.id.email_address_edt)
    EditText mEmailEdt;
    @BindView(R.id.email_username_edt)
    EditText mNameEdt;
    @BindView(R.id.email_password_edt)
    EditText mPasswordEdt;
    @BindView(R.id.account_email_sign_image)
    TextView mSignInBtn;
    @BindView(R.id.account_terms_text)
    TextView mTermsText;
    @BindView(R.id.account_privacy_text)
    TextView mPrivacyText;
    @BindView(R.id.account_policy_layout)
    LinearLayout mSignUpTipsLayout;
    @BindView(R.id.email_state)
    ImageView mEmailStateView;
    @BindView(R.id.password_state)
    ImageView mPasswordStateView;
    @BindView(R.id.email_input_layout)
    TextInputLayout mEmailInputLayout;

    /*
     * 性别
     */
    private boolean sexSelected = false;

    /*
     * 邮箱
     */
    private boolean emailValid = false;

    /*
     * 昵称
     */
    private boolean nameFilled = false;

    /*
     * 密码
     */
    private boolean passwordValid = false;
    /**
     * Debounced email check that the email watcher posts one second after the last edit. An empty
     * field hides the status icon and restores the normal hint. Otherwise the icon's selected
     * state and the hint's text and style show whether ValidateUtil accepts the address. It then
     * refreshes the button from the new emailValid.
     */
    private Runnable emailCheckRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The post runs later on the UI handler, so it does nothing if the views are not bound
            // at that moment.
            if (mEmailEdt == null || mEmailInputLayout == null)
            {
                return;
            }
            if (TextUtils.isEmpty(String.valueOf(mEmailEdt.getText())))
            {
                emailValid = false;
                mEmailStateView.setVisibility(View.INVISIBLE);

                mEmailInputLayout.setHint(ResourceUtil.getString(R.string.email_hint));
                mEmailInputLayout.setHintTextAppearance(R.style.EditHint);
            }
            else
            {
                mEmailStateView.setVisibility(View.VISIBLE);
                emailValid = ValidateUtil.isEmail(String.valueOf(mEmailEdt.getText()));
                // The icon is selected only for a valid address. Its click handler relies on this
                // and clears the field only when the icon is not selected.
                mEmailStateView.setSelected(emailValid);
                if (emailValid)
                {
                    mEmailInputLayout.setHint(ResourceUtil.getString(R.string.email_hint));
                    mEmailInputLayout.setHintTextAppearance(R.style.EditHint);
                }
                else
                {
                    mEmailInputLayout.setHint(ResourceUtil.getString(R.string.account_email_format_error));
                    mEmailInputLayout.setHintTextAppearance(R.style.EditHint_Error);
                }
            }
            // loginType must be non-null here, because updateSignInButton calls equals on it.
            updateSignInButton(loginType);
        }
    };

    /*
     * 登录类型(登录、注册)
     */
    private String loginType;

    /**
     * Sets the result code for the activity that called start(), then closes. Only
     * handleLoginResult passes true.
     */
    private void finishWithResult(boolean isSuccess)
    {
        if (isSuccess)
        {
            setResult(RESULT_OK);
        }
        else
        {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        signInLabel = ResourceUtil.getString(R.string.sign_in);
        signUpLabel = ResourceUtil.getString(R.string.sign_up);

        // Must run before initViews() and setupListeners(), because both branch on loginType.
        loadTypeFromIntent();
        initViews();
        setupListeners();
    }

    @Override
    protected void onStart()
    {
        AnalyticsEvents.logPageView("LoginEmail");
        super.onStart();
    }

    private void loadTypeFromIntent()
    {
        Intent intent = getIntent();
        // Null if the extra is missing. initViews() then takes the sign-up branch, since
        // signInLabel.equals(null) is false.
        loginType = intent.getStringExtra(TYPE_EXTRA_KEY);
    }

    /**
     * 处理登录结果
     */
    private void handleLoginResult(HttpEmailLoginAccount.Data data, int errorCode)
    {
        // Dismissed first so the dialog shown in submitLogin closes on every outcome, success or
        // failure.
        WaitingDialog.dismissWaiting();

        Logger.logDebug("rtn=" + errorCode + "; data=" + data);
        // Success needs both code 0 and non-null data. If onSuccess delivers null data, the call
        // falls into the else branch, and code 0 matches none of 1 to 5, so the generic failure
        // toast is shown.
        if (errorCode == 0 && data != null)
        { // 用户请求成功
            // Hands the user info, session id, session token and salt to UserAccountManager before
            // the screen closes.
            UserAccountManager.getInstance().saveUserState(data.userInfo, data.sessionID, data.sessionToken, data.salt);

            // 保存首次登录标识
            UserAccountManager.getInstance().firstLogin = data.firstLogin;
            UserAccountManager.getInstance().integrated = data.isIntegrated;
            finishWithResult(true);
        }
        else
        {
            // Codes come from either onBizError or onHttpError. Any value other than 1 to 5 shows
            // the generic failure toast.
            if (errorCode == 1)
            { // email 错误
                ToastUtil.showToast(R.string.account_email_error);
            }
            else if (errorCode == 2)
            { // 密码输入不正确
                ToastUtil.showToast(R.string.account_password_error);
            }
            else if (errorCode == 3)
            { // 账号被锁定
                ToastUtil.showToast(R.string.account_account_locked);
            }
            else if (errorCode == 4)
            { // email 已经存在
                ToastUtil.showToast(R.string.account_email_has_been_used);
            }
            else if (errorCode == 5)
            { // email 未注册
                ToastUtil.showToast(R.string.account_account_not_exist);
            }
            else
            {
                ToastUtil.showToast(R.string.account_login_failed);
            }
        }
    }

    /**
     * The empty check comes first, so the format toast appears only for non-empty text. A format
     * failure is also sent to EventLogger together with the address.
     */
    private boolean validateEmail(String email)
    {
        if (TextUtils.isEmpty(email))
        {
            ToastUtil.showToast(R.string.account_email_cannot_be_empty);
            return false;
        }

        if (ValidateUtil.isEmail(email) == false)
        {
            EventLogger.logError("Wrong email : " + email);
            ToastUtil.showToast(R.string.account_email_format_error);
            return false;
        }

        return true;
    }

    private boolean validateUsername(String username)
    {
        // A name is required in every mode except sign-in, which includes a null or unexpected
        // loginType.
        if (!signInLabel.equals(loginType))
        {
            // 注册
            if (TextUtils.isEmpty(username))
            {
                ToastUtil.showToast(R.string.account_username_cannot_be_empty);
                return false;
            }
        }

        return true;
    }

    /**
     * 检测性别是否已经选择
     *
     */
    private boolean validateSexSelected()
    {
        // Like the name, sex is required in every mode except sign-in.
        if (!signInLabel.equals(loginType) && !sexSelected)
        {
            // 未选择
            ToastUtil.showToast(R.string.account_sex_not_select);
            return false;
        }
        return true;
    }

    /**
     * 检测密码合法性
     * <p>
     * 注册：
     * <p>如果密码为空、密码长度小于设定值或者包含中文，验证失败。
     * 登陆：
     * <p>如果密码为空，验证失败。
     *
     * @param password 待检测密码
     * @return 验证通过返回true, 否则返回false
     */
    private boolean validatePassword(String password)
    {
        if (TextUtils.isEmpty(password))
        {
            ToastUtil.showToast(R.string.account_password_cannot_be_empty);
            return false;
        }

        // Example: "abc" passes in sign-in mode, but in sign-up it fails the length check (3 < 6)
        // and shows the too-short toast before the Chinese-character check runs.
        if (signUpLabel.equals(loginType))
        {
            if (password.length() < MIN_PASSWORD_LENGTH)
            {
                ToastUtil.showToast(R.string.account_password_cannot_be_short);
                return false;
            }

            if (TextWidthUtils.containsChinese(password))
            {
                ToastUtil.showToast(R.string.account_password_cannot_contain_chinese);
                return false;
            }
        }

        return true;
    }

    private void initViews()
    {
        // The layout must be set before ButterKnife.bind, so that the bound views exist for every
        // later access.
        setContentView(R.layout.activity_account_email);
        ButterKnife.bind(this);

        mTermsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // Terms Of Use 划线
        mPrivacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // Privacy Policy 划线
        mPasswordEdt.setTypeface(Typeface.DEFAULT);
        // Sign-in hides the name field and leaves the button's enabled state untouched. Sign-up
        // starts with the button disabled until the watchers report every required flag as true.
        if (signInLabel.equals(loginType))
        {
            mNameEdt.setVisibility(View.GONE);
            mTitleBar.setTitle(signInLabel);
            mSignInBtn.setText(signInLabel);
        }
        else
        {
            mSignInBtn.setText(signUpLabel);
            mTitleBar.setTitle(signUpLabel);
            mSignInBtn.setEnabled(false);
        }

    }

    private void setupListeners()
    {
        // Back in the title bar logs the tap and returns RESULT_CANCELED.
        mTitleBar.setLeftListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsEvents.logPageLoginEmail("Back");
                finishWithResult(false);
            }
        });

        // Hides the keyboard, then validates and submits. Validation stops at the first failing
        // field and shows its toast.
        mSignInBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsEvents.logPageLoginEmail("Login");
                hideKeyboard();
                submitLogin();
            }
        });

        mTermsText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsEvents.logPageLoginEmail("Terms");
                SimpleWebviewUtil.startActivityToUserTerms();
            }
        });
        mPrivacyText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsEvents.logPageLoginEmail("Privacy");
                SimpleWebviewUtil.startActivityToUserPrivacy();
            }
        });
        mEmailEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Each edit resets the hint, hides the icon and reschedules the check. Removing
                // the pending runnable before posting means only the last edit in a one-second
                // window triggers it. Example: five characters typed 200 ms apart run the check
                // once, 1000 ms after the fifth.
                mEmailInputLayout.setHint(ResourceUtil.getString(R.string.email_hint));
                mEmailInputLayout.setHintTextAppearance(R.style.EditHint);
                mEmailStateView.setVisibility(View.INVISIBLE);
                BaseActivity.getUIHandler().removeCallbacks(emailCheckRunnable);
                BaseActivity.getUIHandler().postDelayed(emailCheckRunnable, 1000);
            }
        });
        mEmailStateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text fires the email watcher again, which hides the icon and
                // schedules a new check.
                if (!mEmailStateView.isSelected())
                {
                    mEmailEdt.setText("");
                }
            }
        });
        mNameEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Only emptiness matters here. Whitespace-only text counts as filled, and
                // validateInput later trims it.
                nameFilled = !TextUtils.isEmpty(String.valueOf(s));
                updateSignInButton(loginType);
            }
        });
        mPasswordEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Sign-up needs at least MIN_PASSWORD_LENGTH characters: 5 leaves the flag false
                // and 6 sets it. Sign-in needs any text. If loginType matches neither label, the
                // flag keeps its last value.
                if (signUpLabel.equals(loginType))
                {
                    passwordValid = s.length() >= MIN_PASSWORD_LENGTH;
                }
                else if (signInLabel.equals(loginType))
                {
                    passwordValid = !TextUtils.isEmpty(String.valueOf(s));
                }
                updateSignInButton(loginType);
            }
        });
    }

    /**
     * Enables the button only when every flag for the mode is true: email and password for
     * sign-in, plus name and sex for sign-up. A type that matches neither label leaves the button
     * as it is.
     */
    private void updateSignInButton(String type)
    {
        if (type.equals(signInLabel))
        {
            if (emailValid && passwordValid)
            {
                mSignInBtn.setEnabled(true);
            }
            else
            {
                mSignInBtn.setEnabled(false);
            }
        }
        else if (type.equals(signUpLabel))
        {
            if (emailValid && passwordValid && nameFilled && sexSelected)
            {
                mSignInBtn.setEnabled(true);
            }
            else
            {
                mSignInBtn.setEnabled(false);
            }
        }
    }

    /**
     * Trims all three inputs and checks them in the order email, name, password, sex. It stops at
     * the first failure, so at most one toast appears per tap.
     */
    private boolean validateInput()
    {
        String email = mEmailEdt.getText().toString().trim();
        String username = mNameEdt.getText().toString().trim();
        String password = mPasswordEdt.getText().toString().trim();
        if (!validateEmail(email))
        {
            return false;
        }

        if (!validateUsername(username))
        {
            return false;
        }

        if (!validatePassword(password))
        {
            return false;
        }

        if (!validateSexSelected())
        {
            return false;
        }
        return true;
    }

    private void submitLogin()
    {
        boolean validInput = validateInput();

        if (validInput)
        {
            // handleLoginResult dismisses this dialog, and each of the three listener callbacks
            // below reaches handleLoginResult.
            WaitingDialog.showWaiting(BaseActivity.getTopActivity());

            HttpEmailLoginAccount.EmailLoginRequest request = new HttpEmailLoginAccount.EmailLoginRequest();
            // Only sign-up sets type and nickname. Sign-in sends whatever defaults the request
            // object holds for them.
            if (signUpLabel.equals(loginType))
            {
                request.type = 1;
                request.nickname = mNameEdt.getText().toString().trim();
            }

            request.email = mEmailEdt.getText().toString().trim();
            // Sends the MD5 of the trimmed password rather than the text itself.
            request.password = MD5Sign.md5(mPasswordEdt.getText().toString().trim());

            HttpEmailLoginAccount httpEmailLoginAccount = new HttpEmailLoginAccount();
            httpEmailLoginAccount.execute(request, new ResponseListener<HttpEmailLoginAccount.Data>()
            {
                @Override
                public void onSuccess(HttpEmailLoginAccount.Data data)
                {
                    handleLoginResult(data, 0);
                }

                @Override
                public void onBizError(int bizErrorCode, String bizErrorMsg)
                {
                    // Both error callbacks pass null data, so handleLoginResult takes its failure
                    // branch and shows the toast for the code.
                    handleLoginResult(null, bizErrorCode);
                }

                @Override
                public void onHttpError(int httpErrorCode, String httpErrorMsg)
                {
                    handleLoginResult(null, httpErrorCode);
                }
            });
        }
    }

    /**
     * Hides the soft keyboard using the email field's window, and clears focus from the email and
     * password fields.
     */
    public void hideKeyboard()
    {
        KeyboardUtil.hideSoftInput(AppContextHolder.getContext(), mEmailEdt);
        mEmailEdt.clearFocus();
        mPasswordEdt.clearFocus();
    }

    @Override
    public void onBackPressed()
    {
        // Also reports RESULT_CANCELED to the caller.
        super.onBackPressed();
        finishWithResult(false);
    }
}
