package com.tormelin.component.core;

import com.tormelin.component.core.service.AnalyticsSaService;

/**
 * Finds the components' services. The analytics component is a module of its own, found by its
 * class name; without it there is no service.
 */
public class CDRouter {
    private static final String ANALYTICS_SA_SERVICE_CLASS = "com.tormelin.component.sa.AnalyticsSaServiceImpl";
    private static AnalyticsSaService analyticsSaService;
    private static boolean looked;

    public static synchronized AnalyticsSaService getAnalyticsSaService() {
        if (!looked) {
            looked = true;
            try {
                analyticsSaService = (AnalyticsSaService) Class.forName(ANALYTICS_SA_SERVICE_CLASS).newInstance();
            } catch (Throwable e) {
                analyticsSaService = null;
            }
        }
        return analyticsSaService;
    }
}
