/*
 * Passes shelf tracking events to at most one registered callback, and does nothing while no
 * callback is set. The CODE_ constants and ShelfEvent names supply values that callers pass in.
 */
package com.tormelin.analytics;

public class ShelfEventTracker {
   public static final String ACTION_KEY = "action";
   public static final String CODE_S0 = "S0";
   public static final String CODE_S1 = "S1";
   public static final String CODE_S2 = "S2";
   public static final String CODE_S3 = "S3";
   public static final String CODE_S4 = "S4";
   public static final String CODE_F0 = "F0";
   public static final String CODE_F1 = "F1";
   public static final String CODE_F2 = "F2";
   public static final String CODE_F3 = "F3";
   public static final int DELAY_MS = 3500;
   /**
    * There is a single static slot: setListener replaces any earlier callback, and passing null
    * turns tracking off.
    */
   private static EventCallback listener;

   /**
    * The arguments are handed to the callback unchanged, on the caller's thread.
    */
   public static void trackEvent(String code, String group, String cKey, String cProperty, String pProperty) {
      if (listener != null) {
         listener.onTrackEvent(code, group, cKey, cProperty, pProperty);
      }

   }

   public static void setListener(EventCallback listener) {
      ShelfEventTracker.listener = listener;
   }

   /**
    * The interface is not public, so only code in com.tormelin.analytics can name it to implement
    * a callback.
    */
   interface EventCallback {
      void onTrackEvent(String code, String group, String cKey, String cProperty, String pProperty);
   }

   /**
    * Holds event-name constants only and has no state.
    */
   public static class ShelfEvent {
      public static final String SHELF_SIGN = "ShelfSign";
      public static final String SHELF_AD = "ShelfAd";
      public static final String SHOW_AD = "ShowAd";
      public static final String BEGIN_WATCH_VIDEO = "BeginWatchVideo";
      public static final String CLICK_DAY_TASK = "ClickDayTask";
      public static final String JIFEN_EXCHANGE_CONFIRM = "JiFenExChangeConfirm";
      public static final String JIFEN_EXCHANGE_RECOMMEND = "JiFenExChangeRecommend";
      public static final String JIFEN_EXCHANGE_MORE = "JiFenExChangeMore";
      public static final String STOP_WATCH_VIDEO = "stopwatchvideo";
      public static final String MALL_CLICK = "MallClick";
      public static final String CLICK = "Click";
      public static final String CHANGE = "change";

      public ShelfEvent() {
      }
   }
}
