/*
 * An AlertDialog plus a fluent builder, ActionListDialog, that stores a title, message, custom
 * view or item list, two buttons, a cancel flag and key and cancel listeners, then applies them in
 * create(). No dialog exists until create(), so the setters can be called in any order and the
 * last call wins. When items are set they fill the content area and any custom view is ignored.
 * show() is create() followed by showing the result. Builder adds only a one-argument constructor.
 */
package com.tormelin.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 应用的对话框：标题、消息、自定义视图或列表、确定/取消按钮。用 ActionListDialog（或 Builder）
 * 组装，create() 得到对话框；也可以 create() 之后用 setCustomView 整个换成自己的视图。
 */
public class BaseDialog extends AlertDialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	/** 用 view 作为对话框的全部内容（去掉边距）。 */
	public void setCustomView(View view) {
		// Once the dialog is showing, its window content is replaced directly; before that, the
		// view goes into the AlertDialog content area with zero spacing on every side.
		if (isShowing()) {
			setContentView(view);
		} else {
			setView(view, 0, 0, 0, 0);
		}
	}

	public static class ActionListDialog {
		protected final Context context;
		private final int theme;
		private boolean cancelable = true;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private CharSequence[] items;
		/**
		 * -1 means a plain list; 0 or more marks that row as checked and switches to single-choice
		 * rows.
		 */
		private int checkedItem = -1;
		private DialogInterface.OnClickListener itemListener;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnKeyListener keyListener;
		private DialogInterface.OnCancelListener cancelListener;

		public ActionListDialog(Context context) {
			this(context, 0);
		}

		public ActionListDialog(Context context, int theme) {
			this.context = context;
			this.theme = theme;
		}

		/** 另给主题与能否取消。 */
		public ActionListDialog(Context context, int theme, boolean cancelable) {
			this(context, theme);
			setCancelable(cancelable);
		}

		public ActionListDialog setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		public ActionListDialog setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public ActionListDialog setMessageId(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public ActionListDialog setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public ActionListDialog setView(View view) {
			this.view = view;
			return this;
		}

		public ActionListDialog setCustomView(View view) {
			return setView(view);
		}

		public ActionListDialog setItems(int itemsId, DialogInterface.OnClickListener listener) {
			return setItems(context.getResources().getTextArray(itemsId), listener);
		}

		public ActionListDialog setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			// Resetting the check here means a setItems call after setSingleChoiceItems turns the
			// list back into a plain one.
			this.checkedItem = -1;
			this.itemListener = listener;
			return this;
		}

		public ActionListDialog setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
			// setItems clears checkedItem, so the index must be stored after it.
			setItems(itemsId, listener);
			this.checkedItem = checkedItem;
			return this;
		}

		public ActionListDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public ActionListDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public ActionListDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		public ActionListDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public ActionListDialog setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public ActionListDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
			this.keyListener = listener;
			return this;
		}

		public ActionListDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		public BaseDialog create() {
			final BaseDialog dialog = new BaseDialog(context, theme);
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (items != null) {
				// 列表与其行用对话框自己主题的 context，字色才合对话框的底色
				ListView list = new ListView(dialog.getContext());
				// Only checkedItem decides the mode: 2 checks the third row, while -1 or any
				// negative value gives plain rows.
				boolean single = checkedItem >= 0;
				list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(), single
						? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
				if (single) {
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list.setItemChecked(checkedItem, true);
				}
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// With a listener, the dialog stays open unless the listener closes it;
						// without one, a tap just dismisses it.
						if (itemListener != null) {
							itemListener.onClick(dialog, position);
						} else {
							dialog.dismiss();
						}
					}
				});
				dialog.setView(list);
			} else if (view != null) {
				dialog.setView(view);
			}
			if (positiveText != null) {
				// A button appears only when its text is set; its listener may be null.
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			// Applied every time, so the builder's default of true holds unless changed.
			dialog.setCancelable(cancelable);
			if (keyListener != null) {
				dialog.setOnKeyListener(keyListener);
			}
			if (cancelListener != null) {
				dialog.setOnCancelListener(cancelListener);
			}
			return dialog;
		}

		public BaseDialog show() {
			BaseDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}

	/**
	 * Same as ActionListDialog with theme 0; it adds no setters.
	 */
	public static class Builder extends ActionListDialog {

		public Builder(Context context) {
			super(context);
		}
	}
}
