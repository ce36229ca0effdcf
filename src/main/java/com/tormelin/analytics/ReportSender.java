/*
 * Sends action reports to the server as query parameters. The report overloads and
 * ShelfEventTracker callbacks all end in a ReportBuilder. The builder writes the action, plus each
 * non-empty serial (S0–S4) and field (F0–F3) value, into a NetWriter URL. It submits that URL
 * through one shared DataHandler on the main looper, with an optional DataListener for the
 * response.
 */
package com.tormelin.analytics;

import android.os.Looper;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataHandler;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataPuller;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * The static block registers the shelf-event listener when this class is initialized, that is on
 * its first use, so the listener is not set before then.
 */
public class ReportSender {
    static {
        // 注册事件回调，转发上报。
        ShelfEventTracker.setListener(new ShelfEventTracker.EventCallback() {
            @Override
            public void onTrackEvent(String actionType, String pageName, String elementId, String eventName,String eventValue) {
                // Maps the tracker's page name to S0, element ID to S1, event name to F0 and event
                // value to F1, with no callback.
                ReportSender.report(actionType, pageName, elementId, eventName, eventValue, (DataListener) null);
            }
        });
    }

    /**
     * Each shorter overload passes null for the next argument and delegates, ending in the
     * seven-argument form; e.g. report("open", "b1") sends only action=open and S0=b1, with no
     * callback.
     */
    public static void report(String action, String serial0) {
        report(action, serial0, (String) null);
    }

    public static void report(String action, String serial0, String serial1) {
        report(action, serial0, serial1, (String) null);
    }

    public static void report(String action, String serial0, String serial1, String field0) {
        report(action, serial0, serial1, field0, (DataListener) null);
    }

    public static void report(String action, String serial0, String serial1, String field0, DataListener dataListener) {
        report(action, serial0, serial1, field0, null, dataListener);
    }

    public static void report(String action, String serial0, String serial1, String field0, String field1, DataListener dataListener) {
        report(action, serial0, serial1, field0, field1, null, dataListener);
    }

    public static void report(String action, String serial0, String serial1, String field0, String field1, String serial2, DataListener dataListener) {
        new ReportBuilder(action).setSerial0(serial0).setSerial1(serial1).setField0(field0).setField1(field1).setSerial2(serial2).setCallback(dataListener).send();
    }

    /**
     * Collects the optional values for one report; serial3, serial4, field2 and field3 can be set
     * only through the builder, not through the report overloads.
     */
    public static class ReportBuilder {
        /**
         * A single handler bound to the main looper, shared by every builder.
         */
        static DataPuller handler = new DataHandler(Looper.getMainLooper());
        private String action;
        private String serial0;
        private String serial1;
        private String serial2;
        private String serial3;
        private String serial4;
        private String field0;
        private String field1;
        private String field2;
        private String field3;
        private DataListener callback;

        public ReportBuilder(String action) {
            this.action = action;
        }

        public ReportBuilder setSerial0(String serial0) {
            this.serial0 = serial0;
            return this;
        }

        public ReportBuilder setSerial1(String serial1) {
            this.serial1 = serial1;
            return this;
        }

        public ReportBuilder setSerial2(String serial2) {
            this.serial2 = serial2;
            return this;
        }

        public ReportBuilder setSerial3(String serial3) {
            this.serial3 = serial3;
            return this;
        }

        public ReportBuilder setSerial4(String serial4) {
            this.serial4 = serial4;
            return this;
        }

        public ReportBuilder setField0(String field0) {
            this.field0 = field0;
            return this;
        }

        public ReportBuilder setField1(String field1) {
            this.field1 = field1;
            return this;
        }

        public ReportBuilder setField2(String field2) {
            this.field2 = field2;
            return this;
        }

        public ReportBuilder setField3(String field3) {
            this.field3 = field3;
            return this;
        }

        public ReportBuilder setCallback(DataListener callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The action is written even when empty; every other value is written only when
         * StringUtil.isEmpty rejects it, in the fixed order S0–S4 then F0–F3.
         */
        public void send() {
            NetWriter writer = new NetWriter();
            writer.append("action", action);
            if (!StringUtil.isEmpty(serial0)) {
                writer.append("S0", serial0);
            }
            if (!StringUtil.isEmpty(serial1)) {
                writer.append("S1", serial1);
            }
            if (!StringUtil.isEmpty(serial2)) {
                writer.append("S2", serial2);
            }
            if (!StringUtil.isEmpty(serial3)) {
                writer.append("S3", serial3);
            }
            if (!StringUtil.isEmpty(serial4)) {
                writer.append("S4", serial4);
            }
            if (!StringUtil.isEmpty(field0)) {
                writer.append("F0", field0);
            }
            if (!StringUtil.isEmpty(field1)) {
                writer.append("F1", field1);
            }
            if (!StringUtil.isEmpty(field2)) {
                writer.append("F2", field2);
            }
            if (!StringUtil.isEmpty(field3)) {
                writer.append("F3", field3);
            }
            String url = writer.url(3500);
            // The same 3500 given to writer.url is passed here; the callback may be null, as most
            // report overloads supply.
            handler.submitPullIfExpired(DataSourceType.ACT, 3500, url, ProtocolData.BaseResponse.class, null, null, callback, true);
        }
    }
}
