/*
 * Reports app information and then user information through AnalyticsReporter, and reads every
 * value back from the shared CDComponent instance to show that each reaches it. Values not read
 * back, such as the boolean and the "1" string, are passed but not checked.
 */
package com.tormelin.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.tormelin.component.core.CDComponent;
import com.tormelin.netprotocol.ProtocolData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReporterTest {
    @Test
    public void appAndUserInfoReachTheAnalyticsComponent() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsReporter.reportAppInfo(app, false, "77", "x9", "1", 2, "gp-channel", 5, "guid-1", "xguid-1");

        CDComponent component = CDComponent.getInstance();
        assertEquals("77", component.getAppId());
        assertEquals("x9", component.getProductX());
        assertEquals(2, component.getLangId());
        assertEquals(5, component.getServerProtocolVersion());
        assertEquals("gp-channel", component.getChannel());
        assertEquals("guid-1", component.getGuid());
        assertEquals("xguid-1", component.getXguid());

        // The user response is built from null, so the only value this step can deliver is the sid
        // passed beside it.
        ProtocolData.GetUserInfoResponse user = ProtocolData.getInstance().new GetUserInfoResponse(null);
        AnalyticsReporter.reportUserInfo(user, "sid-42");
        assertEquals("sid-42", component.getSid());
    }
}
