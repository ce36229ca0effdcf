/*
 * Reorders grid items by long-press drag. A press records the touched cell, the finger's offset
 * inside it and a bitmap snapshot, then schedules longPressRunnable, which hides the cell and
 * floats a translucent copy of the snapshot in its own window. While dragging, onTouchEvent moves
 * that window with the finger and calls changeDragPosition, which reports each move onto another
 * cell through OnChangeListener. scrollRunnable keeps the grid scrolling while the finger stays in
 * the top or bottom quarter. dispatchTouchEvent runs before onTouchEvent and cancels the pending
 * long press when the finger leaves the cell or lifts; release removes the copy and shows the cell
 * again.
 */
package com.tormelin.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.tormelin.util.ActivityUtils;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class DragGridView extends GridView {

    //按下时的x和y，相对于GridView
    private int downX;
    private int downY;
    //移动时的x和y，相对于DragGridView
    private int moveX;
    /**
     * Written only by onTouchEvent while dragging, so scrollRunnable compares the last drag
     * position against the scroll bounds even between move events. The ACTION_MOVE branch of
     * dispatchTouchEvent uses locals of the same names and leaves these fields untouched.
     */
    private int moveY;
    //正在拖拽的position
    private int dragPosition;
    //刚开始拖拽的item对应的View
    private View dragItemView = null;
    //拖拽的镜像，这里direct使用了ImageView
    private ImageView dragImageView;
    //震动器
    private Vibrator vibrator;

    /**
     * Hosts the floating copy as a separate window, so it is drawn independently of the grid's own
     * children.
     */
    private WindowManager windowManager;
    //item镜像的布局参数
    private WindowManager.LayoutParams dragImageParams;
    //item镜像
    private Bitmap dragBitmap;
    //按下的点到所在item的上边缘的距离
    private int offsetY;
    // 按下的点到所在item的左边缘的距离
    private int offsetX;
    /**
     * Measured once in the constructor and subtracted from the screen-based Y whenever the
     * floating copy is placed.
     */
    private int statusBarHeight;
    /**
     * Raw screen coordinate minus grid coordinate at the press, which is the grid's on-screen
     * origin. Adding it turns grid-relative finger positions into screen positions for the
     * floating window.
     */
    private int originOffsetY;
    private int originOffsetX;

    //DragGridView自动向下滚动的边界值
    private int upperScrollBound;
    //DragGridView自动向上滚动的边界值
    private int lowerScrollBound;
    //DragGridView自动滚动的速度
    private static final int SCROLL_STEP = 30;

    //DragGridView是否处于拖拽模式中
    private boolean isDragging = false;

    /**
     * Set once the listener has been told of a swap during this drag. If it is still false on
     * release, the listener gets onPositionChanged(p, p) instead.
     */
    private boolean hasPositionChanged = false;

    /**
     * Checked only when the long press fires. When false no drag starts, and the press is
     * otherwise handled normally.
     */
    private boolean canDrag = true;

    //执行拖拽的时长
    private long dragResponseMS = 300;


    private Context context;

    //用于处理长按和滑动到顶部、底部时的自动滚动
    private Handler handler = new Handler();

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Looks up the vibrator and window services and measures the status bar here only, so a later
     * change in status bar height is not picked up.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
        this.context = context;
    }

    /**
     * 生成item拖动的镜像
     */
    private void showDragImage(Bitmap bitmap, int downX, int downY) {
        dragImageParams = new WindowManager.LayoutParams();
        dragImageParams.format = PixelFormat.TRANSLUCENT;
        dragImageParams.gravity = Gravity.LEFT | Gravity.TOP;
        //X和Y方向由于按下的Y、X在item的中间，所以要减去偏移量
        dragImageParams.x = downX - offsetX + originOffsetX;
        // Example: press at grid y 120, offsetY 40, origin offset 380 and status bar 60 gives
        // window y = 120 - 40 + 380 - 60 = 400, which keeps the copy's top at the cell's top.
        dragImageParams.y = downY - offsetY + originOffsetY - statusBarHeight;
        dragImageParams.alpha = 0.55f;
        dragImageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dragImageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so the floating window never takes the finger's events
        // and the grid keeps receiving the MOVE and UP of the same gesture.
        dragImageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        // removeDragImage is the only place in this class that removes this window again.
        windowManager.addView(dragImageView, dragImageParams);
    }

    private static int getStatusBarHeight(Context context) {
        // On devices whose manufacturer string matches this value, the height is taken as 0
        // without measuring.
        if (Build.MANUFACTURER.contains("Meizu")) return 0;

        Rect rectangle = new Rect();

        // If no activity is found, the rectangle stays empty and its top reads 0, which leads to
        // the fallback below.
        Activity activity = ActivityUtils.getActivity(context);
        if (null != activity)
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;

        // When the visible frame gives 0, the platform's internal status_bar_height dimen is read
        // through reflection. Any failure is printed and the result stays 0.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hasPositionChanged = false;
                //按下时处发长按事件，开始拖动,可以自定义长按时间
                handler.postDelayed(longPressRunnable, dragResponseMS);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                //根据按下的X,Y坐标获取所点击item的position
                dragPosition = pointToPosition(downX, downY);
                //没有点到item时不处理
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    handler.removeCallbacks(longPressRunnable);
                    return super.dispatchTouchEvent(ev);
                }
                //根据position获取该item所对应的View
                dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                //手指到所点item的上边缘的偏移量
                offsetY = downY - dragItemView.getTop();
                // 手指到所点item的左边缘的偏移量
                offsetX = downX - dragItemView.getLeft();

                // Example: rawY 500 and getY 120 give an origin offset of 380.
                originOffsetY = (int) (ev.getRawY() - downY);
                originOffsetX = (int) (ev.getRawX() - downX);

                //确定自动滚动位置
                upperScrollBound = getHeight() / 4;
                lowerScrollBound = getHeight() * 3 / 4;
                //开启所点击item的cache
                dragItemView.setDrawingCacheEnabled(true);
                //获取相应的Bitmap
                try {
                    // Snapshot taken at press time, before the item is hidden. If it fails, no
                    // drag starts for this press.
                    dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
                    dragItemView.destroyDrawingCache();
                } catch (Exception e) {
                    handler.removeCallbacks(longPressRunnable);
                    e.printStackTrace();
                }
                // Falls through to super after the switch, so normal press handling such as clicks
                // and scrolling still runs while the long press is pending.
                break;
            case MotionEvent.ACTION_MOVE:
                //移动时判断手指是否在item上，否则取消长按事件
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // Leaving the pressed cell's bounds before the delay ends cancels the drag. A null
                // dragItemView counts as outside.
                if (!isPointInView(dragItemView, moveX, moveY)) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lift or cancel always drops any pending long press and auto-scroll, whether or
                // not a drag is active.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(scrollRunnable);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Edges are inclusive, and the point is compared with the child's layout box in grid
     * coordinates, the same space as MotionEvent.getX and getY.
     */
    private boolean isPointInView(View v, int x, int y) {
        if (v == null)
            return false;
        final int left = v.getLeft();
        final int top = v.getTop();
        return (x >= left && x <= left + v.getWidth()
                && y >= top && y <= top + v.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While dragging, every event is consumed here, so GridView neither scrolls nor clicks.
        // Otherwise events go to GridView unchanged.
        if (isDragging && (null != dragImageView)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    //如果处于拖动状态，更新拖动镜像的位置
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    updateDragImage(moveX, moveY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //手指抬起，停止拖拽
                    stopDrag();
                    isDragging = false;
                    // A drop with no swap still calls the listener once, with the same position as
                    // old and new.
                    if (!hasPositionChanged && null != onChangeListener) {
                        onChangeListener.onPositionChanged(dragPosition, dragPosition);
                    }
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void updateDragImage(int x, int y) {
        // Same formula as showDragImage, so the copy keeps the finger at the grab offset it had
        // when pressed.
        dragImageParams.x = x - offsetX + originOffsetX;
        dragImageParams.y = y - offsetY + originOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, dragImageParams);
        //在更新dragImage的时候去交换数据
        changeDragPosition(x, y);
        // Posted on every move. The runnable then reschedules itself every 25 ms while the finger
        // stays in a scroll zone.
        handler.post(scrollRunnable);
    }

    private Runnable longPressRunnable = new Runnable() {
        public void run() {

            // On API level 10 and below, no drag starts.
            if (Build.VERSION.SDK_INT <= 10) {
                return;
            }

            // A press on adapter position 2 never starts a drag.
            if (dragPosition == 2) {
                return;
            }

            if (!canDrag) {
                return;
            }

            // From here on, onTouchEvent takes over the rest of the gesture.
            isDragging = true;
            //震动器震动
            vibrator.vibrate(50);
            if (dragItemView != null) {
                //隐藏item
                dragItemView.setVisibility(View.INVISIBLE);
            }
            // Uses the snapshot taken at press time. If taking it threw, this runnable was removed
            // before it could run.
            showDragImage(dragBitmap, downX, downY);
        }
    };

    private Runnable scrollRunnable = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            int scrollY = 0;
            // Example: the finger is below the lower bound and the dragged cell's top is 500. The
            // target offset becomes 470, so the content moves up by 30 px and later rows come into
            // view.
            if (moveY > lowerScrollBound) {
                scrollY = -SCROLL_STEP;
                // 每25毫秒滚动一次
                handler.postDelayed(scrollRunnable, 25);
            } else if (moveY < upperScrollBound) {
                scrollY = SCROLL_STEP;
                handler.postDelayed(scrollRunnable, 25);
            } else {
                // In the middle band the loop stops, and the next move event posts it again.
                scrollY = 0;
                handler.removeCallbacks(scrollRunnable);
            }

            //交换数据
            changeDragPosition(moveX, moveY);
            // Scrolling is anchored on the dragged cell. If that cell has no visible child,
            // nothing scrolls on this tick.
            View view = getChildAt(dragPosition - getFirstVisiblePosition());
            if (null != view) {
                try {
                    smoothScrollToPositionFromTop(dragPosition, view.getTop() + scrollY);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 拖拽结束后恢复DragItemView的状态
     */
    private void stopDrag() {
        // Removes the floating copy first, then shows the cell now at dragPosition, which after
        // any swaps is the drop position. Exceptions are printed and ignored.
        try {
            removeDragImage();
            getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 交换DragImageView中DragPosition和DescPosition的数据
     */
    private void changeDragPosition(int x, int y) {
        // x and y are in grid coordinates.
        int tempPosition = pointToPosition(x, y);

        // Position 2 is never a drop target, so the drag passes over it without a swap.
        if (tempPosition == 2) {
            return;
        }

        if (tempPosition != dragPosition && tempPosition != AdapterView.INVALID_POSITION) {
            // The hidden cell follows the dragged item's new slot. That only matches the data if
            // the listener moves the item from dragPosition to tempPosition.
            getChildAt(tempPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
            //恢复原拖拽位置item的显示
            try {
                getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag and the callback depend on a listener being set, but dragPosition advances
            // either way.
            if (null != onChangeListener) {
                hasPositionChanged = true;
                onChangeListener.onPositionChanged(dragPosition, tempPosition);
            }
            dragPosition = tempPosition;
        }
    }

    private void removeDragImage() {
        // Nulling the view ends onTouchEvent's drag handling, and a second call does nothing.
        if (null != dragImageView) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    public interface OnChangeListener {
        /**
         * 交换item的监听
         *
         * @param oldPosition 交换前的position
         * @param newPosition 交换后的position
         */
        public void onPositionChanged(int oldPosition, int newPosition);
    }

    private OnChangeListener onChangeListener;

    public void setCanDrag(boolean support) {
        canDrag = support;
    }

    /**
     * Read when a press arrives, so only later presses use the new delay.
     */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
}
