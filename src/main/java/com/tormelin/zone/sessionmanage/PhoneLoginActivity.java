/*
 * Drives a phone-number login screen: the user types a number, asks for an SMS code after a
 * confirmation dialog, then submits the number and code to LoginTask. afterTextChanged checks the
 * number as it is typed and gates the request-code view. sendVerifyCode starts the network request
 * and a one-second Timer whose ticks are posted to CountdownHandler, so view updates run on the
 * handler's thread rather than the timer thread. The flags codeSent, countdownSeconds and
 * sendCount link these paths: the network callback sets codeSent, the countdown reads it when it
 * ends, and back handling asks for confirmation once a code was sent.
 */
package com.tormelin.zone.sessionmanage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.dialog.TwoButtonDialog;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
   public static final int DEFAULT_REQUEST_CODE = 21842;
   private Button submitButton;
   private TextView requestCodeView;
   private ImageView tipImage;
   private ImageView clearButton;
   private TextView tipText;
   private TextView tipState;
   private EditText phoneInput;
   private EditText codeInput;
   /**
    * Number of sends started; once above zero, the request-code label reads as a resend instead of
    * a first send.
    */
   private int sendCount;
   /**
    * Set only by the SMS response callback; while true, typing no longer toggles the request-code
    * view and back asks for confirmation before leaving.
    */
   private boolean codeSent = false;
   /**
    * Receives the timer's tick messages; it holds the activity only weakly, so a pending tick
    * cannot keep a closed screen alive.
    */
   Handler countdownHandler = new PhoneLoginActivity.CountdownHandler(this);
   /**
    * Seconds left in the resend wait; 0 means no countdown is running, which the request-code
    * click requires before offering a new send.
    */
   private int countdownSeconds;
   private String title;
   private String buttonText;
   private String phoneNumber;
   private int loginType;
   /**
    * Result of the prefix check in afterTextChanged; starts true so an untouched field does not
    * block the request-code click.
    */
   private boolean phoneValid = true;
   private String[] chinaMobileValues;
   private NavigationBar navigationBar;
   /**
    * A fresh Timer is made for each send; stopCountdown, finish and onDestroy cancel it.
    */
   private Timer countdownTimer;

   /**
    * Zeroing the counter is what lets a new code request through the countdownSeconds == 0 check
    * in onClick.
    */
   private void stopCountdown() {
      if (this.countdownTimer != null) {
         this.countdownTimer.cancel();
      }

      this.countdownSeconds = 0;
   }

   private void initViews() {
      this.navigationBar = (NavigationBar)this.findViewById(R.id.navigationBar);
      this.navigationBar.setTitle(this.title);
      this.navigationBar.setUpLeftListener(this);
      this.submitButton = (Button)this.findViewById(R.id.submit);
      this.submitButton.setText(this.buttonText);
      this.submitButton.setOnClickListener(this);
      this.requestCodeView = (TextView)this.findViewById(R.id.request_code);
      this.requestCodeView.setOnClickListener(this);
      this.phoneInput = (EditText)this.findViewById(R.id.phone_no);
      this.phoneInput.addTextChangedListener(this);
      this.codeInput = (EditText)this.findViewById(R.id.avalidate_code);
      this.tipImage = (ImageView)this.findViewById(R.id.edit_phone_tip_img);
      this.tipText = (TextView)this.findViewById(R.id.edit_phone_tip_text);
      this.tipState = (TextView)this.findViewById(R.id.edit_phone_tip_state);
      this.clearButton = (ImageView)this.findViewById(R.id.edit_phone_clear);
      this.clearButton.setOnClickListener(this);
   }

   /**
    * Runs after the user confirms the send dialog. It disables the request-code view, records the
    * number, shows the waiting tip and issues the request. codeSent is read right after the
    * request is issued: while it is still false a 30-second countdown starts, otherwise the view
    * is re-enabled with the resend label.
    */
   private void sendVerifyCode() {
      AppUtils.showPrivacyDialog(this);
      this.setRequestCodeEnabled(true);
      this.phoneNumber = this.phoneInput.getText().toString();
      // Cleared before the request so that only the response callback decides whether the code
      // counts as sent.
      this.codeSent = false;
      this.setTipState(true, false);
      this.requestSmsCode(this.phoneNumber);
      if (!this.codeSent) {
         // Example: the first tick fires at once and shows 29, then one tick per second; the tick
         // that drives the value to -1, 30 seconds in, stops the timer and re-enables the view.
         this.countdownSeconds = 30;
         this.countdownTimer = new Timer();
         ++this.sendCount;
         this.countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               // TimerTask runs on the timer's own thread, so it only posts message 1001 and
               // leaves the view update to CountdownHandler.
               Message message = new Message();
               message.what = 1001;
               if (PhoneLoginActivity.this.countdownHandler != null) {
                  PhoneLoginActivity.this.countdownHandler.sendMessage(message);
               }

            }
         }, 0L, 1000L);
      } else {
         this.setRequestCodeEnabled(false);
         this.requestCodeView.setText(this.getResources().getString(R.string.edit_phone_resend));
      }

   }

   /**
    * The error or hint line and the send-state line share one area, so showing this line hides the
    * state line.
    */
   private void showTipText(String msg) {
      this.tipImage.setVisibility(View.VISIBLE);
      this.tipText.setVisibility(View.VISIBLE);
      this.tipState.setVisibility(View.GONE);
      this.tipText.setText(msg);
   }

   /**
    * Type 0 asks the user to confirm sending a code to the typed number; type 1 asks whether to
    * leave after a code was sent; any other type gets empty texts.
    */
   private void showConfirmDialog(int type) {
      String message;
      String negative;
      String positive;
      if (type == 0) {
         String phone = this.phoneInput.getText().toString();
         message = this.getResources().getString(R.string.edit_phone_send_message) + phone;
         positive = this.getResources().getString(R.string.common_btn_confirm);
         negative = this.getResources().getString(R.string.cancel);
      } else if (type == 1) {
         message = this.getResources().getString(R.string.edit_phone_send_tip1);
         positive = this.getResources().getString(R.string.common_btn_confirm);
         negative = this.getResources().getString(R.string.common_button_return);
      } else {
         message = "";
         negative = "";
         positive = "";
      }

      TwoButtonDialog dialog = new TwoButtonDialog(this, this.getResources().getString(R.string.title_listen_dialog), message, negative, positive);
      dialog.show();
      // doButton1 always dismisses and, for type 1, also closes the screen; doButton2 starts the
      // send for type 0 and only dismisses for type 1.
      dialog.setListener(new TwoButtonDialog.ButtonCallback() {
         @Override
         public void doButton1() {
            if (type == 1) {
               PhoneLoginActivity.this.finish();
            }

            dialog.dismiss();
         }

         @Override
         public void doButton2() {
            if (type == 0) {
               PhoneLoginActivity.this.sendVerifyCode();
            } else if (type == 1) {
               dialog.dismiss();
            }

         }
      });
      dialog.setCanceledOnTouchOutside(true);
   }

   /**
    * Only the first character matters: a non-empty prefix passes when it starts with "1", so "134"
    * passes and "234" fails; an empty string fails.
    */
   private boolean isValidPhone(String phonePrefix) {
      return phonePrefix.length() > 0 ? phonePrefix.startsWith("1") : false;
   }

   // true disables the request-code view; false re-enables it and resets its label
   private void setRequestCodeEnabled(boolean state) {
      if (!state) {
         this.requestCodeView.setEnabled(true);
         if (this.sendCount > 0) {
            this.requestCodeView.setText(this.getResources().getString(R.string.edit_phone_resend));
         } else {
            this.requestCodeView.setText(this.getResources().getString(R.string.edit_phone_text_sendmes));
         }
      } else {
         this.requestCodeView.setEnabled(false);
      }

   }

   /**
    * show true displays the send-state line, with its text picked by evNoError; show false with
    * evNoError shows the icon and the bind hint; both false hide all three tip views. Callers use
    * (true,false) while waiting, (true,true) after success, (false,true) when a countdown ends
    * with no code sent, and (false,false) to clear.
    */
   private void setTipState(boolean show, boolean evNoError) {
      if (show) {
         this.tipImage.setVisibility(View.GONE);
         this.tipText.setVisibility(View.GONE);
         this.tipState.setVisibility(View.VISIBLE);
         if (evNoError) {
            this.tipState.setText(this.getResources().getString(R.string.edit_phone_send_state2));
         } else {
            this.tipState.setText(this.getResources().getString(R.string.edit_phone_send_state1));
         }
      } else if (evNoError) {
         this.tipImage.setVisibility(View.VISIBLE);
         this.tipText.setVisibility(View.VISIBLE);
         this.tipText.setText(this.getResources().getString(R.string.edit_phone_text_bind));
         this.tipState.setVisibility(View.GONE);
      } else {
         this.tipImage.setVisibility(View.GONE);
         this.tipText.setVisibility(View.GONE);
         this.tipState.setVisibility(View.GONE);
      }

   }

   /**
    * initViews applies the title and button texts read here, so this must run first; type defaults
    * to 1 when the extra is absent.
    */
   private void readIntentExtras() {
      Intent intent = this.getIntent();
      this.title = intent.getStringExtra("title");
      this.buttonText = intent.getStringExtra("button");
      this.loginType = intent.getIntExtra("type", 1);
      this.chinaMobileValues = this.getResources().getStringArray(R.array.china_mobile_value);
   }

   /**
    * Builds a user with the auto-login, remember and login flags set to 1. It copies the
    * key_auto_scroll and key_auto_playbook extras of the launching intent into a new Intent for
    * LoginTask, then runs the task on the shared thread pool with the number and code as its two
    * parameters.
    */
   public void submitLogin(String phoneNum, String validCode) {
      UserSession2 user = new UserSession2();
      user.setAutoLogin(1);
      user.setRemember(1);
      user.setLogin(1);
      Intent intent = new Intent();
      intent.putExtra("key_auto_scroll", this.getIntent().getBooleanExtra("key_auto_scroll", false));
      intent.putExtra("key_auto_playbook", this.getIntent().getIntExtra("key_auto_playbook", 0));
      LoginTask task = new LoginTask(this, true, user, intent, true);
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{phoneNum, validCode});
   }

   /**
    * Runs on each edit of the phone field. From three trimmed characters on it checks the prefix
    * and shows an error tip when it fails; below three it hides the tips. It also shows the clear
    * button for non-empty text and, until a code is sent, enables the request-code view only at 11
    * or more characters.
    */
   public void afterTextChanged(Editable s) {
      this.phoneInput.requestFocus();
      String val = this.phoneInput.getText().toString().trim();
      // Example: "12" hides the tips; "234" shows the invalid-number tip and sets phoneValid
      // false; "134" sets it true but leaves any tip already shown.
      if (val.length() >= 3) {
         String evNo = val.substring(0, 3);
         if (!this.isValidPhone(evNo)) {
            this.showTipText(this.getResources().getString(R.string.edit_phone_text10));
            this.phoneValid = false;
         } else {
            this.phoneValid = true;
         }
      } else {
         this.setTipState(false, false);
      }

      if (val.length() == 0) {
         if (this.clearButton.getVisibility() == View.VISIBLE) {
            this.clearButton.setVisibility(View.INVISIBLE);
         }
      } else if (val.length() >= 1 && this.clearButton.getVisibility() == View.INVISIBLE) {
         this.clearButton.setVisibility(View.VISIBLE);
      }

      // Once a code is sent, the countdown and the response callback control the view, so edits
      // leave it alone.
      if (!this.codeSent) {
         if (val.length() < 11) {
            this.setRequestCodeEnabled(true);
         } else {
            this.setRequestCodeEnabled(false);
         }
      }

   }

   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   /**
    * Stopping the countdown here ends the timer as soon as the screen closes, ahead of onDestroy.
    */
   public void finish() {
      this.stopCountdown();
      super.finish();
   }

   /**
    * Back taps on the navigation bar go to handleBack. Any other click is dropped, apart from
    * tracking, when AppUtils.isFrameEnabled returns false for the view's hash code and 1000;
    * otherwise the click is dispatched on the view id. Each path makes exactly one
    * trackViewOnClick call.
    */
   @SensorsDataInstrumented
   public void onClick(View v) {
      if (this.navigationBar != null && this.navigationBar.isViewInLeftArea(v)) {
         this.handleBack();
         SensorsDataAutoTrackHelper.trackViewOnClick(v);
      } else if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
         SensorsDataAutoTrackHelper.trackViewOnClick(v);
      } else {
         int id = v.getId();
         if (id == R.id.edit_phone_clear) {
            // Setting empty text fires afterTextChanged, which already hides the tips and the
            // clear button; the calls below cover a field that was empty already.
            if (this.phoneInput != null && !TextUtils.isEmpty(this.phoneInput.getText().toString())) {
               this.phoneInput.setText("");
            }

            if (this.clearButton.getVisibility() == View.VISIBLE) {
               this.clearButton.setVisibility(View.INVISIBLE);
            }

            this.setTipState(false, false);
         } else if (id == R.id.request_code) {
            AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "ZCDL-YZM-001", "注册登陆-验证码");
            // A failed prefix check blocks the request with a toast. A valid number still needs no
            // running countdown and at least 11 characters before the confirmation dialog opens.
            if (!this.phoneValid) {
               ToastHelper.showShortRes(R.string.edit_phone_text10);
            } else if (this.countdownSeconds == 0 && !TextUtils.isEmpty(this.phoneInput.getText().toString()) && this.phoneInput.getText().toString().length() >= 11) {
               this.showConfirmDialog(0);
            }
         } else if (id == R.id.submit) {
            String phone = this.phoneInput.getText().toString().trim();
            String code = this.codeInput.getText().toString().trim();
            // Both trimmed values must be non-empty; no format check is made here.
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone)) {
               this.submitLogin(phone, code);
            } else {
               ToastHelper.showShortRes(R.string.edit_phone_yzm);
            }
         }

         SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
   }

   /**
    * The extras must be read before initViews, which applies the title and button text.
    */
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.phone_login);
      this.readIntentExtras();
      this.initViews();
   }

   /**
    * Takes its message from the msg entry of the args bundle; the first button cancels the dialog
    * and the second dismisses it.
    */
   @Deprecated
   protected Dialog onCreateDialog(int id, Bundle args) {
      return (new BaseDialog.ActionListDialog(this))
         .setMessage(args.getString("msg"))
         .setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
               @SensorsDataInstrumented
               public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                  SensorsDataAutoTrackHelper.trackDialog(dialog, which);
               }
            }
         )
         .setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
         })
         .create();
   }

   /**
    * The timer is nulled after cancelling, so a later stopCountdown has nothing left to cancel.
    */
   protected void onDestroy() {
      if (this.countdownTimer != null) {
         this.countdownTimer.cancel();
         this.countdownTimer = null;
      }

      super.onDestroy();
   }

   /**
    * Key code 4 is KeyEvent.KEYCODE_BACK and gets the same handling as the navigation-bar back.
    * The method returns true for every key, so no key event reaches the default handling.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == 4) {
         this.handleBack();
      }

      return true;
   }

   /**
    * Shows the privacy dialog through AppUtils, then asks for confirmation only when a code was
    * sent; otherwise it closes at once, and finish stops the countdown.
    */
   public void handleBack() {
      AppUtils.showPrivacyDialog(this);
      if (this.codeSent) {
         this.showConfirmDialog(1);
      } else {
         this.finish();
      }

   }

   /**
    * Disables both buttons while the request is out and sends the number under the Phone key for
    * request id 50025 through NetDataManager. A resultState of 10000 shows the sent state and sets
    * codeSent. Any other result shows the server message, stops the countdown, re-enables the
    * request view and clears the tips. A network error re-enables both buttons.
    */
   public void requestSmsCode(String mobile) {
      this.requestCodeView.setEnabled(false);
      this.submitButton.setEnabled(false);
      NetWriter writer = new NetWriter();
      writer.append("Phone", mobile);
      String url = writer.url(50025);
      new NetDataManager().submitPullIfExpired(DataSourceType.ACT, 50025, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
         @Override
         public void onPulled(int id, ProtocolData.BaseResponse bean, DataResult dataResult) {
            PhoneLoginActivity.this.submitButton.setEnabled(true);
            ToastHelper.showShortText(bean.errMsg);
            if (bean.resultState == 10000) {
               PhoneLoginActivity.this.setTipState(true, true);
               PhoneLoginActivity.this.codeSent = true;
            } else {
               PhoneLoginActivity.this.stopCountdown();
               PhoneLoginActivity.this.setRequestCodeEnabled(false);
               PhoneLoginActivity.this.setTipState(false, false);
               PhoneLoginActivity.this.codeSent = false;
            }

         }

         @Override
         public void onError(int id, int errorCode, DataResult dataResult) {
            ToastHelper.showShortRes(R.string.network_request_error);
            PhoneLoginActivity.this.requestCodeView.setEnabled(true);
            PhoneLoginActivity.this.submitButton.setEnabled(true);
         }

         @Override
         public void onException(int id, int errorCode, DataResult dataResult, Throwable e) {
            // Exceptions are passed on to DataListenerHelper along with this listener.
            DataListenerHelper.notifyException(this, id, errorCode, dataResult, e);
         }
      }, true);
   }

   /**
    * Fixed-message variant of the dialog above, with the same two buttons that close it.
    */
   public Dialog onCreateDialog(int id) {
      return (new BaseDialog.ActionListDialog(this))
         .setMessage("hello world")
         .setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
               @SensorsDataInstrumented
               public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                  SensorsDataAutoTrackHelper.trackDialog(dialog, which);
               }
            }
         )
         .setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
         })
         .create();
   }

   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   /**
    * Handles the timer's ticks. Message 1001 lowers countdownSeconds by one and shows it with the
    * wait suffix. When the value drops below zero the countdown stops and the view is re-enabled
    * with its send or resend label; if no code was sent, the bind hint appears.
    */
   private static class CountdownHandler extends Handler {
      WeakReference<PhoneLoginActivity> activityRef;

      public CountdownHandler(PhoneLoginActivity activity) {
         this.activityRef = new WeakReference(activity);
      }

      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         // A null reference means the activity was already collected, and the tick is dropped.
         PhoneLoginActivity activity = this.activityRef.get();
         if (activity != null) {
            switch (msg.what) {
               case 1001:
                  --activity.countdownSeconds;
                  activity.requestCodeView
                     .setText(activity.countdownSeconds + activity.getResources().getString(R.string.edit_phone_text9));
                  if (activity.countdownSeconds < 0) {
                     activity.stopCountdown();
                     activity.setRequestCodeEnabled(false);
                     if (!activity.codeSent) {
                        activity.setTipState(false, true);
                     }
                  }
            }
         }

      }
   }
}
