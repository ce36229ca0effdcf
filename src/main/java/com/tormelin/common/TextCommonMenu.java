/*
 * Builds a vertical list menu lazily from a ViewStub in the activity's layout. The constructor
 * only prepares an adapter with the items and a click handler. That handler reads the clicked
 * MenuItem2 from a view tag and hands it to the caller's listener. The stub is inflated on the
 * first show, which also wires up the RecyclerView and applies the current theme. show and hide
 * fade the list container and toggle the menu's visibility, while refresh and updateTheme rebind
 * rows after items or the theme change.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.setting.ReadSettings;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class TextCommonMenu {

	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;

	public static final int TYPE_FIVE = 5;
	public static final int TYPE_SIX = 6;

	private View menuView;
	MenuAdapter adapter;
	/**
	 * Looked up once in the constructor and inflated at most once; after that, menuView stands in
	 * its place.
	 */
	ViewStub stub;
	private Activity activity;

	public TextCommonMenu(Activity activity, List<MenuItem2>items, final MenuClickListener listener) {
		stub = (ViewStub) activity.findViewById(com.tormelin.R.id.stub_text_common_menu);
		adapter = new MenuAdapter(activity);
		this.activity = activity;
		adapter.setDataArray(items);
		adapter.setItemClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Reads the MenuItem2 stored on the clicked view under style_click_wrap_data; a
				// missing tag passes null on to the listener.
				MenuItem2 item = (MenuItem2)v.getTag(com.tormelin.R.id.style_click_wrap_data);
				listener.onItemClick(item);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	private void inflateMenu() {
		// A ViewStub can be inflated only once, which is why show inflates only while menuView is
		// still null.
		menuView = stub.inflate();
		RecyclerView menuContain = (RecyclerView)menuView.findViewById(com.tormelin.R.id.common_menu_contain);
		menuContain.setAdapter(adapter);
		menuContain.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false));
		// The theme is applied right after inflation because updateTheme does nothing while
		// menuView is null.
		updateTheme(ReadSettings.getInstance().isDefaultTheme());
	}

	public Rect getVisibleRect()
	{
		Rect visibleRect = new Rect();
		// Before the first show the returned rect stays all zeros.
		if (menuView!=null)
			menuView.getGlobalVisibleRect(visibleRect);
		return visibleRect;
	}

	public void hide(Activity activity)
	{
		if (menuView!=null)
		{
			View contain = menuView.findViewById(com.tormelin.R.id.common_menu_contain);
			Animation animation = AnimationUtils.loadAnimation(activity, com.tormelin.R.anim.fade_out_text_top);
			// The fade-out starts on the container, and the whole menu is set to GONE in the same
			// call.
			contain.startAnimation(animation);
			menuView.setVisibility(View.GONE);
		}
	}

	public boolean isShowing()
	{
		// False before the first show, since nothing has been inflated yet.
		return menuView!=null&&menuView.getVisibility()== View.VISIBLE;
	}

	public void refresh()
	{
		if (adapter!=null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	public void setBackground(int resId)
	{
		if (menuView!=null) {
			menuView.findViewById(com.tormelin.R.id.common_menu_contain).setBackgroundResource(resId);
		}
	}

	public void show(Activity activity)
	{
		// The first call inflates the stub; later calls reuse menuView.
		if (menuView==null)
		{
			inflateMenu();
		}
		if (menuView!=null)
		{
			View contain = menuView.findViewById(com.tormelin.R.id.common_menu_contain);
			Animation animation = AnimationUtils.loadAnimation(activity, com.tormelin.R.anim.fade_in_text_top);
			contain.startAnimation(animation);
			menuView.setVisibility(View.VISIBLE);
		}
	}

	public void updateTheme(boolean read) {
		if (menuView==null)
			return;
		int theme;
		if (read) {
			// read true maps to theme index 0 and false to 1; applyTagsRecursive receives that
			// index for the whole menu tree.
			theme = 0;
		} else {
			theme = 1;
		}
		ViewTagBinder.applyTagsRecursive(menuView,theme);
		// Rows are rebound so that icons resolved through ThemeResources pick up the current
		// theme.
		adapter.notifyDataSetChanged();
	}

	class MenuAdapter extends AbsRecycleViewAdapter<MenuItem2, MenuViewHolder> {
		public MenuAdapter(Context context) {
			super(context);
		}

		@NonNull
		@Override
		public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new MenuViewHolder(inflateView(com.tormelin.R.layout.item_top_menu));
		}
	}

	class MenuViewHolder extends AbsRecycleViewHolder<MenuItem2> {
		TextView titleView;
		ImageView iconView;

		public MenuViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView)itemView.findViewById(R.id.title);
			iconView = (ImageView)itemView.findViewById(R.id.icon);
		}

		@Override
		public void bindData(MenuItem2 data, int position) {
			// A disabled item stays on screen at half opacity, and setEnabled(false) keeps presses
			// on it from counting as clicks.
			titleView.setText(data.title);
			iconView.setSelected(data.selected);
			itemView.setEnabled(!data.disabled);
			itemView.setAlpha(data.disabled ? 0.5f : 1);
			// A non-empty iconUrl takes precedence over iconRes and is resolved through
			// ThemeResources for the current theme.
			if (!StringUtil.isEmpty(data.iconUrl)) {
				iconView.setImageDrawable(ThemeResources.getDrawable(data.iconUrl, ReadSettings.getInstance().isDefaultTheme()));
			} else {
				iconView.setImageResource(data.iconRes);
			}
		}
	}

	/**
	 * A plain data row: selected drives the icon's selected state, disabled dims and disables the
	 * row, and itemId is not read in this class.
	 */
	public static class MenuItem2
	{
		public int itemId;

		@DrawableRes
		public int iconRes;

		public String iconUrl;
		public String title;
		public boolean selected;
		public boolean disabled;
	}

	public interface MenuClickListener {
		void onItemClick(MenuItem2 item);
	}
}
