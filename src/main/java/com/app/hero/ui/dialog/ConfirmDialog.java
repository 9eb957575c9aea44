/*
 * Modal yes/no prompt built from fields that callers set before show. onCreate reads title,
 * message, button count and texts once to pick the layout and wire the buttons. YesClickListener,
 * NoClickListener and a cancelable Back press each dismiss the dialog, then report RESULT_YES,
 * RESULT_NO or RESULT_OTHER to the optional ResultListener.
 */
package com.app.hero.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.lenovo.R;

/**
 * <p>
 * 封装了对话框交互组件，可以输入需要显示的文字，并定义操作完成后做的事情.
 * </p>
 * <p>
 * 一般用于作为一个提示框显示，提使用过程中用户操作及用户选择
 * </p>
 */
public final class ConfirmDialog extends Dialog {
	//收到用户确定消息
	public static final int RESULT_YES = 1;
	//收到用户取消消息
	public static final int RESULT_NO = 3;
	//收到其他信息
	public static final int RESULT_OTHER = 2;
	//按钮个数
	private int buttonCount;
	//按钮内容,为空，使用默认按钮内容
	private String yesText;
	//按钮内容,为空，使用默认按钮内容
	private String noText;
	//本对话框的图标
	private int iconRes = android.R.drawable.ic_dialog_info;
	//对话框的标题
	private String title;
	//对话框正文
	private String message;
	//回调监听
	ResultListener listener;
	//是否可取消
	private boolean cancelable;

	/**
	 * 构造器
	 * @param context 上下文
	 * @param listener 回调监听
	 */
	public ConfirmDialog(Context context, ResultListener listener) {
		super(context);
		this.title = null;
		this.message = null;
		this.listener = null;
		this.buttonCount = 2;
		this.cancelable = true;
		this.listener = listener;
	}

	/**
	 * 按钮个数，1个或2个
	 * @param count 个数
	 */
	public final void setButtonCount(int count) {
		// Like the other setters, this works only before the dialog is first shown, since onCreate
		// reads the field once.
		buttonCount = count;
	}

	/**
	 * 设置对话框标题
	 * @param title 标题
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 设置按钮文字，为空则，使用默认的
	 * @param yes 确定按钮文字
	 * @param no 取消按钮文字
	 */
	public final void setButtonTexts(String yes, String no) {
		yesText = yes;
		noText = no;
	}

	/**
	 * 设置对话框正文
	 * @param message 正文
	 */
	public final void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Only a count of exactly 1 picks the one-button layout. Any other value picks the
		// two-button layout, but the No button is wired below only when the count is exactly 2.
		if (buttonCount == 1) {
			setContentView(R.layout.custom_dialog_1btn);
		} else {
			setContentView(R.layout.custom_dialog_2btn);
		}

		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageResource(iconRes);

		TextView titleView = (TextView) findViewById(R.id.text);
		titleView.setText(title);

		TextView messageView = (TextView) findViewById(R.id.dialog_message);
		// The message is parsed as HTML, so it may carry simple markup.
		messageView.setText(Html.fromHtml(message));
		Button button = (Button) findViewById(R.id.button_yes);
		if (yesText != null) {
			button.setText(yesText);
		}
		// The yes button exists in both layouts. When yesText is null, the button keeps the text
		// from the layout.
		button.setOnClickListener(new YesClickListener(this));

		if (buttonCount == 2) {
			button = (Button) findViewById(R.id.button_no);
			if (noText != null) {
				button.setText(noText);
			}
			button.setOnClickListener(new NoClickListener(this));
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret	= true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// A cancelable Back press dismisses the dialog, reports RESULT_OTHER and returns
				// false. When not cancelable, ret stays true, so the press is consumed and the
				// dialog stays open.
				if (cancelable) {
					this.dismiss();
					if (listener != null) {
						listener.onResult(RESULT_OTHER);
					}
					ret	= false;
				}
			} else if (cancelable) {
				// Non-down Back events reach the base class only when cancelable; otherwise they
				// are consumed as well.
				ret	= super.onKeyDown(keyCode, event);
			}
		} else {
			ret	= super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 设置返回键是否可关闭对话框
	 * @param cancelable 是否可取消
	 */
	@Override
	public final void setCancelable(boolean cancelable) {
		// Only this class's flag is stored; onKeyDown reads it to decide whether Back closes the
		// dialog.
		this.cancelable = cancelable;
	}

}
