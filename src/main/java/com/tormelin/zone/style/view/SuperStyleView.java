/*
 * A base frame layout for portal style views that holds their collaborators: data and drawable
 * pullovers, click and state listeners, a zone config, an arguments bundle set from outside and a
 * mutable extras bundle. Each put into extras notifies the ItemStateListener, so whoever holds
 * per-item state can see it change. Hit-testing helpers map a point in parent coordinates to a
 * visible child, reusing one Rect. The lifecycle hooks and the colour filter have empty bodies
 * here.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.Lifecycle;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.zone.style.ExtendPagination;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;

public class SuperStyleView extends FrameLayout implements Lifecycle
{
    protected boolean onlyOne;
    protected boolean hasNext;

    /**
     * One rectangle reused by isTouchInside, so each check overwrites it instead of allocating a
     * new one.
     */
    private Rect hitRect;

    protected NetDataManager dataPullover;
    protected IDrawablePullover drawablePullover;
    protected StyleClickListener styleClickListener;
    protected ItemStateListener itemStateListener;
    protected ZoneConfig styleBuilder;

    /**
     * arguments is read-only input from setArguments and stays null until then; extras is this
     * view's own state, and the put methods change it.
     */
    protected Bundle arguments;
    protected Bundle extras;
    protected int modelCode;

    private boolean recycled;
    private String stateKey;

    public SuperStyleView(Context context)
    {
        this(context, null);
    }

    public SuperStyleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initFields(context);
        initLayout(context);
    }

    private void initLayout(Context context)
    {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void destroy()
    {

    }

    private void initFields(Context context)
    {
        hitRect = new Rect();
        // Creating extras here lets the put and get methods work right after construction;
        // ensureExtras may later replace it.
        extras = new Bundle();
        modelCode = 0;
    }

    public void setColorFilter(ColorFilter color)
    {

    }

    protected View bindClick(final View restButton, final NdDataConst.FormStyle formStyle, final ProtocolData.PortalItem_BaseStyle item)
    {
        if (restButton != null)
        {
            // The listener is read when the click happens, so a listener set after bindClick still
            // gets clicks.
            restButton.setOnClickListener(new OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    // Nothing is forwarded without an item; the view's own extras bundle is passed
                    // as it is, not a copy.
                    if (styleClickListener != null && item != null)
                        styleClickListener.onStyleClick(formStyle, PortalFormUtils.getItemHref(item), restButton, extras);
                    // The analytics call runs on every click, whether or not the click was
                    // forwarded.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        return restButton;
    }

    public final boolean hasExtra(String name)
    {
        return extras != null && extras.containsKey(name);
    }

    public Serializable getArgument(String name)
    {
        return arguments == null ? null : arguments.getSerializable(name);
    }

    public final int getIntValue(String name, int defValue)
    {
        return extras == null ? defValue : extras.getInt(name, defValue);
    }

    public final Serializable getSerializableExtra(String name)
    {
        return extras == null ? null : extras.getSerializable(name);
    }

    public final boolean getBooleanExtra(String name, boolean defValue)
    {
        return extras == null ? defValue : extras.getBoolean(name, defValue);
    }

    public String getStateKey()
    {
        return stateKey;
    }

    public IDrawablePullover getDrawablePullover()
    {
        return drawablePullover;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public StyleClickListener getStyleClickListener()
    {
        return styleClickListener;
    }

    /**
     * getHitRect returns bounds in the parent's coordinates, so x and y must be in the same space;
     * a null or non-visible view is never hit.
     */
    protected final boolean isTouchInside(View v, int x, int y)
    {
        boolean hit = false;
        if (v != null && v.getVisibility() == VISIBLE)
        {
            v.getHitRect(hitRect);
            hit = hitRect.contains(x, y);
        }
        return hit;
    }

    public boolean isRecycled()
    {
        return recycled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * True only for the final slot: index 4 with length 5 is true, and no index reaches it when
     * the length is 0.
     */
    protected boolean isLastIndex(int index, int length)
    {
        return index == length - 1;
    }

    protected View findItemAt(int x, int y)
    {
        return null;
    }

    /**
     * For a visible ViewGroup, returns the child that contains the point, with x and y in the
     * group's coordinates; a visible plain view returns itself whatever the point; a null or
     * hidden root gives null.
     */
    protected final View findTouchedChild(View root, int x, int y)
    {
        View pressed = null;
        if (root == null || root.getVisibility() != VISIBLE)
            return pressed;
        if (root instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            // Scanning from the last child first picks the child drawn on top when children
            // overlap.
            for (int i = count - 1; i >= 0; i--)
            {
                View hit = group.getChildAt(i);
                if (isTouchInside(hit, x, y))
                {
                    pressed = hit;
                    break;
                }
            }
        }
        else
            pressed = root;
        return pressed;
    }

    public void notifyParentLayout()
    {
        ViewParent parent = getParent();
        // Only a direct parent that is a StyleLayout is told; any other parent is ignored.
        if (parent != null && parent instanceof StyleLayout)
            ((StyleLayout) parent).notifyAdapterChanged();
    }

    public final void putIntExtra(String name, int value)
    {
        // The listener is told on every call and receives the current extras, even when nothing
        // was stored.
        if (extras != null)
            extras.putInt(name, value);
        if (itemStateListener != null)
            itemStateListener.onExtrasChanged(extras);
    }

    public final void putSerializableExtra(String name, Serializable value)
    {
        putSerializableOverride(name, value, true);
    }

    /**
     * With override false an existing key is kept and no one is notified; for example, putting "a"
     * when "a" is present changes nothing, while a new key is stored and reported.
     */
    public final void putSerializableOverride(String name, Serializable value, boolean override)
    {
        if (extras != null && (!extras.containsKey(name) || override))
        {
            extras.putSerializable(name, value);
            if (itemStateListener != null)
                itemStateListener.onExtrasChanged(extras);
        }
    }

    public final void putBooleanExtra(String name, boolean value)
    {
        if (extras != null)
            extras.putBoolean(name, value);
        if (itemStateListener != null)
            itemStateListener.onExtrasChanged(extras);
    }

    /**
     * A non-null bundle replaces the current extras (the same instance, not a copy); afterwards
     * extras is never null.
     */
    public Bundle ensureExtras(Bundle data)
    {
        if (data != null)
            this.extras = data;
        if (this.extras == null)
            this.extras = new Bundle();
        return extras;
    }

    public void setArguments(Bundle b)
    {
        arguments = b;
    }

    public void setDataPullover(NetDataManager pullover)
    {
        this.dataPullover = pullover;
    }

    public void setDrawablePullover(IDrawablePullover drawablePullover)
    {
        this.drawablePullover = drawablePullover;
    }

    public void setHasNext(boolean hasNext)
    {
        this.hasNext = hasNext;
    }

    public void setModelCode(int code)
    {
        this.modelCode = code;
    }

    public void setOnItemStateChangedListener(ItemStateListener listener)
    {
        this.itemStateListener = listener;
    }

    public void setOnStyleClickListener(StyleClickListener listener)
    {
        this.styleClickListener = listener;
    }

    public void setOnlyOne(boolean onlyOne)
    {
        this.onlyOne = onlyOne;
    }

    /**
     * The flag only turns on; no method here clears it.
     */
    public void setRecycledFlag()
    {
        this.recycled = true;
    }

    public void setStateKey(String stateKey)
    {
        this.stateKey = stateKey;
    }

    public void setStyleViewBuilder(ZoneConfig builder)
    {
        this.styleBuilder = builder;
    }

    @Override
    public void setVisibility(int visibility)
    {
        // Calling it with the current value does nothing, so the view is not invalidated again.
        if (getVisibility() != visibility)
            super.setVisibility(visibility);
    }

    /**
     * FormStateListener and DefaultStateListener add no methods and only tell different kinds of
     * StateListener apart.
     */
    public static interface FormStateListener extends StateListener
    {

    }

    public static interface DefaultStateListener extends StateListener
    {

    }

    /**
     * Receives pagination state changes through onState and an interactive on or off switch
     * through onToggle.
     */
    public static interface StateListener
    {
        public void onState(ExtendPagination state);

        public void onToggle(boolean interactive);
    }

    public static interface ItemStateListener
    {
        public void onExtrasChanged(Bundle extras);
    }

    public static interface StyleClickListener
    {
        /**
         * Interface definition for a callback to be invoked when a form style view has been
         * clicked.
         *
         * @param style The {@link NdDataConst.FormStyle} of form style view.
         * @param href  The href of form style view.
         * @param view   The form style view that was clicked.
         */
        public void onStyleClick(NdDataConst.FormStyle style, String href, View view, Bundle extras);
    }
}
