/*
 * Binds one row of a three-cell cover grid: each cell shows a Style52 child's cover image, cover
 * mask, title and an icon set from playTotal, and opens that child on click. createHolder finds
 * the left, center and right cells in the inflated root. bindData skips a holder already showing
 * the same item, sets the row's bottom padding, and hands the first three children to the three
 * cells by position. Each cell hides itself when its position is beyond the form's rowCol and goes
 * invisible when it has no child.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;

public class TopGridImageCreator extends LayoutItemCreator<TopGridImageCreator.GridHolder,FormChildItem> {
	
	public static final String TAG = "com.tormelin.zone.adapter.creator.a1";

	private FormChildItem currentItem;
	
	/**
	 * The layout resource must contain the left, center and right cells that createHolder looks
	 * up.
	 */
	public TopGridImageCreator() {
		super(R.layout.item_form_top_grid_image_xmly);
	}
	
	@Override
	protected GridHolder createHolder(Context context, View root) {
		GridHolder holder = new GridHolder();
		holder.root = root;
		
		holder.left = new GridItemHolder();
		holder.left.init(root.findViewById(R.id.left));
		
		holder.center = new GridItemHolder();
		holder.center.init(root.findViewById(R.id.center));
		
		holder.right = new GridItemHolder();
		holder.right.init(root.findViewById(R.id.right));
		
		currentItem = null;
		
		return holder;
	}

	@Override
	protected void bindData(GridHolder holder, FormChildItem item, IDrawablePullover dpProvider,
			Context context) {
		if(holder == null)
			return;
		
		// Same FormChildItem instance as this holder's last bind; the views already show it.
		if(item == holder.boundItem)
			return;
		
		holder.boundItem = currentItem = item;
		
		// Bottom padding is 0 unless startIndex is at least endIndex - 1: startIndex 0 with
		// endIndex 3 gives 0, while startIndex 2 with endIndex 3 gives 15 dp.
		holder.root.setPadding(holder.root.getPaddingLeft(), holder.root.getPaddingTop(), holder.root.getPaddingRight(), 
				currentItem.startIndex < (currentItem.endIndex - 1)?0:AppUtils.dpToPxInt(15));
		
		// Missing children are passed on as null; present ones are cast to Style52.
		ProtocolData.PortalItem_Style52 left = currentItem.children.size() > 0?(ProtocolData.PortalItem_Style52)currentItem.children.get(0):null;
		ProtocolData.PortalItem_Style52 center = currentItem.children.size() > 1?(ProtocolData.PortalItem_Style52)currentItem.children.get(1):null;
		ProtocolData.PortalItem_Style52 right = currentItem.children.size() > 2?(ProtocolData.PortalItem_Style52)currentItem.children.get(2):null;
		
		holder.left.bind(context, currentItem.form, left, 0, dpProvider);
		holder.center.bind(context, currentItem.form, center, 1, dpProvider);
		holder.right.bind(context, currentItem.form, right, 2, dpProvider);
	}
	
	public class GridHolder  implements ViewHolder{
		public View root;
		
		GridItemHolder left;
		
		GridItemHolder center;
		
		GridItemHolder right;
		
		/**
		 * Item last bound into this holder, compared by reference in bindData.
		 */
		FormChildItem boundItem;
	}
	
	/**
	 * An inner class, so bind reads the creator's currentItem when binding the click.
	 */
	public class GridItemHolder {
		View itemView;
		StyleBookCoverView bookCover;
		TextView bookName;
		IconView messageIcon;
		
		public void init(View itemView) {
			this.itemView = itemView;
			
			this.bookCover = (StyleBookCoverView) itemView.findViewById(R.id.bookCover);
			this.bookCover.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
			this.bookCover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.LARGE));
			this.messageIcon = (IconView) itemView.findViewById(R.id.message);
			this.bookName = (TextView) itemView.findViewById(R.id.book_name);
			
			this.bookCover.setMaskWidth(AppUtils.dpToPxInt(22));
		}
		
		public void bind(Context context, ProtocolData.PortalForm parent,ProtocolData.PortalItem_Style52 item, int index, IDrawablePullover dpProvider) {
			int rowCol = parent.rowCol;
			
			// if rowCol <0,display all
			if(rowCol > 0 && index >= rowCol) {
				itemView.setVisibility(View.GONE);
				return;
			}
			
			// A null item keeps the cell's space as INVISIBLE and leaves its previous content and
			// click binding untouched.
			itemView.setVisibility(null != item?View.VISIBLE:View.INVISIBLE);
			
			if(item != null) {
				// The cover loads through the shared puller while the icon uses the dpProvider
				// passed in; reset runs before the new URLs are set.
				bookCover.setDrawablePullover(DrawablePulloverHolder.getPuller());
				bookCover.reset();
				bookCover.setImageUrl(item.imgUrl);
				bookCover.setMaskImageUrl(item.bookIcon);
				
				bookName.setText(item.title);
				
				int iconWidth = (int) context.getResources().getDimension(R.dimen.ximalaya_play_icon);
				
				messageIcon.setDrawablePullover(dpProvider);
				messageIcon.setLabelTextSize(13.0f);
				messageIcon.setLabelColor(context.getResources().getColorStateList(R.color.uniform_text_2));
				messageIcon.setIconShape(iconWidth, iconWidth);
				messageIcon.setIcon(item.playTotal);
				messageIcon.setVisibility(View.VISIBLE);
				
				// The click is bound with currentItem, the item of the most recent bindData call.
				StyleClickBinder.bindItemClick(itemView, currentItem, item);
			}
		}

	}
}
