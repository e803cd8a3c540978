/*
 * Dialog built from the dialog_bluetitle layout, with a title, an editable name field, an optional
 * body and up to two buttons. The constructor inflates and binds the views, and the chainable
 * setters then fill in text, listeners, backgrounds and body views. showDialog must come last,
 * because only it installs the inflated view with setContentView and sizes the window. setContent
 * swaps the name field for a plain message, and button heights come from the app-wide
 * LayoutProportion held in lp.
 */
package com.cyvonia.ssc.android.phone.addressbook.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.utils.EmojiFilter;

public class AddGroupDialog extends Dialog {

	public static final String PIC = "pic";
	public static final String TITLE = "title";

	private Context mContext;
	private View mView;

	private TextView titleTextView, titleLineView, contentTv;

	private EditText editText;
	private ListView bodyListView;

	private Button positiveButton, negativeButton;
	private RelativeLayout titleLayout, bottomLayout, editLay,
			allRelativeLayout;
	private LinearLayout bodyView;
	/**
	 * App-wide proportions; initDialogSize uses layoutH to set both button heights.
	 */
	private LayoutProportion lp;

	public AddGroupDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		// A touch outside the dialog does not cancel it.
		setCanceledOnTouchOutside(false);
		lp = SSCApp.getInstance().getProportion();
		initViews();

	}

	/*
	 * 初始化对话框位置以及大小
	 */
	private void initDialogSize() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		// Width is four fifths of the screen, so 1080 px gives 864.
		p.width = (metrics.widthPixels * 4) / 5; // 宽度缩小到4/5
		// Each button is 7% of layoutH, truncated, so 1280 gives 89. This runs on every showDialog
		// and replaces any height set earlier through setPositiveButtonHeigth or
		// setNegativeButtonHeigth.
		positiveButton.getLayoutParams().height = (int) (lp.layoutH * 0.07);
		negativeButton.getLayoutParams().height = (int) (lp.layoutH * 0.07);

		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.CENTER);
	}

	/*
	 * 此方法初始化所有的控件
	 */
	private void initViews() {
		// Inflated with no parent; the view reaches the window only in showDialog.
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_bluetitle, null);
		titleTextView = (TextView) mView
				.findViewById(R.id.dialog_bluetitle_title_text);
		titleLineView = (TextView) mView
				.findViewById(R.id.dialog_bluetitle_title_line);
		contentTv = (TextView) mView.findViewById(R.id.dialog_content_text);
		editText = (EditText) mView.findViewById(R.id.create_name_edit);
		editLay = (RelativeLayout) mView.findViewById(R.id.create_name_lay);
		bodyView = (LinearLayout) mView
				.findViewById(R.id.dialog_bluetitle_body_layout);
		positiveButton = (Button) mView
				.findViewById(R.id.dialog_bluetitle_button_positive);
		negativeButton = (Button) mView
				.findViewById(R.id.dialog_bluetitle_button_negative);
		titleLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_bluetitle_title);
		bottomLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_bluetitle_bottom);
		allRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_bluetitle_space);
		// Input into the name field passes through EmojiFilter.
		editText.setFilters(new InputFilter[] { new EmojiFilter() });
	}

	public String getEditText() {
		return editText.getText().toString();
	}

	public void setEditText(String str) {
		editText.setText(str);
	}

	public void setBackGround(int bgId) {
		mView.setBackgroundResource(bgId);
		bodyView.setBackgroundResource(bgId);
		bottomLayout.setBackgroundResource(bgId);
	}

	public void setPositiveButtonBg(int bgId) {
		positiveButton.setBackgroundResource(bgId);
	}

	public void setNegativeButtonBg(int bgId) {
		negativeButton.setBackgroundResource(bgId);
	}

	public AddGroupDialog setTitle(String title) {
		titleTextView.setText(title);
		// The divider under the title shows only when the body already has children; setView turns
		// it on whenever it adds a view.
		titleLineView.setVisibility(bodyView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		return this;
	}

	public void setContent(String content) {
		// Turns the dialog into a message: the text shows and the name field's layout hides.
		contentTv.setText(content);
		contentTv.setVisibility(View.VISIBLE);
		editLay.setVisibility(View.GONE);
	}

	public AddGroupDialog setTitleById(int id) {
		titleTextView.setText(mContext.getResources().getString(id));
		titleLineView.setVisibility(bodyView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		return this;
	}

	public AddGroupDialog setPositiveButton(String text,
			View.OnClickListener listener) {
		initPositiveButton(listener);
		positiveButton.setText(text);
		return this;
	}

	public void setPositiveButtonHeigth(int heigth) {
		positiveButton.getLayoutParams().height = heigth;
	}

	public void setNegativeButtonHeigth(int heigth) {
		negativeButton.getLayoutParams().height = heigth;
	}

	public AddGroupDialog setPositiveButton(int id, View.OnClickListener listener) {
		initPositiveButton(listener);
		positiveButton.setText(mContext.getResources().getString(id));
		return this;
	}

	/**
	 * Shared by both setPositiveButton overloads. It reveals the bottom bar and the button, and
	 * with a null listener a click just dismisses.
	 */
	private void initPositiveButton(View.OnClickListener listener) {
		bottomLayout.setVisibility(View.VISIBLE);
		positiveButton.setVisibility(View.VISIBLE);
		if (listener == null) {
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			positiveButton.setOnClickListener(listener);
		}
	}

	/**
	 * Mirror of initPositiveButton for the negative button, shared by both setNegativeButton
	 * overloads.
	 */
	private void initNegativeButton(View.OnClickListener listener) {
		bottomLayout.setVisibility(View.VISIBLE);
		negativeButton.setVisibility(View.VISIBLE);
		if (listener == null) {
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			negativeButton.setOnClickListener(listener);
		}
	}

	public AddGroupDialog setNegativeButton(String text,
			View.OnClickListener listener) {
		initNegativeButton(listener);
		negativeButton.setText(text);
		return this;
	}

	public AddGroupDialog setNegativeButton(int id, View.OnClickListener listener) {
		initNegativeButton(listener);
		negativeButton.setText(mContext.getResources().getString(id));
		return this;
	}

	public AddGroupDialog setView(View view) {
		// A null view is ignored; each non-null view is appended after earlier ones and makes the
		// title divider visible.
		if (view != null) {
			bodyView.addView(view);
			titleLineView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * Must run after the setters: it installs mView, resizes the window and shows it. Any
	 * Throwable from show is swallowed, so a failed show leaves no trace.
	 */
	public void showDialog() {
		setContentView(mView);
		initDialogSize();
		try {
			show();
		} catch (Throwable e) {
		}
	}
}
