/*
 * Shows toasts from any thread by posting messages to one Handler on the main looper, which builds
 * and shows the Toast when it handles the message. Each public entry point first removes pending
 * messages of the same kind carrying the same object, then sends a new one. Plain text and
 * resource messages carry the duration in arg1, while the positioned variants wrap a view, text or
 * resource id with gravity, offsets, margins and duration in a ToastParams. init must run before
 * any toast is handled, since every Toast is built from the stored appContext.
 */
package com.tormelin.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tormelin.changdulib.util.StringUtil;

import java.lang.reflect.Field;

/**
 * 封装toast，通过主线程Handler提交显示，提交前移除队列中相同内容的待处理消息
 */
public class ToastHelper
{
	/**
	 * 队列参数Text
	 **/
	private static int MSG_STRING		 = -1000;

	/**
	 * 队列参数ResId
	 **/
	private static int MSG_RES			 = -1010;

	/**
	 * 采用View提交队列
	 */
	private static int MSG_VIEW			 = -1020;

	/**
	 * Message code for a ToastParams that carries a string resource id plus position; the five
	 * codes are distinct, so handleMessage can branch on msg.what.
	 */
	private static int MSG_PARAMS_RES	 = -1030;

	private static int MSG_PARAMS_TEXT	 = -1040;

	/**
	 * Set by init; it is read on the main thread to build each Toast and on the caller's thread by
	 * queueFormatRes, so it stays null until init runs.
	 */
	private static Context    appContext;

	/**
	 * Created lazily by getHandler; code that reads sHandler directly relies on a getHandler()
	 * call earlier in the same statement or method.
	 */
	private static ToastHandler sHandler;

	/**
	 * Reads the Toast's private mTN field and its mHandler field by reflection and swaps in a
	 * SafeToastHandler wrapping the original; any reflection failure is printed and leaves the
	 * toast unchanged.
	 */
	public static void fixToastHandler(Toast toast) {
		try {
			Field mTNField = Toast.class.getDeclaredField("mTN");
			mTNField.setAccessible(true);
			Object mTN = mTNField.get(toast);

			Field mHandlerField = mTN.getClass().getDeclaredField("mHandler");
			mHandlerField.setAccessible(true);
			Handler mHandler = (Handler) mHandlerField.get(mTN);

			mHandlerField.set(mTN, new SafeToastHandler(mHandler));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards every message to the original handler and drops WindowManager.BadTokenException;
	 * other exceptions still propagate.
	 */
	private static class SafeToastHandler extends Handler {
		private Handler wrappedHandler;

		public SafeToastHandler(Handler t) {
			this.wrappedHandler = t;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				wrappedHandler.handleMessage(msg);
			} catch (WindowManager.BadTokenException e) {
			}
		}
	}

	/**
	 * 初始化参数
	 */
	public static void init(Context context)
	{
		appContext = context;

		// Creates the main-looper handler eagerly, after the context is stored.
		getHandler();
	}

	/**
	 * 长时间 显示
	 */
	public static void showLongText(String text)
	{
		queueLongText(text);
	}

	/**
	 * 采用{@link Toast#LENGTH_LONG}展示
	 */
	public static void showLongRes(int resId)
	{
		queueLongRes(resId);
	}

	/**
	 * 长时间dislay toast
	 */
	public static void showLongView(View view)
	{
		// Gravity 0 makes handleMessage skip setGravity, so the platform's default toast position
		// is kept.
		showViewAdvanced(view, 0, 0, 0, 0, 0, Toast.LENGTH_LONG);
	}

	public static void showLongFormatRes(int resId, Object...formatArgs)
	{
		queueFormatRes(Toast.LENGTH_LONG, resId, formatArgs);
	}

	/**
	 * 采用{@link Toast#LENGTH_LONG}队列展示Text
	 */
	public static void queueLongText(String text)
	{
		queueText(text, Toast.LENGTH_LONG);
	}

	/**
	 * 采用{@link Toast#LENGTH_LONG}队列展示Resource
	 */
	public static void queueLongRes(int resId)
	{
		queueRes(resId, Toast.LENGTH_LONG);
	}

	/**
	 * 短时间 显示
	 */
	public static void showShortText(String text)
	{
		queueShortText(text);
	}

	/**
	 * 采用{@link Toast#LENGTH_SHORT}展示Resource
	 */
	public static void showShortRes(int resId)
	{
		queueShortRes(resId);
	}

	/**
	 * 短时间dislay toast
	 */
	public static void showShortView(View view)
	{
		showViewAdvanced(view, 0, 0, 0, 0, 0, Toast.LENGTH_SHORT);
	}

	/**
	 * 短时间{@link Toast#LENGTH_SHORT}队列展示文本
	 */
	public static void queueShortText(String text)
	{
		queueText(text, Toast.LENGTH_SHORT);
	}

	/**
	 * 短时间{@link Toast#LENGTH_SHORT}队列展示Resource
	 */
	public static void queueShortRes(int resId)
	{
		queueRes(resId, Toast.LENGTH_SHORT);
	}

	/**
	 * 短时间{@link Toast#LENGTH_SHORT}队列展示格式化后的Resource
	 */
	public static void showShortFormatRes(int resId, Object...formatArgs)
	{
		queueFormatRes(Toast.LENGTH_SHORT, resId, formatArgs);
	}

	private static void queueText(String text, int duration)
	{
		getHandler().removeMessages(MSG_STRING, text);
		// getHandler() as the call target is evaluated before its argument, so sHandler is
		// non-null when obtainMessage runs.
		getHandler().sendMessageWithArg(sHandler.obtainMessage(MSG_STRING, text), duration);
	}

	private static void queueRes(int resId, int duration)
	{
		getHandler().removeMessages(MSG_RES, resId);
		// Duration travels in arg1 through sendMessageWithArg; the resource id is boxed into
		// msg.obj.
		getHandler().sendMessageWithArg(sHandler.obtainMessage(MSG_RES, Integer.valueOf(resId)), duration);
	}

	/**
	 * res 使用formatArgs进行格式化之后，通过文本参数提交
	 */
	private static void queueFormatRes(int duration, int resId, Object...formatArgs)
	{
		// Formatting runs on the caller's thread with appContext, so init must already have run;
		// the result is sent as a plain text message of the same kind queueText uses.
		String text = String.format(appContext.getString(resId), formatArgs);
		getHandler().removeMessages(MSG_STRING, text);
		getHandler().sendMessageWithArg(sHandler.obtainMessage(MSG_STRING, text), duration);

	}

	public static void showView(View view, int gravity, int duration)
	{
		showViewAdvanced(view, gravity, 0, 0, 0, 0, duration);
	}

	public static void showViewAdvanced(View view, int gravity, int xOffset, int yOffset, float marginX, float marginY,
			int duration)
	{
		// This first getHandler call guarantees that sHandler is set when obtainMessage runs
		// below.
		getHandler().removeMessages(MSG_VIEW, view);

		ToastParams params = new ToastParams();
		params.setView(view);
		// The gravity is stored in the x field; showView(v, Gravity.BOTTOM, LENGTH_SHORT) ends in
		// toast.setGravity(BOTTOM, 0, 0).
		params.setX(gravity);
		params.setOffsetX(xOffset);
		params.setOffsetY(yOffset);
		params.setMarginX(marginX);
		params.setMarginY(marginY);
		params.setDuration(duration);

		Message msg  = sHandler.obtainMessage(MSG_VIEW, params);
		getHandler().sendMessage(msg);
	}

	public static void showTextTimed(String text, int gravity, int duration)
	{
		showTextAdvanced(text, gravity, 0, 0, 0, 0, duration);
	}

	public static void showTextAdvanced(String text, int gravity, int xOffset, int yOffset, float marginX, float marginY,
			int duration)
	{
		// Positioned text uses its own message kind, so it is removed separately from queueText
		// messages with the same text.
		getHandler().removeMessages(MSG_PARAMS_TEXT, text);

		ToastParams params = new ToastParams();
		params.setText(text);
		params.setX(gravity);
		params.setOffsetX(xOffset);
		params.setOffsetY(yOffset);
		params.setMarginX(marginX);
		params.setMarginY(marginY);
		params.setDuration(duration);

		Message msg  = sHandler.obtainMessage(MSG_PARAMS_TEXT, params);
		getHandler().sendMessage(msg);
	}

	public static void showCustomRes(int resId, int gravity, int duration)
	{
		showCustomResAdvanced(resId, gravity, 0, 0, 0, 0, duration);
	}

	public static void showCustomResAdvanced(int resId, int gravity, int xOffset, int yOffset, float marginX,
			float marginY, int duration)
	{
		getHandler().removeMessages(MSG_PARAMS_RES, resId);

		ToastParams params = new ToastParams();
		params.setTextResId(resId);
		params.setX(gravity);
		params.setOffsetX(xOffset);
		params.setOffsetY(yOffset);
		params.setMarginX(marginX);
		params.setMarginY(marginY);
		params.setDuration(duration);

		Message msg  = sHandler.obtainMessage(MSG_PARAMS_RES, params);
		getHandler().sendMessage(msg);
	}

	/**
	 * Synchronized so that concurrent first callers share one handler; binding it to the main
	 * looper makes every toast get built and shown on the UI thread.
	 */
	private static synchronized ToastHandler getHandler()
	{
		if (sHandler == null)
		{
			sHandler = new ToastHandler(Looper.getMainLooper());
		}

		return sHandler;
	}

	/**
	 * Carries the settings for the positioned toast messages; which of view, text or textResId is
	 * read depends on msg.what.
	 */
	public static final class ToastParams
	{
		/**
		 * 展示的View
		 */
		private View view;

		/**
		 * Toast 的展示时长{@link Toast#LENGTH_SHORT}或者{@link Toast#LENGTH_LONG}
		 */
		private int	 duration;

		/**
		 * x 偏移量，重心靠哪边，相对于middle
		 */
		private int offsetX;

		/**
		 * y 偏移量，重心
		 */
		private int	   offsetY;

		/**
		 * 展示的重心位置
		 */
		private int	   x;

		/**
		 * width的间距系数 范围为0-1中，margin水平放向空白宽度比例（具体 间距像素=(宽度-内容宽度)*系数）
		 */
		private float marginX;

		/**
		 * Read only for MSG_PARAMS_RES messages.
		 */
		private int	textResId;

		/**
		 * Read only for MSG_PARAMS_TEXT messages.
		 */
		private  String	 text;

		/**
		 * height的间距系数 范围为0-1中，margin高度放向空白宽度比例
		 */
		private float marginY;

		public View getView()
		{
			return view;
		}

		protected String getText() {
			return text;
		}

		protected void setDuration(int duration) {
			this.duration = duration;
		}

		protected void setText(String text) {
			this.text = text;
		}

		protected void setTextResId(int textResId) {
			this.textResId = textResId;
		}

		protected int getDuration() {
			return duration;
		}

		protected int getTextResId() {
			return textResId;
		}

		public void setView(View view)
		{
			this.view = view;
		}

		public int getOffsetX()
		{
			return offsetX;
		}

		public void setOffsetX(int offsetX)
		{
			this.offsetX = offsetX;
		}

		public int getOffsetY()
		{
			return offsetY;
		}

		public void setOffsetY(int offsetY)
		{
			this.offsetY = offsetY;
		}

		public int getX()
		{
			return x;
		}

		public void setX(int x)
		{
			this.x = x;
		}

		public float getMarginX()
		{
			return marginX;
		}

		public void setMarginX(float marginX)
		{
			this.marginX = marginX;
		}

		public float getMarginY()
		{
			return marginY;
		}

		public void setMarginY(float marginY)
		{
			this.marginY = marginY;
		}
	}

	private static final class ToastHandler extends Handler
	{

		public ToastHandler(Looper mainLooper)
		{
			super(mainLooper);
		}

		/**
		 * Stores the duration in arg1, where handleMessage reads it back for MSG_STRING and
		 * MSG_RES messages.
		 */
		public final boolean sendMessageWithArg(Message msg, int duration)
		{
			if (msg != null)
			{
				msg.arg1 = duration;
			}
			return sendMessage(msg);
		}

		/**
		 * Builds one Toast according to msg.what and shows it; the positioned kinds return early
		 * when msg.obj is null.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			Toast toast = null;

			try
			{
				// When StringUtil.isEmpty accepts the text, none of the branches match, toast
				// stays null and nothing is shown.
				if (MSG_STRING == msg.what && !StringUtil.isEmpty((String) msg.obj))
				{
					toast = Toast.makeText(appContext, (String) msg.obj, msg.arg1);

				} else if (MSG_RES == msg.what)
				{
					toast = Toast.makeText(appContext, ((Integer) msg.obj).intValue(), msg.arg1);

				} else if (MSG_VIEW == msg.what)
				{
					if (msg.obj == null)
					{
						return;
					}
					ToastParams params = (ToastParams) msg.obj;

					// A custom-view toast gets the view, duration and margins from the params;
					// margins are always applied, even when both are 0.
					toast = new Toast(appContext);
					toast.setView(params.getView());
					toast.setDuration(params.getDuration());
					toast.setMargin(params.marginX, params.marginY);
					// A gravity of 0 keeps the default position and ignores the offsets.
					if (params.getX() != 0)
						toast.setGravity(params.getX(), params.getOffsetX(), params.getOffsetY());
				} else if (MSG_PARAMS_RES == msg.what)
				{
					if (msg.obj == null)
					{
						return;
					}

					ToastParams params = (ToastParams) msg.obj;
					toast = Toast.makeText(appContext, params.getTextResId(), params.getDuration());
					if (params.getX() != 0)
						toast.setGravity(params.getX(), params.getOffsetX(), params.getOffsetY());
				} else if (MSG_PARAMS_TEXT == msg.what)
				{
					if (msg.obj == null)
					{
						return;
					}

					ToastParams params = (ToastParams) msg.obj;
					toast = Toast.makeText(appContext, params.getText(), params.getDuration());
					if (params.getX() != 0)
						toast.setGravity(params.getX(), params.getOffsetX(), params.getOffsetY());
				}
			} catch (Exception e)
			{
				// Failures while building, such as an unknown resource id, are printed; if the
				// toast was never created nothing is shown.
				e.printStackTrace();
			}

			if (toast != null) {
				// The handler wrap is applied only when the platform API level is 25, just before
				// show.
				if (Build.VERSION.SDK_INT == 25)
					fixToastHandler(toast);
				toast.show();
			}
		}
	}
}
