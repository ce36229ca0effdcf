/*
 * Draws an author note line with a round avatar to the left of the text. measureHeight moves the
 * text down by the nameLayout dimension and places avatarRect left of the first character, 10dp
 * below top. It also resets avatarLoaded, so the next draw asks for the bitmap again. While
 * avatarLoaded is false, each draw asks DrawablePulloverHolder's puller for the image. Its
 * callback stores the bitmap, sets the flag and calls avatarInfo.notifyChanged, so setAvatarInfo
 * has to run before a load can finish.
 */
package com.tormelin.bookread.text.textline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.AuthorWordParagraph;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;

public class AvatarTextLine extends BaseTextLine {


	private final String avatarUrl;
	private Bitmap avatarBitmap;
	RectF avatarRect;
	
	public boolean avatarLoaded = false;
	private AuthorWordParagraph avatarInfo;

	public AvatarTextLine(TextPanel dc, String str, String avatarUrl, float lineWidth) {
		super(dc, str, lineWidth);
		this.avatarUrl = avatarUrl;

		avatarRect = new RectF();
	}

	@Override
	public void draw(Canvas c, Paint p) {
		if (avatarBitmap != null) {
			// The offscreen layer is limited to avatarRect: the oval is drawn first, SRC_IN keeps
			// only the bitmap pixels that fall inside it, and restoreToCount blends the result
			// back. The xfermode is then cleared so later drawing with this shared paint is
			// normal.
			int count = c.saveLayer(avatarRect, null, Canvas.ALL_SAVE_FLAG);
			
			c.drawOval(avatarRect, p);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			c.drawBitmap(avatarBitmap, null, avatarRect, p);
			c.restoreToCount(count);
			p.setXfermode(null);
		}
		// Until the callback sets avatarLoaded, every draw issues another pullDrawable request.
		if (!avatarLoaded) {
			DrawablePulloverHolder.getPuller().pullDrawable(null,
					avatarUrl, R.drawable.default_avatar,
					AuthorWordParagraph.HEAD_WIDTH, AuthorWordParagraph.HEAD_SIZE, 0,
					new IDrawablePullover.PullCallbackAdapter() {

						@Override
						public void onBitmapLoaded(int requestId,
								Bitmap bitmap, String url) {
							avatarBitmap = bitmap;
							avatarLoaded = true;
							avatarInfo.notifyChanged();
						}

						@Override
						public void onExtraResult(String url, int statId,
								String extra) {
						}
					});
		}
		super.draw(c, p);
	}

	@Override
	public float measureHeight(float width,float top,int lineIndex) {
		avatarLoaded = false;
		// 正文部分
		float realNameTop = top
				+ ApplicationInit.appContext.getResources().getDimension(
						R.dimen.nameLayout);
		float height = super.measureHeight(width,realNameTop,lineIndex);
		// positions[0] is the first character's x after the base layout; the avatar sits one head
		// block to its left.
		float left = positions[0] - AuthorWordParagraph.HEAD_BLOCK_WIDTH;
		float realTop = top + AppUtils.getFrameDpInt(10);
		float right = left + AuthorWordParagraph.HEAD_WIDTH;
		float bottom = realTop + AuthorWordParagraph.HEAD_SIZE;
		avatarRect.set(left, realTop, right, bottom);
		
		// The line's bottom is whichever is lower, the avatar or the text.
		return Math.max(bottom, height);
	}
	
	public void setAvatarInfo(AuthorWordParagraph avatarInfo2){
		this.avatarInfo = avatarInfo2;
	}
	
	@Override
	public int countBreaks() {
		return 1;
	}

}
