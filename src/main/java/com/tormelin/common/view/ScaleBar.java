/*
 * Draws a horizontal scale with a track, one node and one text label per gear, and a draggable
 * thumb, and reports gear changes to a listener. onMeasure sizes the view from the thumb image and
 * the gear count, then derives the gear spacing that getGearX and indexForX use to convert between
 * gear indices and X positions. A touch either drags the thumb or taps a node, and both end by
 * starting a Scroller. computeScroll copies that Scroller's position into touchPoint on each frame
 * and updates selectedIndex when it settles. selectedIndex is the settled gear, currentIndex is
 * the gear the thumb is over or heading to, and previousIndex is the gear before that; drawThumb
 * and drawGearLabel read these together with touchPoint. Gears must be supplied through setGears
 * first, because isReady gates both the spacing calculation and all drawing.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;

/**
 * 刻度条控件
 */
public class ScaleBar extends SuperView {

	/**
	 * 调试
	 */
	private static final boolean DEBUG = false;

	/**
	 * 刻度标签文字大小（SP）
	 */
	private static final int TEXT_SIZE = 12;
	/**
	 * 刻度标签与刻度节点的距离
	 */
	private static final int TICK_GAP = AppUtils.dpToPxInt(4);
	/**
	 * 动画持续时间（毫秒）
	 */
	private static final int ANIMATION_DURATION = 500;
	/**
	 * 触摸区域的扩展范围，同时作为底部留白
	 */
	private static final int TOUCH_SLOP = AppUtils.dpToPxInt(5);

	/**
	 * 刻度信息，包含了标签及其对应值
	 */
	private ScaleGear[] gears;
	/**
	 * 文字画笔
	 */
	private Paint paint;
	/**
	 * 文字颜色集
	 */
	private ColorStateList textColors;
	/**
	 * Fallback colour for highlighted labels when textColors has no entry for the selected state.
	 */
	private int defaultTextColor;
	/**
	 * 文字大小
	 */
	private float textSize;
	/**
	 * 当前选中下标
	 */
	private int selectedIndex;
	/**
	 * 当前所在位置对应下标（可能来自滑动过程中所在的下标）
	 */
	private int currentIndex;
	/**
	 * 上一次所在的下标
	 */
	private int previousIndex;
	/**
	 * 最近一次触摸动作
	 */
	private int touchAction;
	/**
	 * 记录手指触摸的坐标位置
	 */
	private Point touchPoint;
	/**
	 * 是否正在滑动拖动
	 */
	private boolean dragging;
	/**
	 * 是否处于按压状态
	 */
	private boolean pressed;
	/**
	 * 选择条移动动画
	 */
	private Scroller scroller;
	/**
	 * 刻度文字移动动画
	 */
	private Scroller thumbScroller;
	/**
	 * 上次按下的时间
	 */
	private long lastDownTime;
	/**
	 * 左右边距，为文字大小的一半
	 */
	private int margin;
	/**
	 * 控件宽度
	 */
	private int width;
	/**
	 * 选择条底部的Y轴坐标
	 */
	private int trackY;
	/**
	 * 刻度间隔距离
	 */
	private int gearSpacing;
	/**
	 * Half the thumb width, set in onMeasure; each gear's centre lies this far right of the
	 * thumb's left edge when the thumb rests on that gear.
	 */
	private int thumbHalfWidth;
	/**
	 * 选择条信息
	 */
	private ScaleThumb thumb;
	/**
	 * 选择条轨道及相应节点信息
	 */
	private ScaleLines lines;

	/**
	 * 刻度变化监听器
	 */
	private OnScaleGearChangeListener scaleListener;

	public ScaleBar(Context context) {
		super(context);
		init(context);
	}

	public ScaleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScaleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 设置刻度信息
	 */
	public void setGears(ScaleGear... gears) {
		// Null or empty input is ignored and the previous gears stay; requestLayout makes
		// onMeasure recompute the spacing for the new gear count.
		if (gears != null && gears.length > 0) {
			this.gears = gears;
			this.requestLayout();
		}
	}

	public ScaleGear getGear(int index) {
		// Returns null when no gears are set or the index is out of range, so listener callbacks
		// can receive a null gear.
		if (this.gears != null && 0 <= index && index < this.gears.length) {
			return this.gears[index];
		}
		return null;
	}

	/**
	 * 设置刻度变化监听器
	 */
	public void setOnScaleGearChangeListener(OnScaleGearChangeListener listener) {
		this.scaleListener = listener;
	}

	/**
	 * 设置选择条当前位置（不提供动画效果）
	 */
	public void setSelected(int index) {
		// Moves the thumb without notifying the listener or invalidating, so the new position
		// appears on the next draw; previousIndex keeps the old currentIndex for label drawing.
		this.previousIndex = this.currentIndex;
		this.selectedIndex = index;
		this.currentIndex = index;
	}

	/**
	 * 初始化参数
	 */
	private void init(Context context) {
		thumb = new ScaleThumb(R.drawable.scale_thumb_selector);
		lines = new ScaleLines(R.drawable.scale_line, R.drawable.scale_node_left, R.drawable.scale_node_left, R.drawable.scale_node_left);
		textSize = AppUtils.spToPxSafe(TEXT_SIZE);
		// Half the text size in pixels; for example, a text size of 36px gives an 18px margin on
		// each side.
		margin = (int)textSize >> 1;
		// Passing 0 makes loadTextColors fall back to the default colour list.
		textColors = loadTextColors(0);
		defaultTextColor = getResources().getColor(R.color.common_black);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		// 初始化滑动
		scroller = new Scroller(context);
		thumbScroller = new Scroller(context);
		touchPoint = new Point();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
		if (actionMasked == MotionEvent.ACTION_DOWN) {
			long downTime = System.currentTimeMillis();
			// 正在滑动时不响应新的按下
			if (isScrolling()) {
				// Returning false for the down means this view gets no further events of that
				// gesture, so a touch made during the glide is dropped as a whole.
				return false;
			}
			lastDownTime = downTime;
			abortScroll();	
			// Stops any label animation left over from the previous gesture and, if one was
			// running, clears the drag and press flags.
			abortThumbScroll();	
		}
		
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 终止滑动
	 */
	private void abortScroll() {
		// Acts only while the thumb animation is still running: it clears the gesture flags and
		// lets the parent intercept touches again.
		if (isScrolling()) {
			scroller.abortAnimation();
			dragging = false;
			pressed = false;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}
	
	private boolean isScrolling() {
		// computeScrollOffset also moves the scroller's current position to the present time, so
		// each call brings the animation up to date.
		return scroller != null && scroller.computeScrollOffset() && !scroller.isFinished();
	}


	/**
	 * 终止刻度文字动画
	 */
	private void abortThumbScroll() {
		// Same as abortScroll, but for the label animation.
		if (thumbScroller != null && thumbScroller.computeScrollOffset() && !thumbScroller.isFinished()) {
			thumbScroller.abortAnimation();
			dragging = false;
			pressed = false;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}
	
	private boolean isThumbScrolling() {
		return thumbScroller != null && thumbScroller.computeScrollOffset() && !thumbScroller.isFinished();
	}

	/**
	 * 实现差值滚动器
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		// 判断是否还在调用滚动器方法
		if (scroller != null && scroller.computeScrollOffset()) {
			// 正在处于移动动画，更新当前坐标
			setTouchPoint(scroller.getCurrX(), scroller.getCurrY());
			// 判断动画是否结束
			if (touchPoint.x == scroller.getFinalX() && touchPoint.y == scroller.getFinalY()) {
				// 动画结束，更新刻度指向
				selectedIndex = indexForX(touchPoint.x);
				// Reaching the end position settles selectedIndex on the gear under the final X
				// and stops the scroller, so later computeScrollOffset calls return false.
				scroller.abortAnimation();
			} else if (scroller.isFinished()) {
				// If the scroller reports finished before touchPoint matched the end point,
				// selectedIndex is still settled from the last position.
				selectedIndex = indexForX(touchPoint.x);
			}
			// Invalidating schedules another draw, which calls computeScroll again, so the glide
			// advances frame by frame until computeScrollOffset returns false.
			invalidate();
		}
		// The label animation only needs redraws, because drawGearLabel reads its Y directly from
		// thumbScroller.
		if (thumbScroller != null && thumbScroller.computeScrollOffset()) {
			// 判断动画是否结束
			if (thumbScroller.getCurrY() == thumbScroller.getFinalY() && thumbScroller.getCurrX() == thumbScroller.getFinalX()) {
				thumbScroller.abortAnimation();
			}
			invalidate();
		}
	}
	
	/**
	 * Starts the thumb glide at the previous gear's centre and moves it to the current gear. For
	 * example, with centres at 20, 70, 120, 170 and 220 (spacing 50), moving from gear 1 to gear 3
	 * starts at 70 with dx 100 and ends at 170. Y is the previous node's top and does not change.
	 */
	private void animateToCurrentGear() {
		if (scroller != null) {
			int dx = gearSpacing * (currentIndex - previousIndex);
			int startX = getGearX(previousIndex);
			int startY = getGearY(getEdgeType(previousIndex));
			scroller.startScroll(startX, startY, dx, 0, ANIMATION_DURATION);
		}
	}

	/**
	 * 开始根据当前位置的刻度指向，生成相应动画，移动到相应刻度
	 */
	private void animateReleaseAt(int x, int y) {
		// A new Scroller replaces the field on every release, so computeScroll and isScrolling
		// follow this glide; it starts from touchPoint.
		if ((scroller = new Scroller(this.getContext())) != null) {
			// 计算目标下标到当前位置的偏移
			int dx = margin + thumbHalfWidth + gearSpacing * indexForX(x) - x;
			scroller.startScroll(touchPoint.x, touchPoint.y, dx, 0, ANIMATION_DURATION);
		}
	}


	/**
	 * 为当前刻度的文字生成纵向移动动画
	 */
	private void animateThumb() {
		if (thumbScroller != null) {
			int startX = touchPoint.x;
			// The label baseline starts TICK_GAP above the current node's top and moves by half
			// the difference between the node height and the thumb width. drawGearLabel uses the
			// scroller's current Y as the baseline for currentIndex; the X coordinate is not read.
			int startY = getGearY(getEdgeType(currentIndex)) - TICK_GAP;
			int dy = (lines.nodes[getEdgeType(currentIndex)].height - thumb.width) >> 1;
			thumbScroller.startScroll(startX, startY, 0, dy, ANIMATION_DURATION);
		}
	}	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// handled becomes true only for touches this view reacts to; all other touches fall
		// through to super.onTouchEvent.
		boolean handled = false;
		touchAction = event.getAction() & MotionEvent.ACTION_MASK;
		if (touchAction == MotionEvent.ACTION_DOWN) {
			// 初始化点击位置信息
			setTouchPoint((int)event.getX(), (int)event.getY());
			int index = indexForX(touchPoint.x);
			// 判断是否在选择条区域内
			Rect area = (index == selectedIndex) ? getThumbRect(TOUCH_SLOP) : getGearRect(index, TOUCH_SLOP);
			if (area.contains(touchPoint.x, touchPoint.y)) {
				handled = true;
				if (index == selectedIndex) {/// 当前选择条
					dragging = true;
					ViewParent parent = getParent();
					if (parent != null) {
						// Stops a scrolling parent from taking over the move events while the
						// thumb is being dragged.
						parent.requestDisallowInterceptTouchEvent(true);
					}
				} else {/// 其他刻度点
					// A tap on another node is only recorded here; the selection changes on
					// release.
					pressed = true;
				}
				// 按下触发监听
				if (scaleListener != null) {
					// Reports the gear that is currently selected, not the one that was touched.
					scaleListener.onGearPressed(this, selectedIndex, getGear(selectedIndex));
				}
				this.invalidate();
			}
		} else if (touchAction == MotionEvent.ACTION_MOVE) {
			int x = (int)event.getX();
			// While a tap is pending, touchPoint keeps the down position, so the slop check below
			// measures total travel from the down point.
			if (!pressed) {
				setTouchPoint(x, (int)event.getY());
			}
			if (dragging) {/// 正在拖动选择条
				handled = true;
				int index = indexForX(touchPoint.x);
				// Only moving into a gear other than currentIndex restarts the label animation
				// and fires the preview.
				if(index != currentIndex) {
					previousIndex = currentIndex;
					currentIndex = index;
					animateThumb();
					// 滑动触发刻度变化预览监听
		            if (scaleListener != null) {
						scaleListener.onGearPreview(this, index, getGear(index));
					}
				}
				// 每次移动后更新画面
				this.invalidate();
			} else if (pressed) {/// 已经按中目标刻度（轻点刻度时）
				handled = true;
				// Moving beyond the system touch slop cancels the tap, so the release does
				// nothing; the touch does not turn into a drag, because dragging stays false.
				int slop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
				if (Math.abs(touchPoint.x - x) > slop) {
					//如果在移动超出一定范围，就不算点击了。
					pressed = false;
				}
			}
		} else if (touchAction == MotionEvent.ACTION_UP) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			int index = indexForX(x);
			// 结束点击，且离开监听
			if (dragging) {// 正在拖动选择条时
				dragging = false;
				// The thumb glides to the gear nearest the release point. selectedIndex is updated
				// only in computeScroll after the glide ends, so here it still holds the old gear
				// for the comparison below.
				animateReleaseAt(x, y);
				if (selectedIndex != index && scaleListener != null) {
					scaleListener.onGearSelected(this, index, getGear(index));
				}
				this.invalidate();
				handled = true;
			} else if (pressed) {// 正在处于按下状态
				// touchPoint still holds the down point, so the tap counts only if that point lies
				// inside the node of the gear nearest the release; for example, a press on gear 1
				// released over gear 2 fails.
				Rect area = getGearRect(index, TOUCH_SLOP);
				if (area.contains(touchPoint.x, touchPoint.y)) {
					// 手指没有离开到其他点
					if (index != selectedIndex) {// 初始位置不是目标刻度，重新定位
						pressed = true;
						previousIndex = currentIndex;
						currentIndex = index;
						// Both the label and the thumb animate from previousIndex to the tapped
						// gear.
						animateThumb();
						animateToCurrentGear();
						// 事件触发
			            if (selectedIndex != index && scaleListener != null) {
			            	scaleListener.onGearPreview(this, index, getGear(index));
			            	scaleListener.onGearSelected(this, index, getGear(index));
						}
					}
					this.invalidate();
					handled = true;
				}
			}
			// Runs on every release, whether or not a drag or a tap was in progress.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		} else if (touchAction == 3) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			int index = indexForX(x);
			if (dragging) {
				//*******中断拖动，需要移动回到原点*********
				dragging = false;
				animateReleaseAt(x, y);
				if (selectedIndex != index && scaleListener != null) {
					scaleListener.onGearSelected(this,index, getGear(index));
				}
			} else if (pressed) {
				//*******中断按下*********
				pressed = false;
				handled = true;
				invalidate();	
			}
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
			
		}
		
		return handled || super.onTouchEvent(event);
	}
	
	/**
	 * Width comes from measureWidth and height from measureHeight, which ignores the height spec;
	 * trackY then becomes the thumb's bottom, TOUCH_SLOP above the view's bottom edge. Spacing
	 * divides the width left after the thumb and both margins by the gap count, which is at least
	 * 1 so a single gear does not divide by zero. For example, width 240, thumb 20 and margin 10
	 * with 5 gears give (240 - 20 - 20) / 4 = 50.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 获取宽度需要设置的宽度（经过刻度数量和选择条宽度算得）
		width = measureWidth(widthMeasureSpec);
		// 获取高度需要设置的高度（经过选择条高度和文字大小算得）
		trackY = measureHeight(heightMeasureSpec);
		// 完成测量，完成参数设置
		setMeasuredDimension(width, trackY);
		// 标记选择条底部位置（底部预留TOUCH_SLOP）
		trackY -= TOUCH_SLOP;
		// 是否完成刻度/选择条配置，进入等分和预处理
		if (isReady()) {
			
			//最关键的代码就是这句，重新计算目标的位置。
			gearSpacing = (width - thumb.width - (margin << 1)) / Math.max(gears.length - 1, 1);
			thumbHalfWidth = thumb.width >> 1;
		}
	}
	
	/**
	 * 获取下标对应坐标位置
	 */
	private int getGearX(int index) {
		// Centre X of a gear; with the example numbers the gears sit at 20, 70, 120, 170 and 220.
		return margin + thumbHalfWidth + gearSpacing * index;
	}
	
	/**
	 * 获取下标对应四方范围
	 */
	private Rect getGearRect(int index, int padding) {
		// Rectangle of the gear's node image: centred on its X, with its top at getGearY, and
		// widened by padding.
		int gear = getEdgeType(index);
		int x = getGearX(index);
		int width = lines.nodes[gear].width;
		int height = lines.nodes[gear].height;
		int x1 = x - (width >> 1);
		int y1 = getGearY(gear);
		int x2 = x1 + width;
		int y2 = y1 + height;
		return new Rect(x1 - padding, y1 - padding, x2 + padding, y2 + padding);
	}
	
	/**
	 * 获取刻度对应Y轴坐标
	 */
	private int getGearY(int gear) {
		// Returns 0 until gears and images are loaded.
		if (!isReady()) {
			return 0;
		}
		// Places the node so that its centre matches the vertical centre of the thumb, whose
		// bottom is trackY; gear selects the start, middle or end node image.
		int height = thumb.height + lines.nodes[gear].height;
		return this.trackY - (height >> 1);
	}
	
	/**
	 * 获取选择条四方范围
	 */
	private Rect getThumbRect(int padding) {
		// Left edge of the thumb resting on selectedIndex, which is that gear's centre minus
		// thumbHalfWidth.
		int x = margin + gearSpacing * selectedIndex;
		int y = trackY - thumb.height;
		return new Rect(
			x - padding, 
			y - padding,
			x + thumb.width + padding,
			y + thumb.height + padding);
	}
	
	/**
	 * 根据当前手指位置获取对应刻度下标
	 */
	private int indexForX(int x) {
		// Returns 0 until isReady holds. Otherwise each gear owns the span up to halfway toward
		// its neighbours, and positions past the last boundary map to the last gear. With toX 45
		// and spacing 50 in a view 240 wide, x 100 gives (100 - 45) / 50 + 1 = 2, x 30 gives 0,
		// and x 200 gives 4. Clamping maps touches outside the view to the end gears.
		int index = 0;
		if (isReady()) {				
			//第一个刻度的位置加上半个刻度间隔，作为第一个刻度的右边界
			int toX = margin + thumbHalfWidth + (gearSpacing >> 1);
			
			if (x < 0) {
				x = 0;
			} else if (x > width) {
				x = width;
			}
			
			//左右两边分开来处理，包括恰巧在中间处。
			if (x > width - toX) {
				index = gears.length - 1;
			} else if (x > toX) {
				index = (x - toX) / gearSpacing + 1;
			}

		}
		
		return index;
	}

	/**
	 * 绘制刻度节点及提示文字
	 */
	private void drawGearLabel(Canvas canvas, int index) {
		// Nothing is drawn for an index outside the gears.
		if (canvas == null || index < 0 || index >= this.gears.length) {
			return;
		}
		canvas.save();
		// 设置刻记状态及文字颜色
		int gear = getEdgeType(index);
		int x = getGearX(index);
		int y = getGearY(gear);
		int color = 0;
		boolean bold = false;
		ScaleThumb node = lines.nodes[gear];
		Drawable drawable = node.drawable;
		// The node image keeps its intrinsic size, centred horizontally on the gear with its top
		// at getGearY.
		Rect bounds = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		bounds.offset(x - (node.width >> 1), y);
		drawable.setBounds(bounds);
		drawable.draw(canvas);
		color = textColors.getDefaultColor();
		// Labels default to a baseline TICK_GAP above the node's top, in the default colour.
		y -= TICK_GAP;
		if (isThumbScrolling()) {
			// While the label animation runs, the current gear's label follows the scroller's Y in
			// bold. The previous gear's label sits at the raised position, shifted by the gap
			// between its own default baseline and the scroller's Y.
			int offsetY = y - thumbScroller.getCurrY();
			if (index == currentIndex) {
				y = thumbScroller.getCurrY();
				color = textColors.getColorForState(View.SELECTED_STATE_SET, defaultTextColor);
				bold = true;
			} else if(index == previousIndex) {
				y = trackY - thumb.width - TICK_GAP;
				y += offsetY;
				color = textColors.getColorForState(View.SELECTED_STATE_SET, defaultTextColor);
			}
			
		} else if (index == currentIndex) {
			// 当前刻度需要突出显示
			y = trackY - thumb.width - TICK_GAP;
			// Once the animation has settled, only the current gear's label is raised above the
			// thumb and drawn bold in the selected colour.
			color = textColors.getColorForState(View.SELECTED_STATE_SET, defaultTextColor);
			bold = true;
		}
		
		paint.setColor(color);
		paint.setFakeBoldText(bold);
		// 不能超过整个控件宽度
		int halfTextWidth = (int)paint.measureText(this.gears[index].text) >> 1;
		int textX = x - halfTextWidth;
		if (index == 0) {
			if (textX < 0) {
				textX = 0;
			}
		} else if (index == gears.length - 1) {
			if (x + halfTextWidth > width) {
				textX = width - (halfTextWidth << 1);
			}
		}
		canvas.drawText(this.gears[index].text, textX, y, paint);

		canvas.restore();
	}

	private void drawOverlay(Canvas canvas, int left, int top) {
	}
	
	/**
	 * Layers are painted in order, so the thumb covers the track, the nodes and the labels.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 1、绘制选择条轨道
		drawTrack(canvas);
		// 2、绘制刻度文字
		drawLabels(canvas);
		// 3、绘制选择条
		drawThumb(canvas);
		// 4、绘制前景
		drawForeground(canvas);
	}
	
	private void drawForeground(Canvas canvas) {
		
	}

	/**
	 * 绘制选择条轨道
	 */
	private void drawTrack(Canvas canvas) {
		if (canvas == null || !isReady()) {
			return;
		}
		canvas.save();
		// The track runs between the first and last gear centres and is centred vertically on the
		// thumb, like the nodes.
		int left = margin + thumbHalfWidth;
		int top = trackY - ((thumb.height + lines.line.height) >> 1);
		int right = width - thumbHalfWidth - margin;
		int bottom = top + lines.line.height;
		ScaleThumb line = lines.line;
		Drawable drawable = line.drawable;
		Rect bounds = new Rect(left, top, right, bottom);
		drawable.setBounds(bounds);
		drawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * 绘制所有刻度对应文字
	 */
	private void drawLabels(Canvas canvas) {
		if (canvas != null && isReady()) {
			for (int i = 0; i < this.gears.length; i++) {
				drawGearLabel(canvas, i);
			}
		}
	}

	/**
	 * 绘制选择条
	 */
	private void drawThumb(Canvas canvas) {
		if (canvas != null && isReady()) {
			canvas.save();
			// 设置滑动拖载样式
			int x, y;
			// 获取选择条对应Y轴坐标
			y = trackY - thumb.height;
			// 滑动拖动状态
			ScaleThumb thumbInfo = thumb;
			Drawable drawable = thumbInfo.drawable;
			// The drag look applies only to a StateListDrawable; its state follows the last touch
			// action, and otherwise resets to empty.
			if ((dragging || isScrolling()) && drawable instanceof StateListDrawable) {
				// 拖动状态
				if (touchAction == MotionEvent.ACTION_DOWN) {
					drawable.setState(new int[] {android.R.attr.state_focused, android.R.attr.state_selected});
				} else if (touchAction == MotionEvent.ACTION_MOVE) {
					drawable.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_selected});
				} else {
					drawable.setState(View.EMPTY_STATE_SET);
				}
			} else {
				drawable.setState(View.EMPTY_STATE_SET);
			}
			// 拖动中、滑动中取当前位置，不是拖动也不是滑动时获取目标位置
			if((dragging && touchAction == MotionEvent.ACTION_MOVE) || isScrolling()) {
				x = touchPoint.x - thumbHalfWidth;
			} else {
				x = margin + gearSpacing * selectedIndex;
			}
			// Clamps the thumb's left edge so that the thumb stays between the side margins.
			int minEdge = margin;
			int maxEdge = width - margin - thumb.width;
			if (x < minEdge) {
				x = minEdge;
			} else if (x > maxEdge) {
				x = maxEdge;
			}

			Rect bounds = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			bounds.offset(x, y);
			drawable.setBounds(bounds);
			drawable.draw(canvas);
			canvas.restore();

			drawOverlay(canvas, x, y);
		}
	}

	/**
	 * 初始化字体颜色
	 */
	private ColorStateList loadTextColors(int resid) {
		// 0 means no custom list and selects the default colour resource.
		if (0 == resid) {
			resid = R.color.setting_typeset_color;
		}
		return getResources().getColorStateList(resid);
	}
	
	/**
	 * 设置滑动坐标点
	 */
    private void setTouchPoint(int x, int y) {
    	touchPoint.x = x;
    	touchPoint.y = y;
    }
    
    /**
     * 分析是否已经准备好数据，避免控件未准备好
     */
    private boolean isReady() {
    	// Ready means at least one gear exists and every image is loaded with a non-zero size;
    	// spacing and drawing wait for this.
    	return 
			gears != null && gears.length > 0 &&
			thumb != null && thumb.isValid() &&
			lines != null && lines.isValid();
    }
    
    /**
     * 分析控件宽度
     */
    private int measureWidth(int measureSpec) {
		int specSize = MeasureSpec.getSize(measureSpec);// 测量时的宽度
		// 算过填充边界后的可用宽度
		int size = getPaddingLeft() + getPaddingRight();
		// Without gears or a valid thumb, the width is only the horizontal padding. With them,
		// padding is not added: the width is two thumb widths per gear (counting at least 2 gears)
		// minus one thumb width, so 5 gears and a 20px thumb give 180. The result is capped at the
		// spec size.
		if (gears != null && thumb != null && thumb.isValid()) {
			size = (thumb.width << 1) * Math.max(this.gears.length, 2) - thumb.width;
		}
		// 取选择条所需宽度和设置的合适宽度中较小值
		return Math.min(size, specSize);
	}
    
    /**
     * 分析控件高度
     */
	private int measureHeight(int measureSpec) {
		// 可用高度
		int size = getPaddingTop() + getPaddingBottom();
		// Height stacks the label text, TICK_GAP, the thumb and TOUCH_SLOP on top of the vertical
		// padding.
		if (gears != null && thumb != null && thumb.isValid()) {
			// 根据小标题和选择条的文字和图片高度决定控件所需高度
			size += TICK_GAP + textSize + TOUCH_SLOP;
			size += thumb.height;
		}
		return size;
	}
	
	/**
	 * 判断边界刻度
	 */
	private int getEdgeType(int index) {
		// Maps an index to a node image slot: 0 for the first gear, 2 for the last and 1
		// otherwise; a single gear counts as the first.
		if (index == 0) {
			return 0;
		} else if (index == gears.length - 1) {
			return 2;
		}
		return 1;
	}

	/**
	 * 选择条
	 */
	public static class ScaleThumb {
		/**
		 * 选择条图片资源ID
		 */
		public int drawableRes;
		public Drawable drawable;
		/**
		 * 选择条宽度
		 */
		public int width;
		/**
		 * 选择条高度
		 */
		public int height;

		/**
		 * A resource id of 0 leaves drawable null and both sizes 0, so isValid is false; otherwise
		 * the sizes are the image's intrinsic ones.
		 */
		public ScaleThumb(int drawableRes) {
			this.drawableRes = drawableRes;
			if(this.drawableRes != 0) {
				this.drawable = ApplicationInit.appContext.getResources().getDrawable(drawableRes);
				this.width = this.drawable.getIntrinsicWidth();
				this.height = this.drawable.getIntrinsicHeight();
			}
		}
		
		public boolean isValid() {
			return drawableRes != 0 && drawable != null &&
				width > 0 && height > 0;
		}
	}

	/**
	 * 选择条轨道及节点对象
	 */
	public static class ScaleLines {
		public static final int NODE_START = 0;
		public static final int NODE_MIDDLE = 1;
		public static final int NODE_END = 2;
		/**
		 * 选择条轨道
		 */
		public ScaleThumb line;
		/**
		 * 刻度节点
		 */
		public ScaleThumb[] nodes = new ScaleThumb[3];

		/**
		 * Nodes are stored by slot, so lines.nodes[getEdgeType(i)] picks the image for gear i.
		 */
		public ScaleLines(int res, int start, int middle, int end) {
			this.line = new ScaleThumb(res);
			this.nodes[NODE_START] = new ScaleThumb(start);
			this.nodes[NODE_MIDDLE] = new ScaleThumb(middle);
			this.nodes[NODE_END] = new ScaleThumb(end);
		}
		
		public boolean isValid() {
			return line != null && line.isValid() && 
				nodes[0] != null && nodes[0].isValid() &&
				nodes[1] != null && nodes[1].isValid() &&
				nodes[2] != null && nodes[2].isValid();
		}
	}

	/**
	 * 刻度以及相应提示文字对象
	 * @param <V> 刻度值类型
	 */
	public static class ScaleGear<V> {
		/**
		 * 刻度提示文字
		 */
		public String text;
		/**
		 * 刻度值
		 */
		public V value;

		public ScaleGear(int textResId, V value) {
			// The string is resolved once, through ApplicationInit.appContext, when the gear is
			// created.
			this.text = ApplicationInit.appContext.getString(textResId);
			this.value = value;
		}
		
		public ScaleGear(String text, V value) {
			this.text = text;
			this.value = value;
		}
		
		public boolean isValid() {
			// A gear counts as valid only with non-empty text and a non-null value.
			return !TextUtils.isEmpty(text) && value != null;
		}
	}

	/**
	 * 刻度变化回调监听器
	 */
	public interface OnScaleGearChangeListener {

		/**
		 * 刻度变更预览
		 */
		public void onGearPreview(ScaleBar bar, int index, ScaleGear gear);

		/**
		 * 选中变更为当前下标
		 */
		public void onGearSelected(ScaleBar bar, int index, ScaleGear gear);

		/**
		 * 选择条被按下
		 */
		public void onGearPressed(ScaleBar bar, int index, ScaleGear gear);

	}
}
