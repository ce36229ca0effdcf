/*
 * Shows the signed-in user's profile and lets them edit it. loadSessionData copies values from
 * UserSession into fields, populateViews writes them into the views, and refreshAll runs both on
 * create, on resume and after profile data is loaded or saved. Edits come from a gender dialog, a
 * year/month/day wheel picker, a photo picker, or child activities whose results arrive in
 * onActivityResult keyed by request code. Each edit that starts an ExtendedProfileEditTask passes
 * the current nickname, gender, place, birthday and avatar together and then sets RESULT_OK with
 * resultIntent. The wheels depend on the label arrays from initDateArrays, which must be built
 * before any wheel index is set.
 */
package com.tormelin.bookshelf.usergrade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.PermissionCallback;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.analytics.ReportSender;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.location.LocationInfo;
import com.tormelin.location.LocationListener;
import com.tormelin.location.LocationService;
import com.tormelin.location.LocationServiceFactory;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.UserInfoListener;
import com.tormelin.mvp.devices.DeviceActivity;
import com.tormelin.mvp.personal.ImagePicker;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.share.AuthCallback;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.wheel.widget.WheelChangeListener;
import com.tormelin.wheel.widget.WheelView;
import com.tormelin.wheel.widget.adapters.ArrayWheelAdapter;
import com.tormelin.dialog.ViewDialog;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.sessionmanage.SessionUtils;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.InputStream;
import java.util.Map;

/**
 * The activity is its own click listener for every row and button, its own wheel change listener,
 * and receives the load and save callbacks that trigger refreshAll.
 */
public class PersonalEditActivity extends BaseActivity implements View.OnClickListener, ExtendedProfileEditTask.UserInfoCallback, UserInfoListener, WheelChangeListener {
    /**
     * Gender code sent with every save task: 1 for the first gender entry, 2 for the second. It
     * stays -1 until populateViews copies the loaded gender into it.
     */
    private int selectedGender = -1;
    /**
     * Request codes for child activities, each matched by a case in onActivityResult. The
     * account-switch login screen uses the literal 1100 instead of a constant.
     */
    private static final int REQUEST_NAME = 1;
    private static final String KEY_TEMP_URI = "KEY_TEMP_URI";
    private static final int REQUEST_LOCATION = 1012;
    private static final int REQUEST_INTRO = 1013;
    private static final int REQUEST_PASSWORD = 1019;
    private static final int REQUEST_PHONE = 1011;
    private static final int REQUEST_EMAIL_BIND = 1010;

    /**
     * Clickable rows looked up in initViews. Most of them get this activity as click listener, and
     * some are shown or hidden by resource flags or account checks.
     */
    private View changeHintView, changeView, bindView, nameRow, introduceRow, genderRow, vipRow, avatarRow, phoneRow, deviceRow, locationRow, privacyRow, messageRow, passwordRow;
    private ImageView vipImage, moreAvatarIcon, socialIconOne, socialIconTwo, socialIconThree, socialIconFour, linkIcon, vipStarIcon, avatarBadge,
            vipBadge;
    private ExpLevelView expLevelView;
    private TextView introduceText, nameText, genderText, accountText, emailText, facebookText, linkText, phoneText, birthdayText, lifeAddrText;
    private Button confirmButton, cancelButton;
    private UserHeadView headView;
    private NavigationBar navigationBar;
    private WheelView yearWheel, monthWheel, dayWheel;
    private View timePickerView, wheelPanel;
    /**
     * Profile strings copied from the session by loadSessionData and sent back with each save
     * task. province and city are joined for display, and birthdate is the stored form of the
     * birthday.
     */
    private String account, nickname, email, country, phoneNumber, province, city, facebookId, vipUrl, expImageString, birthdate, introduction;
    /**
     * vipLevel indexes vipNames in populateViews. gender starts at -1, which populateViews shows
     * as the default gender text.
     */
    private int vipLevel, expLevel, gender = -1;
    private boolean autoAccount, emailBound;
    private String[] vipNames;
    /**
     * Bitmap decoded from the last picked image. Every later save task gets it, and onDestroy
     * recycles it.
     */
    private Bitmap avatarBitmap;
    /**
     * Empty Intent created in onCreate and handed to every ExtendedProfileEditTask.
     */
    private Intent pendingIntent;
    /**
     * Null when LocationServiceFactory offers no service. initViews then hides the location row
     * and onCreate skips the permission request.
     */
    LocationService locationHelper;
    /**
     * Gender string array. Index 0 stands for code 1 and index 1 for code 2, so the code minus one
     * gives the index.
     */
    private final int genderArrayRes = R.array.gender;

    /**
     * Highest valid gender code. populateViews shows the default text for any code outside 1..2.
     */
    private final int secondGenderCode = 2;

    /**
     * Result returned to the caller. Every saved edit sets it with RESULT_OK, and an account
     * switch adds param_change_account = true.
     */
    Intent resultIntent = new Intent();

    /**
     * Working birthday string in year-month-day form. The wheels are synced from it, the confirm
     * button rebuilds it, and save tasks send it.
     */
    private String birthday;
    /**
     * Labels for the wheels, each a number plus a localized suffix. dayItems is rebuilt whenever
     * the month length changes, and confirm reads the selected labels back from these arrays.
     */
    private String[] yearItems, monthItems, dayItems;

    private String headUrl;

    /**
     * Loads remote images into ImageViews. It is fetched in onCreate and released and nulled in
     * onDestroy.
     */
    private IDrawablePullover imagePuller;

    /**
     * Launches the screen without extras, because everything it shows is read from the current
     * session.
     */
    public static void start(Activity context) {
        Intent i = new Intent(context, PersonalEditActivity.class);
        context.startActivity(i);
    }

    /**
     * Writes the loaded fields into the views. initViews must have run so that every view field is
     * set, and loadSessionData should run first so the fields are current.
     */
    private void populateViews() {
        if (!StringUtil.isEmpty(nickname))
            nameText.setText(nickname);
        else
            nameText.setText("");

        if (!StringUtil.isEmpty(introduction))
            introduceText.setText(introduction);
        else
            introduceText.setText("");
        accountText.setText(account);

        // The head frame and VIP state come straight from the session, not from the copied fields.
        UserSession2 um = UserSession.getUser();
        if (um != null) {
            headView.setVip(um.isVip, um.headFrameUrl);
        }

        headView.setHeadUrl(headUrl);

        // Maps the gender code to a label. For example, code 2 becomes index 1 of the gender
        // array, while 0, -1 or 3 show R.string.gender_1.
        int genderIndex = gender;
        if (genderIndex > secondGenderCode || genderIndex <= 0)
            genderText.setText(R.string.gender_1);
        else {
            genderIndex -= 1;
            genderText.setText(getResources().getStringArray(genderArrayRes)[genderIndex]);
        }
        // Keeps selectedGender equal to the loaded gender, so saves triggered by other edits send
        // the user's current gender.
        selectedGender = gender;
        updateEmailText();

        // The bound-account label is looked up here rather than in initViews, and its click
        // listener is set again on every refresh.
        facebookText = (TextView) findViewById(R.id.tv_fb);
        if (!TextUtils.isEmpty(facebookId))
            facebookText.setText(getResources().getString(R.string.binded));
        else
            facebookText.setText(getResources().getString(R.string.usergrade_edit_none_email));
        facebookText.setOnClickListener(this);

        // An empty phone shows the same "none" text used for email and the bound-account label.
        if (TextUtils.isEmpty(phoneNumber))
            phoneText.setText(getResources().getText(R.string.usergrade_edit_none_email));
        else
            phoneText.setText(phoneNumber);
        // The phone row is shown only when the show_bind_phone resource flag is true.
        phoneRow.setVisibility(getResources().getBoolean(R.bool.show_bind_phone) ? View.VISIBLE : View.GONE);

        expLevelView.setExpImgString(expImageString);
        // The experience stars are hidden when the level is 0 or negative.
        expLevelView.setVisibility(expLevel > 0 ? View.VISIBLE : View.GONE);

        // Shows the VIP image only for a level from 1 to vipNames.length - 1. Level 0, or a level
        // at or past the array end, hides the image.
        if (vipLevel > 0 && vipNames != null && vipLevel < vipNames.length) {
            loadImageInto(vipImage, vipNames[vipLevel]);
        } else {
            vipImage.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(birthdate)) {
            birthdayText.setText(R.string.user_no_setting);
        } else {
            // Removes dashes, spaces and colons and reads the rest as a number, so a
            // year-month-day value becomes an eight-digit number that can be compared with
            // 19000101. Any other non-digit character makes Long.valueOf throw
            // NumberFormatException.
            Long line = Long.valueOf(birthdate.replaceAll("[-\\s:]", ""));
            String defaultDate = "1990-01-01";
            String compareDate = "1900-01-01";
            Long deline = Long.valueOf(compareDate.replaceAll("[-\\s:]", ""));
            // Any birthday earlier than compareDate is replaced by defaultDate, both in the field
            // and in the text shown.
            if (line < deline)
                birthdate = defaultDate;
            birthdayText.setText(birthdate);
        }
        // The placeholder appears only when city, province and country are all empty. Otherwise
        // province and city are joined with no separator and country is not shown.
        if (TextUtils.isEmpty(this.city) && TextUtils.isEmpty(this.province) && TextUtils.isEmpty(this.country)) {
            lifeAddrText.setText(R.string.user_no_setting);
        } else {
            lifeAddrText.setText(province + city);
        }

        // The device row is shown only for privileged accounts, the same check initViews makes.
        deviceRow.setVisibility(isPrivilegedAccount() ? View.VISIBLE : View.GONE);
    }

    /**
     * Syncs the three wheels with the stored birthday. With no birthday, year index 0 (1900) and
     * month index 0 are selected and the current dayItems are installed at day 1.
     */
    private void initBirthdayWheels() {
        birthday = birthdate;
        if (TextUtils.isEmpty(birthday)) {
            setYearIndex(0);
            setMonthIndex(0);
            // With updateByWheel true, updateDayWheel only installs the current dayItems and
            // selects the first day.
            updateDayWheel(true, false);
        } else {
            updateDayWheel(false, false);
        }
    }

    ImagePicker photoPresenter;

    /**
     * Gets the account's platform info through the share API, then posts OpenId and AccessToken
     * with Login 0 to protocol 611 to bind the account. Authorisation errors and cancellation only
     * show toasts.
     */
    private void bindFacebookAccount() {
        ShareApiProvider.getShareApi(PersonalEditActivity.this).getPlatformInfo(PersonalEditActivity.this, 901, new AuthCallback() {
            @Override
            public void onError(int platform, int infoType, Throwable t) {
                ToastHelper.queueLongText(platform + getString(R.string.grant_failed) + t.getMessage());
            }

            @Override
            public void onComplete(int platform, int infoType, Map<String, String> data) {
                String name = data.get("name");
                String uid = data.get("uid");
                String accessToken = data.get("accessToken");
                // Some platform responses use the access_token key instead of accessToken, so it
                // is tried as a fallback.
                if (StringUtil.isEmpty(accessToken))
                    accessToken = data.get("access_token");
                NetWriter nw = new NetWriter();
                nw.append("OpenId", uid);
                nw.append("AccessToken", accessToken);
                nw.append("Login", 0);
                String url = nw.url(611);

                // The bind request goes through NetDataManager. The listener below updates the
                // label on success and toasts any error.
                new NetDataManager().submitPullIfExpired(DataSourceType.ACT, 611, url, ProtocolData.BaseResponse.class,
                        null, null, new DataListener<ProtocolData.BaseResponse>() {

                            @Override
                            public void onPulled(int rspId, ProtocolData.BaseResponse response, DataResult extraInfo) {
                                // A null response is ignored without any message to the user.
                                if (response == null)
                                    return;
                                // resultState 10000 is treated as success: the label switches to
                                // bound and a success toast is shown. Any other state shows the
                                // server's errMsg.
                                if (response.resultState == 10000) {
                                    facebookText.setText(R.string.binded);
                                    ToastHelper.queueShortRes(R.string.usergrade_edit_seccess_facebook);
                                } else
                                    ToastHelper.queueShortText(response.errMsg);
                            }

                            @Override
                            public void onException(int rspId, int errCode, DataResult extraInfo, Throwable err) {
                                // Exceptions are handed to the shared helper rather than handled
                                // here.
                                DataListenerHelper.notifyException(this, rspId, errCode, extraInfo, err);
                            }

                            @Override
                            public void onError(int rspId, int errCode, DataResult extraInfo) {
                                ToastHelper.queueShortText("errorCode:" + errCode);
                            }

                        }, true);

            }

            @Override
            public void onCancel(int platform, int infoType) {
                ToastHelper.queueLongRes(R.string.grant_cancel);
            }
        });
    }

    /**
     * Returns the number of days in a 1-based month. For example, month 2 of 2000 gives 29 and
     * month 2 of 1900 gives 28. A month outside 1..12 falls to the default and gives 30.
     */
    private int daysInMonth(int year, int month) {
        int days = 30;
        switch (month) {
            case 2: {
                // 非闰年2月有28天
                days = 28;
                // A year divisible by 4 is a leap year unless it is divisible by 100 and not by
                // 400.
                if (year % 4 == 0 && (year % 100 != 0 | year % 400 == 0)) {
                    // 每四年一闰, 百年不闰, 四百年再闰
                    days = 29;
                }
            }
            break;
            // 大月
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            // 小月
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            default:
        }
        return days;
    }

    /**
     * Splits text made of img tags into bare URLs. For example, "<img src='a'/><img src='b'/>"
     * gives ["", "a", "b"]. Empty input returns null.
     */
    private String[] parseImageUrls(String imagesUrl) {
        if (!TextUtils.isEmpty(imagesUrl)) {

            String[] imgArray = imagesUrl.split("<img src='");
            for (int iCount = 0; iCount < imgArray.length; iCount++) {
                // Only the first 8 entries are cleaned. Entries after that are returned as split,
                // with the closing tag still attached.
                if (iCount >= 8)
                    break;
                // The text before the first tag splits into an empty entry. It is kept in the
                // array, so callers must skip empty entries.
                if (TextUtils.isEmpty(imgArray[iCount]))// 第一个字符串是空的
                    continue;
                else {
                    imgArray[iCount] = imgArray[iCount].replace("<img src='", "");
                    imgArray[iCount] = imgArray[iCount].replace("'/>", "");
                }
            }
            return imgArray;
        }
        return null;
    }

    /**
     * A stored BIND_EMAIL_ACTION URL takes priority and is run as an action. Otherwise the binding
     * screen opens only while the email is unbound, and a bound email does nothing.
     */
    private void openEmailBinding() {
        String actionUrl = MmkvHelper.getDefault().getString("BIND_EMAIL_ACTION", "");
        if (!StringUtil.isEmpty(actionUrl)) {
            executeNdAction(actionUrl);
            return;
        }

        // 邮箱未绑定
        if (!emailBound) {
            Intent i = new Intent(this, MailBindingActivity.class);
            // The current address is passed so the binding screen can prefill it. The result comes
            // back under the same eMail key.
            i.putExtra("eMail", email);
            startActivityForResult(i, REQUEST_EMAIL_BIND);
        }
    }

    /**
     * Refreshes the linked social account icons from the current session.
     */
    private void reloadSession() {
        updateSocialLinks(null);
    }

    /**
     * Shows icons for linked social accounts. A null argument falls back to the current user, and
     * with no user at all the views are left unchanged.
     */
    private void updateSocialLinks(UserSession2 session) {

        if (session == null) {
            session = UserSession.getUser();
        }

        if (session == null) {
            return;
        }

        String lineID;
        String twitterUrl;
        String facebookUrl;

        lineID = session.line;
        twitterUrl = session.twitter;
        facebookUrl = session.facebook;

        boolean add = false;

        // The icon container is shown if either the twitter or the facebook field is non-empty.
        // Otherwise the plain link text is shown in its place.
        if (!StringUtil.isEmpty(twitterUrl)) {
            add = true;
        }
        if (!StringUtil.isEmpty(facebookUrl)) {
            add = true;
        }
        if (!add) {
            findViewById(R.id.link_ll).setVisibility(View.GONE);
            linkText.setVisibility(View.VISIBLE);

        } else {
            linkText.setVisibility(View.GONE);
            findViewById(R.id.link_ll).setVisibility(View.VISIBLE);

            // The third slot is always given an empty string, so its icon stays hidden. The loop
            // relies on urls and views both having exactly 3 entries.
            String[] urls = new String[] { twitterUrl, facebookUrl, "" };
            ImageView[] views = new ImageView[] { (ImageView) findViewById(R.id.link_tw), (ImageView) findViewById(R.id.link_fb),
                    (ImageView) findViewById(R.id.link_line) };
            for (int index = 0; index < 3; index++) {
                views[index].setVisibility(TextUtils.isEmpty(urls[index]) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Posts refreshAll to the UI thread because it writes to views.
     */
    @Override
    public void onUserInfoLoaded(ProtocolData.GetUserInfoResponse response) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        });
    }

    @Override
    public void onUserInfoError() {

    }

    /**
     * Starts camera capture through the image picker. onCreateDialog calls this only after camera
     * permission is granted.
     */
    protected void openCamera() {
        if (photoPresenter != null)
            photoPresenter.openCamera();
    }

    /**
     * Builds the label arrays before initBirthdayWheels, which indexes into them, and shows 7 rows
     * per wheel.
     */
    private void setupWheels() {
        initDateArrays();
        yearWheel.setVisibleItems(7);
        monthWheel.setVisibleItems(7);
        dayWheel.setVisibleItems(7);
        initBirthdayWheels();
    }

    /**
     * Hides every view first, then loads at most 8 non-empty URLs into the views at the same
     * index. viewArray must be at least as long as the number of URLs shown, up to 8.
     */
    private void showImageList(String[] imageUrls, ImageView[] viewArray) {
        for (int iCount = 0; iCount < viewArray.length; iCount++) {
            viewArray[iCount].setVisibility(View.GONE);
        }
        if (imageUrls != null && imageUrls.length > 0) {
            for (int iCount = 0; iCount < imageUrls.length; iCount++) {
                if (iCount >= 8) {
                    break;
                }
                if (!TextUtils.isEmpty(imageUrls[iCount])) {
                    loadImageInto(viewArray[iCount], imageUrls[iCount]);
                }
            }
        }

    }

    /**
     * Offers a single choice between the two genders. Code 1 preselects index 0, and any other
     * code, including unset -1, preselects index 1.
     */
    private void showGenderDialog() {
        int item = (gender == 1 ? 0 : 1);
        BaseDialog.ActionListDialog dialog = new BaseDialog.ActionListDialog(this, R.style.new_dialog, true).setTitle(
                mContext.getString(R.string.usergrade_edit_gender)).setSingleChoiceItems(R.array.gender, item, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (genderText != null) {
                    // Choice index 0 maps to code 1 and any other index to code 2, matching the
                    // order of the gender array.
                    if (which == 0) {

                        genderText.setText(getResources().getStringArray(genderArrayRes)[which]);
                        selectedGender = 1;
                        gender = selectedGender;
                    } else {
                        genderText.setText(getResources().getStringArray(genderArrayRes)[which]);
                        selectedGender = 2;
                        gender = selectedGender;
                    }
                    ReportSender.report("change", "sex", "20010202", null, null, String.valueOf(gender), null);
                    // Stores the chosen code locally and updates the in-memory session before
                    // saving on the server, so the screen and the session agree even before the
                    // save finishes.
                    MmkvHelper.getDefault().putInt("first_select_gender", gender);
                    UserSession2 user = UserSession.getUser();
                    if (user != null) {
                        user.setSex(gender);
                    }
                    // Runs on the thread pool so it does not queue behind other AsyncTasks. All
                    // other profile fields are sent unchanged with the new gender.
                    new ExtendedProfileEditTask(PersonalEditActivity.this, pendingIntent, avatarBitmap, nickname, selectedGender, province, city, birthday, country, false)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    setResult(RESULT_OK, resultIntent);
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        dialog.create().show();
    }

    /**
     * Rebuilds the day wheel in one of three modes. With updateByWheel true it installs dayItems
     * and selects day 1. With countDay true it recounts days from the wheels' current year and
     * month. Otherwise it reloads all three wheels from the birthday string.
     */
    private void updateDayWheel(boolean updateByWheel, boolean countDay) {

        String sysYear;
        String sysMonth;
        String sysDay;
        if (updateByWheel) {
            dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, dayItems));
            dayWheel.setCurrentItem(0);
            return;
        }
        if (countDay) {
            // Removes the localized suffix from each label to get the bare number. For example,
            // the year label for 1900 plus the suffix becomes "1900" again.
            sysYear = yearItems[yearWheel.getCurrentItem()];
            sysYear = sysYear.replace(mContext.getString(R.string.date_year), "");
            sysMonth = monthItems[monthWheel.getCurrentItem()];
            sysMonth = sysMonth.replace(mContext.getString(R.string.date_month), "");
            sysDay = dayItems[dayWheel.getCurrentItem()];
            sysDay = sysDay.replace(mContext.getString(R.string.date_day), "");

            // For example, moving to month 2 of 2001 gives 28 day labels.
            int countItems = daysInMonth(Integer.valueOf(sysYear), Integer.valueOf(sysMonth));
            dayItems = null;
            dayItems = new String[countItems];
            for (int index = 0; index < countItems; index++) {
                dayItems[index] = (index + 1) + mContext.getString(R.string.date_day);
            }
            dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, dayItems));
            // Keeps the chosen day where it still exists and otherwise moves to the last day. For
            // example, day 30 becomes index 27 when the new month has 28 days.
            if (Integer.valueOf(sysDay) < countItems) {
                dayWheel.setCurrentItem(Integer.valueOf(sysDay) - 1);
            } else {
                dayWheel.setCurrentItem(countItems - 1);
            }

        } else {
            try {
                // Expects year-month-day with at least three parts. A month such as "03" becomes
                // "3". Any parse or index failure, including a null birthday, is caught, and the
                // wheels keep their previous state.
                String[] userBirthday = birthday.split("-");
                sysYear = userBirthday[0];
                sysMonth = userBirthday[1];
                if (Integer.valueOf(sysMonth) < 10) {
                    sysMonth = sysMonth.replace("0", "");
                }
                sysDay = userBirthday[2];
                int countItems = daysInMonth(Integer.valueOf(sysYear), Integer.valueOf(sysMonth));
                dayItems = null;
                dayItems = new String[countItems];
                for (int index = 0; index < countItems; index++) {
                    dayItems[index] = (index + 1) + mContext.getString(R.string.date_day);
                }
                // The year index is the offset from 1900, so 1985 selects index 85. Years outside
                // 1900..2099 fall outside yearItems.
                setYearIndex(Integer.valueOf(sysYear) - 1900);
                setMonthIndex(Integer.valueOf(sysMonth) - 1);
                dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, dayItems));
                dayWheel.setCurrentItem(Integer.valueOf(sysDay) - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Shows the address followed by a bound or unbound label in parentheses. An empty address
     * shows an empty string with no label.
     */
    private void updateEmailText() {
        String emailText = "";
        if (!StringUtil.isEmpty(email)) {
            emailText = email;
            emailText += (emailBound ? "(" + ResourceUtil.getString(R.string.binded) + ")" : "(" + ResourceUtil.getString(R.string
                    .usergrade_edit_none_email) + ")");
        }

        // this.emailText is the view. The local variable of the same name holds the string being
        // built.
        this.emailText.setText(emailText);
    }

    /**
     * Opens the birthday picker only when it is hidden. It first re-syncs the wheels with the
     * saved birthday, so changes that were cancelled earlier do not show.
     */
    private void showWheelPanel() {
        if (timePickerView != null && timePickerView.getVisibility() == View.GONE) {
            initBirthdayWheels();
            // l_touch is an overlay behind the picker. Tapping it closes the picker through
            // onClick.
            findViewById(R.id.l_touch).setVisibility(View.VISIBLE);
            timePickerView.setVisibility(View.VISIBLE);
            wheelPanel.setVisibility(View.VISIBLE);

            Animation alphaAnim;
            alphaAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
            alphaAnim.setDuration(300);
            wheelPanel.startAnimation(alphaAnim);
        }
    }

    /**
     * Closes the picker only when it is showing, then plays a 300 ms hide animation on the panel.
     */
    private void hideWheelPanel() {
        if (timePickerView != null && timePickerView.getVisibility() == View.VISIBLE) {
            findViewById(R.id.l_touch).setVisibility(View.GONE);
            timePickerView.setVisibility(View.GONE);
            wheelPanel.setVisibility(View.GONE);
            Animation alphaAnim;
            alphaAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
            alphaAnim.setDuration(300);
            wheelPanel.startAnimation(alphaAnim);
        }
    }

    /**
     * loadSessionData must run before populateViews so the views show current session values.
     * reloadSession then updates the social icons.
     */
    private void refreshAll() {
        loadSessionData();
        populateViews();
        reloadSession();
    }

    /**
     * Copies the current session's profile into fields. With no session, every field keeps its
     * previous value and vipNames stays unloaded.
     */
    private void loadSessionData() {
        UserSession2 um = UserSession.getUser();
        if (um == null) {
            return;
        }
        this.nickname = um.getNickName();
        this.account = um.getAccount();
        this.headUrl = um.getUserHeadImg();
        this.vipLevel = um.getVipLv();
        this.expLevel = um.getExpLv();
        this.expImageString = um.getExpImg();
        this.vipUrl = um.getInfoUrl();
        this.province = um.getProvince();
        this.autoAccount = um.isAutoAccount();
        this.city = um.getCity();
        this.birthdate = um.getBirthday();
        this.country = um.getCountry();
        this.introduction = um.getIntroduction();
        this.phoneNumber = um.getPhone();

        vipNames = getResources().getStringArray(R.array.user_vip);
        this.email = um.getEMail();
        this.emailBound = um.isEmailBoundStatus();
        this.gender = um.getSex();
    }

    // 初始化年月日
    private void initDateArrays() {
        yearItems = new String[200];
        monthItems = new String[12];
        dayItems = new String[31];
        for (int i = 0; i < yearItems.length; i++) {
            yearItems[i] = (1900 + i) + mContext.getString(R.string.date_year);
        }
        for (int i = 0; i < monthItems.length; i++) {
            monthItems[i] = (i + 1) + mContext.getString(R.string.date_month);
        }

        for (int i = 0; i < dayItems.length; i++) {
            dayItems[i] = (i + 1) + mContext.getString(R.string.date_day);
        }
    }

    /**
     * Looks up views and wires click listeners. locationHelper must already be set, because the
     * location row is shown or hidden from it here.
     */
    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.personal_label));
        nameRow = (RelativeLayout) findViewById(R.id.et_name_rt);
        nameRow.setOnClickListener(this);
        genderRow = (RelativeLayout) findViewById(R.id.et_gender_rt);
        genderRow.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.et_name);
        introduceText = (TextView) findViewById(R.id.tv_introduce);
        accountText = (TextView) findViewById(R.id.tv_account);
        genderText = (TextView) findViewById(R.id.sp_gender);
        headView = (UserHeadView) findViewById(R.id.iv_change_head);
        locationRow = findViewById(R.id.ll_location);
        locationRow.setVisibility(locationHelper == null ? View.GONE : View.VISIBLE);
        locationText = (TextView) findViewById(R.id.tv_location);

        headView.setOnClickListener(this);
        genderText.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.tv_email);
        vipRow = (RelativeLayout) findViewById(R.id.et_vip_rt);
        vipRow.setOnClickListener(this);
        introduceRow = findViewById(R.id.er_introduce);
        introduceRow.setOnClickListener(this);
        privacyRow = findViewById(R.id.et_privacy);
        privacyRow.setOnClickListener(this);
        phoneRow = (RelativeLayout) findViewById(R.id.rt_set_phone);
        phoneRow.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        expLevelView = (ExpLevelView) findViewById(R.id.layout_vip_star);
        // Sets the experience star icons to size 13.
        expLevelView.setIconSize(13);

        vipImage = (ImageView) findViewById(R.id.img_vip);

        // The outer layouts get this listener so that taps outside the birthday picker close it.
        findViewById(R.id.main).setOnClickListener(this);
        findViewById(R.id.l_main).setOnClickListener(this);
        findViewById(R.id.l_touch).setOnClickListener(this);

        birthdayText = (TextView) findViewById(R.id.tv_brithday);
        View birthdayView = findViewById(R.id.rt_brithday);
        birthdayView.setOnClickListener(this);

        // The birthday and address rows are both hidden when the is_ereader_spain_product flag is
        // true.
        birthdayView.setVisibility(ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? View.GONE : View.VISIBLE);
        birthdayText.setOnClickListener(this);
        messageRow = findViewById(R.id.rt_set_message);
        messageRow.setOnClickListener(this);
        passwordRow = findViewById(R.id.rt_set_passward);
        passwordRow.setOnClickListener(this);
        View lifeAddrView = findViewById(R.id.rt_life_addr);
        lifeAddrView.setOnClickListener(this); // 位置信息
        lifeAddrView.setVisibility(ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? View.GONE : View.VISIBLE);
        lifeAddrText = (TextView) findViewById(R.id.tv_life_addr);

        moreAvatarIcon = (ImageView) findViewById(R.id.more_avatar);
        // 头像设置
        moreAvatarIcon.setOnClickListener(this);
        avatarRow = (RelativeLayout) findViewById(R.id.et_avatar_rt);
        avatarRow.setOnClickListener(this);

        deviceRow = findViewById(R.id.rt_set_device);
        deviceRow.setOnClickListener(this);
        // The device row is shown only when isPrivilegedAccount is true.
        deviceRow.setVisibility(isPrivilegedAccount() ? View.VISIBLE : View.GONE);

        // Facebook
        View fbView = findViewById(R.id.rt_bind_fb);
        View sesView = findViewById(R.id.rt_link_account);
        linkText = (TextView) findViewById(R.id.tv_link);
        sesView.setOnClickListener(this);
        fbView.setOnClickListener(this);

        // 判断是否显示
        boolean isShowConnect = getResources().getBoolean(R.bool.support_auth) && ShareApiProvider.isShareSupported(PersonalEditActivity.this);

        // When auth sharing is supported, the link-account row is shown and the single-platform
        // bind row is hidden. Otherwise both rows are hidden.
        if (isShowConnect) {
            sesView.setVisibility(View.VISIBLE);
            fbView.setVisibility(View.GONE);
        } else {
            isShowConnect = getResources().getBoolean(R.bool.bindFaceBook);
            fbView.setVisibility(View.GONE);
            sesView.setVisibility(View.GONE);
        }
        // The link-account row's final visibility comes from show_app_link whatever the branch
        // above did. The single-platform bind row stays hidden in both branches.
        sesView.setVisibility(ResourceUtil.getBoolean2(R.bool.show_app_link) ? View.VISIBLE : View.GONE);

        View endLoginView = find(R.id.logout_tv);
        endLoginView.setOnClickListener(this);
        // The change-account hint and its change and bind buttons are hidden by onClick after use
        // and shown by logout when no contact is bound.
        changeHintView = findViewById(R.id.change_acount_hint);
        changeView = findViewById(R.id.change);
        bindView = findViewById(R.id.bind);
        changeHintView.setOnClickListener(this);
        changeView.setOnClickListener(this);
        bindView.setOnClickListener(this);
    }

    /**
     * Removes a surrounding img tag if present and loads the URL into the view. It makes the view
     * visible only when both the view and the URL are non-empty, and otherwise leaves the
     * visibility as it was.
     */
    private void loadImageInto(ImageView imageView, String rawUrl) {
        String url = "";
        if (!TextUtils.isEmpty(rawUrl)) {
            url = rawUrl.replace("<img src='", "").replace("'/>", "");
        }
        if (imageView != null && !TextUtils.isEmpty(url)) {

            imagePuller.pullForImageView(url, imageView);

            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the year labels and selects an index counted from 1900. The adapter is set again on
     * every call.
     */
    private void setYearIndex(int year) {
        yearWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, yearItems));
        yearWheel.setCurrentItem(year);
    }

    /**
     * Installs the month labels and selects a 0-based index, so index 0 is month 1.
     */
    private void setMonthIndex(int month) {
        monthWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, monthItems));
        monthWheel.setCurrentItem(month);
    }

    /**
     * Finds the picker views inside wheel_time and attaches listeners, then calls setupWheels to
     * fill the wheels.
     */
    private void initWheelViews() {
        timePickerView = findViewById(R.id.wheel_time);
        wheelPanel = timePickerView.findViewById(R.id.timeWheelPanel);
        yearWheel = (WheelView) timePickerView.findViewById(R.id.id_year);
        monthWheel = (WheelView) timePickerView.findViewById(R.id.id_month);
        dayWheel = (WheelView) timePickerView.findViewById(R.id.id_day);
        confirmButton = (Button) timePickerView.findViewById(R.id.time_confirm);
        cancelButton = (Button) timePickerView.findViewById(R.id.time_cancel);

        yearWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);
        dayWheel.addChangingListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setupWheels();
    }

    /**
     * A change of year or month recounts the days, for example to handle February in leap years.
     * Changes on the day wheel are ignored.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == yearWheel) {
            updateDayWheel(false, true);
        } else if (wheel == monthWheel) {
            updateDayWheel(false, true);
        }
    }

    public void hideChangeHint() {
        changeHintView.setVisibility(View.GONE);
    }

    /**
     * An account is privileged when its vipDeviceGuid equals the session id, the auto UUID or the
     * frame code. With no user or no guid the result is false.
     */
    public boolean isPrivilegedAccount() {
        boolean result = false;
        if (UserSession.getUser() != null) {
            String uuid = UserSession.getUser().vipDeviceGuid;
            if (!TextUtils.isEmpty(uuid)) {
                if (uuid.equals(ApplicationInit.sessionId) || uuid.equals(AppUtils.getAutoUUID()) || uuid.equals(AppUtils.getFrameCode())) {
                    result = true;
                }
            }
        }
        return result;
    }

    public void showChangeHint() {
        changeHintView.setVisibility(View.VISIBLE);
    }

    /**
     * Called after a profile save. It skips the refresh when the activity is destroyed
     * (isDestroyed needs API 17) or finishing, or when the views are not yet built.
     */
    @Override
    public void onUserInfoSaved(ProtocolData.GetUserInfoResponse response) {
        if (Build.VERSION.SDK_INT >= 17 && this.isDestroyed())
            return;
        if (this.isFinishing())
            return;

        if (nameText == null)
            return;
        refreshAll();
    }

    /**
     * Passes the result to the share API and the image picker first, so their requests are handled
     * whatever request code the switch below matches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareApiProvider.getShareApi(this).onActivityResult(requestCode, resultCode, data);

        if (photoPresenter != null)
            photoPresenter.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // After the login screen, the profile reloads only when the signed-in account differs
            // from the previous one, ignoring case. The caller is then told through
            // param_change_account.
            case 1100: {
                UserSession2 session = SessionUtils.getCurrentSession(this);
                if (session != null && !TextUtils.isEmpty(session.getAccount())) {
                    if (!(session.getAccount().equalsIgnoreCase(account))) {
                        loadSessionData();
                        try {
                            populateViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        resultIntent.putExtra("param_change_account", true);
                        setResult(RESULT_OK, resultIntent);
                    }
                }
            }
            break;
            case REQUEST_NAME: // 昵称
            {
                // A null data means the name editor returned nothing, so no save is made.
                if (data != null) {
                    String userName = data.getExtras().getString("name");
                    this.nickname = userName;
                    nameText.setText(this.nickname);
                    ReportSender.report("change", "nickname", "20010202", null, null, nickname, null);
                    // Saves the new nickname with the other current fields, then updates the
                    // in-memory session as well.
                    new ExtendedProfileEditTask(this, pendingIntent, this.avatarBitmap, nickname, selectedGender, province, this.city, this.birthday, country,
                            false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    setResult(RESULT_OK, resultIntent);
                    UserSession2 session2 = UserSession.getUser();
                    if (session2 != null) {
                        session2.setNickName(nickname);
                    }
                }
            }
            break;

            case REQUEST_EMAIL_BIND: // 邮箱绑定
            {
                if (data != null) {
                    String newEmail = data.getExtras().getString("eMail");
                    // A null address leaves the current email unchanged. No save task is started
                    // here.
                    if (null != newEmail) {
                        this.email = newEmail;
                        UserSession.getUser().setEMail(email);
                        ReportSender.report("change", "email", "20010202", null, null, email, null);
                        updateEmailText();
                    }
                }
            }
            break;
            case REQUEST_PHONE: // 手机绑定
            {
                if (data != null) {
                    // The phone text is read back from the session rather than from the returned
                    // data. The "none" placeholder text is treated the same as an empty phone.
                    if (!TextUtils.isEmpty(UserSession.getUser().getPhone()) && !UserSession.getUser().getPhone().equals(this.getResources().getString(R.string.usergrade_edit_none_email)))
                        phoneText.setText(UserSession.getUser().getPhone());
                    else
                        phoneText.setText(this.getResources().getString(R.string.usergrade_edit_none_email));
                    ReportSender.report("change", "phone", "20010202", null, null, phoneText.getText().toString(), null);
                }
            }
            break;

            case REQUEST_LOCATION: // 位置信息
            {
                Bundle bundle = null;
                if (data != null) {
                    bundle = data.getExtras();
                    this.country = bundle.getString("country");
                    this.province = bundle.getString("province");
                    this.city = bundle.getString("city");
                    // Saves and shows the new place only when country, province and city are all
                    // non-empty. Otherwise the new values stay in the fields but nothing is shown
                    // or saved.
                    if (!TextUtils.isEmpty(this.country) && !TextUtils.isEmpty(this.province) && !TextUtils.isEmpty(this.city)) {
                        lifeAddrText.setText(this.province + this.city);
                        new ExtendedProfileEditTask(this, pendingIntent, this.avatarBitmap, nickname, selectedGender, province, this.city, this.birthday, country,
                                false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        setResult(RESULT_OK, resultIntent);
                    }
                }
            }
            break;
            case REQUEST_INTRO: // 签名
            {
                String intro = null;
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    intro = bundle.getString("PARA_DATA");
                    if (null != intro) {
                        introduction = intro;
                        introduceText.setText(introduction);
                        // Uses the constructor that also takes the introduction, so the edited
                        // text is sent with the other fields.
                        new ExtendedProfileEditTask(this, pendingIntent, this.avatarBitmap, nickname, selectedGender, province, this.city, this.birthday, country,
                                introduction, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        ReportSender.report("change", "info", "20010202", null, null, introduction, null);
                        setResult(RESULT_OK, resultIntent);
                    }
                }
            }
            break;
            case REQUEST_PASSWORD:// 修改密码
            {
                // A successful password change on an auto-created account clears the auto-account
                // flag locally and in the session.
                if (autoAccount && resultCode == Activity.RESULT_OK) {
                    autoAccount = false;
                    UserSession2 session2 = UserSession.getUser();
                    if (session2 != null) {
                        session2.setAutoAccount(autoAccount);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // When AppUtils.isFrameEnabled returns false for this view's hash code and 1000, the click
        // is only tracked and otherwise ignored.
        if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        Intent intent = null;
        // Each branch opens the editor for one row. The number passed to
        // reportTrackPositionRelative is fixed for each row.
        switch (v.getId()) {
            case R.id.et_name_rt:
            case R.id.et_name:// 昵称
                reportTrackPositionRelative(2);
                intent = new Intent(this, UserEditNameActivity.class);
                intent.putExtra("name", nickname);
                startActivityForResult(intent, REQUEST_NAME);
                break;
            case R.id.rt_set_message: // 绑定邮箱
                reportTrackPositionRelative(7);
                openEmailBinding();
                break;
            case R.id.rt_set_phone: // 电话
                intent = new Intent(this, PhoneBindingActivity.class);
                intent.putExtra("phone", phoneText.getText().toString().trim());
                intent.putExtra("account", account);
                startActivityForResult(intent, REQUEST_PHONE);
                break;
            case R.id.et_avatar_rt: // 更换头像
            case R.id.more_avatar: // 更多头像
                reportTrackPositionRelative(1);
                // Opens the photo source dialog built in onCreateDialog for id 2.
                showDialog(2);
                ReportSender.report("change", "avatar", "20010202");
                break;
            case R.id.er_introduce: // 签名
                reportTrackPositionRelative(5);
                intent = new Intent(this, IntroduceEditActivity.class);
                intent.putExtra("PARA_DATA", introduction);
                startActivityForResult(intent, REQUEST_INTRO);
                break;
            case R.id.sp_gender: // 性别选择
            case R.id.et_gender_rt: // 性别选择
                reportTrackPositionRelative(3);
                try {
                    showGenderDialog();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case R.id.et_vip_rt: // VIP 说明
            {
                reportTrackPositionRelative(4);
                intent = new Intent(this, ShowInfoBrowserActivity.class);
                // The VIP page opens only when vipUrl is non-empty, but the report is sent either
                // way.
                boolean isVip = !TextUtils.isEmpty(this.vipUrl);
                if (isVip) {
                    NetWriter netWriter = new NetWriter(vipUrl);
                    String url = netWriter.url();
                    intent.putExtra("code_visit_url", url);
                    startActivity(intent);
                }
                ReportSender.report("change", "vip", "20010202");
            }
            break;
            case R.id.rt_bind_fb: // 绑定 facebook
                bindFacebookAccount();
                break;
            case R.id.et_privacy: // 个人隐私
                reportTrackPositionRelative(9);
                intent = new Intent(v.getContext(), PrivateSettingActivity.class);
                startActivity(intent);
                ReportSender.report("change", "privacy", "20010202");
                break;
            case R.id.tv_brithday: // 生日
            case R.id.rt_brithday:
                showWheelPanel();
                break;
            case R.id.rt_link_account: // 第三方登陆
                reportTrackPositionRelative(6);
                BindAccountActivity.start(this);
                break;
            case R.id.rt_set_device:
                DeviceActivity.start(this);
                break;
            case R.id.rt_set_passward: // 修改密码
            {
                reportTrackPositionRelative(8);
                intent = new Intent(this, ResetPasswardActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("isAutoAccount ", autoAccount);
                startActivityForResult(intent, REQUEST_PASSWORD);
                ReportSender.report("change", "Password", "20010202");
            }
            break;
            case R.id.rt_life_addr: // 位置信息（省份）
            {
                intent = new Intent(this, UserProvinceCicyActicivity.class);
                intent.putExtra("country", this.country);
                intent.putExtra("province", this.province);
                intent.putExtra("city", this.city);
                startActivityForResult(intent, REQUEST_LOCATION);
            }
            break;
            case R.id.main: // 时间选择 点击mian时隐藏时间选择框
                hideWheelPanel();
                break;
            case R.id.l_touch:
            case R.id.l_main: // 时间选择 点击外层时间选择时隐藏时间选择框
                hideWheelPanel();
                break;
            case R.id.time_confirm: // 时间选择 确定按钮
            {
                // Builds the birthday from the selected labels and pads month and day to two
                // digits. For example, month 3 and day 7 become "03" and "07".
                String d = yearItems[yearWheel.getCurrentItem()];
                String d0 = d.replace(mContext.getString(R.string.date_year), "");
                String d1 = monthItems[monthWheel.getCurrentItem()];
                d1 = d1.replace(mContext.getString(R.string.date_month), "");
                if (d1.length() < 2) {
                    d1 = "0" + d1;
                }
                String d2 = dayItems[dayWheel.getCurrentItem()];
                d2 = d2.replace(mContext.getString(R.string.date_day), "");
                if (d2.length() < 2) {
                    d2 = "0" + d2;
                }
                birthday = d0 + "-" + d1 + "-" + d2;
                birthdayText.setText(birthday);
                hideWheelPanel();
                // birthdate is updated too, so reopening the picker or refreshing shows the new
                // value. The save sends the name shown on screen rather than the nickname field.
                birthdate = birthday;
                new ExtendedProfileEditTask(this, pendingIntent, this.avatarBitmap, this.nameText.getText().toString(), selectedGender, province, city, birthday, country,
                        false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                setResult(RESULT_OK, resultIntent);
            }
            break;
            case R.id.time_cancel: // 时间选择 取消按钮
                hideWheelPanel();
                // Cancel re-syncs the wheels with the last saved birthday and drops the unsaved
                // selection.
                updateDayWheel(false, false);
                break;
            case R.id.change: // 切换账号
                intent = new Intent(this, UserLoginActivity.class);
                startActivityForResult(intent, 1100);
                hideChangeHint();
            case R.id.change_acount_hint:
                hideChangeHint();
                break;
            case R.id.bind:
                // The bind button opens phone binding when show_bind_phone is true and email
                // binding otherwise.
                if (getResources().getBoolean(R.bool.show_bind_phone)) {
                    Intent bindPhoneIntent = new Intent(this, PhoneBindingActivity.class);
                    bindPhoneIntent.putExtra("account", account);
                    bindPhoneIntent.putExtra("phone", phoneText.getText().toString().trim());
                    startActivity(bindPhoneIntent);
                } else {
                    openEmailBinding();
                }
                hideChangeHint();
                break;
            case R.id.iv_change_head:
                // The head view opens the full-size avatar only when a head URL exists.
                if (TextUtils.isEmpty(headUrl)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                UserHeadActivity.start(PersonalEditActivity.this, headUrl);
                break;
            case R.id.logout_tv:
                reportTrackPositionRelative(10);
                // A contact is the phone when user_exit_check_phone is true, and otherwise email
                // followed by facebookId. With no contact the change-account hint is shown instead
                // of the login screen.
                String contact = "";
                if (getResources().getBoolean(R.bool.user_exit_check_phone)) {

                    contact = this.phoneNumber;
                } else {
                    contact += this.email == null ? "" : this.email;
                    contact += this.facebookId == null ? "" : this.facebookId;
                }

                if (TextUtils.isEmpty(contact)) {
                    showChangeHint();
                } else {
                    Intent loginIntent = new Intent(PersonalEditActivity.this, UserLoginActivity.class);
                    startActivityForResult(loginIntent, 1100);
                }
                ReportSender.report("change", "esc", "20010202");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Setup order matters. The image puller and pendingIntent are created before any save can run,
     * and locationHelper must exist before initViews decides whether the location row is visible.
     * refreshAll needs both views and wheels in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_edit_activity);
        imagePuller = DrawablePulloverHolder.getPuller();
        pendingIntent = new Intent();
        photoPresenter = new ImagePicker(this, new ImagePicker.ImagePickCallback() {
            @Override
            public void onImagePicked(Uri uri) {
                // Picking an image decodes it, keeps it in avatarBitmap and saves it with the
                // current profile fields. A null URI is ignored.
                if (uri == null)
                    return;
                try {
                    InputStream in = getContentResolver().openInputStream(uri);
                    Bitmap bitmap;
                    try {
                        // The stream is closed in finally even when decoding throws. Any failure
                        // is caught below and only printed.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null)
                            in.close();
                    }
                    avatarBitmap = bitmap;
                    new ExtendedProfileEditTask(PersonalEditActivity.this, pendingIntent, bitmap, nickname, selectedGender, province, city, birthday, country,
                            false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    setResult(RESULT_OK, resultIntent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        locationHelper = LocationServiceFactory.create();

        initViews();
        initWheelViews();
        refreshAll();
        ReportSender.report("change", "", "20010202");

        // 查询地理位置
        if (locationHelper != null) {
            locationHelper.onCreate(this);
            // The location listener is attached only after permission is granted. When permission
            // is denied, nothing happens and the location text stays empty.
            requestPermission(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                    new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String[] permissions) {
                            locationHelper.setListener(new LocationListener() {
                                @Override
                                public void onLocationChanged(LocationInfo result) {
                                    if (result == null)
                                        return;
                                    if (!StringUtil.isEmpty(result.locality)) {
                                        // Shows locality-subLocality when a locality exists, and
                                        // otherwise country name and admin area.
                                        locationText.setText(result.locality + "-" + result.subLocality);
                                    } else {
                                        locationText.setText(result.countryName + " - " + result.adminArea);
                                    }

                                }
                            });

                        }

                        @Override
                        public void onPermissionDenied(String[] permissions) {

                        }
                    });
        }
    }

    /**
     * Builds the photo source dialog for id 2. Any other id returns null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                View view = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
                final ViewDialog dialog = new ViewDialog(this, R.string.usergrade_photo, view, R.string.cancel, 0);
                dialog.setCanceledOnTouchOutside(false);

                View gallery = view.findViewById(R.id.ly_from_gallery);
                View camera = view.findViewById(R.id.ly_from_camera);
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (photoPresenter != null)
                            photoPresenter.openGallery();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });

                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The camera opens only after camera permission is granted. The dialog is
                        // dismissed at once, whatever the permission outcome.
                        requestPermission(new String[] { Manifest.permission.CAMERA }, new PermissionCallback() {
                            @Override
                            public void onPermissionGranted(String[] permissions) {
                                openCamera();
                            }

                            @Override
                            public void onPermissionDenied(String[] permissions) {

                            }
                        });
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                return dialog;
        }
        return null;
    }

    /**
     * Stops location updates and recycles the avatar bitmap before super.onDestroy, then releases
     * the image puller and sets it to null.
     */
    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            locationHelper.onDestroy(this);
        }
        BitmapUtils.recycleBitmap(avatarBitmap);
        super.onDestroy();
        if (imagePuller != null) {
            imagePuller.releaseHolderCache();
            imagePuller.releaseResource();
            imagePuller.destroy();
            imagePuller = null;
        }
    }

    /**
     * Back closes an open birthday picker before it finishes the activity. Either way the key
     * counts as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (timePickerView != null && timePickerView.getVisibility() == View.VISIBLE) {
                    hideWheelPanel();
                } else {
                    finish();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Menu with the picker open closes it and counts as handled.
                if (timePickerView.getVisibility() == View.VISIBLE) {
                    hideWheelPanel();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the image picker's saved state, such as a pending capture, before the base
        // class restores its own.
        photoPresenter.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {

        // Refreshes from the session on every return, so edits made in child screens appear.
        refreshAll();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the image picker's state so a capture in progress survives the activity being
        // recreated.
        photoPresenter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Assigned in initViews and written only by the location listener set up in onCreate.
     */
    private TextView locationText;

}
