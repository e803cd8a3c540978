/*
 * Runs an address book screen with two tabs: a flat staff list with a letter side bar, and a
 * department tree browsed through a breadcrumb bar. All data comes from the SSCApp application
 * object. When app.isFinish is false, only the upload plate is shown, and the same init sequence
 * runs later from QueryFinishReceiver. Typing in the search box goes through JudgeSearchType and
 * SearchByType, using name and phonetic indexes built on a worker thread. adptFlag selects which
 * adapter drives the shared XListView, and the fields ds and topD hold the breadcrumb, which
 * handler message 257 from DeptAdapter extends and the crumb clicks trim.
 */
package com.cyvonia.ssc.android.phone.addressbook.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.adapter.DeptAdapter;
import com.cyvonia.ssc.android.phone.addressbook.adapter.StaffAdapter;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4Str;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4phonetic;
import com.cyvonia.ssc.android.phone.addressbook.index.PinYin;
import com.cyvonia.ssc.android.phone.addressbook.utils.CreIndex;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptSet;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptTree;
import com.cyvonia.ssc.android.phone.addressbook.utils.JudgeSearchType;
import com.cyvonia.ssc.android.phone.addressbook.utils.SearchByType;
import com.cyvonia.ssc.android.phone.addressbook.utils.Utils;
import com.cyvonia.ssc.android.phone.addressbook.view.AddSuccessDialog;
import com.cyvonia.ssc.android.phone.addressbook.view.SideBar;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.utils.choosemember.util.ChooseUtil;
import com.cyvonia.ssc.android.phone.utils.choosemember.util.FirstVisibleOnScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Lifecycle hooks only toggle the hidden list layer and release the receiver and indexes; the list
 * screens themselves are built once, either in onCreate or by QueryFinishReceiver.
 */
public class AddressBookActivity extends Activity {
	/**
	 * list_Lay is the container into which initContent adds the XListView it creates in code.
	 */
	private RelativeLayout deptLv, staffLv, adminAddLv,list_Lay;// 用户 部门，管理员的布局
	private RelativeLayout deptTag, staffTag;
	private XListView listView;
	private LinearLayout selDepts;
	private SSCApp app;
	private HorizontalScrollView scrollView;
	private RelativeLayout rela_top;// 上方整体布局
	private ImageView iv_back;// 返回按钮
	private RelativeLayout gobackLay;// 返回图标布局
	private TextView gobackTv;//返回文字
	private RelativeLayout rela_search;// 搜索框整体布局
	private ImageView searchImg, iv_add;// 搜索图标
	private EditText et_search;// 搜索框编辑框

	private View groupLine;
	private ImageView iv_delete;// 删除图标
	//底部图标布局
	private RelativeLayout groupLay;

	
	/**
	 * After initContent this refers to app.staffList itself, so both adapters and the search work
	 * on the application's list.
	 */
	private ArrayList<Staff> staffList = null;// 本级部门人员
	/**
	 * Holds either app.deptList or app.singleDeptList; index 0 is treated as the top department by
	 * getTopDept, SwitchDept and onActivityResult.
	 */
	private ArrayList<Dept> deptList = null;// 部门

	private ReqUrl res;
	/**
	 * Department name map taken from app.deptNameMap and passed to both adapters.
	 */
	private HashMap<String, String> deptMap = null;
	private StaffAdapter staffAdapter;
	private DeptAdapter deptAdapter;
	/**
	 * true means the department tab drives the list and false the staff tab; initContent sets it
	 * to false when any staff exist.
	 */
	private boolean adptFlag = true;// 判断现在是用户列表还是部门列表
	private LayoutProportion lp;
	ArrayList<Staff> currDeptStaffs;
	private Utils utils ;
	
	// （部门）返回图标和上方操作栏
	private String backStr;

	private HashMap<String, Staff> staffMap;
	/**
	 * 用户界面-索引
	 */
	private Index4phonetic index4phonetic;
	/**
	 * Both indexes are assigned in createIndex on a worker thread, passed to SearchByType by the
	 * search watcher, and cleared and dropped in onDestroy.
	 */
	private Index4Str index4name;

	/**
	 * Lets the first switch to the department tab keep the adapter's current level instead of
	 * resetting the breadcrumb to topD.
	 */
	private boolean isFirstSwitch;

	/**
	 * Set from the "hasentry" field in IsEntryTask and forwarded to the handler as message 102.
	 */
	private boolean isEntry;
	/**
	 * Static, so it outlives this activity; it is only overwritten when a response carries an
	 * "sms" field.
	 */
	public static String sendMsg;

	/**
	 * Departments keyed by id; handler message 257 uses it to look up the parent of a clicked
	 * department.
	 */
	private HashMap<String, Dept> deptHashMap;
	
	/**
	 * Covers the screen while data is still loading; initView adds bafflePlate into it.
	 */
	private RelativeLayout uploadPlate;
	public RelativeLayout bafflePlate;// 加载用户数据的遮罩界面
	private LayoutProportion proportion;

	/**
	 * Shared accumulator for smallTree, which only appends, so it must be cleared before each use.
	 */
	ArrayList<Dept> subtree = new ArrayList<Dept>();
	public static final int TYPE_CHINESE = 0;// 中文搜索
	public static final int TYPE_PHONETIC = 1;// 拼音搜索
	public static final int TYPE_MOBILE = 2;// 电话搜索
	public static final int TYPE_OTHER = 3;// 其它搜索
	private SideBar slideBar = null;

	public static final String MYGROUP_CODE = "mygroup_code";// 我的分组
	private QueryFinishReceiver finishReceiver = null;
	/**
	 * Posts showRecentRunnable 350 ms after onPause; onResume cancels it.
	 */
	private Handler delayClearHandler = new Handler();
	private RelativeLayout hileOrgalistLayout;

	public static final int ADD_DEPT = 123;
	public static final int ADD_STAFF = 124;
	public static final int ADD_SUCCESS = 666;
	
	private boolean isNeedUpdates = true;

	// 清空搜索框并隐藏软键盘
	private Handler cleanEdtHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			isNeedUpdates = false;
			// Setting empty text fires the TextWatcher's empty branch, which restores the
			// unfiltered list before focus and keyboard are dropped.
			et_search.setText("");
			et_search.clearFocus();
			hi();
			return true;
		}
	});

	/**
	 * topDept is filled lazily by getTopDept from deptList.get(0).
	 */
	private Dept myDept = null;
	private Dept topDept = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressbook);

		// Optional extra; when non-empty, initView shows it as the back label.
		backStr = getIntent().getStringExtra("back");

		app = (SSCApp) getApplication();
		lp = app.getProportion();

		isFirstSwitch = true;// 点击部门的状态为第一个标签激活状态

		res = app.getReqUrl();
		proportion = app.getProportion();
		// Registered even when data is already ready; the receiver then does nothing because
		// listView is already set.
		registReceiver();
		// 判断数据有没有上传完成，完成时执行初始化操作，否则不执行
		if (app.isFinish) {
			
			// Order matters: initView binds the views that initEvent and initContent use, and
			// initContent creates listView before InitDepAsyncTask needs it in onPostExecute.
			initView();
			initEvent();
			initContent();
			initDepTab();
		} else {
			// Only the upload plate is bound here; all other view fields stay null until the
			// receiver runs the init sequence.
			uploadPlate = (RelativeLayout) findViewById(R.id.upload_plate);
			uploadPlate.setVisibility(View.VISIBLE);
		}

	}

	private void registReceiver() {

		// The null check keeps repeated calls from registering a second receiver.
		if (finishReceiver == null) {
			// This action must match the broadcast sent when staff loading progresses.
			IntentFilter filter = new IntentFilter("filter_query_staff");
			finishReceiver = new QueryFinishReceiver();
			this.registerReceiver(finishReceiver, filter);
		}

	}
	/**
	 * 建立索引公共方法
	 */
	private void createIndex() {
		// Any exception is swallowed, so the fields keep the new index objects in whatever state
		// they reached.
		try {
			index4phonetic = new Index4phonetic();
			index4name = new Index4Str();

			// Only the constructor call matters; the object it returns is not kept.
			@SuppressWarnings("unused")
			CreIndex index = new CreIndex(staffList, index4phonetic,
					index4name);
		} catch (Exception e) {
		}

	}

	/**
	 * 初始化listView
	 */

	public void initContent() {

		// Created in code rather than from the layout, which is why QueryFinishReceiver can use
		// listView == null to mean "not initialised yet".
		listView = new XListView(this);

		// Refresh just stops at once; both pull gestures are disabled below anyway.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listView.stopRefresh();

			}

			@Override
			public void onLoadMore() {

			}
		});

		listView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		listView.setDividerHeight(1);
		listView.setPullRefreshEnable(false);// 下拉刷新
		listView.setPullLoadEnable(false);// 上拉加载更多
		list_Lay.addView(listView);

		utils = new Utils();

		staffList = new ArrayList<Staff>();
		deptList = new ArrayList<Dept>();

		// With hasMoreBas the app's list is used as is. Otherwise the single-department list is
		// loaded from the database once, sorted, then linked to its staff (which puts the root
		// first), and cached on the app for later calls.
		if (app.hasMoreBas) {
			deptList = app.deptList;
		}else{
			// Loaded from the database only when the cached list is null or empty, so later
			// openings of the screen reuse app.singleDeptList.
			if(app.singleDeptList==null||app.singleDeptList.size()<=0){
				ArrayList<Dept> deptList = new ArrayList<Dept>();
				List<Dept> singleDepList = app.getDeptInfoDbHelper(app.getTenant()).getDepts(false);
				app.singleDeptList.addAll(singleDepList);
				DeptSet.sort(app.singleDeptList);
				DeptTree tree = new DeptTree();
				tree.setDeptAddStaff(app.singleDeptList, app.staffList);
			}
			deptList = app.singleDeptList;
		}
		staffMap = app.getStaffMap(app.getTenant());
		staffList = app.staffList;
		
		
		deptMap = app.deptNameMap;// 取得所有已有部门
		deptHashMap = app.getDeptMap(app.getTenant(), false);
		// The staff adapter is built only when staff exist; otherwise staffAdapter stays null and
		// SwitchStaff creates it on first use.
		if (staffList.size() > 0) {
			// 声明一个通讯录的fist界面（有slidebar）
			adptFlag = false;// 设置适配器标志
			
			staffAdapter = new StaffAdapter(this, staffList, proportion, deptMap);
				staffAdapter.notifyDataSetChanged();

			// Feeds the first visible letter of the list into the side bar highlight while
			// scrolling.
			staffAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {

				@Override
				public void onScroll(char letter) {
					if (slideBar != null) {
						slideBar.setLightLetter(letter);
					}
					
				}

			});
			// Relays the staff list's stop position and offset to deptAdapter, which is still null
			// until InitDepAsyncTask or SwitchDept builds it.
			staffAdapter.setCallBack(new StaffAdapter.StaffCallBack() {
				
				@Override
				public void onListenStopPosition(int stop_position) {
					if (deptAdapter != null){
						deptAdapter.setStop_position(stop_position);
					}
				}
				
				@Override
				public void onListeStopTop(int stop_top) {
					if (deptAdapter != null){
						deptAdapter.setStop_top(stop_top);
					}
				}
			});
			listView.setAdapter(staffAdapter);
			staffAdapter.notifyDataSetChanged();

			slideBar.setVisibility(View.VISIBLE);
			Helper.waitingOff(uploadPlate);

			// The indexes are built off the UI thread; a search typed before this finishes uses
			// whatever the index fields hold at that moment.
			new Thread(new Runnable() {

				@Override
				public void run() {
					createIndex();
				}

			}).start();

		}
	}
	private void initDepTab(){
		// Runs on the thread-pool executor; the real work happens in onPostExecute on the UI
		// thread.
		InitDepAsyncTask task = new InitDepAsyncTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,0);
	}
	/**
	 * Climbs from deptId with getParentDept, inserting each parent at index 0 so the list runs
	 * root first and excludes the department itself. For a chain A > B > C and id C: B gives [B],
	 * A gives [A, B], and A's parent is null, which stops the loop.
	 */
	private ArrayList<Dept> getMyDeptParents(String deptId){
		ArrayList<Dept> depts = new ArrayList<Dept>();
		Dept parentDept = getParentDept(deptId);
		while(parentDept!=null) {
			depts.add(0,parentDept);
			parentDept = getParentDept(parentDept.getId());
		}
		return depts;
	}
	/**
	 * Linear scan of every department's direct sub-department list, returning the first department
	 * that lists deptId as a child; returns null for an empty id or when nothing lists it. Each
	 * Dept in deptList must return a non-null getSubDept.
	 */
	private Dept getParentDept(String deptId){
		if(!TextUtils.isEmpty(deptId)){
			for (int i = 0; i < deptList.size(); i++) {
				 ArrayList<Dept> subDepts = deptList.get(i).getSubDept();
				for (int j = 0; j < subDepts.size(); j++) {
					if(deptId.equals(subDepts.get(j).getId())){
						return deptList.get(i);
					}
				}
			}
		}
		return null;
	}
	@Override
	protected void onResume() {
		
		// Hides the layer at once and cancels any show that onPause still has pending.
		showHideRecentList(false);
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		// Guarded because the receiver is only created by registReceiver.
		if (finishReceiver != null) {
			this.unregisterReceiver(finishReceiver);
		}

		if (index4name != null) {
			index4name.clear();
			index4name = null;
		}
		if (index4phonetic != null) {
			index4phonetic.clear();
			index4phonetic = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		showHideRecentList(true);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * Requires deptAdapter to be built.
	 */
	public void goPreLevel() {
		deptAdapter.gobackPreLeve();
	}

	private void initView() {
		// Re-reads the application through SSCApp.getInstance and resets proportion, then sizes
		// the bars, tabs and icons from LayoutProportion.
		app = SSCApp.getInstance();
		proportion = app.getProportion();
		scrollView = (HorizontalScrollView) findViewById(R.id.navDept);
		groupLay = (RelativeLayout) findViewById(R.id.orga_group);
		groupLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(AddressBookActivity.this, GroupListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		staffLv = (RelativeLayout) findViewById(R.id.staff_lv);
		deptLv = (RelativeLayout) findViewById(R.id.dept_lv);
		adminAddLv = (RelativeLayout) findViewById(R.id.rela_orga_top_right);
		deptTag = (RelativeLayout) findViewById(R.id.deptTag);
		staffTag = (RelativeLayout) findViewById(R.id.staffTag);
		// These initial colours match those SwitchStaff sets, marking the staff tab as current;
		// SwitchDept swaps them.
		deptTag.setBackgroundColor(getResources().getColor(R.color.title_bg));
		staffTag.setBackgroundColor(getResources().getColor(R.color.white));
		selDepts = (LinearLayout) findViewById(R.id.sel_depts);
		rela_top = (RelativeLayout) findViewById(R.id.rela_orga_top);
		iv_back = (ImageView) findViewById(R.id.iv_orga_top_back);
		groupLine = findViewById(R.id.group_line);
		gobackTv = (TextView) findViewById(R.id.rela_orga_back_text);
		gobackLay = (RelativeLayout) findViewById(R.id.goback_gt);
		rela_search = (RelativeLayout) findViewById(R.id.rela_orga_search);
		searchImg = (ImageView) findViewById(R.id.iv_orga_search_image);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		et_search = (EditText) findViewById(R.id.et_orga_search_edit);
		et_search.setOnKeyListener(onEnterKey);
		iv_delete = (ImageView) findViewById(R.id.iv_orga_search_delete);
		list_Lay = (RelativeLayout) findViewById(R.id.lv_orga);
		uploadPlate = (RelativeLayout) findViewById(R.id.upload_plate);
		slideBar = (SideBar) findViewById(R.id.slidebar);

		hileOrgalistLayout = (RelativeLayout) findViewById(R.id.hide_orga_list);

		if (!StringUtil.isEmpty(backStr)) {

			gobackTv.setText(backStr);

		}

		rela_top.getLayoutParams().height = proportion.topH;
		deptLv.getLayoutParams().width = proportion.titleW;
		deptLv.getLayoutParams().height = proportion.topH;
		staffLv.getLayoutParams().width = proportion.titleW;
		staffLv.getLayoutParams().height = proportion.topH;

		iv_back.getLayoutParams().height = proportion.select_titleH;
		iv_back.getLayoutParams().width = proportion.select_titleH;
		slideBar.getLayoutParams().height = proportion.sideBarH;

    
		// The search icon is half the search bar height; for searchH 80 it is 40 by 40 px.
		searchImg.getLayoutParams().height = (int) (lp.searchH * 0.5);
		searchImg.getLayoutParams().width = (int) (lp.searchH * 0.5);


		Helper.setHeightAndWidth(iv_back, proportion.title_backH,
				proportion.title_backW);

		// 40% of the title height; titleH 100 gives a 40 px square.
		iv_add.getLayoutParams().height = (int) (lp.titleH * 0.4);
		iv_add.getLayoutParams().width = (int) (lp.titleH * 0.4);

		// Inflated without a parent and then added to the upload plate.
		bafflePlate = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		uploadPlate.addView(bafflePlate);
		
		// The add button is shown only when the app reports the user as a department manager.
		if(app.getIsManagerDeptInConfigAndApp()){
			adminAddLv.setVisibility(View.VISIBLE);
		}else{
			adminAddLv.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvent() {
		// On focus the icon moves to the left edge with a 10 px margin, the breadcrumb bar and
		// line hide, and the edit box sits to the icon's right; on losing focus the edit box is
		// centred with the icon to its left.
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (lp.searchH * 0.5),
							(int) (lp.searchH * 0.5));
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.setMargins(10, 0, 0, 0);
					searchImg.setLayoutParams(params);

					scrollView.setVisibility(View.GONE);
					groupLine.setVisibility(View.GONE);

					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp2.addRule(RelativeLayout.RIGHT_OF, R.id.iv_orga_search_image);
					lp2.addRule(RelativeLayout.CENTER_VERTICAL);
					et_search.setLayoutParams(lp2);

				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (proportion.searchH * 0.5),
							(int) (proportion.searchH * 0.5));
					params.addRule(RelativeLayout.LEFT_OF, R.id.et_orga_search_edit);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					searchImg.setLayoutParams(params);

					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
					et_search.setLayoutParams(lp2);

				}

			}
		});
		// A tap anywhere on the search bar focuses the edit box and toggles the soft keyboard.
		rela_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_search.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});
		gobackLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		slideBar.setOnTouchingLetterChangedListener(new SliderbarListener());
		deptLv.setOnClickListener(new SwitchDept());
		staffLv.setOnClickListener(new SwitchStaff());

		// Every text change re-runs the search; deleting, the delete button, tab switches and
		// cleanEdtHandler all reach the empty branch here by setting "" text.
		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Lower-casing lets letter input match pinyin regardless of case.
				String text = s.toString().toLowerCase();// 将用户输入的英文自动转换成小写字母
				if (text == null || text.length() == 0) {
					iv_delete.setVisibility(View.GONE);
					// With empty text in department mode, the breadcrumb bar shows only when ds
					// has entries, and the list returns to the current department's direct
					// sub-departments and staff; the jump flag is set when the adapter's
					// department line has more than one entry.
					if (adptFlag) {
						if (ds.size() > 0) {
							scrollView.setVisibility(View.VISIBLE);
						} else {
							scrollView.setVisibility(View.GONE);
						}
						Dept dept = deptAdapter != null ? deptAdapter.getCurrDeptment() : null;
						if (dept != null) {
							deptAdapter.setCurrStaffList(dept.getSubStaffs());
							deptAdapter.setCurrDeptList(dept.getSubDept());
							if (deptAdapter.getDeptLine().size() > 1) {
								deptAdapter.setJumpFlag(true);
							} else {
								deptAdapter.setJumpFlag(false);
							}
							listView.setAdapter(deptAdapter);
							deptAdapter.notifyDataSetChanged();
						}
					} else {
						// In staff mode the full staff list is restored.
						staffAdapter.setCurrStaffList(staffList);
						staffAdapter.notifyDataSetChanged();
					}
				} else {
					iv_delete.setVisibility(View.VISIBLE);

					JudgeSearchType jst = new JudgeSearchType();
					// The returned type is one of the four TYPE_ constants and selects the lookup
					// below.
					int type = jst.judgeType(text);
					SearchByType sbt = new SearchByType(staffList);
					ArrayList<Staff> result = null;// 搜索的结果集合
					switch (type) {
					case TYPE_CHINESE:// 中文搜索类型
						result = sbt.getByName(text, index4name);
						break;
					// Consecutive pinyin is split and matched against the phonetic index, then
					// name matches are appended and duplicates removed keeping first order; when
					// the phonetic lookup returns null, name matches alone are used.
					case TYPE_PHONETIC:// 拼音搜索类型
						result = sbt.getByPhonetic(
								PinYin.splitConsecutiveSpell(text),
								index4phonetic);
						if (result == null) {
							result = sbt.getByName(text, index4name);
						} else {
							ArrayList<Staff> list = sbt.getByName(text,
									index4name);
							if (list != null && list.size() > 0) {
								result.addAll(list);
								ChooseUtil
										.removeDuplicateWithOrder(result);
							}
						}

						break;
					case TYPE_MOBILE:// 手机搜索类型
						result = sbt.getByMobile(text);
						break;
					// Leaves result null, which is handled the same as no matches.
					case TYPE_OTHER:// 其它搜索类型
						break;
					}

					// With no result, department mode puts the staff adapter, if it exists, onto
					// the list with an empty list, and staff mode shows the staff adapter empty.
					if (result == null) {
						result = new ArrayList<Staff>();
						subtree.clear();
						if (adptFlag) {
							if (staffAdapter != null) {
								staffAdapter.setCurrStaffList(result);
								staffAdapter.notifyDataSetChanged();
								listView.setAdapter(staffAdapter);
								staffAdapter.notifyDataSetChanged();
							}

						} else {
							staffAdapter.setCurrStaffList(result);
							staffAdapter.notifyDataSetChanged();
						}

					} else {
						// In department mode, sub-departments are hidden and only staff whose
						// department lies in the current department's subtree are shown.
						if (adptFlag) {
							if (deptAdapter != null) {
								deptAdapter.setJumpFlag(false);
								deptAdapter.setCurrDeptList(new ArrayList<Dept>());
								
								// exist is reset after each kept staff, so a staff is added at
								// most once per pass over the subtree.
								boolean exist = false;
								ArrayList<Staff> last = new ArrayList<Staff>();
								subtree.clear();
								// For current department A with children B and C, where B has
								// child D, subtree becomes [A, B, D, C]; staff in D are kept and
								// staff outside these four are dropped.
								subtree = smallTree(deptAdapter
										.getCurrDeptment());

								for (int i = 0; i < result.size(); i++) {
									Staff staff = result.get(i);

									for (int j = 0; j < subtree.size(); j++) {
										Dept dppart = subtree.get(j);

										// Each staff must have a non-null department id.
										if (staff.getDeptid().equals(
												dppart.getId())) {
											exist = true;
										}
									}
									if (exist) {
										last.add(staff);
										exist = false;
									}
								}
								deptAdapter.setCurrStaffList(last);
								listView.setAdapter(deptAdapter);
								deptAdapter.notifyDataSetChanged();
							}


						} else {
							staffAdapter.setCurrStaffList(result);
							staffAdapter.notifyDataSetChanged();
						}

					}
				}

			}

		});

		// Clearing the text triggers the watcher's empty branch, which restores the list.
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.setText("");
			}
		});

		et_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false leaves the touch to the edit box's default handling, such as
				// focus and cursor placement.
				return false;
			}
		});
		
		// Opens department creation on the department tab and staff creation on the staff tab;
		// onActivityResult tells them apart by ADD_DEPT and ADD_STAFF.
		adminAddLv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adptFlag){
					Intent intent = new Intent(AddressBookActivity.this,AddDeptActivity.class);
					startActivityForResult(intent, ADD_DEPT);
				}else{
					Intent intent = new Intent(AddressBookActivity.this,AddStaffActivity.class);
					startActivityForResult(intent, ADD_STAFF);
				}
			}
		});
	}

	/**
	 * 递归获取树结构下所有人员
	 * @param currDept
	 * @return
	 */
	private ArrayList<Staff> getCurrDeptStaffs(Dept currDept) {
		// Depth-first: the department's own staff first, then each sub-department's staff
		// recursively, skipping null lists and null children. For A with staff s1 and
		// sub-department B with staff s2 the result is [s1, s2]; a null department gives an empty
		// list.
		ArrayList<Staff> staffs = new ArrayList<Staff>();
		if (currDept != null) {
			if (currDept.getSubStaffs() != null) {
				staffs.addAll(currDept.getSubStaffs());
			}
			if (currDept.getSubDept() != null) {
				for (int i = 0; i < currDept.getSubDept().size(); i++) {
					Dept subDept = currDept.getSubDept().get(i);
					if (subDept != null)
						staffs.addAll(getCurrDeptStaffs(subDept));
				}
			}
		}
		return staffs;
	}

	/**
	 * 隐藏软键盘公共方法
	 */
	public void hi() {
		// Any exception while hiding the keyboard is ignored.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	private class SliderbarListener implements
			SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {

			// "#" jumps to the top; any other letter maps its first character through
			// getPositionForSection, and -1 means no staff under that letter, so the list stays
			// where it is.
			if (staffAdapter != null) {
				if (s.equals("#") && listView != null) {
					listView.setSelection(0);
				} else {
					int position = staffAdapter.getPositionForSection((s
							.charAt(0)));
					if (position != -1 && listView != null) {
						listView.setSelection(position);
					}
				}
			}
		}
	}

	class SwitchStaff implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Acts only when coming from the department tab. The text is cleared while adptFlag is
			// still true, so the watcher restores the department list before the flag flips.
			if (adptFlag) {
				et_search.setText("");
				et_search.clearFocus();
				Helper.hideInputMethod(app, et_search);

				adptFlag = false;
				deptTag.setBackgroundColor(getResources().getColor(R.color.title_bg));
				staffTag.setBackgroundColor(getResources().getColor(R.color.white));

				scrollView.setVisibility(View.GONE);
				groupLine.setVisibility(View.GONE);
				// Breadcrumb views are removed but ds is kept, so SwitchDept can later reset the
				// tree back to topD.
				selDepts.removeAllViews();

				// staffAdapter is null when initContent found no staff.
				if (staffAdapter == null) {
					staffAdapter = new StaffAdapter(AddressBookActivity.this, staffList, proportion, deptMap);
				       
				} else {

					staffAdapter.setCurrStaffList(staffList);
					staffAdapter.notifyDataSetChanged();

				}

				staffAdapter.setHideLetterLayout(false);
				listView.setAdapter(staffAdapter);
				staffAdapter.notifyDataSetChanged();
				slideBar.setVisibility(View.VISIBLE);

			} else {
				return;
			}

		}

	}

	class SwitchDept implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Colours and the breadcrumb bar are reset on every tap; the rest runs only when
			// coming from the staff tab.
			et_search.clearFocus();
			Helper.hideInputMethod(app, et_search);
			deptTag.setBackgroundColor(getResources().getColor(R.color.white));
			staffTag.setBackgroundColor(getResources().getColor(R.color.title_bg));

			scrollView.setVisibility(View.GONE);
			groupLine.setVisibility(View.GONE);

			if (!adptFlag) {
				// 初始化部门为本级树
				adptFlag = true;

				// Later switches with a recorded breadcrumb go back to topD: entries after topD
				// are removed from the adapter's line, ds is emptied, and the crumbs are cleared.
				if (isFirstSwitch) {
					isFirstSwitch = false;

				} else if (topD != null && ds != null && ds.size() != 0) {
					ArrayList<Dept> des = getTopDeptList(topD, ds);
					ds.clear();
					deptAdapter.goToLevel(topD);
					deptAdapter.removeTopDept(des);
					DeptSet.sort(deptAdapter.getCurrDeptList());
					deptAdapter.notifyDataSetChanged();
					selDepts.removeAllViews();

					scrollView.setVisibility(View.GONE);
					groupLine.setVisibility(View.GONE);
				}
				slideBar.setVisibility(View.GONE);

				// deptAdapter is null when InitDepAsyncTask has not yet built it or deptList was
				// empty; with no departments nothing is set on the list.
				if (deptAdapter == null) {
					if (deptList.size() > 0) {
						deptAdapter = new DeptAdapter(
								AddressBookActivity.this, staffList, deptList,
								proportion, deptMap, listView, handler);
						listView.setAdapter(deptAdapter);
						deptAdapter.notifyDataSetChanged();

					}
				} else {
					// Otherwise the adapter is reset to the top department, deptList.get(0).
					deptAdapter.setCurrDeptment(deptList.get(0));
					listView.setAdapter(deptAdapter);
					deptAdapter.notifyData();
				}
				// With adptFlag now true, clearing the text runs the watcher's empty branch for
				// the department list.
				et_search.setText("");

			} else {
				return;
			}

		}

	}

	/**
	 * Returns the first department whose superId is empty or equals "123456", or null when none
	 * matches.
	 */
	private Dept getRootDept(ArrayList<Dept> list) {
		int count = list.size();
		for (int i = 0; i < count; i++) {
			if (StringUtil.isEmpty(list.get(i).getSuperId())
					|| list.get(i).getSuperId().equals("123456")) {
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * Returns the entries of ds that follow the department with the same id. For ds [A, B, C] and
	 * A it returns [B, C]; when the id is not present the list is empty.
	 */
	private ArrayList<Dept> getTopDeptList(Dept dept, ArrayList<Dept> ds) {
		ArrayList<Dept> depts = new ArrayList<Dept>();
		for (int i = 0; i < ds.size(); i++) {
			if (dept.getId().equals(ds.get(i).getId())) {
				for (int j = i + 1; j < ds.size(); j++) {
					depts.add(ds.get(j));
				}
			}
		}
		return depts;
	}

	/**
	 * For each direct child of dept found in depts by id, removes it and recurses into that
	 * child's sub-departments, so a whole descending chain leaves the list.
	 */
	private void removeSubDepts(ArrayList<Dept> depts, Dept dept) {
		ArrayList<Dept> subDepts = dept.getSubDept();
		for (int i = 0; i < subDepts.size(); i++) {
			Dept dept2 = subDepts.get(i);
			for (int j = 0; j < depts.size(); j++) {
				if (dept2.getId().equals(depts.get(j).getId())) {
					depts.remove(dept2);
					if (dept2.getSubDept() != null)
						removeSubDepts(depts, dept2);
				}
			}
		}

	}

	/**
	 * 获取所点部门下所有的子树
	 * 
	 * @return 树
	 * */

	public ArrayList<Dept> smallTree(Dept d) {
		// Pre-order walk that appends to the shared subtree field and returns that same list; each
		// department must have a non-null getSubDept.
		subtree.add(d);
		if (d.getSubDept().size() > 0) {
			for (int i = 0; i < d.getSubDept().size(); i++) {
				Dept part = d.getSubDept().get(i);
				smallTree(part);
			}
		}
		return subtree;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);

	}


   

	/**
	 * Pending shows are cancelled first so quick pause and resume cycles do not stack; showing
	 * waits 350 ms while hiding is immediate, and the layout is looked up lazily because initView
	 * may not have run yet.
	 */
	private void showHideRecentList(boolean isShow) {
		if (delayClearHandler == null) {
			delayClearHandler = new Handler();
		}
		delayClearHandler.removeCallbacks(showRecentRunnable);
		if (isShow) {
			delayClearHandler.postDelayed(showRecentRunnable, 350);
		} else {

			if (hileOrgalistLayout != null) {
				hileOrgalistLayout.setVisibility(View.GONE);
			} else {
				try {
					hileOrgalistLayout = (RelativeLayout) findViewById(R.id.hide_orga_list);
					hileOrgalistLayout.setVisibility(View.GONE);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows the layer, looking it up first if initView has not bound it; failures are only
	 * printed.
	 */
	private Runnable showRecentRunnable = new Runnable() {

		@Override
		public void run() {
			if (hileOrgalistLayout != null) {
				hileOrgalistLayout.setVisibility(View.VISIBLE);
			} else {
				try {
					hileOrgalistLayout = (RelativeLayout) findViewById(R.id.hide_orga_list);
					hileOrgalistLayout.setVisibility(View.VISIBLE);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Dept getTopDept() {

		// Caches deptList.get(0) on first call, so deptList must not be empty then.
		if (topDept == null) {

			topDept = deptList.get(0);
		}
		return topDept;
	}

	View.OnKeyListener onEnterKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 回车键：隐藏软键盘并取消搜索框焦点
			if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
				// Both the down and the up event of Enter are consumed; other keys pass through.
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

				et_search.clearFocus();
				return true;
			} else {
				return false;
			}

		}
	};

	/**
	 * Runs the same initialisation sequence as onCreate once the broadcast reports progress 100,
	 * unless the screen is already initialised. Any other progress value is ignored.
	 */
	private class QueryFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing extra reads as 0, which is ignored.
			int progress = intent.getIntExtra("progress", 0);

			// listView is set only by initContent, so it serves as the marker that initialisation
			// has already happened.
			if (progress == 100 && listView == null) {
				initView();
				initEvent();
				initContent();
				initDepTab();
				uploadPlate.setVisibility(View.GONE);
			}
		}

	}

	class IsEntryTask extends BaseAsyncTask {

		public IsEntryTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// On retcode 0 the entry flag and optional SMS text are stored and the flag is
			// forwarded as message 102; other codes show the server's explanation in a toast.
			// result must be non-null.
			if (result.optInt("retcode") == 0) {
				isEntry = result.optBoolean("hasentry");
				if (result.has("sms"))
				sendMsg = result.optString("sms");

				Message message = Message.obtain();
				message.obj = isEntry;
				message.what = 102;
				handler.sendMessage(message);
			} else {
				String explanation = result.optString("explanation");
				Toast.makeText(AddressBookActivity.this, explanation,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Message 102 toggles the group entry, 257 comes from DeptAdapter (which receives this
	 * handler) and extends the breadcrumb, and any other code hides the upload plate through
	 * Helper.waitingOff.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 102:// 是否入驻
				boolean entry = (Boolean) msg.obj;
				if (entry) {
					groupLay.setVisibility(View.VISIBLE);
				} else {
					groupLay.setVisibility(View.GONE);
				}
				break;

			case 257:// 选择部门
				//统计被点击的部门
				Dept dept = (Dept) msg.obj;
				// When arg1 is 1 the clicked department's parent is pushed first and becomes topD:
				// a non-empty superId other than "123456" is looked up by that id, and "123456" is
				// looked up under the key "123456". Clicking B under A this way gives ds [A, B]
				// and topD A.
				if(msg.arg1 ==1){
						if(dept.getSuperId()!= null&&!dept.getSuperId().equals("")&&!dept.getSuperId().equals("123456")){
							topD = deptHashMap.get(dept.getSuperId());
							ds.add(topD);
						}else if("123456".equals(dept.getSuperId())){
							topD = deptHashMap.get("123456");
							ds.add(topD);
						}
				}
				
				if(dept!=null){
					ds.add(dept);
				}
				
				// Crumbs are rebuilt only when ds holds two or more entries; each crumb is tagged
				// with its index, and every crumb except the last gets a clickable blue style and
				// a trailing arrow, while the last stays grey and unclickable.
				if (ds.size() > 1) {
					selDepts.removeAllViews();
					scrollView.setVisibility(View.VISIBLE);
				
					groupLine.setVisibility(View.VISIBLE);
					for (int i = 0; i < ds.size(); i++) {
						final TextView deptName = new TextView(
								AddressBookActivity.this);
						final Dept d = ds.get(i);
						
						deptName.setText(d.getName());
						deptName.setGravity(Gravity.CENTER_VERTICAL);
						deptName.setTextSize(16);
						deptName.setTextColor(Color.parseColor("#666666"));
						deptName.setClickable(false);
						deptName.setTag(i);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(2, 0, 7, 2);
						deptName.setLayoutParams(params);
						deptName.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Tapping the topD crumb resets the tree to that department, drops
								// every later entry from the adapter's line, and empties ds and
								// the bar.
								if (d.getId().equals(
										topD.getId())) {
									groupLine.setVisibility(View.GONE);
									ArrayList<Dept> des = getTopDeptList(d,ds);
									ds.clear();
								
									deptAdapter.goToLevel(d);
									deptAdapter.removeTopDept(des);
									DeptSet.sort(deptAdapter.getCurrDeptList());
									deptAdapter.notifyDataSetChanged();
									selDepts.removeAllViews();

									scrollView.setVisibility(View.GONE);

								} else {
									// Tapping a middle crumb trims the adapter's line and ds to
									// that department, removes later crumbs, and shows its
									// children. For ds [A, B, C, D] with topD A, tapping B drops C
									// and D from the line.
									ArrayList<Dept> deps = getTopDeptList(d,
											ds);
									deptAdapter.removeTopDept(deps);
									removeSubDepts(ds, d);
									DeptSet.sort(deptAdapter.getCurrDeptList());
									int viewCount = selDepts.getChildCount();
									// Walks from the end so removals do not shift children still
									// to be visited; each crumb with a larger tag is removed
									// together with the view before it.
									for (int j = viewCount; j > 0; j--) {
										View v = selDepts.getChildAt(j);
										if (v instanceof TextView) {
											int tag = (Integer) v.getTag();
											int curTag = (Integer) deptName
													.getTag();
											if (tag > curTag) {
												selDepts.removeView(v);
												selDepts
														.removeView(selDepts
																.getChildAt(j - 1));

											}
										}
									}
									deptName.setTextColor(Color.BLACK);
									deptName.setClickable(false);
									deptAdapter.setCurrDeptment(d);
									deptAdapter.setCurrDeptList(d.getSubDept());
									deptAdapter.setCurrStaffList(d.getSubStaffs());
									deptAdapter.notifyDataSetChanged();
								}
							}
						});
							
						
						selDepts.addView(deptName);
						
						ImageView rightArrow = new ImageView(AddressBookActivity.this);
						// Arrow views are 30 by 50 px.
						rightArrow.setLayoutParams(new LinearLayout.LayoutParams(30,	50));
			
						Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.list_arrownext_a);
						rightArrow.setImageBitmap(b);
						
						if(i!=ds.size()-1){
							deptName.setClickable(true);
							deptName.setTextColor(Color.parseColor("#1BCBFF"));
							selDepts.addView(rightArrow);
						}
					}
				}
				// The scroll is delayed 200 ms so the newly added crumbs are laid out before
				// jumping to the rightmost one. It runs on the UI thread, as it touches the views.
				scrollView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_RIGHT);  
					}
				}, 200);
				
				break;
			default:
				Helper.waitingOff(uploadPlate);
			}
		}
	};
	/**
	 * Breadcrumb of departments entered, with topD as its first entry; shared by the handler,
	 * SwitchDept, onActivityResult and the search watcher.
	 */
	private ArrayList<Dept> ds = new ArrayList<Dept>();
	private Dept topD;

	/**
	 * Only a result code of ADD_SUCCESS is handled for either request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADD_DEPT:
			if (resultCode == ADD_SUCCESS) {
				AddSuccessDialog dialog = new AddSuccessDialog(AddressBookActivity.this);
				dialog.showDialog();
				// After a department is added, deptList is re-read; when app.changeMoreBars is
				// set, the new root is put in front of an existing breadcrumb, or the adapter is
				// reset to the root when there is none, and the flag is then cleared so this
				// happens once.
				deptList = app.deptList;
				if (app.changeMoreBars) {
					if (ds.size() > 0) {
						// For ds [B, C] this gives [R, B, C] with topD R, where R is
						// deptList.get(0), and the crumbs are rebuilt the same way as for message
						// 257.
						ds.add(0, deptList.get(0));
						topD = deptList.get(0);
						deptAdapter.setCurrDeptment(deptList.get(0));
						deptAdapter.setDeptLine(ds);

						if (ds.size() > 1) {
							selDepts.removeAllViews();
							scrollView.setVisibility(View.VISIBLE);
							groupLine.setVisibility(View.VISIBLE);
							for (int i = 0; i < ds.size(); i++) {
								final TextView deptName = new TextView(AddressBookActivity.this);
								final Dept d = ds.get(i);

								deptName.setText(d.getName());
								deptName.setGravity(Gravity.CENTER_VERTICAL);
								deptName.setTextSize(16);
								deptName.setTextColor(Color
										.parseColor("#666666"));
								deptName.setClickable(false);
								deptName.setTag(i);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
								params.setMargins(2, 0, 7, 2);
								deptName.setLayoutParams(params);
								deptName.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										if (d.getId().equals(topD.getId())) {
											groupLine.setVisibility(View.GONE);
											ArrayList<Dept> des = getTopDeptList(
													d, ds);
											ds.clear();
											deptAdapter.goToLevel(d);
											deptAdapter.removeTopDept(des);
											DeptSet.sort(deptAdapter.getCurrDeptList());
											deptAdapter.notifyDataSetChanged();
											selDepts.removeAllViews();

											scrollView.setVisibility(View.GONE);

										} else {

											ArrayList<Dept> deps = getTopDeptList(
													d, ds);
											deptAdapter.removeTopDept(deps);
											removeSubDepts(ds, d);
											DeptSet.sort(deptAdapter.getCurrDeptList());
											int viewCount = selDepts.getChildCount();
											for (int j = viewCount; j > 0; j--) {
												View v = selDepts
														.getChildAt(j);
												if (v instanceof TextView) {
													int tag = (Integer) v
															.getTag();
													int curTag = (Integer) deptName
															.getTag();
													if (tag > curTag) {
														selDepts.removeView(v);
														selDepts.removeView(selDepts
																.getChildAt(j - 1));

													}
												}
											}
											deptName.setTextColor(Color.BLACK);
											deptName.setClickable(false);
											deptAdapter.setCurrDeptment(d);
											deptAdapter
													.setCurrDeptList(d.getSubDept());
											deptAdapter
													.setCurrStaffList(d.getSubStaffs());
											deptAdapter.notifyDataSetChanged();
										}
									}
								});

								selDepts.addView(deptName);

								ImageView rightArrow = new ImageView(AddressBookActivity.this);
								rightArrow.setLayoutParams(new LinearLayout.LayoutParams(30, 50));

								Bitmap b = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.list_arrownext_a);
								rightArrow.setImageBitmap(b);

								if (i != ds.size() - 1) {
									deptName.setClickable(true);
									deptName.setTextColor(Color
											.parseColor("#1BCBFF"));
									selDepts.addView(rightArrow);
								}
							}
						}
					} else {
						topD = deptList.get(0);
						ds.clear();
						ArrayList<Dept> nds = new ArrayList<Dept>();
						nds.add(topD);
						deptAdapter.setDeptLine(nds);
						deptAdapter.setCurrDeptment(deptList.get(0));
						deptAdapter.setCurrDeptList(deptList.get(0).getSubDept());
						deptAdapter.setCurrStaffList(deptList.get(0).getSubStaffs());
						listView.setAdapter(deptAdapter);

					}
					app.changeMoreBars = false;
				}
				// Runs on every successful department add, so deptAdapter must already exist.
				deptAdapter.notifyData();
			}
			break;
		case ADD_STAFF:
			if(resultCode==ADD_SUCCESS){
			AddSuccessDialog dialog = new AddSuccessDialog(AddressBookActivity.this);
			dialog.showDialog();
			// staffList is re-read from the app and the staff adapter refreshed; staffAdapter must
			// exist.
			staffList = app.staffList;
			staffAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 设置屏幕背景透明度渐变
	 */
	public void setScreenBgDarken() {
		// Sets window alpha and dim amount to 0.8; dimAmount only takes effect when the window has
		// FLAG_DIM_BEHIND.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		lp.dimAmount = 0.8f;
		getWindow().setAttributes(lp);
	}

	public void setScreenBgLight() {
		// Restores full window alpha and sets the dim amount to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}

	/**
	 * doInBackground always returns 0. The adapter is built only when deptList is non-empty, and
	 * shown at once when the department tab is the current one (no staff).
	 */
	class InitDepAsyncTask extends AsyncTask<Integer,Integer,Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			return 0;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// Runs on the UI thread after the empty background step and replaces any DeptAdapter
			// that SwitchDept built first; listView must already exist, which initContent ensures
			// before initDepTab.
			if (deptList.size() > 0) {
				deptAdapter = new DeptAdapter(
						AddressBookActivity.this, staffList, deptList,
						proportion, deptMap, listView, handler);
				if (adptFlag) {
					listView.setAdapter(deptAdapter);
				}
			}
			super.onPostExecute(integer);
		}
	}
}
