/*
 * Switches a window's navigation bar between a remembered day color and a night color resource,
 * following ReadSettings' day mode. Both bar accessors go through reflection, and applyNightColor
 * captures the day color on its first call, so that call must happen while the bar still shows the
 * day color.
 */
package com.tormelin.ui.navbar;

import android.graphics.Color;
import android.view.Window;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.setting.ReadSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NavBarColor {
    /**
     * The day color, captured once on the first call; colorSaved tells whether it has been
     * captured, since any int, including Color.WHITE (-1), is a valid color.
     */
    private static int savedColor = -1;
    private static boolean colorSaved = false;

    public static void applyNightColor(final Window window) {
        try {
            ReadSettings sp = ReadSettings.getInstance();
            if (!colorSaved) {
                savedColor = getNavBarColor(window);
                colorSaved = true;
            }
            int color = Color.WHITE;
            if (sp.isDayMode()) {
                // Sets the bar only when its current color differs from the target, in both modes,
                // so repeat calls make no change.
                if (savedColor != getNavBarColor(window)) {
                    color = savedColor;
                    setNavBarColor(window, color);
                }
            } else if ((color = ApplicationInit.appContext.getResources().getColor(R.color.dn_night_color)) != getNavBarColor(window)) {
                setNavBarColor(window, color);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static int getNavBarColor(final Window window) {
        Class<?> clazz = window.getClass();
        try {
            // Reflection lets this run where Window lacks getNavigationBarColor; a missing method
            // or failed call returns Color.WHITE, which on a first call then becomes the saved day
            // color.
            Method getNavigationBarColor = clazz.getMethod("getNavigationBarColor");
            getNavigationBarColor.setAccessible(true);
            Object result = getNavigationBarColor.invoke(window);
            if (result instanceof Integer) {
                return (int) result;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return Color.WHITE;
    }

    public static void setNavBarColor(final Window window, final int color) {
        Class<?> clazz = window.getClass();
        try {
            // The setter takes a primitive int, hence Integer.TYPE; failures are printed and the
            // bar is left unchanged.
            Method setNavigationBarColor = clazz.getMethod("setNavigationBarColor", Integer.TYPE);
            setNavigationBarColor.setAccessible(true);
            setNavigationBarColor.invoke(window, color);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
