/*
 * Shows a two-level condition selector for the first child of a FormChildItem. It always builds a
 * first row of tabs from selectCol1, and a second row from selectCol2 only when that list is
 * non-empty. Tab changes call requestSubForm, which either reuses a PortalForm cached in
 * style.subForms or fills in the action template and pulls a Response_8001 asynchronously. A
 * successful response stores the form, commits the selected indices to the model and calls
 * itemListener.group() so the list regroups. The cache slot is the second-level index when a
 * second level exists, and the first-level index otherwise.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.AbstractTabGroup;
import com.tormelin.common.view.AbstractTabGroup.OnTabChangeListener;
import com.tormelin.common.view.AbstractTabGroup.TabInfo;
import com.tormelin.common.view.SimpleTabGroup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style50;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style50_Child;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.os.ViewUtils;
import com.tormelin.skin.SkinManager;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.ndaction.NdAction;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 两级联动组件
 *
 */
public class Style50Creator2 extends LayoutItemCreator<Style50Creator2.Style50Holder, FormChildItem> {

    public static final String TAG = Style50Creator.class.getName();

    private static final boolean DEBUG6 = false;

    /**
     * Last item bound through this creator. bindView rebuilds only when a holder gets an item it
     * does not show yet, so a freshly inflated holder always gets a full bind.
     */
    private FormChildItem adapter;

    /**
     * Latest request token per item model; a response whose token is no longer current is ignored.
     */
    private final Map<PortalItem_Style50, Object> pendingRequests = new WeakHashMap<PortalItem_Style50, Object>();

    /**
     * The holder keeps the two tab rows, the divider between them and the row root, and remembers
     * which item it last showed.
     */
    public static class Style50Holder implements ViewHolder {
        public SimpleTabGroup conditionTabs;
        public SimpleTabGroup subConditionTabs;
        public View conditionDivider;
        public View root;
        /**
         * This is compared by reference in bindData, so an equal but distinct item object still
         * triggers a full rebuild.
         */
        private FormChildItem boundItem;
    }

    public Style50Creator2() {
        super(R.layout.item_form_style_50_ebase);
    }

    @Override
    protected Style50Holder createHolder(Context context, View view) {
        Style50Holder holder = new Style50Holder();
        
        holder.conditionTabs = (SimpleTabGroup) view.findViewById(R.id.conditions);
        holder.subConditionTabs = (SimpleTabGroup) view.findViewById(R.id.subConditions);
        holder.conditionDivider = view.findViewById(R.id.conditionDivider);
        holder.root = view;

        // Inflating a new view clears the last-bound item. The three-argument requestSubForm
        // overload reads this field, so it would see null until bindData runs again.
        adapter = null;

        return holder;
    }
    /**
     * Returns the subForms slot for the model's stored selection. For example, with selectCol2
     * empty and col1Index 2 the slot is 2, but with four selectCol2 entries and col2Index 1 it is
     * 1.
     */
    private int getCurrentIndex(PortalItem_Style50 p){
    	if(p.selectCol2 == null || p.selectCol2.size() == 0){
    		return p.col1Index;
    	}
    	return p.col2Index;
    }
    /**
     * This gives the length of the subForms array. With a second level it is the size of
     * selectCol2, whatever the size of selectCol1.
     */
    private int getSelectedCount(PortalItem_Style50 p){
    	if(p.selectCol2 == null || p.selectCol2.size() == 0){
    		return p.selectCol1.size();
    	}
    	return p.selectCol2.size();
    }

    @Override
    protected void bindData(Style50Holder holder, FormChildItem adapter, IDrawablePullover idp, Context context) {
        // Binding the same item into the same holder again does nothing, so the tabs keep their
        // listeners and state.
        if (holder.boundItem != adapter) {
            // Both the holder and the creator record the item before anything else, so callbacks
            // created below see the current item.
            holder.boundItem = adapter;
            this.adapter = adapter;

            // The old listeners captured the previous item and model. They are detached so that
            // rebuilding and reselecting tabs for the new item cannot run them.
            holder.conditionTabs.setOnTabChangeListener(null);
            holder.subConditionTabs.setOnTabChangeListener(null);

            // Only the first child is used, and it must be a PortalItem_Style50 or the cast
            // throws.
            final PortalItem_Style50 style = (PortalItem_Style50) adapter.children.get(0);
            
            List<PortalItem_Style50_Child> items = style.selectCol1;
            int count = 0; 
            count += items.size();
            TabInfo[] tabs = new TabInfo[count];
            for(int i = 0;i< items.size();i++){
            	tabs[i] = new TabInfo(items.get(i).name);
            }
            holder.conditionTabs.setTabs(tabs);
            styleTabGroup(holder.conditionTabs);
            // This single flag drives the skin background variant, the visibility of the second
            // row and divider, its tab contents, its selection and whether it gets a listener.
            boolean hasSubCondition = style.selectCol2 != null && style.selectCol2.size() > 0;
            // With an active skin, the full background is used for two levels and the half variant
            // for one. A null drawable leaves the existing background in place.
            if (SkinManager.getInstance().isSkinWork()) {
            	Drawable drawable = SkinManager.getInstance().getDrawable(hasSubCondition?"bg_style_50_item":"bg_style_50_item_half");
            	if(null!=drawable){
            		ViewUtils.setBackground(holder.root, drawable);
            	}
            }

            holder.subConditionTabs.setVisibility(hasSubCondition ? View.VISIBLE : View.GONE);
            holder.conditionDivider.setVisibility(hasSubCondition ? View.VISIBLE : View.GONE);

            if (hasSubCondition) {
            	int size = style.selectCol2.size();
            	TabInfo[] tabInfos = new TabInfo[size];
            	for(int i = 0;i<size;i++){
            		tabInfos[i] = new TabInfo(style.selectCol2.get(i).name);
            	}
            	holder.subConditionTabs.setTabs(tabInfos);
            	styleTabGroup(holder.subConditionTabs);
            }

            // The first row's tab background depends only on whether the skin is active, not on
            // the number of levels.
            if (SkinManager.getInstance().isSkinWork()) {
                holder.conditionTabs.setTabBackgroundDrawable(SkinManager.getInstance().getDrawable("bg_text_selector_without_bg")); // 没有背景时的样式
            } else {
                holder.conditionTabs.setTabBackgroundDrawable(SkinManager.getInstance().getDrawable("bg_text_selector")); // 有背景时的样式
            }
            
            // Selections are restored from the indices stored on the model, so a recycled row
            // shows the tabs last chosen for this item.
            if (hasSubCondition)
        		holder.subConditionTabs.setSelectedTabIndex(style.col2Index, false);

        	holder.conditionTabs.setSelectedTabIndex(style.col1Index, false);

            if(hasSubCondition){
	            // A second-level change keeps the cache, because each second-level position has
	            // its own slot, and requests with both current indices.
	            holder.subConditionTabs.setOnTabChangeListener(new OnTabChangeListener() {
	                @Override
	                public void onTabSelected(AbstractTabGroup tabGroup, int index) {
	                    int col1 = holder.conditionTabs.getSelectedTabIndex();
	                    int col2 = holder.subConditionTabs.getSelectedTabIndex();
	                    requestSubForm(adapter, col1, col2, style);
	                }
	            });
            }

            holder.conditionTabs.setOnTabChangeListener(new OnTabChangeListener() {
                @Override
                public void onTabSelected(AbstractTabGroup tabGroup, int index) {
                    int col1 = holder.conditionTabs.getSelectedTabIndex();
                    int col2 = holder.subConditionTabs.getSelectedTabIndex();
                    
                    // A first-level change drops every cached form. The slots are keyed by the
                    // second-level position when one exists, so forms fetched under the old
                    // first-level choice would otherwise be reused.
                    if( null != style && null != style.subForms){
	                    for(int i = 0;i < style.subForms.length;i++){
	                    	style.subForms[i] = null;
	                    }
                    }
                    requestSubForm(adapter, col1, col2, style);
                }
            });

            // Request the first form unless a cached form exists at the current index.
            int currentIndex = getCurrentIndex(style);
        	// A request is made when there is no cache array, when the array is too short for the
        	// slot, or when the slot is empty.
        	if (style.subForms == null || (style.subForms.length <= currentIndex
                    || style.subForms[currentIndex] == null)) {
    	        requestSubForm(adapter, style.col1Index, style.col2Index, style);
            }
        }
    }

    /**
     * Both tab rows get the same styling: text size 15, 15 dp of horizontal padding and centred
     * labels.
     */
    private void styleTabGroup(SimpleTabGroup tabGroup) {
        tabGroup.setTabTextSize(15);
        int padding = AppUtils.getFrameDpInt(15);
        tabGroup.setTabPadding(padding, 0, padding, 0);
        tabGroup.setTabGravity(Gravity.CENTER);
        tabGroup.setTabTitleColorStateListResource(SkinManager.getInstance().getColorStateList("book_shop_title_text_selector"));
    }

	/**
	 * This overload delegates with the item last bound through this creator instead of one passed
	 * by the caller.
	 */
	private void requestSubForm(final int col1, final int col2, final PortalItem_Style50 style) {
		requestSubForm(adapter, col1, col2, style);
	}

	private void requestSubForm(final FormChildItem adapter, final int col1, final int col2, final PortalItem_Style50 style) {
		
		// The slot follows the same rule as getCurrentIndex, but it is taken from the requested
		// indices rather than the stored ones.
		boolean hasSubCondition = style.selectCol2 != null && style.selectCol2.size() > 0;
		int currentIndex = hasSubCondition ? col2 : col1;
        // On a cache hit the indices are committed and the pending token is removed, so an
        // in-flight response for this model is ignored. Then the list is regrouped with no network
        // call.
        if (null!=style.subForms && style.subForms.length > currentIndex && style.subForms[currentIndex] != null) {
        	style.col1Index = col1;
        	style.col2Index = col2;
        	pendingRequests.remove(style);
        	adapter.itemListener.group();
        	return;
        }
		
        // The second-level value comes from selectCol2 at col2 when that index exists, and is an
        // empty string otherwise.
        String param1 = style.selectCol2!= null && style.selectCol2.size() > col2 ? style.selectCol2.get(col2).value : "";
        // Placeholders are filled in the template. For example, an action
        // "x?r=:rank&f=:full&c=:cid" with first-level value "a", an empty second-level value and
        // cID 7 becomes "x?r=a&f=&c=7".
        final String url = style.action.replace(":rank", style.selectCol1.get(col1).value).replace(":full", param1).replace(":cid", String.valueOf(style.cID));
        NdAction.ActionData data = NdAction.ActionData.parse(url);
        // If parse returns null, nothing is requested and no loading state is shown.
        if (data != null) {
            // Each request gets a new token that replaces the previous one for this model, so only
            // the latest response is applied.
            final Object token = new Object();
            pendingRequests.put(style, token);
            adapter.styleLayout.showLoading();
            adapter.dataSource.pullData(DataSourceType.ACT, 0, UrlUtils.signUrlShort(data.getUrl()), Response_8001.class, null, null, new DataListener<Response_8001>() {
                @Override
                public void onPulled(int courseId, Response_8001 data, DataResult result) {
                    // The loading state is cleared before the token check, so even a stale
                    // response restores the list view.
                    adapter.styleLayout.showListView();
                    if (pendingRequests.get(style) != token) {
                        return;
                    }

                    // Only resultState 10000 is treated as success. Any other state shows the
                    // response's errMsg.
                    if (data.resultState == 10000) {
                    	// The cache array is created lazily on the first successful response,
                    	// sized by getSelectedCount.
                    	if(null == style.subForms){
                    		style.subForms = new PortalForm[getSelectedCount(style)];
                    	}
                    	// The indices must be written before getCurrentIndex is called, because
                    	// the slot is derived from them.
                    	style.col1Index = col1;
                    	style.col2Index = col2;
                    	// Only the first form in formList is cached and shown.
                    	style.subForms[getCurrentIndex(style)] = data.formList.get(0);
                    	adapter.itemListener.group();
                    } else {
                        ToastHelper.queueLongText(data.errMsg);
                    }
                }

                @Override
                public void onException(int courseId, int pos, DataResult result, Throwable throwable) {
                    // Exceptions are passed to DataListenerHelper.notifyException with this
                    // listener.
                    DataListenerHelper.notifyException(this, courseId, pos, result, throwable);
                }

                @Override
                public void onError(int courseId, int pos, DataResult result) {
                    // On error the list view is restored and a service-error toast is shown with
                    // pos appended. This path does not check the token.
                    adapter.styleLayout.showListView();
                    ToastHelper.queueLongText(ResourceUtil.getString(R.string.service_err) + pos);
                }
            }, false);
        }
	}

}
