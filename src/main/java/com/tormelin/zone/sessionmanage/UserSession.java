/*
 * Keeps the logged-in UserSession2 in one static field and mirrors its payment fields into
 * PayConstants whenever setUser runs. getUserId reads the user's pay URL and falls back to an
 * empty string. The three device-id getters ignore their arguments.
 */
package com.tormelin.zone.sessionmanage;

import android.app.Activity;
import android.content.Context;

import app.pay.order.PayConstants;

import com.tormelin.mainutil.AppUtils;

public class UserSession {
   public static final String GUEST_ID = "COM.ND.ANDROID.GUEST";
   private static UserSession2 currentUser = null;

   private UserSession() {
   }

   public static void clearUser() {
      currentUser = null;
   }

   public static String getUserId() {
      return currentUser != null && currentUser.getPayUrl() != null ? currentUser.getPayUrl() : "";
   }

   public static String getDefaultId() {
      return AppUtils.getDeviceIdNow();
   }

   public static String getActivityId(Activity activity) {
      return AppUtils.getDeviceIdNow();
   }

   public static String getContextId(Context context) {
      return AppUtils.getDeviceIdNow();
   }

   public static UserSession2 getUser() {
      return currentUser;
   }

   public static boolean isLoggedIn() {
      return currentUser != null;
   }

   /**
    * A null argument keeps the current user but still copies its fields into PayConstants again;
    * only clearUser drops the user.
    */
   public static void setUser(UserSession2 user) {
      if (user != null) {
         currentUser = user;
      }

      if (currentUser != null) {
         PayConstants.moneyMethod = currentUser.getMoneyMethod();
         PayConstants.isVip = currentUser.isVip;
         PayConstants.headFrameUrl = currentUser.headFrameUrl;
         PayConstants.hasSignCard = currentUser.hasSignCard;
      }

   }
}
