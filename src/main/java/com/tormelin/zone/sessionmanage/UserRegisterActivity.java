/*
 * Runs an account-registration screen whose user name arrives prefilled from the GetResult extra.
 * The register click checks the password against a 6 to 12 character range and against its
 * confirmation, then starts RegisterTask on the shared thread pool. Back taps post MSG_FINISH with
 * a 150 ms delay to RegisterHandler, which holds the activity weakly and calls doHandle to stop
 * the wait indicator, set result 0 and finish. The user protocol and privacy links open in
 * SimpleBrowserActivity and are shown only when their URLs are non-empty.
 */
package com.tormelin.zone.sessionmanage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.AppConfig2;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.Wait;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.sessionmanage.login.RegisterTask;
import com.tormelin.zone.sessionmanage.login.LoginAsyncTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class UserRegisterActivity extends BaseActivity {
   private TextView userNameView;
   private EditText passwordInput;
   private EditText confirmPasswordInput;
   private Button registerButton;
   /**
    * Read from the loginAtRegister extra in onCreate and passed to RegisterTask; false when
    * absent.
    */
   private boolean loginAtRegister = false;
   private TextView protocolView;
   private TextView privacyView;
   private NavigationBar navigationBar;
   /**
    * Action id 5 is EditorInfo.IME_ACTION_NEXT. From the password field it moves focus to the
    * confirmation field, and the action is reported as handled for any view, so the default
    * next-focus step is skipped.
    */
   private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
         if (actionId == 5) {
            if (v.getId() == R.id.input_pwd && UserRegisterActivity.this.confirmPasswordInput != null) {
               UserRegisterActivity.this.confirmPasswordInput.requestFocus();
            }

            return true;
         } else {
            return false;
         }
      }
   };
   /**
    * messageHandler is declared after this field but is read only when a click happens, by which
    * point field initialization is complete.
    */
   private View.OnClickListener backClickListener = new View.OnClickListener() {
      @SensorsDataInstrumented
      public void onClick(View v) {
         AppUtils.showPrivacyDialog(UserRegisterActivity.this);
         if (UserRegisterActivity.this.messageHandler != null) {
            UserRegisterActivity.this.messageHandler.sendEmptyMessageDelayed(MSG_FINISH, 150L);
         }

         SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
   };
   private UserRegisterActivity.RegisterHandler messageHandler = new UserRegisterActivity.RegisterHandler(this);
   private static final int MSG_FINISH = 1000;
   /**
    * Checks run in order and stop at the first failure, each with its own toast and with focus
    * moved to the password field: fewer than 6 characters, more than 12, then a mismatch with the
    * confirmation. Example: "abc12" fails the first check and a 13-character password fails the
    * second. Each early return calls trackViewOnClick itself because returning skips the call at
    * the end.
    */
   private View.OnClickListener registerClickListener = new View.OnClickListener() {
      @SensorsDataInstrumented
      public void onClick(View v) {
         if (UserRegisterActivity.this.userNameView != null && UserRegisterActivity.this.passwordInput != null && UserRegisterActivity.this.confirmPasswordInput != null) {
            String userName = UserRegisterActivity.this.userNameView.getText().toString();
            String password = UserRegisterActivity.this.passwordInput.getText().toString();
            String confirmPassword = UserRegisterActivity.this.confirmPasswordInput.getText().toString();
            if (password.length() < 6) {
               ToastHelper.showShortRes(R.string.session_message_password_length_below_error);
               UserRegisterActivity.this.passwordInput.requestFocus();
               SensorsDataAutoTrackHelper.trackViewOnClick(v);
               return;
            }

            if (password.length() > 12) {
               ToastHelper.showShortRes(R.string.session_message_password_length_above_error);
               UserRegisterActivity.this.passwordInput.requestFocus();
               SensorsDataAutoTrackHelper.trackViewOnClick(v);
               return;
            }

            if (!password.equals(confirmPassword)) {
               ToastHelper.showShortRes(R.string.session_message_passwordRepeatError);
               UserRegisterActivity.this.passwordInput.requestFocus();
               SensorsDataAutoTrackHelper.trackViewOnClick(v);
               return;
            }

            // The task gets an empty parameter array because its inputs all go through the
            // constructor; the user name gets no check of its own here.
            RegisterTask task = new RegisterTask(UserRegisterActivity.this, true, userName, password, UserRegisterActivity.this.loginAtRegister, true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
         }

         SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
   };

   /**
    * Result code 0 is Activity.RESULT_CANCELED, so the caller sees the back path as cancelled;
    * other message codes are ignored.
    */
   private void doHandle(int what) {
      if (what == MSG_FINISH) {
         Wait.stopWaiting();
         this.setResult(0);
         this.finish();
      }

   }

   private void initView() {
      this.navigationBar = (NavigationBar)this.findViewById(R.id.navigationBar);
      this.navigationBar.setTitle(this.getString(R.string.register));
      this.navigationBar.setUpLeftListener(this.backClickListener);
      this.userNameView = (TextView)this.findViewById(R.id.input_user);
      this.userNameView.setText(this.getIntent().getStringExtra("GetResult"));
      this.passwordInput = (EditText)this.findViewById(R.id.input_pwd);
      this.passwordInput.setOnEditorActionListener(this.editorActionListener);
      this.confirmPasswordInput = (EditText)this.findViewById(R.id.confirm_pwd);
      this.registerButton = (Button)this.findViewById(R.id.register);
      this.registerButton.setOnClickListener(this.registerClickListener);
      this.protocolView = (TextView)this.findViewById(R.id.user_protocol);
      // 8 is Paint.UNDERLINE_TEXT_FLAG, so the link text is drawn underlined; setFlags replaces
      // the paint's whole flag set.
      this.protocolView.getPaint().setFlags(8);
      final String protocolUrl = this.getResources().getString(R.string.url_user_protocol);
      boolean protocolEnabled = !StringUtil.isEmpty(protocolUrl);
      this.protocolView.setVisibility(protocolEnabled ? View.VISIBLE : View.GONE);
      this.protocolView.setOnClickListener(new View.OnClickListener() {
         @SensorsDataInstrumented
         public void onClick(View v) {
            if (!TextUtils.isEmpty(protocolUrl)) {
               // Example: with client id 7, the text ?client_proid=7&mt=4 is appended directly to
               // the resource URL.
               SimpleBrowserActivity.launch(v.getContext(), protocolUrl + String.format("?client_proid=%d&mt=4", AppConfig2.clientId));
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
         }
      });
      this.privacyView = (TextView)this.findViewById(R.id.user_privacy);
      this.privacyView.getPaint().setFlags(8);
      // Visibility uses the value at setup time, while the click reads AppConfig2.servicePolicyUrl
      // again when tapped.
      boolean privacyEnabled = !StringUtil.isEmpty(AppConfig2.servicePolicyUrl);
      this.privacyView.setVisibility(privacyEnabled ? View.VISIBLE : View.GONE);
      this.privacyView.setOnClickListener(new View.OnClickListener() {
         @SensorsDataInstrumented
         public void onClick(View v) {
            SimpleBrowserActivity.launch(v.getContext(), AppConfig2.servicePolicyUrl);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
         }
      });
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.session_user_register);
      this.initView();
      if (this.getIntent() != null && this.getIntent().getExtras() != null) {
         this.loginAtRegister = this.getIntent().getExtras().getBoolean("loginAtRegister", false);
      }

   }

   protected void onResume() {
      super.onResume();
   }

   /**
    * Runs LoginAsyncTask on the shared thread pool for the given user, with no follow-up Intent.
    */
   public void startRegister(UserSession2 user) {
      LoginAsyncTask task = new LoginAsyncTask(this, true, user, null, true);
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
   }

   /**
    * The activity is held weakly so delayed messages cannot keep it alive; a message that arrives
    * after it is collected is dropped.
    */
   private static class RegisterHandler extends Handler {
      private final WeakReference<UserRegisterActivity> activityRef;

      public RegisterHandler(UserRegisterActivity activity) {
         this.activityRef = new WeakReference(activity);
      }

      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         if (this.activityRef.get() != null) {
            ((UserRegisterActivity)this.activityRef.get()).doHandle(msg.what);
         }

      }
   }
}
