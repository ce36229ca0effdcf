/*
 * Adds a service list and an event-bus listener to the payment activity base: onCreate creates
 * both, and onDestroy releases both. A charge-tips text view is shown only when the service list
 * has services. Its clickable spans either connect every service with refreshListener (tag 1) or
 * open the official site (tag 2). When a connection reports it is fixed, the services are unbound,
 * a toast is queued and the base class's delayed query is scheduled. Bus refresh and update events
 * call onQueryTimeout at once, and close finishes the activity.
 */
package com.tormelin.pay;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.html.FontTagHandler;
import com.tormelin.mvp.Presenter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.ralmetix.app.OrderFixService;
import com.ralmetix.business.OrderFixServiceList;
import app.billing.events.EventBus;
import app.billing.events.EventListener;

public abstract class AbsPay2Activity<P extends Presenter> extends AbsPayActivity<P> {
    /**
     * Reached after the tips link connects the services. It releases them, tells the user, and
     * then defers the order query to the base class timer instead of running it at once.
     */
    OrderFixService.FixCallback refreshListener = new OrderFixService.FixCallback() {
        @Override
        public void onFixed() {
            // payHelper is assigned only in onCreate, so this guards a callback that arrives
            // before it exists.
            if (payHelper != null)
                payHelper.unbindAll();

            ToastHelper.queueShortText(getString(R.string.title_refresh_complete));

            scheduleQueryTimeout();
        }
    };

    private OrderFixServiceList payHelper;

    EventListener queryListener = new EventListener() {
        @Override
        public void onRefresh() {
            // Errors from a subclass's onQueryTimeout are printed and swallowed, so a bus event
            // cannot crash the activity.
            try {
                onQueryTimeout();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose() {
            finish();
        }

        @Override
        public void onUpdate() {
            try {
                onQueryTimeout();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payHelper = new OrderFixServiceList();
        payHelper.init(this);

        // Registered here and unregistered first in onDestroy, so bus events only reach an
        // activity that has been created.
        EventBus.register(queryListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(queryListener);
        payHelper.unbindAll();

        super.onDestroy();
    }

    private void addRefreshListener() {
        payHelper.connectAll(refreshListener);
    }

    protected void updateChargeTips(TextView tv) {
        // The tips are hidden when there are no services, because the refresh link acts on those
        // services.
        boolean showTips = payHelper.hasServices();
        tv.setVisibility(showTips ? View.VISIBLE : View.GONE);
        if (showTips) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(Html.fromHtml(getResources().getString(R.string.charge_tips), null, new FontTagHandler(new FontTagHandler.SpanClickListener() {
                @Override
                public void onSpanClick(View widget,int tag) {
                    // Tags come from the spans that FontTagHandler builds from the charge_tips
                    // string; any other tag is ignored.
                    switch (tag) {
                        case 1:
                            addRefreshListener();
                            break;
                        case 2:
                            NdActionDispatcher.create(AbsPay2Activity.this).openOfficialSite();
                    }
                }
            })));
        }
    }
}
