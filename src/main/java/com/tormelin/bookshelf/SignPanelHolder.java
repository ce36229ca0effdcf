/*
 * Binds the bookshelf's sign-in panel from a protocol response and handles clicks on it.
 * updateSignPanel shows the first recommended book, or the first ad when there is no book. It also
 * sets sign status texts and buttons and draws the day count as two digit images through image
 * levels. Each clickable view gets its data object as its tag. onClick drops a click when
 * AppUtils.isFrameEnabled rejects it, then reports it and runs a stored action string, launches
 * NewSignActivity, or follows the ad or book link.
 */
package com.tormelin.bookshelf;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ReportSender;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.home.SignNotificationHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.sign.NewSignActivity;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.NdAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class SignPanelHolder implements View.OnClickListener {
    private BookShelfActivity activity;
    public View signPanel;
    TextView bookName;
    TextView bookDesc;
    ImageView bookCover;
    View bookPanel;
    View adPanel;
    ImageView num;
    ImageView num10;
    ImageView unit;
    ImageView banner;
    TextView actionTitle;
    TextView actionSign;
    TextView actionTask;

    public SignPanelHolder(BookShelfActivity activity) {
        // The panel stays hidden until the first updateSignPanel call.
        signPanel = activity.findViewById(R.id.sign_panel);
        signPanel.setVisibility(View.GONE);
        this.activity = activity;
        bookName = (TextView) signPanel.findViewById(R.id.bookName);
        bookDesc = (TextView) signPanel.findViewById(R.id.bookDesc);
        bookDesc = (TextView) signPanel.findViewById(R.id.bookDesc);
        bookCover = (ImageView) signPanel.findViewById(R.id.bookCover);
        bookPanel = signPanel.findViewById(R.id.panel_book);
        adPanel = signPanel.findViewById(R.id.panel_ad);
        num = (ImageView) signPanel.findViewById(R.id.num);
        num10 = (ImageView) signPanel.findViewById(R.id.num10);
        unit = (ImageView) signPanel.findViewById(R.id.unit);
        banner = (ImageView) signPanel.findViewById(R.id.banner);
        actionTitle = (TextView) signPanel.findViewById(R.id.action_title);
        actionSign = (TextView) signPanel.findViewById(R.id.action_sign);
        actionTask = (TextView) signPanel.findViewById(R.id.action_task);
    }


    public void updateSignPanel(ProtocolData.Response_3525 response) {
        // Every update shows the panel, even if the response has no books, ads or sign info.
        signPanel.setVisibility(View.VISIBLE);
        ArrayList<ProtocolData.Book> books = response.books;
        boolean visible = books != null && books.size() > 0;
        bookPanel.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            try {
                // A failure in looking up the track position is only printed; the book still binds
                // below.
                String trackPosition = NdAction.getTrackPositionOf(response.books.get(0).link);
                if (!TextUtils.isEmpty(trackPosition)) {
                    bookPanel.setTag(R.id.style_click_track_position, trackPosition);
                } else {
                    // Cleared so a reused panel does not keep the previous book's track position.
                    bookPanel.setTag(R.id.style_click_track_position, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ProtocolData.Book book = response.books.get(0);
            bookName.setText(book.bookName);
            bookDesc.setText(book.introduction);
            DrawablePulloverHolder.getPuller().pullForImageView(book.cover, bookCover);
            bookPanel.setOnClickListener(this);
            // onClick casts this tag back to a Book.
            bookPanel.setTag(book);
        }
        // The ad banner is only shown when there is no recommended book
        visible = !visible && response.adInfos != null && response.adInfos.size() > 0;
        // Example: no books and one ad gives a hidden book panel and a visible banner; with a
        // book, the ad stays hidden even when ads exist.
        adPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            ProtocolData.AdInfo adInfo = response.adInfos.get(0);
            DrawablePulloverHolder.getPuller().pullForImageView(adInfo.imgUrl, banner);
            banner.setOnClickListener(this);
            banner.setTag(adInfo);
        }
        // Without sign info the texts, buttons and digits keep whatever an earlier update set.
        if (response.signInfo != null) {
            // Signed shows the reward-task title; unsigned with a count above 0 shows the sign-x
            // title; unsigned with count 0 shows the continue-sign title.
            actionTitle.setText(response.signInfo.isSigned ?
                    ResourceUtil.getString(R.string.title_reward_task) :
                    response.signInfo.num > 0
                            ? ResourceUtil.getString(R.string.title_sign_x) :
                            ResourceUtil.getString(R.string.title_continue_sign));
            // The sign and task buttons are never both visible: unsigned shows sign, signed shows
            // task.
            actionSign.setVisibility(response.signInfo.isSigned ? View.GONE : View.VISIBLE);
            actionTask.setText(response.signInfo.isTaskFinish ?
                    ResourceUtil.getString(R.string.title_to_see) :
                    ResourceUtil.getString(R.string.title_execute_task));
            actionTask.setVisibility(response.signInfo.isSigned ? View.VISIBLE : View.GONE);
            actionTask.setOnClickListener(this);
            actionSign.setOnClickListener(this);
            // onClick casts these tags back to a SignItem.
            actionTask.setTag(response.signInfo);
            actionSign.setTag(response.signInfo);

            // Example: num 27 shows the tens image at level 2 and the units image at level 7; num
            // 5 hides the tens image; num 134 shows levels 3 and 4, and the hundreds digit is not
            // shown.
            boolean remains = response.signInfo.num / 10 > 0;
            num10.setVisibility(remains ? View.VISIBLE : View.GONE);
            if (remains) {
                num10.setImageLevel((response.signInfo.num / 10) % 10);
            }
            num.setImageLevel(response.signInfo.num % 10);
            // The unit image depends only on the signed state.
            unit.setImageResource(response.signInfo.isSigned ? R.drawable.style_piece : R.drawable.style_day);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rejected clicks still get the tracking call, then return before any handling. The view's
        // hashCode and 1000 are passed to isFrameEnabled.
        if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.action_sign:
            case R.id.action_task: {
                SignNotificationHelper.cancelSignNotification();
                AnalyticsReporter.reportClickPositionTime(20050000L);
                ProtocolData.SignItem signItem = (ProtocolData.SignItem) v.getTag();
                // Reports "0" when unsigned, "1" when signed with the task unfinished, and "2"
                // when signed with the task finished.
                ReportSender.report("ShelfSign", signItem.isSigned ? signItem.isTaskFinish ? "2" : "1" : "0");
                // The task button reads the task action key and the sign button reads the plain
                // action key, both from MmkvHelper, with empty as the default.
                String action = v.getId() == R.id.action_task ?
                        MmkvHelper.getDefault().getString("POINT_CENTER_TASK_ACTION", "")
                        :
                        MmkvHelper.getDefault().getString("POINT_CENTER_ACTION", "");
                // A stored action takes precedence; only when it is empty does the sign screen
                // open, with request code 1001 and a flag that is true for the task button.
                if (!StringUtil.isEmpty(action)) {
                    activity.executeNdAction(action);
                } else {
                    NewSignActivity.launch(activity,
                            1001,
                            v.getId() == R.id.action_task,
                            false,
                            20050000L);
                    // The check_in event fires only for the sign button, and only on the fallback
                    // path.
                    if (v.getId() == R.id.action_sign) {
                        AnalyticsRegistry.getAnalytics().onEvent(v.getContext(), "check_in", null);
                    }
                }
                break;
            }
            case R.id.banner: {
                // The tag was set from the first ad in updateSignPanel.
                ProtocolData.AdInfo adInfo = (ProtocolData.AdInfo) v.getTag();
                ReportSender.report("ShelfAd", "Ad", adInfo.linkUrl);
                activity.executeNdAction(adInfo.linkUrl);
                break;
            }
            case R.id.panel_book:{
                ProtocolData.Book book = (ProtocolData.Book) v.getTag();
                ReportSender.report("ShelfAd", "Book", book.bookId);
                activity.executeNdAction(book.link);
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
