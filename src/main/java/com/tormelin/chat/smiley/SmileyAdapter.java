/*
 * Shows one page of emoticons in a grid. The list comes from the helper singleton, chosen by type
 * when the adapter is built; setPage selects a window of pageSize entries, and each cell's image
 * is set through the helper.
 */
package com.tormelin.chat.smiley;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormelin.R;

import java.util.List;

/**
 * 表情适配器（根据数据类型适配）
 */
public class SmileyAdapter extends BaseAdapter {
	
	private Context context;
	private Smileyhelper helper;

	private List<Smiley> smileys = null;
	
	private int pageSize = Smileyhelper.PAGE_SIZE;
	private int page = 0;
	/**
	 * Set only by loadSmileys; setSmileys replaces the list without updating it, so the paging
	 * math keeps using the earlier size.
	 */
	private int count = 0;
	private int type;	// （线上表情/系统表情）
	private int layoutId;
	
	public int getPage() {
		return page;
	}

	/**
	 * Rounds up: 45 entries with a page size of 21 give 2 + 1 = 3 pages, and 0 entries give 0
	 * pages.
	 */
	public int getPageCount() {
		return count/pageSize + (count % pageSize == 0 ? 0 : 1);
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSmileys(List<Smiley> smileys) {
		this.smileys = smileys;
	}

	private void loadSmileys() {
		smileys = helper.getSmileyList(type);
		if (smileys != null) {
			count = smileys.size();
		}
	}
	
	/**
	 * @param type 线上表情/系统表情
	 */
	public SmileyAdapter(Context context, int type) {
		this.context = context;
		helper = Smileyhelper.getInstance();
		this.type = type;
		initLayout();
		loadSmileys();
	}
	
	/**
	 * 设置每页数量和布局ID
	 */
	private void initLayout() {
		pageSize = Smileyhelper.PAGE_SIZE;
		layoutId = R.layout.smiley_item;
	}
	
	/**
	 * 获取当前页的数量
	 */
	@Override
	public int getCount() {
		if (smileys == null) {
			return 0;
		}
		int pos = page * pageSize;
		// Only the last page may be short: with 45 entries, page 2 starts at 42 and holds 45 - 42
		// = 3 items, while earlier pages hold 21.
		return (page + 1) * pageSize > count ? count - pos : pageSize;
	}

	@Override
	public Object getItem(int position) {
		if (smileys == null) {
			return null;
		}
		// position counts from the start of the current page, so it is shifted by page * pageSize
		// into the full list.
		return smileys.get(page * pageSize + position);
	}

	@Override
	public long getItemId(int position) {
		return page * pageSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// Recycled cells carry their holder in the tag, so only new cells are inflated and
		// searched for the image view.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			vHolder.image = (ImageView) convertView.findViewById(R.id.smiley_img);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		Smiley smiley = smileys.get(page * pageSize + position);
		helper.setSmileyImage(context, vHolder.image, smiley.imageName, smiley.filePath);
		return convertView;
	}
	
	class ViewHolder {
		ImageView image;
	}

}
