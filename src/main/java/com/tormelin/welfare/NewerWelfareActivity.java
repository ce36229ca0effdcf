/*
 * Shows the new-user welfare screen from a 3901 response: a first-day gift line, a grid of later
 * gifts, an optional carousel of trailer lines and a list of day tasks. onCreate wires each click
 * to the presenter and then asks it to load; the presenter answers through the
 * WelfareContract.View methods, which rewrite these views. The views are fetched once in onCreate
 * and reused by every later callback.
 */
package com.tormelin.welfare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;

/**
 * New-user welfare (3901): the first-day gift, the gifts of the following days and the daily tasks
 * that earn them.
 */
public class NewerWelfareActivity extends BaseMvpActivity<WelfareContract.Presenter> implements WelfareContract.View {

    /**
     * View references set in onCreate; the show methods must not run before onCreate has assigned
     * them.
     */
    private TextView titleView;
    private TextView firstView;
    private WelfareAdapter welfareAdapter;
    private LinearLayout dayTasksView;
    private TextView carouselToggle;
    private TextView carouselView;

    /**
     * Opened for a result, so the caller gets onActivityResult with requestCode when this screen
     * finishes.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, NewerWelfareActivity.class), requestCode);
    }

    @Override
    protected WelfareContract.Presenter createPresenter() {
        // The presenter gets this activity as its view, which is how its results come back to the
        // show methods.
        return new WelfarePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newer_welfare);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.newer_welfare));
        navigationBar.setUpLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.welfare_title);
        firstView = (TextView) findViewById(R.id.welfare_first);
        firstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the first-day line only asks the presenter; the line changes when it
                // calls showNoviceFirst again.
                getPresenter().refreshNoviceFirst();
            }
        });
        GridView grid = (GridView) findViewById(R.id.welfare_grid);
        welfareAdapter = new WelfareAdapter(this);
        grid.setAdapter(welfareAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid tap opens a detail dialog for the gift at that position.
                new WelfareInfoDialog(NewerWelfareActivity.this, welfareAdapter.getItem(position)).show();
            }
        });
        dayTasksView = (LinearLayout) findViewById(R.id.day_tasks);
        carouselView = (TextView) findViewById(R.id.carousel);
        carouselToggle = (TextView) findViewById(R.id.carousel_toggle);
        carouselToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle does not change visibility itself; the presenter decides and calls
                // showDayTaskCarousel.
                getPresenter().toggleDayTaskCarousel();
            }
        });
        findViewById(R.id.rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().openRuleUrl();
            }
        });
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().openMoreUrl();
            }
        });
        // Loading starts last, after every view and listener is in place, because the presenter's
        // answer writes straight into those fields.
        getPresenter().loadWelfare();
    }

    @Override
    public void showWelfare(ProtocolData.Response_3901 response) {
        // The first-day part is refreshed even when the response has no second part.
        showNoviceFirst(response.noviceFirstInfo);
        ProtocolData.NoviceWelfareSecond second = response.noviceSecondInfo;
        // Without a second part the title, grid, carousel and task list keep whatever they showed
        // before.
        if (second == null)
            return;
        titleView.setText(second.title);
        welfareAdapter.setDataArray(second.welfareInfoList);
        ProtocolData.DayTaskCarousel carousel = second.dayTaskCarouselInfo;
        // The toggle is hidden when the response has no carousel.
        carouselToggle.setVisibility(carousel == null ? View.GONE : View.VISIBLE);
        if (carousel != null) {
            carouselToggle.setText(carousel.title);
            // Each trailer becomes one line, title and remark joined by a space: two trailers give
            // "A x\nB y\n", and trim drops the final newline.
            StringBuilder trailers = new StringBuilder();
            if (carousel.trailerRemarkInfo != null) {
                for (ProtocolData.DayTaskTrailer trailer : carousel.trailerRemarkInfo)
                    trailers.append(trailer.trailerTitle).append(' ').append(trailer.trailerRemark).append('\n');
            }
            carouselView.setText(trailers.toString().trim());
        }
        // The carousel text is shown only when a carousel exists and reports itself open.
        showDayTaskCarousel(carousel != null && carousel.isOpen);
        // Old task rows are cleared before rebuilding so repeated loads do not pile up duplicates;
        // a null task list then leaves the section empty.
        dayTasksView.removeAllViews();
        if (second.dayTaskContentInfo == null)
            return;
        // task is final so each row's click listener keeps its own task.
        for (final ProtocolData.DayTaskContent task : second.dayTaskContentInfo) {
            TextView taskView = (TextView) View.inflate(this, R.layout.item_day_task, null);
            // A row reads day title, task title and button name, e.g. "Day 2 Read 10 minutes  Go".
            taskView.setText(task.dayTitle + " " + task.taskTitle + "  " + task.btnName);
            taskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show type 2 is a reward ready to claim; the others lead to the task.
                    if (task.showType == 2)
                        getPresenter().claimDayTask(task);
                    else
                        getPresenter().openTaskLink(task);
                }
            });
            dayTasksView.addView(taskView);
        }
    }

    @Override
    public void showNoviceFirst(ProtocolData.NoviceWelfareFirst noviceFirst) {
        // A missing first-day gift hides its line entirely.
        if (noviceFirst == null) {
            firstView.setVisibility(View.GONE);
            return;
        }
        firstView.setVisibility(View.VISIBLE);
        // Once the gift is taken the line shows surplusTitle in place of the button name.
        firstView.setText(noviceFirst.title + "\n" + noviceFirst.giftName + "  "
                + (noviceFirst.isGet ? noviceFirst.surplusTitle : noviceFirst.getBtnName));
    }

    @Override
    public void showDayTaskCarousel(boolean open) {
        carouselView.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openUrl(String url) {
        // The presenter's URLs are passed to the base activity's action handler.
        executeNdAction(url);
    }

    @Override
    public void showWaiting() {
        // Delegates to the base class overload with 0.
        showWaiting(0);
    }

    @Override
    public void showErrorMessage(int message) {
        // The message argument is not used; every error shows the same network error toast.
        showToastRes(R.string.network_error);
    }
}
