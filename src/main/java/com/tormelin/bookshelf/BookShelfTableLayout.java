/*
 * Lays shelf items out as table rows and runs the visual side of dragging one. showDragView
 * records the start cell and shows an enlarged floating image, and moveDragView moves that image
 * by each finger delta. updateDropTarget maps the touch to a row-major cell and reports the move
 * to the folder or swap listener, and resetDragState hides the image and clears the drag. Cell
 * math relies on colCount and rowCount set by the owner and on sizes measured from the first row.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.StatusBarHelper2;
import com.tormelin.mainutil.AppUtils;

public class BookShelfTableLayout extends TableLayout {
    private static final float SCALE_NORMAL = 1f;
    private static final float SCALE_SMALL = 0.8f;

    /**
     * Returned for a touch outside the padded width, and the value resetDragState leaves in
     * dropPosition.
     */
    private static final int NO_INDEX = -1;

    private Rect tempRect = new Rect();

    /**
     * Starting sizes only; the row and column lookups overwrite these with measured sizes, and
     * createMoveAnimation uses whatever was stored last.
     */
    private int itemWidth = 160;
    private int itemHeight = 145;

    /**
     * Set by the owner; colCount must be nonzero before createMoveAnimation or isItemAt, which
     * divide by it.
     */
    private int colCount;
    private int rowCount;
    private int itemCount = 0;

    /**
     * touch event
     */
    private int dragFromPosition;
    /**
     * Cells are numbered row-major; dragFromPosition is where the dragged item now sits, and
     * dropPosition is the last valid target, kept when a touch maps to no cell.
     */
    private int dropPosition;

    /**
     * Last finger position seen by moveDragView; null until the first move of a drag.
     */
    private Point touchPoint;
    private int dragLeft;
    private int dragTop;

    private ImageView dragView;
    private View folderView;

    private boolean dragEnabled = false;

    private FolderCreateListener createFolderListener;
    private SwitchDataListener switchDataListener;

    private Paint paint;

    /**
     * Invoked by updateDropTarget with the same source and target as the swap listener when
     * isItemAt reports an item under the drop point.
     */
    public static interface FolderCreateListener {
        void onCreateFolder(int src, int dst);
    }

    public interface ActionCallback {
        void onAction();
    }

    public BookShelfTableLayout(Context context) {
        super(context);
        init();
    }

    public BookShelfTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.common_gray));
        paint.setTextSize(AppUtils.applyDimensionWithContext(getContext(), TypedValue.COMPLEX_UNIT_SP, 18));
    }

    /**
     * Column width comes from the first cell of the first row; before layout it is 0 and the
     * answer is column 0. With 10 px left padding and 160 px cells, x = 330 gives (330 - 10) / 160
     * = 2; an x inside the left or right padding gives NO_INDEX.
     */
    private int getColumnIndex(int posx, int posy) {
        itemWidth = 0;
        if (getChildAt(0) != null) {
            if (((ViewGroup) getChildAt(0)).getChildAt(0) != null)
                itemWidth = ((ViewGroup) getChildAt(0)).getChildAt(0).getWidth();
        }
        if (itemWidth == 0)
            return 0;
        if (posx > getPaddingLeft() && posx < getWidth() - getPaddingRight())
            return (posx - getPaddingLeft()) / itemWidth;
        else
            return NO_INDEX;
    }

    /**
     * Row-major index: with colCount 3, row 1 and column 2 give 1 * 3 + 2 = 5. Only the column can
     * yield NO_INDEX, because the row is clamped instead.
     */
    private int getCellIndex(int x, int y) {
        int rowIndex = getRowIndex(x, y);
        int columnIndex = getColumnIndex(x, y);
        if (columnIndex == NO_INDEX)
            return NO_INDEX;

        return rowIndex * colCount + columnIndex;
    }

    public interface IdProvider {
        public Integer[] getIds();
    }

    private int getScrollOffset() {
        return 0;
    }

    /**
     * 获得对应的行号
     */
    private int getRowIndex(int x, int y) {
        // Row height comes from the first row; it is 0 before layout, which maps every y to row 0.
        // Otherwise y = 400 with 145 px rows gives row 2, and with only 2 rows the clamp turns
        // that into 1.
        itemHeight = 0;
        if (getChildAt(0) != null) {
            itemHeight = getChildAt(0).getHeight();
        }
        if (itemHeight == 0)
            return 0;
        int tmp = y / itemHeight;
        tmp = tmp >= rowCount ? rowCount - 1 : tmp;
        return tmp;
    }

    /**
     * 动画,从起始的位置移动到终点，所花时间是200ms
     */
    public Animation createMoveAnimation(int startPosition, int endPosition) {
        // Java keeps the sign in both remainder and division, so moving from 5 back to 1 with 3
        // columns gives a difference of -4, which is one column left and one row up; 1 to 5 gives
        // one right and one down.
        int offsetCol = ((endPosition - startPosition) % colCount) * itemWidth;
        int offsetRow = ((endPosition - startPosition) / colCount) * itemHeight;
        Animation animation = new TranslateAnimation(0, offsetCol, 0, offsetRow);
        animation.setDuration(200);
        // Keeps the view drawn at its end offset after the animation ends instead of snapping
        // back.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * 获得列的总数目
     */
    public int getColCount() {
        return colCount;
    }

    /**
     * 获得item的总数目
     */
    public int getItemCount() {
        return itemCount;
    }

    /**
     * 获得行的总数目
     */
    public int getRowCount() {
        return rowCount;
    }

    // 判断放置位置是否落在某个item上，当前始终返回false
    public boolean isItemAt(int dropPosition, int x, int y) {
        if (getItemCount() > dropPosition) {
            Rect bounds = new Rect();
            int n = dropPosition - getScrollOffset();
            int rowIndex = n / colCount;
            int columnIndex = n % colCount;
            LinearLayout row = (LinearLayout) getChildAt(rowIndex);
            if (null != row) {
                View view = row.getChildAt(columnIndex);
            }
        }

        return false;
    }

    /**
     * 拖拽的时候移动dragView
     */
    public void moveDragView(MotionEvent ev) {
        if (dragView != null) {
            // Moves by the change since the previous event. The first event of a drag only records
            // the point, and resetDragState clears it.
            if (touchPoint == null) {
                touchPoint = new Point((int) ev.getX(), (int) ev.getY());
            }
            // The new position is the current bounds shifted by the finger's change: left 100,
            // previous x 50 and current x 60 give 110.
            int posLeft = dragView.getLeft() + (int) ev.getX() - touchPoint.x;
            int posTop = dragView.getTop() + (int) ev.getY() - touchPoint.y;

            touchPoint.set((int) ev.getX(), (int) ev.getY());

            Logger.d("posLeft " + posLeft);
            Logger.d("posTop " + posTop);

            dragView.layout(posLeft, posTop, posLeft + dragView.getWidth(), posTop + dragView.getHeight());
        }
    }

    /**
     * 查找最佳的放置地点，就是查找空余出来的格子，同时移动对应的item
     */
    public void updateDropTarget(int x, int y) {
        // A touch that maps to no cell leaves the previous dropPosition in place.
        int targetPosition = getCellIndex(x, y);
        if (targetPosition != NO_INDEX) {
            dropPosition = targetPosition;
        }

        // Needs at least one row child. A touch above the first row snaps to cell 0; a touch below
        // the last row, or level with it and right of its end, snaps to the last item.
        if (y < getChildAt(0).getTop()) {
            dropPosition = 0;
        } else if (y > getChildAt(getChildCount() - 1).getBottom()
                || (y > getChildAt(getChildCount() - 1).getTop() && x > getChildAt(
                getChildCount() - 1).getRight())) {
            dropPosition = getItemCount() - 1;
        }

        if (null != folderView) {
            folderView.setVisibility(VISIBLE);
        }

        // Callbacks fire only for a real change inside 0..itemCount-1; after resetDragState
        // dropPosition is NO_INDEX, so a first move outside every column reports nothing.
        if (dropPosition != dragFromPosition && dropPosition > -1 && dropPosition < getItemCount()) {
            // isItemAt chooses between the folder listener and the swap listener.
            boolean ret = isItemAt(dropPosition, x, y);
            if (ret) {
                if (null != createFolderListener) {
                    createFolderListener.onCreateFolder(dragFromPosition, dropPosition);
                }
            } else {
                if (null != switchDataListener) {
                    switchDataListener.onSwitchData(dragFromPosition, dropPosition);
                }
            }
            // The dragged item now sits at the drop cell, so the next move is reported from there.
            dragFromPosition = dropPosition;
        }
    }

    /**
     * 显示拖拽view
     */
    public void showDragView(Bitmap bitmap, int x, int y) {
        // The drag starts at the cell under the touch point.
        dragFromPosition = getCellIndex(x, y);
        if (dragView != null) {

            ((View) dragView.getParent()).setVisibility(VISIBLE);

            int posLeft = dragLeft;
            int posTop = dragTop - StatusBarHelper2.getCachedStatusBarHeight();

            Logger.d("posLeft " + posLeft);
            Logger.d("posTop " + posTop);

            dragView.setImageBitmap(bitmap);
            // The cast requires dragView to sit in an AbsoluteLayout; any other parent's params
            // would throw ClassCastException.
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) dragView.getLayoutParams();
            layoutParams.x = posLeft;
            layoutParams.y = posTop;
            dragView.setLayoutParams(layoutParams);
            dragView.setVisibility(VISIBLE);
            dragView.invalidate();

            Logger.d("posLeft : " + dragView.getLeft());
            Logger.d("posTop  :" + dragView.getTop());

            final int[] location = new int[2];
            dragView.getLocationOnScreen(location);

            Logger.d("posLeft111 : " + location[0]);
            Logger.d("posTop111  :" + location[1]);

            // Enlarges the image from 1x to 1.2x around its top-left corner in 50 ms and holds
            // that size.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f);
            scaleAnimation.setDuration(50);
            dragView.setAnimation(scaleAnimation);
            scaleAnimation.setFillAfter(true);
            dragView.startAnimation(scaleAnimation);
        }
    }

    /**
     * 拖动结束后重置DragView
     */
    public void resetDragState() {
        if (null != dragView) {
            dragView.setVisibility(INVISIBLE);
            dragView.invalidate();

            ((View) dragView.getParent()).setVisibility(GONE);
        }

        if (null != folderView) {
            folderView.setVisibility(VISIBLE);
        }
        // Clearing touchPoint makes the next drag start its deltas afresh, and NO_INDEX marks that
        // no target has been chosen yet.
        touchPoint = null;
        dropPosition = NO_INDEX;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    /**
     * 设置创建文件夹监听器
     */
    public void setCreateFolderListener(FolderCreateListener l) {
        createFolderListener = l;
    }

    public void setDrawView(ImageView dragView) {
        this.dragView = dragView;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * 设置移动数据监听器
     */
    public void setSwitchDataListener(SwitchDataListener l) {
        switchDataListener = l;
    }

    public static interface PositionFilter {
        public boolean accept(int position);
    }

    public interface PositionListener {
        public void onPosition(int position);
    }


    /**
     * Invoked by updateDropTarget with the dragged item's current cell and the new cell; the
     * target is always within 0..itemCount-1 and differs from the source.
     */
    public interface SwitchDataListener {
        public void onSwitchData(int from, int to);
    }

    public interface Refreshable {
        void refresh();
    }

    public interface EditCallback {
        public boolean canDrag(int postion);

        public boolean canDrop(int position);

        public boolean isDragEnabled();

        public boolean isEditing();
    }

    public interface DragPageListener {
        public boolean isPageLocked();

        public void onPageChanged(int offset);
    }
}
