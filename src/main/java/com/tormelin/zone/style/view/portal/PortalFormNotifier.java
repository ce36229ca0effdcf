/*
 * Static registry that hands portal-form data to listeners grouped by an int type. Listeners are
 * held by weak reference in a set per type, so registering one does not keep it alive.
 * notifyListeners calls each still-reachable listener of the given type. unregister removes the
 * given listener and any cleared references from that type's set.
 */
package com.tormelin.zone.style.view.portal;

import android.util.SparseArray;

import com.tormelin.netprotocol.ProtocolData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 运营位
 */
public class PortalFormNotifier {

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    /**
     * Keyed by the type value; any int is accepted, not only the constants above.
     */
    private static SparseArray<Set<WeakReference<PortalFormListener>>> listeners = new SparseArray<>();

    /**
     * 注册监听
     */
    public static void register(int type, PortalFormListener listener) {
        Set<WeakReference<PortalFormListener>> portalFormListeners = listeners.get(type);
        if (portalFormListeners == null) {
            portalFormListeners = new HashSet<WeakReference<PortalFormListener>>();
        }
        // WeakReference keeps identity equality, so registering the same listener twice stores two
        // entries and it is notified twice.
        portalFormListeners.add(new WeakReference<PortalFormListener>(listener));
        // Needed on first registration to store the new set; putting an existing set again changes
        // nothing.
        listeners.put(type, portalFormListeners);
    }

    /**
     * 通知数据就绪
     */
    public static void notifyListeners(int type, ProtocolData.PortalForm portalForm, String cnl) {
        //有类型注册监听的情况下，才做通知
        Set<WeakReference<PortalFormListener>> set = listeners.get(type);
        if (set == null) {
            return;
        }
        // Cleared references are skipped but left in the set until unregister runs for this type.
        for (WeakReference<PortalFormListener> weakReferenceListener : set) {
            if (weakReferenceListener != null && weakReferenceListener.get() != null) {
                weakReferenceListener.get().onPortalForm(type, portalForm, cnl);
            }
        }
    }

    /**
     * 解注册
     */
    public static void unregister(int type, PortalFormListener listener) {
        Set<WeakReference<PortalFormListener>> set = listeners.get(type);
        if (set == null) {
            return;
        }
        // Matches are gathered first and removed after the loop, because removing from the set
        // during the for-each would throw ConcurrentModificationException.
        List<WeakReference<PortalFormListener>> removedList = new ArrayList<WeakReference<PortalFormListener>>();
        for (WeakReference<PortalFormListener> weakReferenceListener : set) {
            //原有的弱引用为空
            //原有弱引用包含参数传入的弱引用
            if (weakReferenceListener == null || weakReferenceListener.get() == null || weakReferenceListener.get() == listener) {
                removedList.add(weakReferenceListener);
            }
        }
        set.removeAll(removedList);
    }

    public static interface PortalFormListener {

        public void onPortalForm(int type, ProtocolData.PortalForm portalForm, String cnl);
    }
}
