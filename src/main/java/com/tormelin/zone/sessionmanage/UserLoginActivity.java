/*
 * Signs a user in by account and password, by phone code or through a third-party platform, or
 * starts registering a new account. The login button checks the input with checkInput before a
 * LoginAsyncTask sends the session. The third-party path chains RegisterTask into LoginAsyncTask.
 * Both paths pass along the intent that opened this screen. Registration starts with AccountIdTask
 * and comes back through onActivityResult, which closes the screen only once a session exists.
 */
package com.tormelin.zone.sessionmanage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.auth.AuthActivity;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.share.AuthCallback;
import com.tormelin.share.ShareUtils;
import com.tormelin.zone.sessionmanage.login.AccountIdTask;
import com.tormelin.zone.sessionmanage.login.LoginAsyncTask;
import com.tormelin.zone.sessionmanage.login.RegisterTask;

import java.util.Map;

/**
 * Login screen: account and password, or a phone code (PhoneLoginActivity), or a third-party
 * platform (AuthActivity); a new account is fetched and registered through UserRegisterActivity.
 * A successful login finishes it with the caller's intent as result.
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountInput;
    private EditText passwordInput;

    /**
     * The message to show for the input, or 0 when it can be sent.
     */
    public static int checkInput(String account, String password) {
        // An account of only spaces counts as empty. The account is checked before the password,
        // so when both are empty only the account message is returned.
        if (TextUtils.isEmpty(account) || account.trim().length() == 0)
            return R.string.session_message_account_empty;
        // The password is not trimmed, so " " passes here.
        if (TextUtils.isEmpty(password))
            return R.string.session_message_password_empty;
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.login));
        navigationBar.setUpLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back this way closes the screen without setting a result.
                finish();
            }
        });
        accountInput = (EditText) findViewById(R.id.input_user);
        passwordInput = (EditText) findViewById(R.id.input_pwd);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.phone_login).setOnClickListener(this);
        findViewById(R.id.third_login).setOnClickListener(this);

        // Shown when the server ended the previous session.
        String logoutTip = getIntent().getStringExtra("show_logout_tip");
        TextView tipView = (TextView) findViewById(R.id.logout_tip);
        tipView.setText(logoutTip);
        // A missing or empty extra hides the tip view, so an ordinary login shows no leftover
        // text.
        tipView.setVisibility(TextUtils.isEmpty(logoutTip) ? View.GONE : View.VISIBLE);
    }

    @Override
    public ViewType getActivityType() {
        return ViewType.user_login;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            // Only the account is trimmed; the password is sent exactly as typed, spaces included,
            // matching checkInput.
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            int message = checkInput(account, password);
            // A non-zero value is a string resource id; it is shown as a toast and nothing is
            // sent.
            if (message != 0) {
                ToastHelper.showShortRes(message);
                return;
            }
            UserSession2 session = new UserSession2();
            session.setAccount(account);
            session.setPassword(password);
            // The password is typed in plain text, so the api encodes it before sending.
            session.setFlag(0);
            LoginAsyncTask.create(this, true, session, getIntent(), null, true)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.register) {
            new AccountIdTask(this, true, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.phone_login) {
            // The extras set PhoneLoginActivity's title and button label to the login wording, so
            // the same screen can serve as a login.
            startActivity(new Intent(this, PhoneLoginActivity.class).putExtra("title", getString(R.string.login_phone))
                    .putExtra("button", getString(R.string.login)));
        } else if (id == R.id.third_login) {
            AuthActivity.launchDefault(this, authCallback);
        }
    }

    private final AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onComplete(int platformId, int action, Map<String, String> map) {
            // The platform's map becomes a user info whose platform id, user id and access token
            // RegisterTask sends. The session it hands to onResult is then logged in, again with
            // the caller's intent.
            ShareUtils.UserInfo2 userInfo = ShareUtils.buildUserInfo(platformId, map);
            new RegisterTask(new ResultCallback() {
                @Override
                public void onResult(UserSession2 session) {
                    new LoginAsyncTask(UserLoginActivity.this, true, session, getIntent(), true)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, true, userInfo.platformId, userInfo.userId, userInfo.accessToken, true, false)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The error path and the cancel path only show a toast and leave the screen open for
        // another try.
        @Override
        public void onError(int platformId, int action, Throwable throwable) {
            ToastHelper.showShortRes(R.string.grant_failed);
        }

        @Override
        public void onCancel(int platformId, int action) {
            ToastHelper.showShortRes(R.string.grant_cancel);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UserRegisterActivity logs the new account in; once it has, this screen is done.
        if (requestCode == 1 && UserSession.isLoggedIn()) {
            // Reached only for request code 1 with a session present. Any other result, such as a
            // registration that ended without a login, leaves the screen open.
            setResult(0, getIntent());
            finish();
        }
    }
}
