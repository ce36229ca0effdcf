/*
 * Renders a form item's children as a grid of single-line text cells, four per row, inside a list.
 * getView builds or reuses an ExternGridView paired with a WidgetGridAdapter through a
 * WidgetHolder kept in the view's tag. bindView then hands the item's children to that adapter,
 * but only when the item has changed. The adapter builds each cell on demand and routes its click
 * through the bound item's listener and form. ExternGridView measures itself to its full content
 * height and draws divider lines over the cells after they are drawn.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

import java.util.ArrayList;

/**
 * 用自定义GridView展示表单数据
 */
public class OptWidgetCooperateItemCreator  extends  BaseItemCreator<FormChildItem> {
	public static final String TAG = "com.tormelin.zone.adapter.creator.OptWidgetCooperateItemCreator";
	/**
	 * Column count shared by setNumColumns and the divider logic in dispatchDraw, so changing it
	 * changes both.
	 */
	private final int COLUMNS = 4;
	private static final boolean DEBUG2 = false; //测试

	@Override
	public View getView(Context context, IDrawablePullover drawablePuller, FormChildItem data, View convertView, ViewGroup parent) {
        WidgetHolder holder = null;

        // A view is reused only when its tag is a holder. Otherwise a new grid and adapter are
        // built and stored in the tag so later calls can skip this step.
        if(convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
        	holder = new WidgetHolder();
    		ExternGridView gridView = new ExternGridView(context);
    		convertView = gridView;
    		WidgetGridAdapter adapter = new WidgetGridAdapter();
    		gridView.setAdapter(adapter);
    		holder.grid = gridView;
    		holder.adapter = adapter;
    		
    		convertView.setTag(holder);
    		currentData = null;
        } else {
    		holder = (WidgetHolder) convertView.getTag();
        }
        
        bindView(holder, data, drawablePuller, context);
        
		return convertView;
	}

	/**
	 * 当前查看的数据
	 */
	private FormChildItem currentData;
	protected void bindView(WidgetHolder holder,final FormChildItem data, final IDrawablePullover drawablePuller, Context context) {
		// The adapter is refilled only when a different item arrives for this grid. A freshly
		// built grid has no bound item yet, so it always receives items.
		if (holder.adapter.boundData != data){
			// currentData records the last item handed to any grid from this creator. The skip
			// check above uses the adapter's own boundData, so each reused grid compares against
			// what it last showed.
			currentData = data;
			holder.adapter.boundData = data;

			// The adapter keeps this same list reference, cast straight to PortalItem_Style7
			// elements.
			ArrayList<PortalItem_Style7> list = (ArrayList<PortalItem_Style7>)data.children;
			holder.adapter.setItems(list);
			holder.adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 联运Grid适配器
	 */
	public class WidgetGridAdapter extends BaseAdapter {
		private ArrayList<PortalItem_Style7> items = null;
		/**
		 * Item whose click listener and form each cell uses. bindView sets it before setItems, so
		 * it is set whenever getCount can be non-zero.
		 */
		private FormChildItem boundData = null;
		
		public void setItems(ArrayList<PortalItem_Style7> items){
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) convertView;
			
			
			// Cells are styled only when first created. Recycled cells keep their look and only
			// get new text and a new click binding below.
			if (cell == null) {
				cell = new TextView(parent.getContext());

				cell.setBackgroundResource(R.drawable.form_selector);

				ColorStateList colorList = parent.getResources().getColorStateList(R.color.uniform_black_red_selector);
				cell.setTextColor(colorList);
				cell.setGravity(Gravity.CENTER);
				cell.setSingleLine(true);
				cell.setTextSize(16);
				
				DisplayMetrics dm = parent.getResources().getDisplayMetrics();
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
		                AbsListView.LayoutParams.MATCH_PARENT,
		                AbsListView.LayoutParams.WRAP_CONTENT,Gravity.CENTER
		        );
				
				int dp = 55;
				// Converts 55dp to pixels and adds 0.5 before truncating, which rounds the result.
				// At density 1.5 this gives 82.5 + 0.5 = 83px.
				params.height =  (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(float) dp, dm) + 0.5);
				cell.setLayoutParams(params);		        
				
			}
			PortalItem_Style7 item = items.get(position);
			cell.setText(item.caption);

			StyleClickBinder.bindClickWithLabel(cell,boundData.clickListener, NdDataConst.FormStyle.OPT_WIDGET_BUTTON,item, boundData.form,"");
			
			return cell;
		}
		
	}

	public class WidgetHolder implements ViewHolder {
		public ExternGridView grid;
		public WidgetGridAdapter adapter;
	}
	
	/**
	 * 无滚动条
	 */
	public class ExternGridView extends GridView {
		Paint dividerPaint = null;

		public ExternGridView(Context context) {
			this(context, null);
		}
		
		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			
			int childCount = getChildCount();
			// With four columns, cells whose index % 4 is 0, 1 or 2 get a vertical line on their
			// right edge, and cell index % 4 == 3 gets a full-width line under its row. A last row
			// with fewer than four cells therefore gets no line beneath it.
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				//画一行分割线
				if ((i % COLUMNS) != (COLUMNS - 1)) {
					//画一列分割线
					canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(),
							dividerPaint);
				} else {
					canvas.drawLine(0, child.getTop() + child.getHeight(), getWidth(), child.getTop() + child.getHeight(),
							dividerPaint);
				}
			}
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Replacing the height spec with a very large AT_MOST bound makes GridView measure
			// every row. The grid then takes its full content height instead of scrolling inside
			// the parent list.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(0x00FFFFFF, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		public ExternGridView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public ExternGridView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			
			setNumColumns(COLUMNS);
			dividerPaint = new Paint();
			dividerPaint.setStrokeWidth(1f);
			dividerPaint.setColor(getContext().getResources().getColor(R.color.chapter_caption_bg));
		}		
	}
}
