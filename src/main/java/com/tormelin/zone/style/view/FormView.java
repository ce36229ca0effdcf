package com.tormelin.zone.style.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormDataMerger;

import java.util.ArrayList;

/**
 * A style view that shows one form (or one item of it). Subclasses build the content view for the
 * data; this class keeps the data, merges pages into it and rebinds.
 */
public abstract class FormView extends SuperStyleView {

    public enum InsertPosition {
        FRIST, END
    }

    /**
     * Tag of a view whose next click also asks for a refresh.
     */
    public static class ClickTag {
        public boolean flag;
    }

    private Object data;
    private StyleView styleView;
    private int tabIndex;
    private int curTabIndex;
    private FormStateListener styleViewMoreListener;
    private DefaultStateListener styleLayoutMoreListener;

    public FormView(Context context) {
        super(context);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract Enum<?> getFormType();

    public abstract <E> View buildView(E style, Bundle attribute);

    public abstract <E> void onDataBound(E data, Bundle bundle);

    /**
     * Drops the content of the previous data; subclasses add the new content after this.
     */
    public <E> void onBindData(E data, Bundle bundle) {
        removeAllViews();
    }

    public <E> void setData(E data, Bundle bundle) {
        this.data = data;
        onBindData(data, bundle);
        onDataBound(data, bundle);
    }

    public Object getData() {
        return data;
    }

    protected void setContent(View view, ViewGroup.LayoutParams params) {
        removeAllViews();
        if (view != null)
            addView(view, params);
    }

    /**
     * Binds the current data again, and with notify tells the enclosing StyleLayout.
     */
    public void reload(boolean notify) {
        if (data != null) {
            onBindData(data, extras);
            onDataBound(data, extras);
        }
        if (notify)
            notifyParentLayout();
    }

    /**
     * Replaces the items of the shown form by those of form.
     */
    public void set(ProtocolData.PortalForm form) {
        if (data instanceof ProtocolData.PortalForm)
            FormDataMerger.replaceForm((ProtocolData.PortalForm) data, form);
        else
            data = form;
    }

    public void appendForm(ProtocolData.PortalForm form, InsertPosition position) {
        if (data instanceof ProtocolData.PortalForm)
            FormDataMerger.mergeForm((ProtocolData.PortalForm) data, form, position, false);
        else
            data = form;
    }

    /**
     * Keeps the first count items of the shown form.
     */
    public void removeItems(int count) {
        if (data instanceof ProtocolData.PortalForm) {
            ArrayList<ProtocolData.PortalItem_BaseStyle> items = ((ProtocolData.PortalForm) data).dataItemList;
            while (items != null && items.size() > Math.max(0, count))
                items.remove(items.size() - 1);
        }
    }

    /**
     * Clicks wait while the enclosing page loads.
     */
    protected boolean isBusy() {
        StyleLayout styleLayout = getStyleLayout();
        return styleLayout != null && styleLayout.isLoadingVisible();
    }

    public StyleLayout getStyleLayout() {
        if (styleView != null && styleView.getStyleLayout() != null)
            return styleView.getStyleLayout();
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof StyleLayout))
            parent = parent.getParent();
        return (StyleLayout) parent;
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    protected View findItemAt(int x, int y) {
        return findTouchedChild(getChildCount() > 0 ? getChildAt(0) : null, x, y);
    }

    public void setStyleView(StyleView styleView) {
        this.styleView = styleView;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setCurTabIndex(int curTabIndex) {
        this.curTabIndex = curTabIndex;
    }

    public void setOnStyleViewMoreListener(FormStateListener listener) {
        this.styleViewMoreListener = listener;
    }

    public void setOnStyleLayoutMoreListener(DefaultStateListener listener) {
        this.styleLayoutMoreListener = listener;
    }

    /**
     * Called when the form is taken out of its style view: drops the links to the view and the
     * data.
     */
    public void onViewAttached() {
        styleView = null;
        styleViewMoreListener = null;
        styleLayoutMoreListener = null;
        data = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        onViewAttached();
        removeAllViews();
    }
}
