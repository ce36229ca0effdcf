/*
 * Builds and holds one composite that passes every AnalyticsApi call on to provider
 * implementations loaded by class name through reflection. getAnalytics creates it lazily from
 * CLASS_NAMES and adds the Appsflyer provider when a persisted flag is set. initAppsflyer sets
 * that flag the first time it runs and appends the given API to the composite. Callers are
 * expected to go through getAnalytics rather than touching provider classes directly.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.settings.MmkvHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalyticsRegistry {
   /**
    * Key of the persisted boolean; initAppsflyer and getAnalytics read and write it through the
    * same literal rather than this constant.
    */
   public static final String NEED_INIT_APPSFLYER_KEY = "NEED_INIT_APPSFLYER";
   public static final String ANALYTICS_IMPL_CLASS_NAME = "com.tormelin.analytics.AnalyticsImpl";
   public static final String GOOGLE_ANALYTICS_CLASS_NAME = "com.tormelin.analytics.google.GoogleAnalyticsImpl";
   public static final String KOCHAVA_ANALYTICS_CLASS_NAME = "com.tormelin.analytics.kochava.KochavaAnalyticsImpl";
   public static final String FACEBOOK_INITIATOR_CLASS_NAME = "com.tormelin.facebooksdk.FacebookInitiator";
   public static final String TINGYUN_ANALYTICS_CLASS_NAME = "com.tormelin.analytics.tingyun.AnalyticsTingyunImpl";
   public static final String HUAWEI_ANALYTICS_CLASS_NAME = "com.tormelin.analytics.huawei.HuaweiAnalyticsImpl";
   public static final String ADJUST_ANALYTICS_CLASS_NAME = "com.tormelin.analytics.adjust.AdjustAnalyticsImpl";
   /**
    * Not part of CLASS_NAMES; this class is loaded only when the persisted flag is already true.
    */
   public static final String APPSFLYER_ANALYTICS_CLASS_NAME = "com.tormelin.analytics.appsflyer.AnalyticsAppsflyerImpl";
   /**
    * Array order is the order in which each call reaches the providers. A name that fails to load
    * leaves a null in that slot, and the composite skips nulls.
    */
   public static final String[] CLASS_NAMES = new String[]{"com.tormelin.analytics.AnalyticsImpl", "com.tormelin.analytics.google.GoogleAnalyticsImpl",
                                                           "com.tormelin.analytics.kochava.KochavaAnalyticsImpl", "com.tormelin.facebooksdk.FacebookInitiator",
                                                           "com.tormelin.analytics.tingyun.AnalyticsTingyunImpl", "com.tormelin.analytics.huawei.HuaweiAnalyticsImpl",
                                                           "com.tormelin.analytics.adjust.AdjustAnalyticsImpl"};
   /**
    * Stays null until getAnalytics or initAppsflyer runs, and is not reset afterwards.
    */
   static CompositeAnalytics instance;

   /**
    * The flag persists across launches, so the given api is added only while the flag is still
    * false. For example, on a first launch the flag is false, so it is set and api is appended. On
    * a later launch getAnalytics loads the Appsflyer class itself and this method returns early.
    */
   public static void initAppsflyer(AnalyticsApi api) {
      if (api == null) {
         return;
      }
      // Makes sure the composite exists before the delegate is appended below.
      if (instance == null) {
         getAnalytics();
      }
      boolean needInitAppsFlyer = MmkvHelper.getDefault().getBoolean("NEED_INIT_APPSFLYER", false);
      if (needInitAppsFlyer) {
         return;
      } else {
         MmkvHelper.getDefault().putBoolean("NEED_INIT_APPSFLYER", true);
      }

      instance.addDelegate(api);
   }

   /**
    * Lazily builds the composite from every name in CLASS_NAMES and returns it; later calls return
    * the same object.
    */
   public static AnalyticsApi getAnalytics() {
      if (instance == null) {
         int count = CLASS_NAMES.length;
         AnalyticsApi[] delegates = new AnalyticsApi[count];

         for (int i = 0; i < count; i++) {
            // Only these three exceptions are caught. A ClassCastException, or an exception thrown
            // by a constructor, propagates out of getAnalytics and leaves instance null, so the
            // next call tries again.
            try {
               Class clazz = Class.forName(CLASS_NAMES[i]);
               delegates[i] = (AnalyticsApi) clazz.newInstance();
            } catch (ClassNotFoundException e) {
               e.printStackTrace();
            } catch (InstantiationException e) {
               e.printStackTrace();
            } catch (IllegalAccessException e) {
               e.printStackTrace();
            }
         }

         // Slots for classes that failed to load stay null inside the composite's list.
         instance = new CompositeAnalytics(delegates);
         // A true value means initAppsflyer has run in an earlier launch, so the Appsflyer
         // provider is loaded here instead.
         boolean needInitAppsFlyer = MmkvHelper.getDefault().getBoolean("NEED_INIT_APPSFLYER", false);
         if (needInitAppsFlyer) {
            try {
               Class clazz = Class.forName("com.tormelin.analytics.appsflyer.AnalyticsAppsflyerImpl");
               instance.addDelegate((AnalyticsApi) clazz.newInstance());
            } catch (ClassNotFoundException e) {
               e.printStackTrace();
            } catch (InstantiationException e) {
               e.printStackTrace();
            } catch (IllegalAccessException e) {
               e.printStackTrace();
            }
         }
      }

      return instance;
   }

   /**
    * Passes each call on to its delegates in list order and skips null entries. Only
    * handleAppLink, requestInstallRefer and onEvent catch a delegate's Throwable; in the other
    * methods, an exception stops the loop and the remaining delegates are not called.
    */
   private static class CompositeAnalytics extends AnalyticsApiAdapter {
      private List<AnalyticsApi> delegates;

      /**
       * Copies the arguments into an ArrayList because the list from Arrays.asList has a fixed
       * size and addDelegate needs to grow it.
       */
      public CompositeAnalytics(AnalyticsApi... delegates) {
         this.delegates = new ArrayList();
         this.delegates.addAll(Arrays.asList(delegates));
      }

      /**
       * indexOf compares with equals, so adding an equal delegate again is ignored. The list must
       * not change while one of the loops below is iterating, since the ArrayList iterator fails
       * on structural changes.
       */
      public void addDelegate(AnalyticsApi delegate) {
         if (this.delegates.indexOf(delegate) == -1) {
            this.delegates.add(delegate);
         }
      }

      /**
       * The inner do-while skips null delegates and returns once the iterator is exhausted; the
       * outer loop calls each non-null delegate in turn.
       */
      public void onReceive(Context context, Intent intent) {
         Iterator iterator = this.delegates.iterator();

         while (true) {
            AnalyticsApi delegate;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               delegate = (AnalyticsApi) iterator.next();
            } while (delegate == null);

            delegate.onReceive(context, intent);
         }
      }

      /**
       * Each delegate gets the same listener, so it may be called once for each provider that
       * reports. A Throwable from one provider is printed, and the remaining providers are still
       * called.
       */
      public void handleAppLink(Context context, EventListener eventListener) {
         Iterator iterator = this.delegates.iterator();

         while (true) {
            AnalyticsApi delegate;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               delegate = (AnalyticsApi) iterator.next();
            } while (delegate == null);

            try {
               delegate.handleAppLink(context, eventListener);
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }
      }

      /**
       * The same listener goes to every delegate, and a failing delegate does not stop the rest.
       */
      public void requestInstallRefer(EventListener eventListener) {
         Iterator iterator = this.delegates.iterator();

         while (true) {
            AnalyticsApi delegate;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               delegate = (AnalyticsApi) iterator.next();
            } while (delegate == null);

            try {
               delegate.requestInstallRefer(eventListener);
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }
      }

      /**
       * There is no catch here, so an exception from one provider's init leaves the providers
       * after it uninitialized.
       */
      public void init(Context context) {
         Iterator iterator = this.delegates.iterator();

         while (true) {
            AnalyticsApi delegate;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               delegate = (AnalyticsApi) iterator.next();
            } while (delegate == null);

            delegate.init(context);
         }
      }

      /**
       * Errors are caught for each delegate, so every non-null provider sees the event.
       */
      public void onEvent(Context context, String eventType, Bundle event) {
         Iterator iterator = this.delegates.iterator();

         while (true) {
            AnalyticsApi delegate;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               delegate = (AnalyticsApi) iterator.next();
            } while (delegate == null);

            try {
               delegate.onEvent(context, eventType, event);
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }
      }

      /**
       * There is no catch, so an exception from one provider stops delivery to the providers after
       * it.
       */
      @Override
      public void logEvent(String eventType) {
         Iterator iterator = this.delegates.iterator();

         while (true) {
            AnalyticsApi delegate;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               delegate = (AnalyticsApi) iterator.next();
            } while (delegate == null);

            delegate.logEvent(eventType);
         }
      }

      @Override
      public void logEvent(String eventType, String eventDesc) {
         Iterator iterator = this.delegates.iterator();

         while (true) {
            AnalyticsApi delegate;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               delegate = (AnalyticsApi) iterator.next();
            } while (delegate == null);

            delegate.logEvent(eventType, eventDesc);
         }
      }

      /**
       * Overrides the adapter's forwarding so that delegates receive their own two-argument Map
       * overload rather than the Context overload.
       */
      @Override
      public void logEvent(String eventType, Map<String, String> event) {
         Iterator iterator = this.delegates.iterator();

         while (true) {
            AnalyticsApi delegate;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               delegate = (AnalyticsApi) iterator.next();
            } while (delegate == null);

            delegate.logEvent(eventType, event);
         }
      }

      /**
       * Forwards the context unchanged, which is null when a call comes from the adapter's
       * two-argument overload.
       */
      @Override
      public void logEvent(Context context, String eventType, Map<String, String> event) {
         Iterator iterator = this.delegates.iterator();

         while (true) {
            AnalyticsApi delegate;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               delegate = (AnalyticsApi) iterator.next();
            } while (delegate == null);

            delegate.logEvent(context, eventType, event);
         }
      }
   }
}
