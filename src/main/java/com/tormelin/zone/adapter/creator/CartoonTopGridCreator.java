/*
 * Renders one row of up to three book cells side by side from a FormChildItem whose children are
 * PortalItem_Style59 entries. bindData skips a row object the holder already shows. It then sets
 * the bottom padding by the row's place in its range and passes children 0 to 2 to the left,
 * center and right BookCellHolder. Each cell hides itself past the form's rowCol count, shows a
 * cover with a mask image loaded asynchronously, and fills up to three tag labels whose colors and
 * texts depend on BookType. The cells read and write the creator's lastData, imageLoader and
 * coverKey fields, so bindData must set lastData before any cell binds.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.style.view.StyleBookCoverView;

public class CartoonTopGridCreator extends
		LayoutItemCreator<CartoonTopGridCreator.CartoonHolder, FormChildItem> {
	public static final String TAG = "com.tormelin.zone.adapter.creator.d";
	/**
	 * Row most recently passed to bindData; each cell's bind reads it for click handling.
	 * createHolder resets it to null.
	 */
	private FormChildItem lastData;
	/**
	 * Refreshed from DrawablePulloverHolder on every bind of a non-null cell; loadMask starts no
	 * request while it is null.
	 */
	private IDrawablePullover imageLoader;
	/**
	 * This key is shared by every cell of this creator and holds the mask key requested most
	 * recently. The loader callback applies a bitmap only while its key equals the cell's maskKey.
	 */
	private String coverKey;
	private ProtocolData.PortalItem_Style59 style;

	/**
	 * Views of one book cell. It is an inner class, so it uses the creator's imageLoader, coverKey
	 * and lastData directly.
	 */
	public class BookCellHolder {
		View panel;

		StyleBookCoverView cover;
		TextView title;
		LinearLayout tagLayout;
		TextView typeLeft;
		TextView typeCenter;
		TextView typeRight;
		View[] typeViews;
		/**
		 * Key of the mask this cell asked for last, so a bitmap that arrives late for an earlier
		 * key is not drawn after the cell is rebound.
		 */
		String maskKey;

		public void bind(Context context, ProtocolData.PortalForm parentForm,
				ProtocolData.PortalItem_Style59 data, int i) {
			// rowCol caps the visible cells: with rowCol 2 the right cell (index 2) becomes GONE,
			// while a rowCol of 0 or less leaves all three cells in play.
			int rowCount = parentForm.rowCol;
			if (rowCount > 0 && i >= rowCount) {
				panel.setVisibility(View.GONE);
				return;
			}

			// A missing item leaves the cell INVISIBLE, not GONE, so it keeps its slot and the row
			// keeps its three-column spacing.
			panel.setVisibility(data == null ? View.INVISIBLE : View.VISIBLE);

			if (data == null)
				return;

			// Fetched before loadMask, which needs a non-null loader to start a request.
			imageLoader = DrawablePulloverHolder.getPuller();

			loadMask(data.MskImg);
			cover.setBookCover(
					data.Cover,
					BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT),
					imageLoader);
			cover.setBookName(data.BookName);

			int bookType = data.BookType;
			boolean isHumanistics = bookType == 1;

			// For BookType 1 the tags get weight 0 and wrap their text. For other types the weight
			// sum of 3 with weight 1 and width 0 gives each of the three tags an equal third of
			// the row.
			tagLayout.setWeightSum(isHumanistics ? 0 : 3);
			for (int j = 0, size = typeViews.length; j < size; j++) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) typeViews[j].getLayoutParams();
				lp.weight = isHumanistics ? 0 : 1;
				lp.width = isHumanistics ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;
			}

			// 默认样式
			int left_bg = R.drawable.item_form_tag_bord_pink;
			int left_textColor = R.color.font_color_cartoon_pink;

			int center_textColor = R.color.uniform_new_gray_light;
			int right_textColor = R.color.uniform_new_gray_light;

			boolean showRight = true;
			// Picks the tag styles: type 1 uses a blue left tag and an orange center text, type 3
			// a green left tag, type 2 keeps the pink defaults, and any other type turns the right
			// tag off.
			switch (bookType) {
			case 1:
				// 人文
				left_bg = R.drawable.item_form_tag_bord_blue;
				left_textColor = R.color.font_color_cartoon_blue;
				center_textColor = R.color.uniform_score_font_orange;
				showRight = false;
				break;
			case 2:
				break;
			case 3:
				// 有声漫
				left_bg = R.drawable.item_form_tag_bord_green;
				left_textColor = R.color.font_color_cartoon_green;
				break;
			default:
				showRight = false;
				break;
			}
			typeRight.setVisibility(showRight ? View.VISIBLE : View.INVISIBLE);

			typeLeft.setBackgroundResource(left_bg);
			typeLeft.setTextColor(context.getResources().getColorStateList(
					left_textColor));

			typeCenter.setBackgroundResource(R.drawable.item_form_tag_bord_gray);
			typeCenter.setTextColor(context.getResources().getColorStateList(
					center_textColor));

			typeRight
					.setBackgroundResource(R.drawable.item_form_tag_bord_gray);
			typeRight.setTextColor(context.getResources().getColorStateList(
					right_textColor));

			// 默认不展示
			typeCenter.setVisibility(View.INVISIBLE);
			typeRight.setVisibility(View.INVISIBLE);

			switch (bookType) {
			case 2:
				// 漫画
				typeLeft.setText(R.string.label_cartoon);
				if (data.Tags.size() > 0) {
					typeCenter.setText(data.Tags.get(0).Tag);
					typeCenter.setVisibility(View.VISIBLE);
				}

				if (data.Tags.size() > 1) {
					typeRight.setText(data.Tags.get(1).Tag);
					typeRight.setVisibility(View.VISIBLE);
				}

				break;
			case 1:
				// 人文
				typeLeft.setText(R.string.lable_humanistics);
				// Type 1 shows the score followed by the point string, and never the right tag.
				typeCenter.setText(data.Score
						+ AppConfig
								.getStringResource(R.string.point_string));
				typeCenter.setVisibility(View.VISIBLE);
				break;
			case 3:
				// 有声漫
				typeLeft.setText(R.string.label_sound_comic);
				if (data.Tags.size() > 0) {
					typeCenter.setText(data.Tags.get(0).Tag);
					typeCenter.setVisibility(View.VISIBLE);
				}

				if (data.Tags.size() > 1) {
					typeRight.setText(data.Tags.get(1).Tag);
					typeRight.setVisibility(View.VISIBLE);
				}
				break;
			default:
				// Unknown types clear the left text but keep the view visible, unless BookType is
				// -1, which removes it with GONE below.
				typeLeft.setText(null);
				break;
			}

			if (data.BookType == -1) {
				typeLeft.setVisibility(View.GONE);
			} else {
				typeLeft.setVisibility(View.VISIBLE);
			}

			// lastData is the row that bindData set just before the cells bind.
			StyleClickBinder.bindItemClick(panel, lastData, data);
		}

		public void bindViews(View convertView) {
			this.panel = convertView;

			this.cover = (StyleBookCoverView) convertView
					.findViewById(R.id.bookCover);
			this.cover.setBookNameSingleLine(true);
			this.title = (TextView) convertView.findViewById(R.id.message);
			this.tagLayout = (LinearLayout) convertView
					.findViewById(R.id.tag_cartoon);
			this.typeLeft = (TextView) convertView.findViewById(R.id.type_left);
			this.typeCenter = (TextView) convertView
					.findViewById(R.id.type_center);
			this.typeRight = (TextView) convertView
					.findViewById(R.id.type_right);
			this.typeViews = new View[] { typeLeft, typeCenter, typeRight };
			cover.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
		}

		/**
		 * An empty key clears the mask at once. A non-empty key is stored in the shared coverKey
		 * and in this cell's maskKey before the request starts. When no loader is set, the earlier
		 * mask stays on screen.
		 */
		public void loadMask(String key) {
			if (TextUtils.isEmpty(key)) {
				cover.setBookMaskCover(null);
			} else if (imageLoader != null) {
				coverKey = key;
				maskKey = key;
				imageLoader.pullDrawable(cover.getContext(), coverKey,
						R.drawable.icon, 0, 0,
						new IDrawablePullover.PullCallbackAdapter() {
							@Override
							public void onBitmapLoaded(int tag,
									Bitmap bitmap, String key) {
								if (BitmapUtils.isNullOrRecycled(bitmap))
									return;
								// Compares the key the loader reports with the cell's current
								// maskKey; null or recycled bitmaps were dropped just above.
								if (key.equals(maskKey)) {

									cover.setBookMaskCover(new BitmapDrawable(
											bitmap));
								}
							}
						});
			}
		}
	}

	public CartoonTopGridCreator() {
		super(R.layout.item_form_cartoon_top_grid_image);
	}

	/**
	 * Creates the three cells from the left, center and right child views of the row layout;
	 * bindViews runs only here, once per cell.
	 */
	@Override
	protected CartoonHolder createHolder(Context context, View convertView) {
		CartoonHolder holder = new CartoonHolder();
		holder.root = convertView;
		holder.left = new BookCellHolder();
		holder.left.bindViews(convertView.findViewById(R.id.left));

		holder.center = new BookCellHolder();
		holder.center.bindViews(convertView.findViewById(R.id.center));

		holder.right = new BookCellHolder();
		holder.right.bindViews(convertView.findViewById(R.id.right));

		lastData = null;
		return holder;
	}

	@Override
	protected void bindData(CartoonHolder holder, FormChildItem data,
			IDrawablePullover puller, Context context) {
		if (holder == null)
			return;

		// Identity check only: a different object with equal content is still rebound.
		if (data == holder.boundData)
			return;
		else {
			lastData = data;
			holder.boundData = data;
		}

		// Bottom padding is 0 while startIndex < endIndex - 1, otherwise 15 dp. For example,
		// startIndex 0 and endIndex 3 gives 0 < 2, so no padding; startIndex 2 and endIndex 3
		// gives 2 < 2 false, so 15 dp.
		holder.root.setPadding(holder.root.getPaddingLeft(),
				holder.root.getPaddingTop(), holder.root.getPaddingRight(),
				lastData.startIndex < lastData.endIndex - 1 ? 0 : AppUtils
						.getFrameDpInt(15.0F));

		// Slots beyond the children list stay null, and bind turns a null slot into an invisible
		// cell.
		ProtocolData.PortalItem_Style59 left = null;
		if (lastData.children.size() > 0)
			left = (ProtocolData.PortalItem_Style59) lastData.children.get(0);

		ProtocolData.PortalItem_Style59 center = null;
		if (lastData.children.size() > 1)
			center = (ProtocolData.PortalItem_Style59) lastData.children.get(1);

		ProtocolData.PortalItem_Style59 right = null;
		if (lastData.children.size() > 2)
			right = (ProtocolData.PortalItem_Style59) lastData.children.get(2);

		// The index passed in is the one bind checks against form.rowCol.
		holder.left.bind(context, lastData.form, left, 0);
		holder.center.bind(context, lastData.form, center, 1);
		holder.right.bind(context, lastData.form, right, 2);
	}

	public class CartoonHolder implements ViewHolder {
		public View root;
		BookCellHolder left;
		BookCellHolder center;
		BookCellHolder right;
		FormChildItem boundData;
	}
}
