/*
 * Plays queued animations one after another: addAnimate appends, startAnimate rewinds to the first
 * and playNext starts the next. onDraw paints every started animation in order, so the current one
 * lands on top, and keeps asking for frames until onAnimationEnd sets the ended flag.
 */
package com.tormelin.animate;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 依次播放一串动画（飞入的礼物图、随后的大图 GIF 等）。已播过的仍画在底下，当前的画在最上面；
 * 播放时不断重绘。
 */
public class AnimateView extends View {

	/** 一段动画：画一帧、开始、停止。isPersistent 的动画自己决定何时结束。 */
	public interface Animate {
		void drawContent(Canvas canvas);

		void start();

		void stop();

		boolean isPersistent();
	}

	public interface Animatable extends Animate {
	}

	private final List<Animate> animates = new ArrayList<Animate>();
	/**
	 * Index of the playing animation; -1 when none has started, which also stops onDraw's frame
	 * loop.
	 */
	private int current = -1;
	private boolean ended;

	public AnimateView(Context context) {
		super(context);
	}

	public AnimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addAnimate(Animate animate) {
		animates.add(animate);
	}

	public void startAnimate() {
		current = -1;
		ended = false;
		playNext();
	}

	public boolean hasNext() {
		return current + 1 < animates.size();
	}

	public void playNext() {
		if (hasNext()) {
			current++;
			animates.get(current).start();
			invalidate();
		}
	}

	/** 最后一段已在播且已结束（或由它自己管结束）。 */
	public boolean isFinished() {
		if (current < 0 || hasNext()) {
			return false;
		}
		Animate last = animates.get(current);
		if (ended || last.isPersistent()) {
			return true;
		}
		// Otherwise only an AnimateDrawable reporting hasEnded counts; any other kind stays
		// unfinished until onAnimationEnd is called.
		return last instanceof AnimateDrawable && ((AnimateDrawable) last).hasEnded();
	}

	/** 自己管结束的动画播完时调用。 */
	public void onAnimationEnd() {
		ended = true;
	}

	public void clearAnimates() {
		for (Animate animate : animates) {
			animate.stop();
		}
		animates.clear();
		current = -1;
		ended = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i <= current && i < animates.size(); i++) {
			animates.get(i).drawContent(canvas);
		}
		// isPersistent does not stop this loop; only onAnimationEnd or clearAnimates do.
		if (current >= 0 && !ended) {
			postInvalidateOnAnimation();
		}
	}
}
