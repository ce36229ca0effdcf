/*
 * Text view that, on its first draw, re-wraps its text into lines that fit its width and keeps
 * only as many lines as fit its height or as maxLines sets. When lines are dropped, the last kept
 * line ends with an ellipsis. The rebuilt text is set back on the view, and a flag stops this from
 * running again on later draws. The truncation therefore uses the size and text present at that
 * first draw.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoTextView extends TextView {
	/*设置是否压缩完成*/
	private boolean truncateDone = false;
	/*设置该TextView应该显示的行数*/
	private int maxLines;
	/*显示显示的省略标记*/
	private String ellipsis = "...";


	/**
	 * Reports 1 while no maxLines has been set, since the field starts at 0.
	 */
	@Override
	public int getMaxLines() {
		return maxLines == 0 ? 1 : maxLines;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//如果还没有处理完成，则执行压缩操作
		if (!truncateDone) {
			//由于onDraw可能被多次调用，所以引入该变量，防止多次重复执行该代码
			truncateDone = true;
			/*要显示的字符串内容*/
			String text = super.getText().toString();
			/*获取textview画笔*/
			Paint paint = super.getPaint();
			/*控件的可用宽度*/
			float dwidth = super.getWidth();
			/*字符串长度*/
			int length = text.length();
			/*显示的行数，由控件高度除以行高得出*/
			int lines = super.getHeight() / super.getLineHeight();
			//如果设置了强制显示的行数，则使用该值
			if (maxLines != 0 && maxLines != 1) {
				// A maxLines of 0 or 1 counts as unset, so the line count comes from height divided by
				// line height. Any other value overrides it.
				lines = maxLines;
			}
			super.setMaxLines(lines);
			///截取每一行的显示文本内容
			List<String> txtStrings = new ArrayList<String>();

			// start and end bound the candidate line as [start, end), and end grows one char at a
			// time until a newline, an overflow or the end of the text closes the line; empty text
			// skips the loop and ends up as an empty string.
			int start = 0;
			int end = 1;
			//截取每一行的文本内容
			while (start < length) {
				//如果是换行符，则进入下一行
				if (text.substring(end - 1, end).equals("\n")) {
					txtStrings.add(text.substring(start, end - 1));
					start = end;
					end = end + 1;
				} else if (end - 1 > start && paint.measureText(text, start, end) > dwidth) {//文本已经超过控件，则换行处理
					txtStrings.add(text.substring(start, end - 1));
					start = end - 1;

				} else if (end == length) {//正好显示结束，则将剩余的文本添加回去
					txtStrings.add(text.substring(start, end));
					break;
				} else {//没有结束，则继续添加字符
					end = end + 1;
				}
			}
			//判断显示的行数是否大于给定的行，如果大于，则进行裁剪，否则直接显示所有的内容
			StringBuffer show = new StringBuffer();
			//如果直接大于设置的行数，则进行截取后显示
			if (txtStrings.size() > lines) {
				for (int i = 0; i < lines; i++) {
					if (i == (lines - 1)) {//到达最后一行，则在末尾加上省略标记
						String temp = txtStrings.get(i);
						//判断最后一行是否已经显示完指定的内容，如果最后一个字符的位置宽度小于可用宽度，则表示没有占满，加上...显示即可
						if (paint.measureText(txtStrings.get(i) + ellipsis) <= dwidth) {
							temp = txtStrings.get(i) + ellipsis;
						} else {
							//如果占满了，则循环判断保留多少字符才可以全面显示
							for (int j = 1; j <= txtStrings.get(i).length(); j++) {
								if (paint.measureText(txtStrings.get(i).substring(0, j) + ellipsis) > dwidth) {//每次递增一个字符，如果超过单行的宽度，则进行相关处理
									temp = txtStrings.get(i).substring(0, j - 1) + ellipsis;
									break;
								}
							}
						}
						txtStrings.set(i, temp);
					}
					if (i != 0) {//不是第一行，则前面进行换行处理
						show.append("");
						show.append("\n");
					}
					show.append(txtStrings.get(i));
				}
			} else {//直接显示所有内容即可
				for (int i = 0; i < txtStrings.size(); i++) {
					if (i != 0) {//不是第一行，则前面进行换行处理
						show.append("");
						show.append("\n");
					}
					show.append(txtStrings.get(i));
				}
			}
			//显示内容
			super.setText(show.toString());
		}
		super.onDraw(canvas);
	}

	/**
	 * The value is also stored here, so onDraw and getMaxLines see what the caller asked for.
	 */
	@Override
	public void setMaxLines(int maxlines) {

		super.setMaxLines(maxlines);
		this.maxLines = maxlines;
	}

	public AutoTextView(Context context) {
		super(context);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
