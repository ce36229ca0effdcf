/*
 * Backs a ListView with portal form items, building one AdapterItem list from StyleFormSource
 * lists and delegating each row's view to a per-type ItemCreatorContract. setItems converts
 * sources through FormItemBuilder and stamps every item with the shared data source, listeners,
 * layout and config current at that moment. For this reason the setters should run before setItems
 * or group. getView creates creators lazily, one per raw item type, and caches them until release
 * destroys them. Clicks reach ItemClickListener: it runs StatClickListener and then
 * StyleActionHandler, and finally forwards the URL to the StyleClickListener set by
 * setActionListener.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tormelin.Analytics;
import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.adapter.creator.ItemCreatorContract;
import com.tormelin.zone.adapter.creator.widget.WidgetCreator;
import com.tormelin.zone.style.FormPageLoader;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.portal.PortalFormNotifier;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StyleAdapter extends BaseAdapter implements FormDataAdapter
{
	/**
	 * Last source list passed to setItems; group() rebuilds the rows from it.
	 */
	public ArrayList<StyleHelper.StyleFormSource> styleHelpers = new ArrayList<StyleHelper.StyleFormSource>();
	/**
	 * Replaced as a whole by setItems; adapter positions index directly into it.
	 */
	public List<AdapterItem> items = new ArrayList<AdapterItem>();
	public SparseArray<Bundle> bundles;
    ListView listView;
	private FormPageLoader styleConfig;
	protected Context context;
	private NetDataManager dataPullover;
	private IDrawablePullover pullover;
	private SuperStyleView.ItemStateListener formListener;
	private StyleLayout styleLayout;

	private ItemBuilder dataBinder;
	private ViewCreatorFactory creatorFactory;

	/**
	 * Keyed by the raw item type from getViewType, not the mapped view type; filled on first use
	 * in getView and destroyed in release.
	 */
	private SparseArray<ItemCreatorContract> creators = null;
	private CommentVoteHandler creatorListener;
	/**
	 * Also used by StyleActionHandler; captures lazily the text inside the first "(...)" of an
	 * action URL.
	 */
	public static final Pattern PARENTHESIS_PATTERN = Pattern.compile("\\((.*?)\\)");
	WidgetCreator widgetCreator;
	/**
	 * The "& (true)" leaves just AppConfig.debugLog, read once when the class loads.
	 */
	private static final boolean DEBUG_ENABLED = (AppConfig.debugLog) & (true);

	/**
	 * Registers one CommentVoteHandler under notifier keys 2 and 3; release() unregisters the same
	 * pair, so each adapter needs a matching release call.
	 */
	public StyleAdapter(Context context, IDrawablePullover pullover, ListView listView)
	{
		this.context = context;
		this.pullover = pullover;
        this.listView = listView;
        this.creatorFactory = new DefaultViewCreatorFactory();
        this.creators = new SparseArray<ItemCreatorContract>();
        this.creatorListener = new CommentVoteHandler(this);
        PortalFormNotifier.register(2, creatorListener);
        PortalFormNotifier.register(3, creatorListener);
        this.widgetCreator = new WidgetCreator();
        this.dataBinder = new FormItemBuilder();
   }
	
	private boolean isSpecialItem(AdapterItem item) {
		if (item.itemType == AdapterType.SPECIAL) {
			return true;
		}
		return false;
	}

	/**
	 * nType values 1 and 2 are the only ones these static helpers recognise.
	 */
	public static boolean isTypeOneOrTwo(ProtocolData.PortalItem_Style9 style) {
		int nType = style.nType;
		return nType == 1 || nType == 2;
	}

	public static boolean isTypeTwo(ProtocolData.PortalItem_Style9 style) {
		return style.nType == 2;
	}

	public static boolean isTypeOne(ProtocolData.PortalItem_Style9 style) {
		return style.nType == 1;
	}

    private boolean isBindable(AdapterItem item) {
        if (item instanceof StyleItem) {
            return false;
        }

        if (item.itemType == AdapterType.NON_BINDABLE) {
            return false;
        }

        return true;
    }

    /**
     * Undoes the constructor's registrations, then destroys each cached creator, skipping null
     * entries.
     */
    public void release()
    {
        PortalFormNotifier.unregister(2, this.creatorListener);
        PortalFormNotifier.unregister(3, this.creatorListener);
        widgetCreator.release();

        if (creators != null)
        {
            int length = creators.size();
            for (int i = 0; i < length; i++) {
                ItemCreatorContract creator = creators.valueAt(i);
                if (creator != null) {
                    creator.destroy();
                }
            }
        }
    }

    public Context getContext()
    {
        return context;
    }

    @Override
	public int getCount()
	{
		return items.size();
	}

    @Override
	public AdapterItem getItem(int item)
	{
		return items.get(item);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * ListView needs a value in 0..getViewTypeCount()-1, so raw types are mapped through
	 * AdapterType.toViewType here.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int type = items.get(position).itemType;
		return AdapterType.toViewType(type);
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Must stay larger than any value toViewType returns, otherwise ListView's recycler fails
		// for that row.
		return 72;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AdapterItem item = getItem(position);
		// The raw type both selects the creator and carries the form style in its upper bits; the
		// debug log shifts it right by 8, so type 0x0305 logs style 3.
		int type = getViewType(position);

        ItemCreatorContract creator = null;

        // The first row of a type builds its creator and attaches it to the list; later rows of
        // that type reuse it.
        if (creators.get(type) == null) {
            creator = creatorFactory.createCreator(type);
            creator.attachListView(listView);
            creators.put(type, creator);
        } else {
            creator = creators.get(type);
        }

        // Recorded before getView overwrites convertView, so the log can tell a fresh inflate from
        // a recycled view.
        boolean needCreateView = convertView == null;

        long beginTime = DEBUG_ENABLED ? Calendar.getInstance().getTimeInMillis() : 0;

        // A creator failure is swallowed; convertView then keeps the recycled view passed in,
        // which may be null.
        try {
            convertView = creator.getView(context, pullover, item, convertView, parent);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (DEBUG_ENABLED) {
            StringBuffer sb = new StringBuffer();
            long endTime = Calendar.getInstance().getTimeInMillis();
            int st = (type >> 8);
            NdDataConst.FormStyle formStyle = NdDataConst.FormStyle.toFormStyle(st);
            sb.append("find creator for ").append(formStyle.name()).append(" is ").append(creator.getClass().getName()).append("====== bind data  use ").append(":").append(endTime - beginTime).append("毫秒").append(",").append(needCreateView ? "view recreate" : "");
            Logger.debug(sb.toString());
        }

        // ListView must not receive null, so a failed first bind yields an empty View instead.
        if (convertView == null) {
            convertView = new View(context);
        }

        return convertView;
	}

	/**
	 * Called through FormDataAdapter; rebuilds items from styleHelpers and refreshes the list.
	 */
	@Override
	public void group() {
		if (styleHelpers != null) {
			setItems(styleHelpers);
			notifyDataSetChanged();
		}
	}

	public void clearCache() {

	}

	/**
	 * Returns the raw itemType, unlike getItemViewType, which returns the mapped value.
	 */
	public int getViewType(int position) {
		AdapterItem item = items.get(position);
		return item.itemType;
	}
	
	public StyleHelper.StyleFormSource getStyleHelper(int position)
	{
        return null;
	}

	public ArrayList<StyleHelper.StyleFormSource> getStyleHelperList() {
		return styleHelpers;
	}

	public ArrayList<StyleHelper.StyleFormSource> getStyleHelperItems() {
		return styleHelpers;
	}

	public void setDataPullover(NetDataManager dataPuller) {
		this.dataPullover = dataPuller;
	}
	
	public void setFormListener(SuperStyleView.ItemStateListener listener) {
		this.formListener = listener;
	}
	
	public void setStyleLayout(StyleLayout layout) {
		this.styleLayout = layout;
	}
	
	/**
	 * Builds the rows first, then gives each one the same collaborators. Values are copied now, so
	 * later setter calls do not reach existing items until the next setItems. styleLayout must
	 * already be set, because its clickHandler is read for every item.
	 */
	public void setItems(ArrayList<StyleHelper.StyleFormSource> styles) {
        List<AdapterItem> items = dataBinder.buildItems(styles);
        this.items = items;

        for(AdapterItem item : items) {
            item.dataSource = dataPullover;
            item.itemListener = this;
            item.clickListener = onItemClickListener;
            item.styleCallback = actionListener;
            item.styleLayout = styleLayout;
            item.creator = styleLayout.clickHandler;
            item.widget = this.widgetCreator;
            item.styleHelper = this.styleConfig;
        }

        this.styleHelpers = styles;
	}
	
	/**
	 * Handles item clicks: it throttles and runs the stat listener, resolves the action URL,
	 * reports analytics, then forwards to actionListener. Every exit path reports the click to the
	 * auto-track helper.
	 */
	public final class ItemClickListener implements View.OnClickListener {

        @SensorsDataInstrumented
        @Override
		public void onClick(View view) {
            // Clicks that AppUtils.isFrameEnabled rejects for this view's hash with a 1000 window
            // are dropped here.
            if (!AppUtils.isFrameEnabled(view.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
			if (statListener != null) {
				statListener.onClick(view);
			}
			Object tag = view.getTag();
			boolean isRefrsh = false;
			// A ClickTag's flag marks a refresh click; the plain tag is cleared so the flag
			// applies to this click only, while the keyed ClickWrapData tag stays.
			if (tag != null && tag instanceof FormView.ClickTag) {
			    isRefrsh = ((FormView.ClickTag) tag).flag;
                view.setTag(null);
			}
			
			ClickWrapData source = (ClickWrapData) view.getTag(R.id.style_click_wrap_data);
			if (source == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
				return;
			}

			String actionUrl = source.href;
			Bundle data = new Bundle();
			// Despite its name, enable is true when the href is empty; the URL then comes from the
			// item itself when a listener and item exist, or when the refresh flag is set, and the
			// item's extras are copied too.
			boolean enable = StringUtil.isEmpty(actionUrl);
			if (enable) {
				ProtocolData.PortalItem_BaseStyle item = source.item;
				if ((actionListener != null && item != null) || isRefrsh) {
					if (source.extras != null) {
						data.putAll(source.extras);
					}
					actionUrl = PortalFormUtils.getItemHref(item);
				}
			}
			
			// Analytics runs in a catch-all so a reporting error cannot stop the forward below.
			try {
                actionHandler.handleAction(view, actionUrl, source, data);
			} catch (Throwable e) {
				Logger.error(e);
			}
			
			// Without a listener or a resolved URL the click ends after analytics.
			if (actionListener != null && !TextUtils.isEmpty(actionUrl)) {
				actionListener.onStyleClick(source.target, actionUrl, source.payload, data);
			}

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
		
		
	}

	/**
	 * Logs detail-page and store-home statistics, then runs the item's own click listener unless a
	 * web-style URL stops it.
	 */
	public final class StatClickListener implements View.OnClickListener {
		/**
		 * Maps the three detail-page button ids to an event id and label; any other id leaves both
		 * entries null.
		 */
		private String[] getStatIds(View view) {
			String[] strs = new String[2];
			switch (view.getId()) {
			case R.id.left:
				strs[0] = "80005";
				strs[1] = "书籍详情_打赏详情";
				break;
			case R.id.center:
				strs[0] = "80006";
				strs[1] = "书籍详情_礼物详情";
				break;
			case R.id.right:
				strs[0] = "80007";
				strs[1] = "书籍详情_阅读详情";
				break;
			}
			return strs;
		}

        @SensorsDataInstrumented
        @Override
		public void onClick(View view) {
			ClickWrapData source = (ClickWrapData) view
					.getTag(R.id.style_click_wrap_data);
			if (source == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
				return;
			}

			String actionUrl = source.href;
			boolean isStop = false;
			// In the book store, the left label logs the text carousel event; other views decode
			// the URL as StyleActionHandler does, but without lowercasing, so parameter names must
			// match case exactly.
			if (view.getContext() instanceof BookStoreActivity) {

                if (view.getId() == R.id.sty_label_left) {
                    Analytics.logEventWithValue(view.getContext(), "30018",
                            "书城_文字轮播广告");
                } else {
					Matcher m = PARENTHESIS_PATTERN.matcher(actionUrl);
					if (m.find()) {
						Uri uri = Uri.parse(m.group(1));
						String actionid = uri.getQueryParameter("actionid");
						String formtype = uri.getQueryParameter("formtype");
						// Both parameters must be present before any formtype is compared.
						boolean isV2 = actionid != null && formtype != null;
						if(isV2&&(actionid.equals("101")||actionid.equals("106"))){
							if (formtype.equals("10008")) {
								Analytics.logEventWithValue(view.getContext(),
										"30009", "书城_首页_新书");
							} else if (formtype.equals("10005")) {
								Analytics.logEventWithValue(view.getContext(),
										"30010", "书城_首页_完本");
							} else if (formtype.equals("10009")) {
								Analytics.logEventWithValue(view.getContext(),
										"30011", "书城_首页_包月");
							} else if (formtype.equals("1")) {
								Analytics.logEventWithValue(view.getContext(),
										"30021", "书城_首页_男频");
							} else if (formtype.equals("2")) {
								Analytics.logEventWithValue(view.getContext(),
										"30022", "书城_首页_女频");
							} else if (formtype.equals("10046")) {
								Analytics.logEventWithValue(view.getContext(),
										"30023", "书城_首页_原创");
							}
						}
					}
				}
				if (actionUrl != null && (actionUrl.startsWith("www.")
						|| actionUrl.startsWith("http:"))) {
					isStop = true;
				}
			} else if (view.getContext() instanceof StyleActivity) {
				// Only style-8 pages log the left, center or right button statistics.
				boolean isStyle8 = ((StyleActivity) view.getContext()).isStyle8;
				if (isStyle8) {
					String[] strs = getStatIds(view);
					Analytics.logEventWithValue(view.getContext(), strs[0],
							strs[1]);
				}
			}

			View.OnClickListener l = source.clickListener;
			if (l != null && !isStop) {
				l.onClick(view);
			}
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	}

    public void setActionListener(SuperStyleView.StyleClickListener listener) {
		this.actionListener = listener;
	}
	
	public void setStyleConfig(FormPageLoader config)
	{
		styleConfig = config;
	}
	
	/**
	 * Field initialisers run before the constructor body, so these listeners exist before any item
	 * is built.
	 */
	private StatClickListener statListener = new StatClickListener();
	
	private View.OnClickListener onItemClickListener = new ItemClickListener();

    private StyleActionHandler actionHandler = new StyleActionHandler();

	/**
	 * Null until setActionListener; rows built before it is set carry a null styleCallback.
	 */
	private SuperStyleView.StyleClickListener actionListener;
}
