/*
 * Drives the long-press drag of a shelf item in a RecyclerView. startDrag draws the pressed view
 * into a floating ImageView inside an overlay layout and hides the original row. onTouchEvent then
 * sends each move either to insertDraggedItem, while the host's edit panel is showing, or to
 * onDragMoving, which picks a drop target on a slow hover or reorders on a still slower one.
 * Releasing the finger reaches finishDrag, which hands a valid pair to shelfOperator or animates
 * the image back to targetLocation. dragFromPos, dragOverPos, animating and targetLocation are
 * shared by all these paths, and setOperator must be called before a drag reaches any
 * shelfOperator call.
 */
package com.tormelin.bookshelf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.contract.BookshelfPresenter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.StatusBarHelper2;
import com.tormelin.common.ToastHelper;
import com.tormelin.database.DatabaseManager;

import java.util.ArrayList;

public class BookShelfDragController {
    /**
     * Milliseconds after the press, or after the last target release in onDragMoving, before hover
     * targets are considered at all.
     */
    private static final int DRAG_START_DELAY = 500;// 拖拽开始延时
    private static final int DRAG_ANIM_DURATION = 500;// 放大开始动画播放的时长
    private static final int SHELF_DRAG_ID = 10001;
    private static final float PRESSED_SCALE = 1.1F;// 放大动画缩放倍数
    private static final float RELEASE_SCALE = .9F;// 缩小动画缩放倍数
    private static final int SCALE_DURATION = 100;// 放大缩小动画播放的时长

    private static final int TRANSLATE_DURATION = 200;// 拖拽书籍移动动画播放的时长
    private static final int DROP_DELAY_MS = 600;

    private RecyclerView list;
    private BookShelfRecyclerViewAdapter adapter;
    private ImageView dragImage;
    View dragLayout;

    /**
     * Adapter position the dragged item currently occupies; -1 means none. startDrag sets it, and
     * each reorder or insert moves it.
     */
    private int dragFromPos = -1;// 拖拽起始位置
    /**
     * Adapter position picked as drop target, or -1. finishDrag only calls onItemSwapped when both
     * this and dragFromPos are set.
     */
    private int dragOverPos = -1;// 拖拽目标位置
    private boolean dragging = false;// 是否正在拖拽
    /**
     * Set true when swapBookPosition attaches its end listener, and cleared by a runnable posted
     * after the rebind. While true, onDragMoving ignores moves and a release is deferred through
     * handler.
     */
    private Boolean animating = Boolean.FALSE; // 是否正在播放动画
    /**
     * Guards insertDraggedItem against running twice; finishDrag resets at once if a release
     * arrives while it is set.
     */
    private Boolean moving = Boolean.FALSE;// 是否正在插入拖拽书籍

    /**
     * Set in startDrag as the down point minus the row's location, so the image keeps the grabbed
     * point under the finger.
     */
    private int offsetX = 0; // 点击位置到左上角的水平距离
    private int offsetY = 0; // 点击位置到左上角的垂直距离

    private long pressStartTime;// 开始点击时间
    private float downPos[];// 开始点击位置
    /**
     * Where the image flies back to on an unmatched release; updated by startDrag, by each
     * finished swap and by an insert.
     */
    private int targetLocation[]; // 放下时书籍移动目标坐标
    private View coverView;// 书籍拖动存放原始view
    private float lastPos[];// 最后位置点的坐标
    /**
     * Time of the last down or move, used both for swipe speed and for the 150 ms tap test in
     * finishDrag.
     */
    private long lastTouchTime;// 记录上次位置点的时间，用于计算惯性的速度
    /**
     * 0 on down; becomes 2 once the finger is more than touchSlop from downPos. finishDrag treats
     * a value below 2 as a tap.
     */
    private int touchState;  // 手势动作状态

    private boolean hintShown = false;// 提示文件同名toast是否显示了,避免不断弹出

    private final int touchSlop;// 最小触发事件的位移
    private boolean dirty = false;

    /**
     * 拖拽动画完毕后处理放下拖拽书籍
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs the drop logic after a swap animation has had time to end; onTouchEvent queues
            // this 201 ms after the release, just past the 200 ms translate.
            finishDrag();
        }
    };

    private BookshelfPresenter.BookshelfDragListener shelfOperator;
    private DragHost host;

    /**
     * Callbacks into the screen that owns the edit panel: isPanelShowing selects insert mode,
     * getEditPanel supplies the top edge the finger must cross, getEditingItem gives the item the
     * dragged book came from, and hidePanel closes the panel after an insert.
     */
    public interface DragHost {

        boolean isPanelShowing();

        BookshelfManager.BookshelfItem getEditingItem();

        View getEditPanel();

        void hidePanel();
    }

    /**
     * The list must already have a BookShelfRecyclerViewAdapter set, and the activity must hold
     * R.id.layout_drag with an ImageView R.id.snap whose layout params are
     * AbsoluteLayout.LayoutParams, since startDrag and moveDragImage cast them.
     */
    public BookShelfDragController(BookShelfActivity activity, RecyclerView list, DragHost host) {
        this.list = list;
        adapter = (BookShelfRecyclerViewAdapter) list.getAdapter();
        this.host = host;

        ViewConfiguration config = ViewConfiguration.get(ApplicationInit.appContext);
        lastPos = new float[2];
        downPos = new float[2];
        this.touchSlop = config.getScaledTouchSlop();

        dragLayout = activity.findViewById(R.id.layout_drag);
        dragImage = (ImageView) dragLayout.findViewById(R.id.snap);
    }

    /**
     * Scratch array reused by findNearestPosition and findTargetPosition for each child's screen
     * location.
     */
    int[] location = new int[2];

    /**
     * 获取拖动时交换动画
     */
    private Animation buildMoveAnimation(int from, int to) {
        // Slides the view at from onto the location of the view at to; if the lookup throws, a
        // zero-distance animation is returned so the caller can still attach a listener.
        Animation animation = null;
        try {
            View fv = findViewByPosition(from);
            View tv = findViewByPosition(to);
            int[] fl = getViewLocation(fv);
            int[] tl = getViewLocation(tv);
            animation = createTranslateAnimation(fl, tl);
        } catch (Exception e) {
            e.printStackTrace();
            animation = createTranslateAnimation(new int[]{0, 0}, new int[]{0, 0});
        }

        return animation;
    }

    /**
     * Deltas are relative to the view's own position. For example, fl {100,300} and tl {220,300}
     * move the view 120 px right over 200 ms. fillAfter is false, so the view snaps back and the
     * new order shows only after the adapter rebinds.
     */
    private Animation createTranslateAnimation(int[] fl, int[] tl) {
        Animation animation;
        animation = new TranslateAnimation(0, tl[0] - fl[0], 0, tl[1] - fl[1]);
        animation.setDuration(TRANSLATE_DURATION);
        animation.setFillAfter(false);
        return animation;
    }

    /**
     * Returns the adapter position of the first visible child whose top-left corner lies within
     * half the image width of the image's top-left corner. For example, a 200 px wide image gives
     * a 100 px radius.
     */
    private int findNearestPosition() {
        int[] a = getViewLocation(dragImage);
        int itemCount = list.getChildCount();// (getChildCount()只考虑到view展示条数,AdapterCount考虑view和model对应关系)
        for (int i = 0; i < itemCount; i++) {
            View item = list.getChildAt(i);
            BookshelfManager.BookshelfItem itemModel = (BookshelfManager.BookshelfItem) item.getTag();
            item.getLocationOnScreen(location);
            if (distance(location[0], location[1], a[0], a[1]) < (float) dragImage.getWidth() / 2) {
                return list.getChildAdapterPosition(item);
            }
        }
        return -1;
    }

    /**
     * Maps an adapter position to a child index by subtracting the first attached child's adapter
     * position. For example, with position 12 first on screen, position 15 is child 3. Positions
     * off screen give null from getChildAt.
     */
    private View findViewByPosition(int position) {
        View firstView = list.getChildAt(0);
        int start = list.getChildAdapterPosition(firstView);
        return list.getChildAt(position - start);
    }


    /**
     * Screen coordinates, with the status bar height taken off y when the translucent bar is not
     * applied. A null view or any throwable leaves {0,0}.
     */
    private int[] getViewLocation(View view) {
        int[] result = new int[2];
        try {
            if (view != null) {
                view.getLocationOnScreen(result);
                if (!SmartBarUtils.isTranslucentApply()) {
                    result[1] = result[1] - StatusBarHelper2.getCachedStatusBarHeight();
                }
            }
        } catch (Throwable e) {
            Logger.d(e);
            Logger.d("$$  **** getViewLocation error ****");
        }
        return result;
    }

    private boolean isBookEmpty(View view) {
        // True when the item tagged on the view has a non-empty groupId. findTargetPosition then
        // returns -1, and finishDrag skips its quick-tap reset.
        return !StringUtil.isEmpty(((BookshelfManager.BookshelfItem) view.getTag()).groupId);
    }

    private boolean isInMoveMode() {
        return host.isPanelShowing();
    }

    private boolean isSwipeSpeedBelow(MotionEvent event, int i) {
        // Speed in px/s since the previous event: distance × 1000 / elapsed ms. For example, 2 px
        // in 40 ms gives 50, which is below 80 but not below 25. Zero elapsed time gives Infinity
        // or NaN, and both compare false.
        return distance(lastPos[0], lastPos[1], event.getX(), event.getY()) * 1000
                / (System.currentTimeMillis() - lastTouchTime) < i;
    }

    private boolean isOverDropZone() {
        // True once the image is more than 30% of its width away from the current target's
        // location (60 px for a 200 px image); onDragMoving then releases the target.
        if (dragOverPos == -1) {
            return false;
        }
        int[] dragRect = getViewLocation(dragImage);
        int[] overRect = getViewLocation(getViewAt(dragOverPos));
        if (distance(overRect[0], overRect[1], dragRect[0], dragRect[1]) > (float) (3.0 * dragImage.getWidth() / 10)) {
            return true;
        }
        return false;
    }

    /**
     * 正在移动目标视图：
     * 如果严格意义上拖动到了目标view上面（边缘接触不算），则产生拾取和高亮效果
     */
    private void onDragMoving(MotionEvent event) {
        // While a swap animation runs, moves are dropped entirely and the image does not follow
        // the finger.
        if (animating) {
            return;
        }

        moveDragImage(event);

        if (System.currentTimeMillis() - pressStartTime > DRAG_START_DELAY) {
            // Below 80 px/s with no target, a non-special item within 40% of the width is picked
            // as the drop target. Failing that, below 25 px/s, an item within 50% of the width
            // becomes the new slot through a reorder.
            if (isSwipeSpeedBelow(event, 80) && dragOverPos == -1) {
                int pos = findTargetPosition();
                if (pos != -1 && pos != dragFromPos) {
                    dragOverPos = pos;
                    playPickAnimation();
                    return;
                } else if (isSwipeSpeedBelow(event, 25)) {

                    int near = findNearestPosition();
                    if (near != -1) {
                        swapBookPosition(dragFromPos, near);
                        return;
                    }
                }
            }

            if (isOverDropZone()) {
                // Restarting pressStartTime imposes another 500 ms before a new target can be
                // picked.
                pressStartTime = System.currentTimeMillis();
                playHighlightAnimation();
                dragOverPos = -1;
            }
        }
    }

    /**
     * 拖拽时的自动添加动画
     */
    private void insertDraggedItem(MotionEvent event) {
        moveDragImage(event);
        // Inserts only when not already inserting, the panel is showing and the finger is above
        // the panel's top edge; otherwise the image just follows the finger.
        if (!moving && isInMoveMode() && event.getY() < getViewLocation(host.getEditPanel())[1]) {
            BookshelfManager.BookshelfItem model = (BookshelfManager.BookshelfItem) dragImage.getTag();

            // While the name clashes in the parent, nothing is inserted, and the toast shows at
            // most once per drag because startDrag resets hintShown.
            if (DatabaseManager.getChapterDatabase().hasSameNameFile(model.getParentClass(), model.fileName)) {
                if (!hintShown) {
                    ToastHelper.queueLongRes(R.string.move_out_file_failed_for_same_name);
                    hintShown = true;
                }
                return;
            }
            moving = true;
            // The first visible adapter position lets shelfOperator choose the drop index. That
            // index's view location is read before addItem so the return animation has a target.
            int start = list.getChildAdapterPosition(list.getChildAt(0));
            int temp = shelfOperator.getDropPosition(model, start);
            View dropView = getViewAt(temp);
            targetLocation = getViewLocation(dropView);
            adapter.addItem(temp, model);
            BookshelfManager.BookshelfItem sourceItem = host.getEditingItem();
            ArrayList<BookshelfManager.BookshelfItem> children = sourceItem.getChildren();
            // The source item is removed only when its children list exists and is empty; a null
            // list keeps it.
            if (children != null && children.size() == 0) {
                adapter.removeItem(sourceItem);
            }
            // Hides the new slot so the floating image stands in for it, and points dragFromPos
            // there so later swaps and finishDrag act on it.
            adapter.setHiddenPosition(temp);
            adapter.notifyDataSetChanged();
            dragFromPos = temp;
            //重置可拖动对象
            host.hidePanel();
            // Clearing coverView stops finishDrag's end listener from re-showing the row the drag
            // started from.
            coverView = null;
            moving = false;
        }
    }

    private void resetDragView(View endDragView) {
        // Hides the overlay, stops the image animation and un-hides every row by clearing the
        // hidden position and rebinding.
        dragLayout.setVisibility(View.GONE);
        endDragView.clearAnimation();
        adapter.setHiddenPosition(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * 移动拖拽物体视图到手指指定
     */
    private void moveDragImage(MotionEvent event) {
        // Subtracts the grab offset. For example, a finger at (300,500) with offset (40,60) places
        // the image at (260,440).
        int xViewOffset = (int) event.getX() - offsetX;
        int yViewOffset = (int) event.getY() - offsetY;
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) dragImage.getLayoutParams();
        layoutParams.x = xViewOffset;
        layoutParams.y = yViewOffset;
        dragImage.setLayoutParams(layoutParams);
    }

    /**
     * 可以选择播放拖拽还原动画，或者直接删除拖拽视图, 然后将数据向下层交换
     */
    private void finishDrag() {
        boolean needReset = true;
        // A set target that canDrop accepts is reported through onItemSwapped after its pick scale
        // is cleared. Otherwise the drag is undone: a quick tap or an insert in progress resets at
        // once, and any other release animates back.
        if (dragOverPos != -1 && dragFromPos != -1
                && shelfOperator.canDrop(dragFromPos, dragOverPos)) {
            needReset = false;
            View coverView = getViewAt(dragOverPos);
            View view = coverView.findViewById(R.id.book_cover_bg);
            view.clearAnimation();
            shelfOperator.onItemSwapped(dragFromPos, dragOverPos);
            dragFromPos = -1;// 用于标识位置已经移动
            dragOverPos = -1;// 用于标识位置已经移动
        } else {
            dragOverPos = -1;
            needReset = true;
        }

        if (needReset) {
            if (touchState < 2 && System.currentTimeMillis() - lastTouchTime < 150 // 手势未到达二段反应，且触摸时间在0.15秒内
                    && !isInMoveMode() && !isBookEmpty(dragImage)) { //并不是在移动模式，且应该是书
                resetDragView(dragImage);
                dragFromPos = -1;
                dragOverPos = -1;
                return;
            }
            if (moving) {// 添加到文件夹时，立即停掉动画并且还原视图
                resetDragView(dragImage);// 动画正在播放，且松手的时候，要忽略所有操作
                dragFromPos = -1;
                dragOverPos = -1;
                return;
            }
            // Flies from the image's current spot to targetLocation; the end listener hides the
            // overlay, re-shows coverView and clears the drag flags.
            Animation animation = createTranslateAnimation(getViewLocation(dragImage), getOriginLocation());
            // 结束动画的拦截
            Animation.AnimationListener finishAnimListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetDragView(dragImage);
                    if (null != coverView) {
                        coverView.setVisibility(View.VISIBLE);
                    }
                    dragFromPos = -1;
                    dragging = false;
                }
            };
            animation.setAnimationListener(finishAnimListener);
            dragImage.startAnimation(animation);
        } else {
            resetDragView(dragImage);
        }
        // dragging is cleared at once, so onTouchEvent stops consuming events while the return
        // animation still plays.
        dragOverPos = -1;
        dragging = false;
    }

    /**
     * 播放书籍外框扩大放下动画，并释放移动的重影
     */
    private void playHighlightAnimation() {
        try {
            // Releases the target: its cover shrinks from 1.1 to 1 and is cleared at the end,
            // while the image grows from 0.9 to 1.1 and holds. Pivot type 1 with 0.5 scales about
            // each view's centre.
            View row = getViewAt(dragOverPos);
            final View view = row.findViewById(R.id.book_cover_bg);
            dragOverPos = -1;
            ScaleAnimation viewAnim = new ScaleAnimation(PRESSED_SCALE, 1, PRESSED_SCALE, 1, 1,
                    .5F, 1, .5F);
            viewAnim.setDuration(SCALE_DURATION);
            viewAnim.setFillAfter(false);
            viewAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.clearAnimation();

                }
            });
            ScaleAnimation alphaAnim = new ScaleAnimation(RELEASE_SCALE, PRESSED_SCALE,
                    RELEASE_SCALE, PRESSED_SCALE, 1, .5F, 1, .5F);
            alphaAnim.setDuration(SCALE_DURATION);
            alphaAnim.setFillAfter(true);
            dragImage.startAnimation(alphaAnim);
            view.startAnimation(viewAnim);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 书籍外框拾取动画和拖拽跟随手机播放
     */

    private void playPickAnimation() {
        try {
            // The target's cover grows to 1.1 about its centre and holds until finishDrag or
            // playHighlightAnimation clears it; the image's held scale is dropped so it shows at
            // normal size.
            View row = getViewAt(dragOverPos);
            final View view = row.findViewById(R.id.book_cover_bg);
            ScaleAnimation viewAnim = new ScaleAnimation(1, PRESSED_SCALE, 1, PRESSED_SCALE, 1,
                    .5F, 1, .5F);
            viewAnim.setDuration(SCALE_DURATION);
            viewAnim.setFillAfter(true);
            view.startAnimation(viewAnim);
            dragImage.clearAnimation();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 播放拖拽图像出来动画
     */
    private void playScaleAnimation(View image, int newDuration) {
        // Grows the image to 1.1 about its centre and holds that scale; startDrag plays it over
        // 500 ms.
        ScaleAnimation viewAnim = new ScaleAnimation(1, PRESSED_SCALE, 1, PRESSED_SCALE, 1, .5F,
                1, .5F);
        viewAnim.setDuration(newDuration);
        viewAnim.setFillAfter(true);

        image.startAnimation(viewAnim);
    }

    /**
     * 书籍位置交换动画
     *
     * @param toIndex 要移动的目标位置
     */
    private void swapBookPosition(final int fromIndex, final int toIndex) {
        // Both indices must be valid adapter positions and must differ; otherwise nothing animates
        // and the model is untouched.
        if (fromIndex < 0 || fromIndex >= getAdapterItemCount()) {
            return;
        }

        if (toIndex < 0 || toIndex >= getAdapterItemCount()) {
            return;
        }

        if (fromIndex == toIndex) {
            return;
        }

        Logger.d("switchBookPosition====fromIndex:" + fromIndex + ",toIndex:" + toIndex);
        AnimationSet bigSet = new AnimationSet(true);

        // 结束动画的拦截
        Animation.AnimationListener finishAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // dragFromPos already equal to toIndex means this move was applied, so nothing is
                // repeated.
                if (dragFromPos == toIndex) {// toIndex 是目标位置
                    return;
                }
                shelfOperator.onDragEnd(dragFromPos, toIndex);
                adapter.moveItem(fromIndex, toIndex);
                dragFromPos = toIndex;
                View killTarget = findViewByPosition(dragFromPos);
                targetLocation = getViewLocation(killTarget);
                adapter.setHiddenPosition(dragFromPos);
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        animating = false;
                    }
                });
            }
        };

        // Forward moves slide each item after fromIndex back one slot; for example, 2→5 animates
        // 3→2, 4→3 and 5→4. Backward moves slide toIndex..fromIndex-1 forward one slot. Off-screen
        // slots are skipped.
        if (fromIndex < toIndex) {
            for (int pos = fromIndex; pos < toIndex; pos++) {
                int posData = pos + 1;
                View view = getViewAt(posData);
                if (view == null) {
                    continue;
                }
                Animation animation = buildMoveAnimation(posData, pos);
                view.setAnimation(animation);
                bigSet.addAnimation(animation);
                if (pos == fromIndex) {
                    animating = true;
                    animation.setAnimationListener(finishAnimListener);
                }
            }
        } else {
            for (int pos = toIndex; pos < fromIndex; pos++) {
                View view = getViewAt(pos);
                if (view == null) {
                    continue;
                }
                Animation animation = buildMoveAnimation(pos, pos + 1);
                view.setAnimation(animation);
                bigSet.addAnimation(animation);
                if (pos == toIndex) {
                    animating = true;
                    animation.setAnimationListener(finishAnimListener);
                }
            }
        }
        // Invalidating redraws the list so the animations just attached to its children run.
        list.invalidate();
        bigSet.start();
    }

    private int getAdapterItemCount() {
        return adapter.getItemCount();
    }

    private int findTargetPosition() {
        // Returns -1 for an item whose isBookEmpty is true. Otherwise it returns the first visible
        // non-special child within 40% of the image width (80 px for 200 px), which is tighter
        // than findNearestPosition's 50%, so picking is tried first.
        if (isBookEmpty(dragImage)) {
            return -1;
        }
        int[] a = getViewLocation(dragImage);
        int itemCount = list.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View item = list.getChildAt(i);
            item.getLocationOnScreen(location);
            BookshelfManager.BookshelfItem itemModel = (BookshelfManager.BookshelfItem) item.getTag();
            if (distance(location[0], location[1], a[0], a[1]) < (float) (4.0 * dragImage
                    .getWidth() / 10) && !itemModel.isSpecialType()) {
                return list.getChildAdapterPosition(item);
            }
        }
        return -1;
    }

    private float distance(float x, float y, float toX, float toY) {
        return (float) Math.sqrt(Math.pow(x - toX, 2) + Math.pow(y - toY, 2));
    }

    private int findPositionAt(MotionEvent event) {
        int itemCount = list.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View item = list.getChildAt(i);
            int[] position = getViewLocation(item);
            if (event.getX() > position[0] && event.getX() < position[0] + item.getWidth()
                    && event.getY() > position[1] && event.getY() < position[1] + item.getHeight()) {
                return list.getChildAdapterPosition(item);
            }
        }
        return -1;
    }

    private View getViewAt(int pos) {
        return findViewByPosition(pos);
    }

    /**
     * 闭环路经的返回坐标
     */
    private int[] getOriginLocation() {
        // The location an unmatched drop returns to, as last stored in targetLocation.
        return targetLocation;
    }

    /**
     * Returns true if the DragController has entered drag mode and started to
     * drag
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * 清除DragController所有状态
     */
    public void reset() {
        // Clears drag flags and hides the overlay, but leaves the adapter's hidden position and
        // any running animations as they are.
        dragLayout.setVisibility(View.GONE);
        dragFromPos = -1;
        dragOverPos = -1;
        dragging = false;
        animating = false;
        touchState = 0;
    }

    /**
     * 触摸事件处理
     */
    public boolean onTouchEvent(MotionEvent event) {

        // init variable on first touch
        if (event.getAction() == 0) {
            // Action 0 is ACTION_DOWN. It is recorded even before a drag exists, because startDrag
            // comes later in the same gesture and reads downPos for the offset.
            downPos[0] = event.getX();
            downPos[1] = event.getY();
            pressStartTime = System.currentTimeMillis();
            lastTouchTime = System.currentTimeMillis();
            lastPos[0] = event.getX();
            lastPos[1] = event.getY();
            touchState = 0;
        }

        // Until startDrag sets dragging, events are left unconsumed for the list.
        if (!dragging) {
            return false;
        }

        // handle move or up
        if (event.getAction() == 2) {
            // Action 2 is ACTION_MOVE: in edit mode the item may be inserted back into the shelf,
            // otherwise the hover logic runs.
            if (isInMoveMode()) {
                insertDraggedItem(event);
            } else {
                onDragMoving(event);
            }
            // lastPos and lastTouchTime are updated after the handlers, so their speed checks
            // measure from the previous event.
            lastPos[0] = event.getX();
            lastPos[1] = event.getY();
            if (this.distance(downPos[0], downPos[1], lastPos[0], lastPos[1]) > touchSlop) {
                touchState = 2; // 进入第二反应状态（给后面的点击事件判断提供依据）
            }
            // 记录本次移动时间，用于计算滑动速度
            lastTouchTime = System.currentTimeMillis();
        } else if (animating) {// up with animation
            // Any other action while a swap animates defers the drop by 201 ms; otherwise it is
            // handled at once.
            handler.sendMessageDelayed(handler.obtainMessage(0), TRANSLATE_DURATION + 1);
        } else {// up without animation
            finishDrag();
        }
        return true;
    }

    /**
     * 如果在书架触摸按住时间超过指定的时间，就进行监听移动
     */
    public void startDrag(View view) {
        // Marks the drag first so later events are consumed. The view must be laid out, since
        // Bitmap.createBitmap rejects a zero width or height.
        dragging = true;
        dragOverPos = -1;
        hintShown = false;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        this.coverView = view; // 记录起始位置的view
        dragImage.setImageBitmap(bitmap);

        AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) dragImage.getLayoutParams();
        param.width = bitmap.getWidth();
        param.height = bitmap.getHeight();
        targetLocation = getViewLocation(view);
        param.x = targetLocation[0];
        param.y = targetLocation[1];
        dragImage.setLayoutParams(param);
        dragImage.setTag(view.getTag());

        // dragFromPos is set only when the view is a direct child of the list; otherwise it is -1
        // and finishDrag will not swap.
        if (list.indexOfChild(view) > -1) {
            dragFromPos = list.getChildAdapterPosition(view);
        } else {
            dragFromPos = -1;
        }
        // Uses downPos from the earlier ACTION_DOWN, so onTouchEvent must have seen that down
        // event.
        offsetX = (int) (downPos[0] - targetLocation[0]);
        offsetY = (int) (downPos[1] - targetLocation[1]);

        // The row is hidden both through the adapter and directly, leaving the floating image as
        // the only visible copy.
        adapter.setHiddenPosition(dragFromPos);
        view.setVisibility(View.INVISIBLE);
        dragLayout.setVisibility(View.VISIBLE);
        dragLayout.bringToFront();
        playScaleAnimation(dragImage, DRAG_ANIM_DURATION);
    }

    public void setOperator(BookshelfPresenter.BookshelfDragListener operator) {
        this.shelfOperator = operator;
    }

    /**
     * Counts attached child views, not adapter items.
     */
    public int getChildCount() {
        return list.getChildCount();
    }
}
