/*
 * Shows up to three PortalItem_Style47 children of a form item side by side, each with a cover
 * image, a title and a total. Children 0, 1 and 2 go to the left, centre and right slots, and a
 * slot with no child is hidden. Each holder remembers the item it shows, so a repeated bind of the
 * same item into that holder does nothing. Slot click binding uses the creator's item field, which
 * bindData sets before binding the slots.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

public class FormStyle47Creator extends LayoutItemCreator<FormStyle47Creator.FormStyle47Holder, FormChildItem> {

	/**
	 * The item bound most recently; a repeated bind of the same instance into the same holder is skipped.
	 */
	private FormChildItem item;

	public FormStyle47Creator() {
		super(R.layout.item_form_style_47);
	}

	@Override
	protected FormStyle47Holder createHolder(Context context, View convertView) {

		FormStyle47Holder holder = new FormStyle47Holder();

		// Each slot is found under its own container id and then looks up the same child ids
		// inside it.
		holder.leftSlot = new  FormSlotHolder();
		holder.leftSlot.findViews(convertView.findViewById(R.id.left));

		holder.centerSlot = new  FormSlotHolder();
		holder.centerSlot.findViews(convertView.findViewById(R.id.center));

		holder.rightSlot = new  FormSlotHolder();
		holder.rightSlot.findViews(convertView.findViewById(R.id.right));

		// A new holder clears the remembered item.
		this.item = null;
		return holder;
	}

	@Override
	protected void bindData(FormStyle47Holder holder, FormChildItem item,
							IDrawablePullover puller, Context context) {
		if (holder == null) {
			return;
		}
		// The check compares object identity with the holder's own item. An equal but separate
		// item object is bound again.
		if (item == holder.boundItem) {
			return;
		}
		holder.boundItem = this.item = item;

		// The children are cast to Style47 by position. For example, with two children the right
		// slot gets null and is hidden.
		ProtocolData.PortalItem_Style47 style47 = item.children.size() > 0 ? (ProtocolData.PortalItem_Style47) this.item.children.get(0) : null;
		ProtocolData.PortalItem_Style47 style48 = this.item.children.size() > 1 ? (ProtocolData.PortalItem_Style47) this.item.children.get(1) : null;
		ProtocolData.PortalItem_Style47 style49 = this.item.children.size() > 2 ? (ProtocolData.PortalItem_Style47) this.item.children.get(2) : null;

		holder.leftSlot.bind(style47, puller);
		holder.centerSlot.bind(style48, puller);
		holder.rightSlot.bind(style49, puller);
	}

	/**
	 * This is an inner class rather than a static one, so bind reads the outer creator's item when
	 * it attaches the click.
	 */
	public class  FormSlotHolder{
		View root;
		ImageView cover;
		TextView title;
		TextView total;

		public void findViews(View root){
			this.root = root;
			this.cover = (ImageView) root.findViewById(R.id.id_img);
			this.title = (TextView) root.findViewById(R.id.id_title);
			this.total = (TextView) root.findViewById(R.id.id_total);
		}

		public void bind( ProtocolData.PortalItem_Style47 style47,  IDrawablePullover puller){
			this.root.setVisibility(style47 == null?View.GONE:View.VISIBLE);

			if (style47 == null) {
				return;
			}

			// Without a puller passed in, the shared puller from DrawablePulloverHolder loads the
			// image.
			if (puller == null) {
				puller = DrawablePulloverHolder.getPuller();
			}
			puller.pullForImageView(style47.imgUrl, this.cover);
			this.title.setText(style47.title);
			this.total.setText(style47.total);

			StyleClickBinder.bindItemClick(this.root, item, style47);

		}
	}

	public class FormStyle47Holder implements ViewHolder {
		FormSlotHolder leftSlot;
		FormSlotHolder centerSlot;
		FormSlotHolder rightSlot;
		FormChildItem boundItem;
	}
}
