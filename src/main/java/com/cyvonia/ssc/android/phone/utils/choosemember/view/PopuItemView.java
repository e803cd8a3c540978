/*
 * Renders one section of a filter popup from a FilterBean and keeps an editable working copy of
 * it. Depending on filter.type, the section shows a grid of conditions, one or two date fields, or
 * one or two text fields; the second field appears only when filter.scope is true. The constructor
 * runs initView first, because initParam, initEvent and resume all use the views it looks up.
 * Edits stay in temporaryCheck, fromDate/toDate and the EditTexts until submit() copies them into
 * the bean, while reset() clears both the view and the bean at once. Date picks and grid expand or
 * collapse requests come back through Handlers, which update the labels or rebuild the adapter.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.utils.EmojiFilter;
import com.cyvonia.ssc.android.phone.utils.choosemember.adapter.FilterAdapter;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.Condition;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.FilterBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * submit() and reset() are the FilterView.SubmitListener callbacks. Both switch on filter.type
 * using the same literal values 0 to 4 as the TYPE_ constants.
 */
public class PopuItemView extends RelativeLayout implements FilterView.SubmitListener {

	/**
	 * 无控件
	 */
	public static final int TYPE_BASE = 0;

	/**
	 * 时间控件
	 */
	public static final int TYPE_TIME = 1;

	/**
	 * 输入框控件
	 */
	public static final int TYPE_EDIT = 2;

	/**
	 * 手机输入框
	 */
	public static final int TYPE_PLASTIC = 3;

	/**
	 * 数字输入框（带小数点）
	 */
	public static final int TYPE_FLOAT = 4;

	private Context mContext;

	private FilterBean filter;

	private SSCApp app;

	private LayoutProportion lp;

	private LinearLayout body;

	private TextView titleTv;
	private EditText edit0, edit1;
	private TextView timeTv0, timeTv1;
	private NoScrollGrid gridView;
	private LinearLayout item_editLay;
	private LinearLayout item_timeLay;
	private LinearLayout editLay0, editLay1;
	private LinearLayout editInnerLay;
	private LinearLayout timeLay0, timeLay1;
	private LinearLayout timeInnerLay;

	private FilterAdapter adapter;

	/**
	 * Holds whichever picker was opened last; the date listeners dismiss it through this field.
	 */
	private DatePickerDialog dateDialog;
	/**
	 * Bounds in epoch milliseconds. resume() loads them from the bean and shows only values above
	 * 0 as text. reset() sets both to -1, and each picker listener skips its order check only when
	 * the other bound is -1.
	 */
	private long fromDate = 0;
	private long toDate = 0;

	/**
	 * Most digits kept after the decimal point in TYPE_FLOAT fields; EditListener cuts anything
	 * longer while typing.
	 */
	private static final int DECIMAL_DIGITS = 5;

	public PopuItemView(Context context, FilterBean filter) {
		super(context);
		this.mContext = context;
		this.filter = filter;
		this.app = SSCApp.getInstance();
		this.lp = app.getProportion();
		// initView must come first: it inflates the layout and fills every view field that the
		// later calls read.
		initView();
		initParam();
		initEvent();
		resume();
	}

	private void initEvent() {
		timeLay0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFromDate();
			}
		});
		timeLay1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showToDate();
			}
		});
	}

	/**
	 * 初始化比例
	 */
	private void initParam() {
		// Each sized layout is 42% of 90% of the layout width. For example, layoutW 1080 gives
		// 1080 * 0.9 * 0.42 = 408.24, cast to 408 px. Only the first field and the inner layout of
		// the second are sized; the others keep their XML size.
		editLay0.getLayoutParams().width = (int) (lp.layoutW * 0.9 * 0.42);
		editInnerLay.getLayoutParams().width = (int) (lp.layoutW * 0.9 * 0.42);
		timeLay0.getLayoutParams().width = (int) (lp.layoutW * 0.9 * 0.42);
		timeInnerLay.getLayoutParams().width = (int) (lp.layoutW * 0.9 * 0.42);

		editLay0.getLayoutParams().height = lp.popu_grid_itemH;
		editInnerLay.getLayoutParams().height = lp.popu_grid_itemH;
		timeLay0.getLayoutParams().height = lp.popu_grid_itemH;
		timeInnerLay.getLayoutParams().height = lp.popu_grid_itemH;

	}

	/**
	 * 恢复
	 */
	public void resume() {
		// With a null filter nothing is filled in and no section is made visible here.
		if (filter != null) {
			titleTv.setText(filter.title);
			switch (filter.type) {
			// 无输入类控件
				case 0:
					gridView.setVisibility(View.VISIBLE);

					if (filter.conditions != null && filter.conditions.size() > 0) {

						for (int i = 0; i < filter.conditions.size(); i++) {
							Condition cd = filter.conditions.get(i);
							// Selections made before submit() live in temporaryCheck, and submit()
							// copies them to checked. Closing without submitting therefore leaves
							// checked as it was.
							cd.temporaryCheck = cd.checked;
						}
						// 多余几行改成更多
						if (filter.conditions.size() > filter.maxCount) {
							// Cut list: the first maxCount - 1 conditions plus the more entry, so
							// the grid shows maxCount cells. For example, 10 conditions with
							// maxCount 6 show 5 conditions and the entry. The list holds the same
							// Condition objects, so state set on them reaches filter.conditions.
							ArrayList<Condition> list = new ArrayList<Condition>();
							for (int i = 0; i < filter.maxCount - 1; i++) {
								Condition cd = filter.conditions.get(i);
								list.add(cd);
							}
							list.add(getMore());
							adapter = new FilterAdapter(mContext, list, moreHandler);
							gridView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							// All conditions fit, so the adapter gets the bean's own list and no
							// handler to expand or collapse with.
							adapter = new FilterAdapter(mContext, filter.conditions, null);
							gridView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case 1:
					item_timeLay.setVisibility(View.VISIBLE);
					if (filter.scope) {
						timeLay1.setVisibility(View.VISIBLE);
					}
					fromDate = filter.time0;
					toDate = filter.time1;
					// Values of 0 or below count as no date, and the label keeps its text; set
					// values are shown as yyyy-MM-dd in local time.
					if (fromDate > 0) {
						timeTv0.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(fromDate)));
					}
					if (toDate > 0) {
						timeTv1.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(toDate)));
					}
					break;
				case 2:
					item_editLay.setVisibility(View.VISIBLE);
					if (filter.scope) {
						editLay1.setVisibility(View.VISIBLE);
					}
					if (filter.content0 != null) {
						edit0.setText(filter.content0);
					}
					if (filter.content1 != null) {
						edit1.setText(filter.content1);
					}
					break;
				case 3:
					item_editLay.setVisibility(View.VISIBLE);
					if (filter.scope) {
						editLay1.setVisibility(View.VISIBLE);
					}
					// Digits only. The 11-character LengthFilter replaces the emoji and
					// 30-character filters set in initView.
					edit0.setInputType(InputType.TYPE_CLASS_NUMBER);
					edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
					// 设置长度
					edit0.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
					edit1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
					if (filter.content0 != null) {
						edit0.setText(filter.content0);
					}
					if (filter.content1 != null) {
						edit1.setText(filter.content1);
					}
					break;
				case 4:
					item_editLay.setVisibility(View.VISIBLE);
					if (filter.scope) {
						editLay1.setVisibility(View.VISIBLE);
					}
					// Watchers are added before the saved text is set, so restored
					// content0/content1 also passes through EditListener's trimming. These fields
					// keep initView's emoji and 30-character filters.
					edit0.addTextChangedListener(new EditListener(edit0));
					edit1.addTextChangedListener(new EditListener(edit1));
					edit0.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
					edit1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
					if (filter.content0 != null) {
						edit0.setText(filter.content0);
					}
					if (filter.content1 != null) {
						edit1.setText(filter.content1);
					}
					break;
			}
		}
	}

	/**
	 * Created on the thread that builds the view, so the adapter is rebuilt on that thread. what 1
	 * expands to every condition plus a collapse entry. what 2 returns to the cut list, built the
	 * same way as in resume(). Other codes change nothing.
	 */
	private Handler moreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示全部
				case 1:
					ArrayList<Condition> newlist = new ArrayList<Condition>();
					// The extra entry goes into a new list, never into filter.conditions, so
					// submit() and reset() see only real conditions.
					newlist.addAll(filter.conditions);
					newlist.add(getPickup());
					adapter = new FilterAdapter(mContext, newlist, moreHandler);
					gridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
				// 显示一部分
				case 2:
					ArrayList<Condition> list = new ArrayList<Condition>();
					for (int i = 0; i < filter.maxCount - 1; i++) {
						Condition cd = filter.conditions.get(i);
						list.add(cd);
					}
					list.add(getMore());
					adapter = new FilterAdapter(mContext, list, moreHandler);
					gridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 显示收起
	 */
	private Condition getPickup() {
		// Entry for the expanded grid with type 2 and a fixed id; it exists only in the adapter's
		// list, never in the bean.
		Condition pickup = new Condition();
		pickup.id = "456789";
		pickup.content = "收起";
		pickup.type = 2;
		return pickup;
	}

	/**
	 * 显示更多
	 */
	private Condition getMore() {
		// Entry for the cut grid with type 1 and a fixed id; like the collapse entry, it is never
		// stored in the bean.
		Condition more = new Condition();
		more.id = "123456";
		more.content = "更多...";
		more.type = 1;
		return more;
	}

	/**
	 * Opens a date picker for the start date, set to the current fromDate or to today. A picked
	 * day becomes its local midnight and is kept if toDate is -1 or it is not after toDate.
	 * Otherwise the previous fromDate is restored and a toast is shown. Accepted dates reach
	 * timeTv0 through fromDateHandler; the bean changes only on submit().
	 */
	public void showFromDate() {

		DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				String message = "";
				Calendar todayCal = Calendar.getInstance();
				todayCal.setTimeInMillis(System.currentTimeMillis());
				Calendar selectDay = Calendar.getInstance();
				selectDay.setTimeInMillis(System.currentTimeMillis());
				selectDay.set(Calendar.YEAR, year);
				selectDay.set(Calendar.MONTH, monthOfYear);
				selectDay.set(Calendar.DATE, dayOfMonth);
				// Zeroing the time makes the start bound the first millisecond of the day, while
				// showToDate uses the last. Picking the same day for both therefore keeps from <=
				// to.
				selectDay.set(Calendar.HOUR_OF_DAY, 0);
				selectDay.set(Calendar.MINUTE, 0);
				selectDay.set(Calendar.SECOND, 0);
				selectDay.set(Calendar.MILLISECOND, 0);

				// fromDate is set before the check because the comparison reads the field;
				// cacheTime lets a rejected pick restore the previous bound.
				long cacheTime = fromDate;
				fromDate = selectDay.getTimeInMillis();
				message += (year + "-");

				// monthOfYear is 0-based, hence the +1, and month and day are padded to two digits
				// by hand. For example, monthOfYear 2 and day 5 give -03-05.
				if (monthOfYear + 1 <= 9) {
					message += ("0" + (monthOfYear + 1) + "-");
				} else {
					message += ((monthOfYear + 1) + "-");
				}
				if (dayOfMonth <= 9) {
					message += ("0" + dayOfMonth);
				} else {
					message += dayOfMonth;
				}
				if (toDate != -1) {// 如果选择的时间 大于结束时间,提示错误
					// Equal times pass; only a start strictly later than the end is rejected.
					if (fromDate > toDate) {
						fromDate = cacheTime;
						Toast.makeText(mContext, "起始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
					} else {
						Message msg = new Message();
						msg.obj = message;
						fromDateHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.obj = message;
					fromDateHandler.sendMessage(msg);
				}
				dateDialog.dismiss();
			}
		};
		// Reopening shows the stored start date; with none (0 or -1), the dialog opens on today.
		if (fromDate > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(fromDate));
			dateDialog = new DatePickerDialog(mContext, datelistener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		} else {
			Calendar cd = Calendar.getInstance();
			dateDialog = new DatePickerDialog(mContext, datelistener, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
					cd.get(Calendar.DATE));
		}

		// Replaces the default negative button with a no-op handler. The dialog still closes on
		// click and the date listener is not called, so both bounds stay as they were.
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dateDialog.show();

	}

	/**
	 * Mirror of showFromDate for the end bound. The picked day becomes 23:59:59.999 local time. A
	 * pick earlier than fromDate is rejected unless fromDate is -1, and accepted dates reach
	 * timeTv1 through toDateHandler.
	 */
	public void showToDate() {

		DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String message = "";
				Calendar todayCal = Calendar.getInstance();
				todayCal.setTimeInMillis(System.currentTimeMillis());
				Calendar selectDay = Calendar.getInstance();
				selectDay.setTimeInMillis(System.currentTimeMillis());
				selectDay.set(Calendar.YEAR, year);
				selectDay.set(Calendar.MONTH, monthOfYear);
				selectDay.set(Calendar.DATE, dayOfMonth);
				selectDay.set(Calendar.HOUR_OF_DAY, 23);
				selectDay.set(Calendar.MINUTE, 59);
				selectDay.set(Calendar.SECOND, 59);
				selectDay.set(Calendar.MILLISECOND, 999);
				long cacheTime = toDate;
				toDate = selectDay.getTimeInMillis();

				message += (year + "-");

				if (monthOfYear + 1 <= 9) {
					message += ("0" + (monthOfYear + 1) + "-");
				} else {
					message += ((monthOfYear + 1) + "-");
				}
				if (dayOfMonth <= 9) {
					message += ("0" + dayOfMonth);
				} else {
					message += dayOfMonth;
				}
				// Equal times pass; only an end strictly before the start is rejected, and the
				// previous toDate is restored.
				if (fromDate != -1) {
					if (toDate < fromDate) {
						toDate = cacheTime;
						Toast.makeText(mContext, "结束时间不能早于起始时间", Toast.LENGTH_SHORT).show();
					} else {
						Message msg = new Message();
						msg.obj = message;
						toDateHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.obj = message;
					toDateHandler.sendMessage(msg);
				}
				dateDialog.dismiss();
			}
		};

		if (toDate > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(toDate));
			dateDialog = new DatePickerDialog(mContext, datelistener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		} else {
			Calendar cd = Calendar.getInstance();
			dateDialog = new DatePickerDialog(mContext, datelistener, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
					cd.get(Calendar.DATE));
		}

		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dateDialog.show();
	}

	/**
	 * Runs on the thread that created the view and writes the yyyy-MM-dd text built by the
	 * listener. It only updates the label, because fromDate was already set.
	 */
	Handler fromDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String dateStr = (String) msg.obj;
			timeTv0.setText(dateStr.trim());
			super.handleMessage(msg);
		}
	};

	/**
	 * Same as fromDateHandler, for the end label timeTv1.
	 */
	Handler toDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String dateStr = (String) msg.obj;
			timeTv1.setText(dateStr.trim());
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化组件
	 */
	private void initView() {
		// Inflated without a parent and then added as a child here. The inner layouts keep the
		// layout params from the XML, which initParam edits.
		body = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popu_view_item, null);
		item_editLay = (LinearLayout) body.findViewById(R.id.popu_item_edit_lay);
		item_timeLay = (LinearLayout) body.findViewById(R.id.popu_item_time_lay);

		editLay0 = (LinearLayout) body.findViewById(R.id.edit_lay0);
		editLay1 = (LinearLayout) body.findViewById(R.id.edit_lay1);
		editInnerLay = (LinearLayout) body.findViewById(R.id.edit1_inner_lay);

		timeLay0 = (LinearLayout) body.findViewById(R.id.time_lay0);
		timeLay1 = (LinearLayout) body.findViewById(R.id.time_lay1);
		timeInnerLay = (LinearLayout) body.findViewById(R.id.time1_inner_lay);

		titleTv = (TextView) body.findViewById(R.id.popu_item_title);
		timeTv0 = (TextView) body.findViewById(R.id.time_tv0);
		timeTv1 = (TextView) body.findViewById(R.id.time_tv1);
		edit0 = (EditText) body.findViewById(R.id.edit0);
		edit1 = (EditText) body.findViewById(R.id.edit1);

		// Default filters for both fields: emoji rejected and 30 characters at most. Type 3
		// replaces them in resume(); types 2 and 4 keep them.
		edit0.setFilters(new InputFilter[] { new EmojiFilter(), new InputFilter.LengthFilter(30) });
		edit1.setFilters(new InputFilter[] { new EmojiFilter(), new InputFilter.LengthFilter(30) });

		gridView = (NoScrollGrid) body.findViewById(R.id.option_grid);
		addView(body);
	}

	@Override
	public void submit() {

		// Commits the working state into the bean as it stands, without checks. An unset date goes
		// in as 0 or -1, and an empty field as an empty string.
		switch (filter.type) {
		// 无输入类控件
			case 0:
				if (filter.conditions != null && filter.conditions.size() > 0) {
					for (int i = 0; i < filter.conditions.size(); i++) {
						Condition cd = filter.conditions.get(i);
						// Checks made in the grid become permanent only here.
						cd.checked = cd.temporaryCheck;
					}
				}
				break;
			case 1:
				filter.time0 = fromDate;
				filter.time1 = toDate;
				break;
			case 2:
				filter.content0 = edit0.getText().toString();
				filter.content1 = edit1.getText().toString();
				break;
			case 3:
				filter.content0 = edit0.getText().toString();
				filter.content1 = edit1.getText().toString();
				break;
			case 4:
				filter.content0 = edit0.getText().toString();
				filter.content1 = edit1.getText().toString();
				break;
		}

	}

	@Override
	public void reset() {
		// Unlike edits, reset writes through to the bean at once without waiting for submit().
		switch (filter.type) {
		// 无输入类控件
			case 0:

				if (filter.conditions != null && filter.conditions.size() > 0) {
					for (int i = 0; i < filter.conditions.size(); i++) {
						Condition cd = filter.conditions.get(i);
						cd.temporaryCheck = false;
						cd.checked = false;
					}
					if (adapter != null) {
						// Redraws the grid so every cell shows unchecked.
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:
				timeTv0.setText("");
				timeTv1.setText("");
				// -1 marks both bounds as cleared. It also turns off each picker's order check
				// while the other bound stays -1.
				fromDate = -1;
				toDate = -1;
				filter.time0 = -1;
				filter.time1 = -1;
				break;
			case 2:
				edit0.setText("");
				edit1.setText("");
				filter.content0 = "";
				filter.content1 = "";
				break;
			case 3:
				edit0.setText("");
				edit1.setText("");
				filter.content0 = "";
				filter.content1 = "";
				break;
			case 4:
				edit0.setText("");
				edit1.setText("");
				filter.content0 = "";
				filter.content1 = "";
				break;
		}

	}

	/**
	 * Normalizes a decimal field while typing. Each setText inside onTextChanged calls the watcher
	 * again. Every change leaves text that the same check accepts, so the nesting stops.
	 */
	private class EditListener implements TextWatcher {

		EditText edit;

		public EditListener(EditText edit) {
			this.edit = edit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().contains(".")) {
				// Digits after the point = length - 1 - index of the point. For example, 1.1234567
				// has 7, so it is cut to index + DECIMAL_DIGITS + 1 = 7 characters, giving
				// 1.12345, with the cursor at the end.
				if (s.length() - 1 - s.toString().indexOf(".") > DECIMAL_DIGITS) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + DECIMAL_DIGITS + 1);
					edit.setText(s);
					edit.setSelection(s.length());
				}
			}
			// Without a point, indexOf is -1, so this is the plain length. For example, 12 digits
			// give 12 - 1 + 1 = 12 > 11 and are cut to the first 11. After the step above, text
			// with a point never reaches this limit.
			if ((s.length() - 1 - s.toString().indexOf(".")) > 11) {
				s = s.toString().subSequence(0, 11);
				edit.setText(s);
				edit.setSelection(s.length());
			}
			// A lone point becomes 0., with the cursor after it.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				edit.setText(s);
				edit.setSelection(2);
			}

			// A leading 0 may only be followed by a point: 05 is cut back to 0, while 0.5 passes.
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					edit.setText(s.subSequence(0, 1));
					edit.setSelection(1);
					return;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
