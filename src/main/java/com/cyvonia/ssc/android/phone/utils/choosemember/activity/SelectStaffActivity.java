package com.cyvonia.ssc.android.phone.utils.choosemember.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4Str;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4phonetic;
import com.cyvonia.ssc.android.phone.addressbook.index.PinYin;
import com.cyvonia.ssc.android.phone.addressbook.task.AddGroupTask;
import com.cyvonia.ssc.android.phone.addressbook.utils.CreIndex;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptSet;
import com.cyvonia.ssc.android.phone.addressbook.utils.JudgeSearchType;
import com.cyvonia.ssc.android.phone.addressbook.utils.SearchByType;
import com.cyvonia.ssc.android.phone.addressbook.utils.StaffSet;
import com.cyvonia.ssc.android.phone.addressbook.utils.StaffUtil;
import com.cyvonia.ssc.android.phone.addressbook.utils.Utils;
import com.cyvonia.ssc.android.phone.addressbook.view.AddGroupDialog;
import com.cyvonia.ssc.android.phone.addressbook.view.SideBar;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.utils.choosemember.adapter.AddMemberGridViewAdapter;
import com.cyvonia.ssc.android.phone.utils.choosemember.adapter.CalculateTask;
import com.cyvonia.ssc.android.phone.utils.choosemember.adapter.DepartmentAdapter;
import com.cyvonia.ssc.android.phone.utils.choosemember.adapter.GroupAdapter;
import com.cyvonia.ssc.android.phone.utils.choosemember.adapter.SearchResultAdapter;
import com.cyvonia.ssc.android.phone.utils.choosemember.adapter.StaffListAdapter;
import com.cyvonia.ssc.android.phone.utils.choosemember.adapter.UsualuseListAdapter;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.ChooseBean;
import com.cyvonia.ssc.android.phone.utils.choosemember.db.ChooseDB;
import com.cyvonia.ssc.android.phone.utils.choosemember.util.ChooseUtil;
import com.cyvonia.ssc.android.phone.utils.choosemember.util.FirstVisibleOnScroll;
import com.cyvonia.ssc.android.phone.utils.choosemember.util.SelectMemberComparator;
import com.cyvonia.ssc.android.phone.utils.choosemember.view.FilterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The four Handler fields are created with the activity, so their messages are handled on the main
 * thread, where the views and the selection lists are changed.
 */
public class SelectStaffActivity extends Activity{
	/**
	 * Several codes share values (STAFF_VIEW, CHOOSE_DEPT and APPROVER are 0; DEPT_VIEW, COPYTO,
	 * RADIO and CHOOSE_STAFF are 1), so only the place a value is compared tells which meaning
	 * applies. The "type" extra defaults to CHOOSE_DEPT and is only ever compared with RADIO here.
	 */
	public static final int DEPT_VIEW = 1;
	public static final int STAFF_VIEW = 0;
	public static final int GROUP_VIEW = 2;
	
	public static final int CHOOSE_DEPT = 0;
	public static final int APPROVER = 0;
	
	public static final int COPYTO = 1;
	
	public static final int RADIO = 1;
	
	public static final int CHOOSE_STAFF =  1;
	
	public static final int CHOOSE_GROUP = 2;
	
	public static final int CHOOSE_ADD =  3;

	private static final int TYPE_GROUP = 0;
	private static final int TYPE_STAFF = 1;
	private static final int TYPE_DEPT = 2;
	private static final int TYPE_SEARCH = 3;
	
	public RelativeLayout baffleLayout;
	private ImageView goback ;
	private TextView gobackText ;
	private RelativeLayout gobackLay;
	
	private ImageView searchImageView;
	private EditText searchBox;//搜索框
	private RelativeLayout searchLay;
	private ImageView deleteImg;
	
	
	/**
	 * Sets the opacity of the whole activity window, from 0.0 (invisible) to 1.0 (opaque). The
	 * filter popup dims the window to 0.7 when it opens, and poponDismissListener sets it back to
	 * 1 when the popup closes.
	 */
	public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
	
	/**
	 * Mirrors the check-all box. checkAllHandler sets it from CalculateTask results, and
	 * CheckedAll reads it to decide whether a tap clears or selects everything in view, then flips
	 * it.
	 */
	private boolean allChecked;
	
	private FilterView filterView;	
	private RelativeLayout filterLay;
	private RelativeLayout filterAndSearchLay;
	private ImageView checkAllimg;
	private RelativeLayout deptLv ;//部门
	private RelativeLayout staffLv ;//拼音
	private RelativeLayout historyLayout;
	private RelativeLayout searchImgLay;
	private RelativeLayout groupImgLay;
	private RelativeLayout groupBack;	
	private ImageView searchImg;
	private ImageView groupImg;
	private RelativeLayout historyTag;
	private RelativeLayout staffTag;
	private RelativeLayout deptTag;
	private RelativeLayout bottomLay;
	/**
	 * Label of the finish button. The number of heads is appended in brackets, e.g. "完成(3)" with
	 * three heads, and the bare label is shown once the list is empty.
	 */
	public final String finish = "完成";
	private RelativeLayout addFinishLay;
	private TextView addFinishText;
	private GridView addMemberGridview;
	private RelativeLayout rlTabChoose;
	private HorizontalScrollView hScrollview;//movethescrollbar
	/**
	 * Pixel width last computed by alterGridViewWidth. moveHorizontalScrollView uses it as the
	 * scroll target so the newest head comes into view.
	 */
	public int width;
	private LayoutProportion proportion;
	public  boolean isManager;//manager status
	private RelativeLayout listBody;
	private AddMemberGridViewAdapter gridviewAdapter; //add menber
	private LinearLayout checkAllLay;
	private SideBar slideBar;
	/**
	 * Values used below: 0 group or recent tab, 1 staff list, 2 department tree, 3 search.
	 * choiceLevel, CheckedAll, setSearchBoxHit, TextChangListener, addGrouphandler and the back
	 * key all branch on it.
	 */
	private int adptFlag = 0;//标志位，flag current view
	private int currentView=0;// 0:staff view 1:dept view 2:group view
	private int preView=0;// previous view  0:staff view 1:dept view
	private RelativeLayout topBlank;
	private HorizontalScrollView scrollView;
	private LinearLayout selDepts; 
	/**
	 * Set by the group icon just before dealWithResult, so that call opens the new-group dialog
	 * instead of returning the selection. It is cleared when that path runs, when the dialog is
	 * cancelled and when a group has been created.
	 */
	private boolean createGroup;//create group
	private TextView cancel;
	/**
	 * Selection mode from the "type" extra. Every adapter receives it through setSelectType, and
	 * RADIO (1) also hides the bottom bar and replaces the group tab with recent choices.
	 */
	private int type;
	private int filterScene;
	private boolean isCanDelSelf = true;
	private TextView title;
	private boolean isAddGroup;//create group
	private boolean isAlterGroup;
	/**
	 * When false, the current user (app.getSelfId()) is left out of the recent list, the filter
	 * results and the staff heads that are rebuilt when a department or group is split.
	 */
	private boolean hasSelf ;
	/**
	 * Ids passed in to preselect. initMember, or the audit branch of initContent for staff only,
	 * checks the matching objects and adds their heads; ids with no matching object are skipped.
	 */
	public ArrayList<String> acceptStaffs; 
	public  ArrayList<String> acceptDepts;
	public ArrayList<String> acceptGroup;
	private Staff oldStaff;
	public HashMap<String, Dept> deptHashMap;
	private String clickTip;  
	private TextView tv_department, tv_usualuse, tv_staff;
	/**
	 * From the "hasselectaudtis" extra. When true, the staff list comes from
	 * app.optionalAuditsList, departments and groups are empty, and only the staff tab is built.
	 */
	private boolean hasSelectAdutit;
	private HashMap<String, Staff> staffMap;
	/**
	 * Staff matching the active filter, rebuilt by filterHandler message 1. It is used only while
	 * filterState is true.
	 */
	private ArrayList<Staff> filterList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_list_view);
		app = (SSCApp)getApplication();
		res = app.getReqUrl();
		proportion = app.getProportion();
		// ChooseDB is opened for the current tenant. initUsualuseAdapter reads the recent-choice
		// ids from it.
		chooseDB = new ChooseDB(this, app.getTenant());
		Intent intent = getIntent();
		type = intent.getIntExtra("type", CHOOSE_DEPT);
		filterScene = intent.getIntExtra("filter_scene", 0);
		hasSelf = intent.getBooleanExtra("hasSelf", false);
		isAddGroup = intent.getBooleanExtra("add_group", false);
		isAlterGroup = intent.getBooleanExtra("alter_group", false);
		// The casts are unchecked. A missing extra leaves the field null, and initMember and
		// initContent test for null before use.
		acceptStaffs = (ArrayList<String>) intent.getSerializableExtra("stafflist");
		acceptDepts = (ArrayList<String>)intent.getSerializableExtra("deptlist");
		acceptGroup = (ArrayList<String>)intent.getSerializableExtra("grouplist");
		isCanDelSelf = intent.getBooleanExtra("can_del_self", true);	
		 clickTip = intent.getStringExtra("click_tip");
		 oldStaff = (Staff) intent.getSerializableExtra("staff");
		 selectGoupWay = intent.getIntExtra("selectGroupWay", 0);
		// staffList must exist before initContent, which fills it with addAll instead of assigning
		// it.
		groupList = new ArrayList<Group>();
		staffList = new ArrayList<Staff>();
		isManager = intent.getBooleanExtra("is_manager", false);
		hasSelectAdutit = intent.getBooleanExtra("hasselectaudtis", false);	
		addMemberList = new ArrayList<ChooseBean>();
		utils = new Utils();
		cUtil = new ChooseUtil();
		// staffListView is created before initView because initView adds it to listBody. The same
		// list view is reused for every tab.
		staffListView = new XListView(this);
		// Order matters. initView binds searchBox, addMemberGridview and baffleLayout, which
		// initContent uses. initContent creates gridviewAdapter, which addMember needs, and
		// initEvent then attaches the listeners to the bound views.
		initView();
		initContent();
		initEvent();
	}
	
	public void initContent(){
		// Audit mode has no departments or groups, so deptList and groupList are left empty and
		// the group and department tabs have nothing to show.
		if (hasSelectAdutit) {
			deptHashMap = new HashMap<String, Dept>();
			deptHashMap = app.getDeptMap(app.getTenant(),false);
			staffMap = app.optionalStaffMap;
			deptList = new ArrayList<Dept>();
			groupList = new ArrayList<Group>();
			staffList.addAll(app.optionalAuditsList);
		}else {
			// Manager mode swaps in the app's manage* maps and lists. Every add and remove helper
			// below makes the same switch through isManager.
			if (isManager) {
				deptHashMap = app.manageDeptMap;
				staffMap = app.manageStaffMap;
				deptList = app.manageDeptList;
				staffList.addAll(app.manageStaffList);
			} else {
				deptHashMap = app.getDeptMap(app.getTenant(),false);
				deptList = app.deptList;
				staffMap = app.getStaffMap(app.getTenant());
				// staffList is a new list, but it holds the app's own Staff objects. setChecked on
				// an entry therefore changes the objects held in the app's staff lists and maps.
				staffList.addAll(app.staffList);
			}
			groupList = app.groupList;
		}
		deptMap = app.deptNameMap;
		gridviewAdapter = new AddMemberGridViewAdapter(this, addMemberList, proportion);
		// The audit path has no InitGroup pass, so it clears the staff flags and preselects
		// acceptStaffs here, on the main thread. Departments and groups passed in are not
		// preselected on this path.
		if (hasSelectAdutit) {
			for(int i=0;i<staffList.size();i++){
				staffList.get(i).setChecked(false);
			}
			if(acceptStaffs !=null && acceptStaffs.size() > 0){
				for(int i=0;i<acceptStaffs.size();i++){
					Staff staff = staffMap.get(acceptStaffs.get(i));
					if(staff !=null){
						staff.setChecked(true);
						addMember(staff);
					}
				}
			}
				// If the audit staff map is empty, nothing more is set up: no search listener, no
				// head grid adapter and no staff adapter.
				if(staffMap.size() > 0){
				// TextChangListener runs the search. The separate watcher added in initEvent only
				// toggles the delete icon, and both fire on every edit.
				searchBox.addTextChangedListener(new TextChangListener());
				alterGridViewWidth();//set grid view width
				// Tapping a head in the bottom grid deselects it. ChooseBean type 0 is a
				// department and 2 a group, and both also recompute the check-all state; type 1 is
				// a staff. removeMember then drops the head itself.
				gridviewAdapter.setHeadClickListener(new AddMemberGridViewAdapter.HeadOnClickAlterMember() {
					
					@Override
					public void alterMember(ChooseBean memeber) {
						switch (memeber.getType()) {
						case 0:
						
							memeber.getDept().setChecked(false);
							calculateCheckAllByDept(memeber.getDept());
							break;
							case 1:
								memeber.getStaff().setChecked(false);
								break;
							case 2:
							   
								memeber.getGroup().setChecked(false);
								calculateCheckAllByGroup(memeber.getGroup());
								break;
	
							default:
								break;
							}
						// removeMember also unchecks the department's staff and subdepartments, or
						// the group's members, so all three adapters that exist are refreshed
						// afterwards.
						removeMember(memeber);
						if(deptAdapter != null ){
							deptAdapter.notifyDataSetChanged();
						}
						if(staffAdapter != null){
							staffAdapter.notifyDataSetChanged();
						}
						if(groupAdapter != null){
							groupAdapter.notifyDataSetChanged();
						}
					}
				});
					addMemberGridview.setAdapter(gridviewAdapter);
					gridviewAdapter.notifyDataSetChanged();
					// In the audit path only the staff adapter and search indexes are built, and
					// the staff tab then shows them; InitGroup, the group adapter and initMember
					// never run.
					new InitStaffAdapter().execute("");
			}
		}else{
			// Normal mode needs both departments and staff to be loaded. Otherwise no listeners,
			// grid adapter or loading task are set up, and the list stays empty.
			if(deptList.size() > 0 && staffMap.size()>0){
				// The baffle covers the screen until InitGroup.onPostExecute hides it.
				baffleLayout.setVisibility(View.VISIBLE);//show baffle
				searchBox.addTextChangedListener(new TextChangListener());
				alterGridViewWidth();//set grid view width
				gridviewAdapter.setHeadClickListener(new AddMemberGridViewAdapter.HeadOnClickAlterMember() {
					
					@Override
					public void alterMember(ChooseBean memeber) {
						switch (memeber.getType()) {
						case 0:
						
							memeber.getDept().setChecked(false);
							calculateCheckAllByDept(memeber.getDept());
							break;
							case 1:
								memeber.getStaff().setChecked(false);
                                break;
							case 2:
							   
								memeber.getGroup().setChecked(false);
								calculateCheckAllByGroup(memeber.getGroup());
								break;
	
							default:
								break;
							}
						removeMember(memeber);
						if(deptAdapter != null ){
							deptAdapter.notifyDataSetChanged();
						}
						if(staffAdapter != null){
							staffAdapter.notifyDataSetChanged();
						}
						if(groupAdapter != null){
							groupAdapter.notifyDataSetChanged();
						}
					}
				});
		        
					addMemberGridview.setAdapter(gridviewAdapter);
					gridviewAdapter.notifyDataSetChanged();
					// InitGroup clears the flags off the main thread and starts InitStaffAdapter.
					// Its onPostExecute then preselects the passed ids and shows the first tab.
					new InitGroup().execute("");
			}
		}
		
		staffListView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		staffListView.setDividerHeight(1);
		// Pull-to-refresh and load-more are both disabled below. onRefresh only stops the refresh
		// header in case it is ever triggered.
		staffListView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				staffListView.stopRefresh();
			}

			public void onLoadMore() {
			}
		});
		staffListView.setPullRefreshEnable(false);
		staffListView.setPullLoadEnable(false);
	}
	private void initEvent(){
		// With focus, the search icon moves to the left edge with the box to its right. Without
		// focus, the icon sits left of the box and the box is centred. In both cases the icon is
		// half of proportion.searchH square, e.g. 40 px for a searchH of 80.
		searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			
	        @Override
	        public void onFocusChange(View view, boolean hasFocus) {
	            if (hasFocus) {
	            	
	            	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)(proportion.searchH*0.5),(int)(proportion.searchH*0.5));
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.setMargins(10, 0, 0, 0);
					searchImageView.setLayoutParams(params);
		            
		            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp2.addRule(RelativeLayout.RIGHT_OF, R.id.search_image);
					lp2.addRule(RelativeLayout.CENTER_VERTICAL);
					searchBox.setLayoutParams(lp2);
	            }else {
	            	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)(proportion.searchH*0.5),(int)(proportion.searchH*0.5));
					params.addRule(RelativeLayout.LEFT_OF, R.id.search_box);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					searchImageView.setLayoutParams(params);
	            	
	            	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
					searchBox.setLayoutParams(lp2);
	            }
	        }
	    });
		// Tapping anywhere on the search bar focuses the box and toggles the soft keyboard.
		searchLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出键盘 pop-up input method
				searchBox.requestFocus();					
				InputMethodManager imm = 
						(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				
			}
		});
		
		
		searchBox.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the box contains text.
				String text = s.toString().toLowerCase();
				if (text == null || text.length() == 0) {
					deleteImg.setVisibility(View.GONE);
				} else {
					deleteImg.setVisibility(View.VISIBLE);
				}
			}
		});
		deleteImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also fires TextChangListener. In the search view that resets
				// the results to an empty adapter.
				searchBox.setText("");
				
			}
		});
	
		// Leaves without calling setResult, so the caller receives the default cancelled result.
		cancel.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		gobackLay.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (searchBox != null) {
					Helper.hideInputMethod(SelectStaffActivity.this, searchBox);
				}
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
			}
		});
		searchImgLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchSearch();
			}
		});
		// Sets createGroup so that dealWithResult opens the new-group dialog instead of returning.
		// initView hides this icon when the screen was opened to add or alter a group.
		groupImgLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出群组对话框
				createGroup = true;
				dealWithResult() ;
			}
		});
		
		// The popup is built once and then toggled. When it opens, the window is dimmed to 0.7 and
		// a dismiss listener restores it. The x offset is 10 px plus a tenth of
		// proportion.layoutW, e.g. 10 + 72 = 82 for a layoutW of 720.
		filterLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow == null) {
					getPopupWindowInstance();
					
				}
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					mPopupWindow.setOnDismissListener(new poponDismissListener());
					// 获取屏幕和PopupWindow的宽度
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenW = dm.widthPixels;
					int screenH = dm.heightPixels;
					filterView.measure(screenW, screenH);
					filterView.resume();
					mPopupWindow.setFocusable(true);
					mPopupWindow.setAnimationStyle(R.style.AnimationRightFade);
					backgroundAlpha(0.7f);
					mPopupWindow.showAsDropDown(topBlank, (int)(10+0.1*proportion.layoutW), 0);
					mPopupWindow.update();
				}
			}
		});
	
		checkAllLay.setOnClickListener(new CheckedAll());
	}
	/**
	 * Restores full window opacity when the filter popup closes, undoing backgroundAlpha(0.7f).
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
			
		}
		
		}
private PopupWindow mPopupWindow;
	/**
	 * Builds the filter popup around filterView only on the first call; later calls change
	 * nothing. A background drawable together with outside-touchable lets a tap outside the popup
	 * dismiss it.
	 */
	public void getPopupWindowInstance() {
		if (null != mPopupWindow) {
		} else {
			mPopupWindow = new PopupWindow(filterView,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
			
			// 获取屏幕和PopupWindow的宽度
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			filterView.setLayoutParams(new LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT));
			int screenW = dm.widthPixels;
			int screenH = dm.heightPixels;
			filterView.measure(screenW, screenH);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
		}
	}
	
	/**
	 * Preselects the passed ids in the order departments, groups, staff. Department and group
	 * heads remove staff heads already present for their members. Staff are added last through
	 * addMember, which appends a head without looking for a department or group that already
	 * covers it.
	 */
	private void initMember(){
		if(acceptDepts !=null && acceptDepts.size() > 0){
			for(int i=0;i<acceptDepts.size();i++){
				Dept dept = deptHashMap.get(acceptDepts.get(i));
				if(dept!=null){
					dept.setChecked(true);
					addMemberByDept(dept);
				}
			}
		}
		
		if(acceptGroup !=null && acceptGroup.size() > 0){
			for(int i=0;i<acceptGroup.size();i++){
				// The group map is fetched from the app on each pass. Ids it does not contain are
				// skipped.
				Group group = app.getGroupMap(app.getTenant(),false).get(acceptGroup.get(i));
				if(group != null){
					group.setChecked(true);
					addMemberByGroup(group);
				}
			}
		}
		if(acceptStaffs !=null && acceptStaffs.size() > 0){
			for(int i=0;i<acceptStaffs.size();i++){
				Staff staff = staffMap.get(acceptStaffs.get(i));
				if(staff !=null){
					staff.setChecked(true);
					addMember(staff);
				}
			}
		}
	}
	/**
	 * Shows the first tab once loading is done. RADIO mode lists recent choices instead. Otherwise
	 * the groups are shown with the sidebar hidden, and the check-all row appears only when there
	 * is at least one group.
	 */
	public void initGroupAdapter() { 
		if (type == RADIO) {
			initUsualuseAdapter();
			return;
		}
		//set members list view  
		groupAdapter = new GroupAdapter(SelectStaffActivity.this, staffList, groupList, app,deptMap,hasSelf);
		groupAdapter.setSelectType(type);
		staffListView.setAdapter(groupAdapter);
	    groupAdapter.notifyDataSetChanged();
		slideBar.setVisibility(View.GONE);
		if(groupList.size()>0){
			checkAllLay.setVisibility(View.VISIBLE);
		}else{
			checkAllLay.setVisibility(View.GONE);
		}
		setSearchBoxHit();
    }
	/**
	 * Single choice: the first tab lists the recent choices that the adapters record in ChooseDB,
	 * newest first, instead of the groups.
	 */
	public void initUsualuseAdapter() {
		ArrayList<Staff> usualList = new ArrayList<Staff>();
		ArrayList<String> ids = chooseDB.getUsualuseStaffId();
		for (int i = 0; i < ids.size(); i++) {
			Staff staff = staffMap.get(ids.get(i));
			// Recent ids that are no longer in staffMap are dropped. The current user is also
			// dropped unless hasSelf is set.
			if (staff != null && (hasSelf || !staff.getId().equals(app.getSelfId()))) {
				usualList.add(staff);
			}
		}
		UsualuseListAdapter usualAdapter = new UsualuseListAdapter(this, usualList, deptList, app, deptMap);
		usualAdapter.setSelectType(type);
		staffListView.setAdapter(usualAdapter);
		slideBar.setVisibility(View.GONE);
		checkAllLay.setVisibility(View.GONE);
	}
	public void initView() {
		topBlank = (RelativeLayout) findViewById(R.id.top_blank);
		searchLay = (RelativeLayout) findViewById(R.id.staff_search);
		deleteImg = (ImageView) findViewById(R.id.search_delete);
		searchBox = (EditText) findViewById(R.id.search_box);	
		searchBox.setOnKeyListener(onEnterKey);

		deptLv=(RelativeLayout)findViewById(R.id.dept_lv);
		staffLv=(RelativeLayout)findViewById(R.id.staff_lv);
		filterAndSearchLay = (RelativeLayout)findViewById(R.id.flter_and_search_lay);
		searchImgLay = (RelativeLayout)findViewById(R.id.search_img_lay);
		groupImgLay = (RelativeLayout)findViewById(R.id.group_img_lay);

		searchImg = (ImageView)findViewById(R.id.search_img);
		groupImg = (ImageView)findViewById(R.id.group_img);
		checkAllimg = (ImageView)findViewById(R.id.check_all_img);

		
		historyTag = (RelativeLayout) findViewById(R.id.usualTag);
		staffTag = (RelativeLayout) findViewById(R.id.staffTag);
		ImageView goBackImg = (ImageView) findViewById(R.id.goout_group);
		deptTag = (RelativeLayout) findViewById(R.id.deptTag);
		groupBack = (RelativeLayout) findViewById(R.id.goout_group_lay);
		historyLayout = (RelativeLayout)findViewById(R.id.usual_lv);
		checkAllLay = (LinearLayout)findViewById(R.id.check_all_lay);
		
		
		
		// Each of the three tab cells is two thirds of proportion.titleW wide and proportion.topH
		// tall. For example, a titleW of 300 gives cells 200 px wide.
		ViewGroup.LayoutParams lp=historyLayout.getLayoutParams();
		lp.width=proportion.titleW *2/3;
		lp.height=proportion.topH;
		
		
		ViewGroup.LayoutParams lp1=deptLv.getLayoutParams();
		lp1.width=proportion.titleW *2/3;
		lp1.height=proportion.topH;
		
		ViewGroup.LayoutParams lp2=staffLv.getLayoutParams();
		lp2.width=proportion.titleW*2/3;	
		lp2.height=proportion.topH;
		
		// The search and group icons are 40% of the top bar height, truncated to an int. For
		// example, a topH of 120 gives 48 px icons.
		searchImg.getLayoutParams().width = (int)(proportion.topH*0.4);
		searchImg.getLayoutParams().height = (int)(proportion.topH*0.4);
		groupImg.getLayoutParams().width = (int)(proportion.topH*0.4);
		groupImg.getLayoutParams().height = (int)(proportion.topH*0.4);
		filterLay = (RelativeLayout)findViewById(R.id.filter_lay);
		scrollView =  (HorizontalScrollView)findViewById(R.id.navDept);
        selDepts = (LinearLayout) findViewById(R.id.sel_depts);
		listBody = (RelativeLayout)findViewById(R.id.list_lay);
		addFinishLay =(RelativeLayout)findViewById(R.id.add_finish_lay);
		bottomLay =(RelativeLayout)findViewById(R.id.group_bottom_lay);
		addMemberGridview = (GridView)findViewById(R.id.add_member_gridview);
		// A transparent selector, so a tapped head cell shows no highlight.
		addMemberGridview.setSelector(new ColorDrawable(0));
		hScrollview = (HorizontalScrollView)findViewById(R.id.horizontal_scrollview);
		addFinishText = (TextView)findViewById(R.id.add_finish_text);
		title = (TextView) findViewById(R.id.select_title_text);
		title.setVisibility(View.GONE);
		rlTabChoose = (RelativeLayout)findViewById(R.id.rela_orga_top_center);
		rlTabChoose.setVisibility(View.VISIBLE);
		tv_usualuse = (TextView)findViewById(R.id.tv_orga_top_center_history);
		tv_department  = (TextView)findViewById(R.id.tv_orga_top_center_department);
		tv_staff = (TextView)findViewById(R.id.tv_orga_top_center_staff);
		goback = (ImageView) findViewById(R.id.goout_select);
		gobackText = (TextView) findViewById(R.id.select_staff_list_back_text);
		gobackLay = (RelativeLayout) findViewById(R.id.goout_select_lay);
		cancel = (TextView) findViewById(R.id.select_cancel);
		baffleLayout = (RelativeLayout) findViewById(R.id.choose_staffs_baffle_layout);
		slideBar = (SideBar) findViewById(R.id.choose_staff_slidebar);
		slideBar.setVisibility(View.GONE);
		slideBar.setOnTouchingLetterChangedListener(new SliderbarListener());
		// The inflated baffle_plate fills baffleLayout. The layout is shown while loading,
		// filtering or group creation runs, and the handlers and InitGroup hide it again.
		RelativeLayout baffle = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		baffleLayout.addView(baffle, Helper.fillparent);
		// Single-choice mode (type 1) hides the bottom bar holding the selected heads and the
		// finish button; its first tab lists the recent choices.
		if (type == RADIO) {
			bottomLay.setVisibility(View.GONE);
			tv_usualuse.setText("最近");
		}
		if (isAddGroup || isAlterGroup) {
			groupImgLay.setVisibility(View.GONE);

		}
		// The single list view sits in listBody. Switching tabs swaps its adapter rather than the
		// view.
		listBody.addView(staffListView);
		filterAndSearchLay.setVisibility(View.GONE);
		searchImageView=(ImageView)findViewById(R.id.search_image);
		searchImageView.getLayoutParams().height = (int)(proportion.searchH*0.5);
		searchImageView.getLayoutParams().width = (int)(proportion.searchH*0.5);
		Helper.setHeightAndWidth(goback, proportion.title_backH, proportion.title_backW);
		Helper.setHeightAndWidth(goBackImg, proportion.title_backH, proportion.title_backW);
		Helper.setHeightAndWidth(tv_usualuse, proportion.select_titleH, proportion.titleW);
		Helper.setHeightAndWidth(tv_department, proportion.select_titleH, proportion.titleW);
		Helper.setHeightAndWidth(tv_staff, proportion.select_titleH, proportion.titleW);
		// FilterView reports through filterHandler: 1 delivers matching ids, 2 clears the filter,
		// 3 marks work in progress, and 101 carries an error text.
		filterView = new FilterView(this, filterScene, filterHandler);
		// Scrolls the head strip to its end 200 ms later, after layout.
		moveHorizontalScrollView();
		deptTag.setBackgroundColor(0);
		staffTag.setBackgroundColor(0);
		// The first tab starts highlighted, matching what initGroupAdapter shows.
		historyTag.setBackgroundColor(Color.WHITE);
		deptLv.setOnClickListener(new SwitchDept());
		staffLv.setOnClickListener(new SwitchStaff());
		historyLayout.setOnClickListener(new SwitchGroup());
	}

	// 得到树
	public ArrayList<Dept> smallTree(Dept d) {
		subtree.add(d);
		if (d.getSubDept().size() > 0) {
			for (int i = 0; i < d.getSubDept().size(); i++) {
				Dept part = d.getSubDept().get(i);
				smallTree(part);
			}
		}
		return subtree;
	}
	
	
	    /**
	     * Returns to the first tab. It records the tab in gotoGroupTag for leaving search, clears
	     * the search text and the department breadcrumb (ds and selDepts), then reuses
	     * groupAdapter or creates it. Check-all is then recomputed for the open group, or for the
	     * group list when no group is open.
	     */
	    class SwitchGroup implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			gotoGroupTag = 0;
			app.getStaffMap(app.getTenant());
			Helper.hideInputMethod(SelectStaffActivity.this, searchBox);
			searchBox.setText("");
			searchBox.clearFocus();
			adptFlag = 0;
			scrollView.setVisibility(View.GONE);
			selDepts.removeAllViews();
			ds.clear();
			filterAndSearchLay.setVisibility(View.GONE);
			deptTag.setBackgroundColor(0);
			staffTag.setBackgroundColor(0);
			historyTag.setBackgroundColor(Color.WHITE);
			// RADIO mode shows the recent list here instead of groups, as initGroupAdapter does.
			if (type == RADIO) {
				initUsualuseAdapter();
				return;
			}
			if (groupAdapter == null) {
				groupAdapter = new GroupAdapter(SelectStaffActivity.this, staffList, groupList, app,deptMap,hasSelf);
			}
			groupAdapter.setSelectType(type);
			setSearchBoxHit();
			staffListView.setAdapter(groupAdapter);
			groupAdapter.notifyDataSetChanged();
			slideBar.setVisibility(View.GONE);
			Group group = groupAdapter.getcurrGroup();
			if (null == group) {
				if (groupList.size()>0) {
					calculateCheckAllByGroup(null);
					checkAllLay.setVisibility(View.VISIBLE);
				} else {
					checkAllLay.setVisibility(View.GONE);
				}
			} else {
				calculateCheckAllByGroup(group);
			}

		}
	}

    /**
	 * 绑定事件（切换到拼音列表图标被点击）
	 * 
	 */
	class SwitchStaff implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// gotoGroupTag tells the search back arrow and the back key which tab to restore: 0
			// groups, 1 staff, 2 departments.
			gotoGroupTag = 1;
			setStaffView();
		}
	}

	/**
	 * 绑定事件（部门被点击）
	 * 
	 */
	class SwitchDept implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			gotoGroupTag = 2;
			setDeptView();
		}
	}
	
	public void goPreLevel() {
		// groupAdapter must already exist, since it is not checked for null here.
		groupAdapter.gobackPreLeve();
	}


	/**
	 * Only the group view (adptFlag 0) selects the group adapter; any other view the dept adapter.
	 */
	public void choiceLevel() {
		if (adptFlag != 0) {
			deptAdapter.choiceLeve();
		} else {
			groupAdapter.choiceLeve();
		}
	}


	/**
	 * Attached to the finish layout by each add method once there is at least one head. The remove
	 * methods set the listener to null again when the last head goes.
	 */
	class FinishOnclick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (searchBox != null) {
				Helper.hideInputMethod(SelectStaffActivity.this, searchBox);
			}
			dealWithResult();
			
		}
	}
		
	/**
	 * Sizes the grid as one row holding every head: n cells of staff_headH plus n+1 gaps of a
	 * tenth of that, in integer arithmetic. For example, 3 heads at 100 px give 300 + 4 × 10 = 340
	 * px and 3 columns. With no heads the width is one gap, 10 px.
	 */
	public void alterGridViewWidth() {
		width = addMemberList.size() * proportion.staff_headH + (addMemberList.size() + 1) * proportion.staff_headH * 1 / 10;
		LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		addMemberGridview.setLayoutParams(params);
		addMemberGridview.setHorizontalSpacing(proportion.staff_headH * 1 / 10);
		addMemberGridview.setColumnWidth(proportion.staff_headH);
		addMemberGridview.setStretchMode(GridView.NO_STRETCH);
		addMemberGridview.setNumColumns(addMemberList.size());
	}
    /**
     * Waits 200 ms so the grid has its new width, then scrolls the strip to x = width. The scroll
     * view clamps that to its furthest position, which brings the newest head on the right into
     * view.
     */
    public void moveHorizontalScrollView() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hScrollview.scrollTo(width, 0);
			}
		}, 200);
	}
	/**
	 * Appends a staff head without looking for an existing head with the same id. CheckedAll tests
	 * isChecked before calling it. Afterwards the finish button becomes active and shows the
	 * count.
	 */
	public void addMember(Staff staff) {
		staff.setChecked(true);
		ChooseBean bean = getChooseBean(1,staff,null,null);
		addMemberList.add(bean);
		memnberMap.put(bean.getId(),bean.getId());
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();//set grid view width
		moveHorizontalScrollView();
		if (addMemberList.size() > 0) {
			addFinishLay.setBackgroundResource(R.drawable.btn_background);
			addFinishText.setText(finish + "(" + addMemberList.size() + ")");
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			FinishOnclick success = new FinishOnclick();
			addFinishLay.setOnClickListener(success);
		}
	}

	/**
	 * Selects a whole department as one head. It checks every subdepartment that subDeptMap lists
	 * for it and every staff that deptAllStaffMap lists, removes heads already present for any of
	 * them, then appends one department head. For example, with heads [staff s1, dept D2] where
	 * both are listed under D, adding D leaves [D]. Group heads are not touched.
	 */
	public void addMemberByDept(Dept dept) {
		ArrayList<Dept> depts = null;
		if (isManager) {
			depts = app.manageSubDeptMap.get(dept.getId());
		} else {
			depts = app.subDeptMap.get(dept.getId());
		}
		
		HashMap<String,Dept> deptMap = new HashMap<String,Dept>();
		if(depts !=null && depts.size() > 0){
			for(int i=0;i<depts.size();i++){
				Dept dpt = depts.get(i);
				dpt.setChecked(true);
				deptMap.put(dpt.getId(),dpt);
			}
		}
		
		ArrayList<Staff> staffs= null;
		if (isManager) {
			staffs = app.manageDeptAllStaffMap.get(dept.getId());
		} else {
			staffs = app.deptAllStaffMap.get(dept.getId());
		}
		HashMap<String,Staff> map = new HashMap<String,Staff>();
		if(staffs !=null && staffs.size() > 0){
			for(int i=0;i<staffs.size();i++){
				Staff staff = staffs.get(i);
				staff.setChecked(true);
				map.put(staff.getId(),staff);
			}
		}

		// Iterates over a copy so that removing from addMemberList does not shift the entries
		// still to be read.
		int size = addMemberList.size();
		ArrayList<ChooseBean> list = new ArrayList<ChooseBean>();
		list.addAll(addMemberList);
		for (int i = 0; i < size; i++) {
			ChooseBean bean = list.get(i);
			switch (bean.getType()) {
			case 0:
				if(!StringUtil.isEmpty(bean.getId())){
					Dept hasDept = deptMap.get(bean.getId());
					if(hasDept !=null){
						addMemberList.remove(bean);
						memnberMap.remove(bean.getId());
					}
				}
				
				break;
			case 1:
				if(!StringUtil.isEmpty(bean.getId())){
					Staff staff = map.get(bean.getId());
					if(staff !=null){
						addMemberList.remove(bean);
						memnberMap.remove(bean.getId());
					}
				}
				
				break;
			default:
				break;
			}
		}
		ChooseBean bean = getChooseBean(0,null,dept,null);
		addMemberList.add(bean);
		memnberMap.put(bean.getId(),bean.getId());
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();// 设置宽度 set-width
		moveHorizontalScrollView();
		if (addMemberList.size() > 0) {
			addFinishLay.setBackgroundResource(R.drawable.btn_background);
			addFinishText.setText(finish + "(" + addMemberList.size() + ")");
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			FinishOnclick success = new FinishOnclick();
			addFinishLay.setOnClickListener(success);
		}
		 
	}
	
	/**
	 * Wraps one object as a head: type 0 department, 1 staff, 2 group. The id comes from the
	 * object matching the type, so that argument must not be null. Any other type gives a bean
	 * with only the type set.
	 */
	private ChooseBean getChooseBean(int type,Staff staff,Dept dept,Group group){
		ChooseBean bean = new ChooseBean();
		bean.setType(type);
	
		switch (type) {
		case 0:
			bean.setId(dept.getId());
			bean.setDept(dept);
			break;
		case 1:
			bean.setId(staff.getId());
			bean.setStaff(staff);
			break;
		case 2:
			bean.setId(group.getId());
			bean.setGroup(group);
			break;

		default:
			break;
		}
		return bean;
	}

	/**
	 * Selects a group as one head. It checks every member (enabled staff for managers, all
	 * sub-staff otherwise), removes staff heads for those members, then appends the group head at
	 * the end. Department heads stay even when they cover the same people.
	 */
	public void addMemberByGroup(Group group) {
    	ArrayList<Staff> list = null;
    	if(isManager){
    		list = group.getEnableStaff();
    	}else{
    		list = group.getSubStaff();
    	}
    	
    	HashMap<String,Staff> map = new HashMap<String,Staff>();
    	if(list !=null && list.size() > 0){
    		for(int i=0;i<list.size();i++){
    			Staff staff = list.get(i);
    			if(!staff.isChecked())
    				staff.setChecked(true);
    			map.put(staff.getId(), staff);
    		}
    	}
    	ArrayList<ChooseBean> newlist = new ArrayList<ChooseBean>();
    	newlist.addAll(addMemberList);
    	for(int i=0;i<newlist.size();i++){
    		ChooseBean bean =newlist.get(i);
    		if(bean.getType() == 1){
    			Staff staff = map.get(bean.getId());
    			if(staff !=null){
    				addMemberList.remove(bean);
    				memnberMap.remove(bean.getId());
    			}
    		}
    	}
		
		ChooseBean bean = getChooseBean(2,null,null,group); 
		if(newlist.size() > 0){
			addMemberList.add(addMemberList.size(), bean);
		}else{
			addMemberList.add(bean);
		}
		memnberMap.put(bean.getId(),bean.getId());
		group.setChecked(true);
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();// 设置宽度 set-width
		moveHorizontalScrollView();
		if (addMemberList.size() > 0) {
			addFinishLay.setBackgroundResource(R.drawable.btn_background);
			addFinishText.setText(finish + "(" + addMemberList.size() + ")");
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			FinishOnclick success = new FinishOnclick();
			addFinishLay.setOnClickListener(success);
		}
	
	}
	/**
	 * Breaks a selected group apart after one member is deselected. It removes the group head and
	 * that staff's head, then adds a staff head for every member still checked that has none,
	 * skipping the current user unless hasSelf is set. For example, with group G {a, b, c}
	 * selected and b deselected, G's head goes and heads for a and c are added.
	 */
	public void removeMemberForGroup(Group gorup,Staff staff){
     	int size = addMemberList.size();
    	// The staff is unchecked first so the member loop below does not give it a head again.
    	staff.setChecked(false);
    	ArrayList<ChooseBean> newlist = new ArrayList<ChooseBean>();
    	newlist.addAll(addMemberList);
    	for(int i=0;i<size;i++){
    		ChooseBean currnentStaff = newlist.get(i);
    		if(!StringUtil.isEmpty(currnentStaff.getId())){
    			if(currnentStaff.getId().equals(gorup.getId())){
    				addMemberList.remove(currnentStaff);
    				memnberMap.remove(currnentStaff.getId());
    			}
    			
        		if(currnentStaff.getId().equals(staff.getId())){
        			addMemberList.remove(currnentStaff);
    				memnberMap.remove(currnentStaff.getId());
        		}
    		}  		
    	}
    	// Ids of the staff heads that remain, so that members already shown are not added twice.
    	HashMap<String,String> map = new HashMap<String,String>();
    	size = addMemberList.size();
    	for(int i=0;i<size;i++){
    		ChooseBean currnentStaff = addMemberList.get(i);
        	if(!StringUtil.isEmpty(currnentStaff.getId())){
    			if(currnentStaff.getType() == 1){
    				map.put(currnentStaff.getId(), currnentStaff.getId());
    			}
    		}
    	}
    	
    	ArrayList<Staff> staffs = gorup.getSubStaff();
    	if(isManager){
    		staffs = gorup.getEnableStaff();
    	}else{
    		staffs = gorup.getSubStaff();
    	}
    	
    	if(staffs !=null && staffs.size() > 0){
    		for(int i=0;i<staffs.size();i++){
    			Staff s = staffs.get(i);
    			if(s.isChecked()){
    				String str = map.get(s.getId());
    				if(StringUtil.isEmpty(str)){
    					if(!hasSelf){
    						if(!s.getId().equals(app.getSelfId())){
    							ChooseBean bean = getChooseBean(1,s,null,null);
    							
    	    					addMemberList.add(bean);
    	    					memnberMap.put(bean.getId(),bean.getId());
    						}
    					}else{
    						ChooseBean bean = getChooseBean(1,s,null,null);
    						addMemberList.add(bean);
    						memnberMap.put(bean.getId(),bean.getId());
    					}
    				}
    			}	
     		}
    		
    	}
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();// 设置宽度 set-width
		moveHorizontalScrollView();
		addFinishText.setText(finish + "(" + addMemberList.size() + ")");	
		// With no heads left, the finish button shows its bare label, switches to the inactive
		// background and loses its click listener.
		if (addMemberList.size() < 1) {
			addFinishText.setText(finish );
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setBackgroundResource(R.drawable.btn_background2);
			addFinishLay.setOnClickListener(null);
		}
    }
	/**
	 * Removes the first head whose id matches. For a department head it also unchecks the
	 * subdepartments and staff that the maps list under it. For a group head it unchecks the group
	 * and calls removeMemberByGroup, which also unchecks the members and their departments.
	 */
	public void removeMember(ChooseBean menber){
     	int size = addMemberList.size();
    	for(int i=0;i<size;i++){
    		ChooseBean currnentStaff = addMemberList.get(i);
    		if(!StringUtil.isEmpty(currnentStaff.getId())){
    			if(currnentStaff.getId().equals(menber.getId())){
        			addMemberList.remove(currnentStaff);
    				memnberMap.remove(currnentStaff.getId());
        			switch (menber.getType()) {
    	    		case 0://如果是部门
    	    			Dept dept = menber.getDept();
    	    			if(dept != null){
    	    				ArrayList<Dept> subDept = null;
    	    				
    	    				if (isManager) {
    	    					subDept = app.manageSubDeptMap.get(dept.getId());
    	    				} else {
    	    					subDept = app.subDeptMap.get(dept.getId());
    	    				}
    	    				if(subDept!=null && subDept.size()>0){
    	    					for(int j=0;j<subDept.size();j++){
    	    						Dept d = subDept.get(j);
    	    						d.setChecked(false);
    	    					}
    	    				}
    	    				
    	    				ArrayList<Staff> staffs= null;
    	    				if (isManager) {
    	    					staffs = app.manageDeptAllStaffMap.get(dept.getId());
    	    				} else {
    	    					staffs = app.deptAllStaffMap.get(dept.getId());
    	    				}
    	    				if(staffs !=null && staffs.size() > 0){
    	    					for(int j=0;j<staffs.size();j++){
    	    						Staff staff = staffs.get(j);
    	    						staff.setChecked(false);
    	    					}
    	    				}
    	    			}
    	    			break;
    	    		case 2:
    	    			Group group = menber.getGroup();
    	    			if (group != null) {
    	    				group.setChecked(false);
    	    				removeMemberByGroup(group);
    	    			}
    	    			break;
    	    		default:
    	    			break;
    	    		}
        			// Leaves the loop right after the removal, so the size captured before it is
        			// never used to read past the shortened list.
        			break;
    			}
    		}	
    	}
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();// 设置宽度 set-width
		moveHorizontalScrollView();
		addFinishText.setText(finish + "(" + addMemberList.size() + ")");	
		if (addMemberList.size() < 1) {
			addFinishText.setText(finish );
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setBackgroundResource(R.drawable.btn_background2);
			addFinishLay.setOnClickListener(null);
		}
    }
	
	/**
	 * When a staff is deselected while its own department is still checked, the department can no
	 * longer stand as a single head. It is unchecked, and resetMember rebuilds the heads around
	 * the staff.
	 */
	public void removeDeptCheck(Staff staff){
    	//若此标签处于选中状态,则置为非选中
    	Dept dept = deptHashMap.get(staff.getDeptid());
    	if(dept !=null && dept.isChecked()){
    		dept.setChecked(false);
    		resetMember(dept,staff);
    	}
    	
    }
	/**
	 * Rebuilds the heads after part of a selected department is deselected. It unchecks every
	 * ancestor that fatherDeptMap lists for dept, then removes the first head that is dept itself
	 * or one of those ancestors. That department's checked contents are then added back as
	 * separate heads. Finally, groups containing staff are split and the heads are sorted.
	 */
	public void resetMember(Dept dept,Staff staff){
		ArrayList<Dept> fatherdepts = null;
		if(isManager){
			fatherdepts = app.manageFatherDeptMap.get(dept.getId());
		}else{
			fatherdepts = app.fatherDeptMap.get(dept.getId());
		}
		HashMap<String,Dept> map = new HashMap<String,Dept>();
		if(fatherdepts !=null && fatherdepts.size() > 0){
			for(int i=0;i<fatherdepts.size();i++){
				Dept dp = fatherdepts.get(i);
				dp.setChecked(false);
				map.put(dp.getId(), dp);
			}
		}
		
    	int size = addMemberList.size();
    	ChooseBean chooseBean = null;
    	for(int i=0;i<size;i++){
    		ChooseBean currnentStaff = addMemberList.get(i);
    		if(!StringUtil.isEmpty(currnentStaff.getId())){
    			if(currnentStaff.getId().equals(dept.getId())){
    				// If dept itself was the head, a bean for its parent stands in for it. The
    				// parent is not added back as a head; only its checked subdepartments and
    				// staff, handled below, are.
    				Dept fatherDept = deptHashMap.get(currnentStaff.getDept().getSuperId());
    				ChooseBean newCB = getChooseBean(0,null,fatherDept,null);
    				chooseBean = newCB;
    				addMemberList.remove(i);
    				memnberMap.remove(currnentStaff.getId());
    				break;
    			}  		
    		}
    		// Otherwise, an ancestor head that covered dept is removed and expanded in the same
    		// way.
    		if(!StringUtil.isEmpty(currnentStaff.getId())){
    			Dept dp = map.get(currnentStaff.getId());
    			if(dp !=null){
    				chooseBean = currnentStaff;
    				addMemberList.remove(i);
    				memnberMap.remove(currnentStaff.getId());
    				break;
    			}
    		}
    	}
    	if(chooseBean != null){
    		Dept dpt = chooseBean.getDept();
    		if(dpt !=null){
    			ArrayList<Dept> subDept = dpt.getSubDept();// 若不是自己，则判断是否选中
    			if(subDept !=null && subDept.size() > 0){
    				for(int i=0;i<subDept.size();i++){
    					Dept dp = subDept.get(i);
    					// Ancestors and dept itself are not re-added as heads;
    					// addSubDeptCheckMember collects their checked descendants instead. Any
    					// other checked subdepartment without a head gets one.
    					Dept dp1 = map.get(dp.getId());
    					if(dp1 == null){
    						if(!dp.getId().equals(dept.getId())){
    	    					String str = memnberMap.get(dp.getId());
    	    					if(StringUtil.isEmpty(str)){
    								ChooseBean bean = getChooseBean(0,null,dp,null);
    								Dept d = bean.getDept();
    								if (d.isChecked()) {
    									addMemberList.add(bean);
        								memnberMap.put(bean.getId(),bean.getId());
    								}
    								
    	    					}
    	    				}else{
    	    					addSubDeptCheckMember(dp);
    	    				}
    					}else{
    						addSubDeptCheckMember(dp);
    					}
    					
    				}
    			}
    			
    			
    			// Direct staff of the expanded department get a head when checked and not yet
    			// shown. The deselected staff is left out, and so is the current user unless
    			// hasSelf is set.
    			ArrayList<Staff> staffs = dpt.getSubStaffs();
    			if(staffs !=null && staffs.size() > 0){
    				for(int i=0;i<staffs.size();i++){
    					Staff s = staffs.get(i);
    					String str = memnberMap.get(s.getId());
    					if(s!=null){
    						if(StringUtil.isEmpty(str)){
    							if(staff != null){
    								if(!s.getId().equals(staff.getId())){
    									if(!hasSelf){
    										if(!s.getId().equals(app.getSelfId())){
    											if (s.isChecked()) {
    												ChooseBean bean = getChooseBean(1,s,null,null);
    												addMemberList.add(bean);
    				    							memnberMap.put(bean.getId(),bean.getId());
												}
        									}
        								}else{
        									if (s.isChecked()) {
        										ChooseBean bean = getChooseBean(1,s,null,null);
        										addMemberList.add(bean);
        				    					memnberMap.put(bean.getId(),bean.getId());
											}
        									
            							}
    								}
    							}else{
    								if(!hasSelf){
										if(!s.getId().equals(app.getSelfId())){
											if (s.isChecked()) {
												ChooseBean bean = getChooseBean(1,s,null,null);
												addMemberList.add(bean);
				    							memnberMap.put(bean.getId(),bean.getId());
											}
											
    									}
    								}else{
    									if (s.isChecked()) {
    										ChooseBean bean = getChooseBean(1,s,null,null);
    										addMemberList.add(bean);
    				    					memnberMap.put(bean.getId(),bean.getId());
										}
    									
        							}
    							}
    						}
    					}
    				}
    			}
    			
    		}
    		
    		
    	}
    	// Any selected group that contains the deselected staff is split as well.
    	if(staff != null){
    		disassembleGroup(staff,null);
    	}
    	// Sorting with SelectMemberComparator gives the heads a settled order after the removals
    	// and appends above.
    	Collections.sort(addMemberList, new SelectMemberComparator());
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();// 设置宽度 set-width
		moveHorizontalScrollView();
		addFinishText.setText(finish + "(" + addMemberList.size() + ")");	
		if (addMemberList.size() < 1) {
			addFinishText.setText(finish );
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setBackgroundResource(R.drawable.btn_background2);
			addFinishLay.setOnClickListener(null);
		}
	}
	/**
	 * With removeGroup null, every group head whose member map contains staff is split by
	 * removeMemberForGroup, and staff's own head is removed. With removeGroup set, other group
	 * heads containing staff are split, and every staff head belonging to removeGroup is removed.
	 * traverseGroupsRemove then unchecks every checked group that contains staff, including those
	 * without a head.
	 */
	public void disassembleGroup(Staff staff,Group removeGroup){
		ArrayList<ChooseBean> groups  = new ArrayList<ChooseBean>();
		HashMap<String,ChooseBean> staffMap = new HashMap<String,ChooseBean>();
		Group group = null;
		int size = addMemberList.size();
		for(int i=0;i<size;i++){
			ChooseBean bean = addMemberList.get(i);
			if(bean.getType() == 2){
				group = bean.getGroup();
				if (removeGroup == null) {
					String str = group.getStaffIdmap().get(staff.getId());
					if (!StringUtil.isEmpty(str)) {
						groups.add(bean);
					}
				} else {
					if (!removeGroup.getId().equals(group.getId())) {
						String str = group.getStaffIdmap().get(staff.getId());
						if (!StringUtil.isEmpty(str)) {
							groups.add(bean);
						}
					}
				}
				
			}else if (bean.getType() == 1) {
				if (removeGroup != null) {
					Staff s = bean.getStaff();
					String str = removeGroup.getStaffIdmap().get(s.getId());
					if (!StringUtil.isEmpty(str)) {
						staffMap.put(bean.getId(), bean);
					}
				} else {
					Staff s = bean.getStaff();
					if (s.getId().equals(staff.getId())) {
						staffMap.put(bean.getId(), bean);
					}
				}
				
			}
		}
		// Groups are collected first and split afterwards because removeMemberForGroup edits
		// addMemberList, which the scan above reads with a fixed size.
		if(groups.size() >0 ){
			for(int i=0;i<groups.size();i++){
				Group g = groups.get(i).getGroup();
				g.setChecked(false);
				removeMemberForGroup(g,staff);
			}
		}
		traverseGroupsRemove(staff);
		if(staffMap.size() > 0){
			ArrayList<ChooseBean> newlist = new ArrayList<ChooseBean>();
			newlist.addAll(addMemberList);
			for(int i=0;i<newlist.size();i++){
				ChooseBean bean =newlist.get(i);
				ChooseBean cb = staffMap.get(bean.getId());
				if(cb!=null){
					addMemberList.remove(bean);
					memnberMap.remove(bean.getId());
				}
			}
			gridviewAdapter.notifyDataSetChanged();
			alterGridViewWidth();// 设置宽度 set-width
			moveHorizontalScrollView();
			addFinishText.setText(finish + "(" + addMemberList.size() + ")");	
			if (addMemberList.size() < 1) {
				addFinishText.setText(finish );
				addFinishText.setTextColor(Color.parseColor("#ffffff"));
				addFinishLay.setBackgroundResource(R.drawable.btn_background2);
				addFinishLay.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * Unchecks every checked group in groupList whose member map contains staff. The manager and
	 * non-manager branches do the same. groupAdapter is refreshed only when groupList has entries.
	 */
	public void traverseGroupsRemove(Staff staff) {
		if(groupList !=null && groupList.size() > 0){
			for(int i=0;i<groupList.size();i++){
				Group group = groupList.get(i);
				if(isManager){
					if(group.isChecked()){
						HashMap<String,String> ids = group.getStaffIdmap();
						if (ids.containsKey(staff.getId())) {
							group.setChecked(false);
						}
					}
					}else{
						if(group.isChecked()){
							HashMap<String,String> ids = group.getStaffIdmap();
							if (ids.containsKey(staff.getId())) {
								group.setChecked(false);
							}
						}
					}
	         }
			groupAdapter.notifyDataSetChanged();
		}
		
	}

	
    /**
     * Walks down from dept. A checked subdepartment gets one head and its contents are not
     * visited; an unchecked one is searched recursively. Checked direct staff without a head get
     * one, skipping the current user unless hasSelf is set. For example, if D has A (checked) and
     * B (unchecked, holding checked staff x), the heads become A and x.
     */
    private void addSubDeptCheckMember(Dept dept){
    	ArrayList<Dept> subDepts = dept.getSubDept();
		if(subDepts !=null && subDepts.size() > 0){
			for(int i=0;i<subDepts.size();i++){
				Dept dp = subDepts.get(i);
				if(dp.isChecked()){
					String str = memnberMap.get(dp.getId());
					if(StringUtil.isEmpty(str)){
						ChooseBean bean = getChooseBean(0,null,dp,null);
						addMemberList.add(bean);
						memnberMap.put(bean.getId(),bean.getId());
					}
				}else{
					addSubDeptCheckMember(dp);
				}
			}
		}
		ArrayList<Staff> subStaffs = dept.getSubStaffs();
		if(subStaffs !=null && subStaffs.size() > 0){
			for(int i=0;i<subStaffs.size();i++){
				Staff staff = subStaffs.get(i);
				if(staff.isChecked()){
					String str = memnberMap.get(staff.getId());
					if(StringUtil.isEmpty(str)){
						if(!hasSelf){
							if(!app.getSelfId().equals(staff.getId())){
								ChooseBean bean = getChooseBean(1,subStaffs.get(i),null,null);
								addMemberList.add(bean);
								memnberMap.put(bean.getId(),bean.getId());
							}
						}else{
							ChooseBean bean = getChooseBean(1,subStaffs.get(i),null,null);
							addMemberList.add(bean);
							memnberMap.put(bean.getId(),bean.getId());
						}
						
					}
				}
					
			}
		}
    }
    
    /**
     * Deselects a department. It unchecks every staff that deptAllStaffMap lists for it and splits
     * their groups, unchecks its listed subdepartments, drops any heads for those, and then calls
     * resetMember(dept, null) to deal with a head for dept or one of its ancestors.
     */
    public void removeMemberByDept(Dept dept){
    	ArrayList<Staff> saffs = null;
    	if(isManager){
    		saffs = app.manageDeptAllStaffMap.get(dept.getId());
    	}else{
    		saffs = app.deptAllStaffMap.get(dept.getId());
    	}
    	HashMap<String,Staff> map = new HashMap<String,Staff>();
    	if(saffs !=null && saffs.size() > 0){
    		for(int i=0;i<saffs.size();i++){
    			Staff staff = saffs.get(i);
    			staff.setChecked(false);
    			// disassembleGroup runs for each staff, so a selected group containing any of them
    			// is split before the department's own heads are removed.
    			disassembleGroup(staff,null);
    			map.put(staff.getId(), staff);
    		}
    	}
    	
    	ArrayList<Dept> depts = null;
    	if(isManager){
    		depts = app.manageSubDeptMap.get(dept.getId());
    	}else{
    		depts = app.subDeptMap.get(dept.getId());
    	}
    	
    	HashMap<String,Dept> deptMap = new HashMap<String,Dept>();
    	if(depts !=null && depts.size() > 0){
    		for(int i=0;i<depts.size();i++){
    			depts.get(i).setChecked(false);
    			deptMap.put(depts.get(i).getId(), depts.get(i));
    		}
    	}
    	int size = addMemberList.size();
    	ArrayList<ChooseBean> list = new ArrayList<ChooseBean>();
		list.addAll(addMemberList);
    	for(int i=0;i<size;i++){
    		ChooseBean bean = list.get(i);
    		switch (bean.getType()) {
    		case 0:
    			if(!StringUtil.isEmpty(bean.getId())){
    				Dept hasDept = deptMap.get(bean.getId());
    				if(hasDept !=null){
    					addMemberList.remove(bean);
    					memnberMap.remove(bean.getId());
    				}
    			}
    			
    			break;
    		case 1:
    			if(!StringUtil.isEmpty(bean.getId())){
    				Staff staff = map.get(bean.getId());
    				if(staff !=null){
    					addMemberList.remove(bean);
    					memnberMap.remove(bean.getId());
    				}
        		}
    			break;
    		default:
    			break;
    		}
    	}
    	resetMember(dept,null);
    }
    /**
     * Deselects a group. Each member (enabled staff for managers) is unchecked, a checked
     * department of that member is split by removeDeptCheck, and other groups containing it are
     * split by disassembleGroup. The group's own head is removed last.
     */
    public void removeMemberByGroup(Group group){
    	ArrayList<Staff> saffs = null;
    	if(isManager){
    		saffs = group.getEnableStaff();
    	}else{
    		saffs = group.getSubStaff();
    	}
    	if(saffs !=null && saffs.size() > 0){
    		for(int i=0;i<saffs.size();i++){
    			Staff staff = saffs.get(i);
    			staff.setChecked(false);
    			removeDeptCheck(staff);
    			// Passing the group excludes it from splitting and removes the staff heads of its
    			// members instead.
    			disassembleGroup(staff,group);
    		}
    	}
    	int size = addMemberList.size();
    	for(int i=0;i<size;i++){
    		ChooseBean currnentStaff = addMemberList.get(i);
    		if(!StringUtil.isEmpty(currnentStaff.getId())){
    			if(currnentStaff.getId().equals(group.getId())){
            		currnentStaff.getGroup().setChecked(false);
            		addMemberList.remove(currnentStaff);
    				memnberMap.remove(currnentStaff.getId());
        			break;
    			}
    		}  		
    	}
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();// 设置宽度 set-width
		moveHorizontalScrollView();
		addFinishText.setText(finish + "(" + addMemberList.size() + ")");	
		if (addMemberList.size() < 1) {
			addFinishText.setText(finish );
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setBackgroundResource(R.drawable.btn_background2);
			addFinishLay.setOnClickListener(null);
		}
    }
    
    /**
     *               拿到结果
     */
    private void dealWithResult() {
		// Sorts the heads by type into staff objects with their ids, department ids and group ids,
		// keeping head order.
		ArrayList<Staff> stafflist = new ArrayList<Staff>();
		ArrayList<String> staffIdlist = new ArrayList<String>();
		ArrayList<String> deptIdlist = new ArrayList<String>();
		ArrayList<String> groupIdlist = new ArrayList<String>();
		
			for(int i=0;i<addMemberList.size();i++){
				ChooseBean bean = addMemberList.get(i);
				switch (bean.getType()) {
				case 0:
					deptIdlist.add(bean.getId());
					break;
				case 1:
					stafflist.add(bean.getStaff());
					staffIdlist.add(bean.getId());
					break;
				case 2:
					groupIdlist.add(bean.getId());
					break;
				default:
					break;
				}
			}
		 // In add-group mode the selection is expanded to people: every staff deptAllStaffMap
		 // lists for each department, plus each group's sub-staff. StaffUtil.removeRepetition
		 // drops the repeats, and the name dialog then opens.
		 if (isAddGroup) {
            if (deptIdlist != null && deptIdlist.size() > 0) {
                for (int i = 0; i < deptIdlist.size(); i++) {
                    ArrayList<Staff> list = app.deptAllStaffMap.get(deptIdlist.get(i));
                    if (list != null && list.size() > 0) {
                        stafflist.addAll(list);
                    }
                }
            }
            if (groupIdlist != null && groupIdlist.size() > 0) {
                for (int i = 0; i < groupIdlist.size(); i++) {
                    Group group = app.getGroupMap(app.getTenant(), false).get(groupIdlist.get(i));
                    if (group != null) {
                        ArrayList<Staff> list = group.getSubStaff();
                        if (list != null && list.size() > 0) {
                            stafflist.addAll(list);
                        }
                    }
                }
            }
            StaffUtil.removeRepetition(stafflist);
            showCreateDialog(stafflist);
        } else { //判断是否是新建群组
            if (createGroup) { //创建一个新的群组
                createGroup = false;
                // An empty selection only shows a toast. A selection that is nothing but one group
                // is refused below.
                if (addMemberList.size() == 0) {
                    T.show(SelectStaffActivity.this, "未选择成员", Toast.LENGTH_LONG);
                } else {
                    // A selection that is a single group is refused.
                    if (addMemberList.size() == 1) {
                        ChooseBean bean = addMemberList.get(0);
                        if (bean.getType() == 2) {
                            T.show(SelectStaffActivity.this, "已经是群组了", Toast.LENGTH_LONG);
                            return;
                        }
                    }
                    if (deptIdlist != null && deptIdlist.size() > 0) {
                        for (int i = 0; i < deptIdlist.size(); i++) {
                            ArrayList<Staff> list = app.deptAllStaffMap.get(deptIdlist.get(i));
                            if (list != null && list.size() > 0) {
                                stafflist.addAll(list);
                            }
                        }
                    }
                    if (groupIdlist != null && groupIdlist.size() > 0) {
                        for (int i = 0; i < groupIdlist.size(); i++) {
                            Group group = app.getGroupMap(app.getTenant(), false).get(groupIdlist.get(i));
                            if (group != null) {
                                ArrayList<Staff> list = group.getSubStaff();
                                if (list != null && list.size() > 0) {
                                    stafflist.addAll(list);
                                }
                            }
                        }
                    }
                    StaffUtil.removeRepetition(stafflist);
                    showCreateDialog(stafflist);
                }
            } else {//准备发送人员信息
                // Plain return: the three id lists go back under the same extra names the caller
                // passed in, with result code -1 (RESULT_OK) and type 0.
                Intent intent = new Intent();
                intent.putExtra("stafflist", staffIdlist);
                intent.putExtra("deptlist", deptIdlist);
                intent.putExtra("grouplist", groupIdlist);
                intent.putExtra("type", 0);
                setResult(-1, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
	}
    /**
     * Returns the entries of ds that follow dept, matched by identity. For example, ds [A, B, C]
     * with dept A gives [B, C]. If dept appears more than once, the tail after each occurrence is
     * appended.
     */
    private ArrayList<Dept> getTopDeptList(Dept dept, List<Dept> ds) {
		ArrayList<Dept> depts = new ArrayList<Dept>();
		for (int i = 0; i < ds.size(); i++) {
			if (dept == ds.get(i)) {
				for (int j = i + 1; j < ds.size(); j++) {
					depts.add(ds.get(j));
				}
			}
		}
		return depts;

	}

	/**
	 * Removes from depts every descendant of dept reached through departments that are still in
	 * the list. The recursion stops at any subdepartment that is not in the list.
	 */
	private void removeSubDepts(List<Dept> depts, Dept dept) {
		List<Dept> subDepts = dept.getSubDept();
		for (int i = 0; i < subDepts.size(); i++) {
			Dept dept2 = subDepts.get(i);
			if (depts.contains(dept2)) {
				depts.remove(dept2);// 移除底下所有的子部门
				if (null != dept2.getSubDept()) {
					removeSubDepts(depts, dept2);
				}
			}
		}
	}
	/**
	 * 0 groups, 1 staff, 2 departments. The tab click handlers set it, and the ways out of search
	 * read it.
	 */
	int gotoGroupTag = 0;// 去群组界面的标志
	private SSCApp app;//全局变量
	private ArrayList<Group> groupList; //群组List
	private ArrayList<Staff> staffList; // 人员List
	private ArrayList<Dept> deptList; 
	private GroupAdapter groupAdapter; 
	private DepartmentAdapter deptAdapter; 
	private StaffListAdapter staffAdapter; 
	private SearchResultAdapter searchAdapter; 
	private XListView staffListView; // person list-view
	private Utils utils;
	private ChooseUtil cUtil;
	private HashMap<String, String> deptMap = null;
	private ChooseDB chooseDB;
	private AddGroupDialog dialog;
	private ArrayList<Dept> subtree = new ArrayList<Dept>();
	private ArrayList<Staff> allGroupStaff = new ArrayList<Staff>();
	/**
	 * Breadcrumb path of the departments opened in the department tree, in order. Handler message
	 * 257 appends to it, a breadcrumb click trims it, and tab switches clear it.
	 */
	ArrayList<Dept> ds = new ArrayList<Dept>();	
	/**
	 * Heads in display order. Every add and remove here updates memnberMap to match, and the
	 * membership tests read the map rather than this list.
	 */
	private  ArrayList<ChooseBean> addMemberList;//选中成员
	private int selectGoupWay = 0;

     private HashMap<String,String> memnberMap = new HashMap<String,String>();
	/**
	 * Both search indexes are built by InitStaffAdapter, read by TextChangListener, and cleared in
	 * onDestroy.
	 */
	private Index4phonetic index4phonetic;// 拼音
	private Index4Str index4name;// 汉字
	private ReqUrl res;
	/**
	 * Recomputes the check-all box through CalculateTask, which answers on checkAllHandler. The
	 * filter list is used while a filter is active, the search results while searching, and
	 * otherwise the full staff list.
	 */
	public void calculateCheckAllByStaffs() {
		if (filterState) {

			if (filterList != null && filterList.size() > 0) {
				checkAllLay.setVisibility(View.VISIBLE);
				CalculateTask task = new CalculateTask(checkAllHandler,isManager,hasSelf);
				task.calculateStaff(filterList, 1);

			} else {
				checkAllLay.setVisibility(View.GONE);
			}
		} else {
			if (searchState) {
				// The three results are null only before any search text has been entered. Once
				// text is typed they become lists, possibly empty.
				if (result == null && groupResult == null && deptResult == null) {
					checkAllLay.setVisibility(View.GONE);
				} else {
					checkAllLay.setVisibility(View.VISIBLE);
					CalculateTask task = new CalculateTask(checkAllHandler,isManager,hasSelf);
					task.calculateAll(result,groupResult,deptResult, CalculateTask.TYPE_ALL);
				}
			} else {

				CalculateTask task = new CalculateTask(checkAllHandler,isManager,hasSelf);
				task.calculateStaff(staffList, 1);
			}
		}
	}

	public void calculateCheckAllByGroup(Group group) {
		// The second argument (0 group, 1 staff, 2 department) matches the adptFlag value of the
		// view being measured.
		CalculateTask task = new CalculateTask(checkAllHandler,isManager,hasSelf);
		task.calculateGroup(group, 0);
	}

	public void calculateCheckAllByDept(Dept dept) {

		CalculateTask task = new CalculateTask(checkAllHandler,isManager,hasSelf);
		task.calculateDept(dept, 2);
	}
	
	/**
	 * filterState is set by filterHandler message 1 and cleared by message 2. searchState is set
	 * by switchSearch and cleared by the back arrow or back key. Both check-all paths test
	 * filterState first.
	 */
	private boolean filterState = false;
	private boolean searchState = false;

	/**
	 * Messages from FilterView. 2 clears the filter and restores the full staff list. 1 carries
	 * the matching staff ids in msg.obj and shows them sorted in a new staff adapter. 3 shows the
	 * baffle and closes the popup. 101 shows an error text and hides the baffle.
	 */
	private Handler filterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				filterState = false;
				reset();

				checkAllLay.setVisibility(View.VISIBLE);
				if (staffAdapter != null) {

					calculateCheckAllByStaffs();
				}
				break;
			case 1:
				filterState = true;
				ArrayList<String> ids = (ArrayList<String>) msg.obj;
				filterList = new ArrayList<Staff>();
				// A null or empty id list gives an empty filter list and hides the check-all row.
				if (ids != null && ids.size() > 0) {
					for (int i = 0; i < ids.size(); i++) {
						// Ids not in staffMap are dropped, and so is the current user unless
						// hasSelf is set.
						Staff staff = staffMap.get(ids.get(i));
						if (staff != null) {
							if (hasSelf) {
								filterList.add(staff);
							} else {
								if (!staff.getId().equals(app.getSelfId())) {
									filterList.add(staff);
								}
							}

						}
					}
					StaffSet.sort(filterList);
					checkAllLay.setVisibility(View.VISIBLE);
					calculateCheckAllByStaffs();
				} else {
					checkAllLay.setVisibility(View.GONE);
				}

				// The new adapter gets the scroll listener and the select type, and replaces
				// staffAdapter. Later tab switches therefore keep showing the filtered list.
				staffAdapter = new StaffListAdapter(SelectStaffActivity.this, filterList, deptList, app,deptMap,hasSelf);
				staffAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
					@Override
					public void onScroll(char letter) {
						if (slideBar != null) {
							slideBar.setLightLetter(letter);
						}
					}
				});
				staffAdapter.setSelectType(type);
				staffListView.setAdapter(staffAdapter);
				staffAdapter.notifyDataSetChanged();
				

				// 关闭框
				baffleLayout.setVisibility(View.GONE);
				break;
			case 3:
				baffleLayout.setVisibility(View.VISIBLE);
				if (mPopupWindow != null) {

					mPopupWindow.dismiss();
				}
				break;
			case 101:
				String cause = (String) msg.obj;
				T.show(SelectStaffActivity.this, cause, Toast.LENGTH_LONG);
				baffleLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Clears the checked flags on every department, staff and group, and tags oldStaff when one
	 * was passed. The flags are cleared before onPostExecute runs initMember, so checks left on
	 * the shared objects from an earlier use do not carry into this selection.
	 */
	class InitGroup extends AsyncTask<String, Integer, Drawable> {
		@Override
		protected Drawable doInBackground(String... arg0) {
			if (oldStaff != null) {
				utils.setTag(staffList, oldStaff);
			}
			for(int i=0;i<deptList.size();i++){
				deptList.get(i).setChecked(false);
			}
			for(int i=0;i<staffList.size();i++){
				staffList.get(i).setChecked(false);
			}
			for(int i=0;i<groupList.size();i++){
				groupList.get(i).setChecked(false);
			}
			new SelectStaffActivity.InitStaffAdapter().execute("");
			return null;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// Runs on the main thread: preselects the passed ids, shows the first tab, and lifts
			// the baffle set in initContent.
			initMember();
			initGroupAdapter();
			baffleLayout.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

	}
	/**
	 * Collects the staffList object for every member of every group (enabled staff for managers)
	 * into allGroupStaff, matching by id, then drops repeats while keeping the first order. The
	 * work grows with groups × members × staff.
	 */
	class InitGroupAdapter extends AsyncTask<String, Integer, Drawable> {
		@Override
		protected Drawable doInBackground(String... arg0) {
			for(int i=0;i<groupList.size();i++){
				Group group = groupList.get(i);
				ArrayList<Staff> list;
				if(isManager){
					list = group.getEnableStaff();
				}else{
					list = group.getSubStaff();
				}
				for(int j=0;j<list.size();j++){
					String staffid = list.get(j).getId();
					for(int k=0;k<staffList.size();k++){
						Staff staff = staffList.get(k);
						if(staff.getId().equals(staffid)){
							allGroupStaff.add(staff);
							break;
						}
					}
				}
				
			}
			ChooseUtil.removeDuplicateWithOrder(allGroupStaff);
			return null;
		}
		
	}
	/**
	 * Jumps the list to the first entry for the touched letter, and "#" jumps to the top. A letter
	 * with no entry (-1) leaves the position unchanged. Nothing happens until staffAdapter exists.
	 */
	private class SliderbarListener implements SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (staffAdapter != null) {
				if (s.equals("#") && staffListView != null) {
					staffListView.setSelection(0);
				} else {
					int position = staffAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1 && staffListView != null) {
						staffListView.setSelection(position);
					}
				}
			}

		}
	}
/**
 * Result of AddGroupTask. On success (1) in add-group mode it returns RESULT_OK and closes.
 * Otherwise it rebuilds groupAdapter, clears all heads and flags, and makes the new group the only
 * head. 101 shows the error text. The baffle is hidden in every case.
 */
private Handler addGrouphandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(isAddGroup){
					setResult(-1);
					finish();
				}
				else{
					Group group = (Group)msg.obj;
					groupAdapter = new GroupAdapter(SelectStaffActivity.this, staffList, groupList, app,deptMap,hasSelf);
					if (adptFlag == 0) {
					 staffListView.setAdapter(groupAdapter);
					}
					groupAdapter.notifyDataSetChanged();
					createGroup = false;
					addMemberList.clear();
					memnberMap.clear();
					for (int i = 0; i < deptList.size(); i++) {
						deptList.get(i).setChecked(false);
					}
					for (int i = 0; i < staffList.size(); i++) {
						staffList.get(i).setChecked(false);
					}
					for (int i = 0; i < groupList.size(); i++) {
						groupList.get(i).setChecked(false);
					}
					// The new group is selected only if groupList holds a group with the returned
					// id.
					for (int i = 0; i < groupList.size(); i++) {
						Group g = groupList.get(i);
						if (g.getId().equals(group.getId())) {
							g.setChecked(true);
							addMemberByGroup(g);
							break;
						}
					}
					T.show(SelectStaffActivity.this, "群组创建成功", Toast.LENGTH_LONG);
				}					
				break;
			case 101:
				String status = (String)msg.obj;
				T.show(SelectStaffActivity.this, status, Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
			baffleLayout.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The positive button, labelled 取消, only clears createGroup and dismisses. The negative
	 * button, labelled 确定, checks the name and starts AddGroupTask with the expanded staff list.
	 */
	private void showCreateDialog(final ArrayList<Staff> list) {
		dialog = new AddGroupDialog(this);
		dialog.setTitle("新建群组");
		dialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setPositiveButton("取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						createGroup = false;
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton("确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String newName = dialog.getEditText();
						// An empty name shows a toast and keeps the dialog open.
						if (StringUtil.isEmpty(newName)) {
							T.show(
									SelectStaffActivity.this,"群组名称不能为空",Toast.LENGTH_LONG
									);
						} else {
							
							// The baffle stays up until addGrouphandler receives the task's
							// result.
							baffleLayout.setVisibility(View.VISIBLE);
							AddGroupTask task = new AddGroupTask(SelectStaffActivity.this, addGrouphandler, null);
							task.add(list, newName);
							dialog.dismiss();
						}

					}
				});
		dialog.showDialog();
	}

	/**
	 * Last search results. TextChangListener replaces an empty or null result with an empty list.
	 * CheckedAll case 3 and calculateCheckAllByStaffs read them.
	 */
	private ArrayList<Staff> result = null;
	private ArrayList<Group> groupResult = null;
	private ArrayList<Dept> deptResult = null;

	
	/**
	 * Enter hides the keyboard and clears focus, which recentres the box through the focus
	 * listener, and consumes the key. The search itself runs on every text change, not on Enter.
	 */
	OnKeyListener onEnterKey = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {    
				 // 先隐藏键盘       
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);   
				searchBox.clearFocus();
				return true;     
				} 
			return false;
		}
	};
	
	/**
	 * Searches only while the search view is open (adptFlag 3). In the other views the typed text
	 * is ignored here.
	 */
	class TextChangListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {



			int type;
			String text = s.toString().toLowerCase();
			
			if (adptFlag == 3) {
				result = null;
					groupResult = null;
					deptResult = null;

				// Empty text shows an empty result adapter and hides check-all. The results were
				// already reset to null above.
				if (text == null || text.length() == 0) {
                    deleteImg.setVisibility(View.GONE);
                    checkAllLay.setVisibility(View.GONE);
                    searchAdapter = new SearchResultAdapter(SelectStaffActivity.this,
                            new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), hasSelf);
                    staffListView.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
				} else {
					deleteImg.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					// JudgeSearchType returns a code for the query. Code 0 searches staff by name
					// and also searches groups and departments. Code 1 searches by split pinyin,
					// falling back to the name search, or appending name hits after pinyin hits
					// without repeats. Code 2 searches by mobile number. Only code 0 fills the
					// group and department results.
					JudgeSearchType jst = new JudgeSearchType();
					type = jst.judgeType(text);
                    SearchByType sbt = new SearchByType(staffList);
                    switch (type) {
                        case 0:
                            result = sbt.getByName(text, index4name);
                            groupResult = ChooseUtil.searchGroup(groupList, text);
                            deptResult = ChooseUtil.search(deptList, text);
                            break;
                        case 1:
                            result = sbt.getByPhonetic(PinYin.splitConsecutiveSpell(text), index4phonetic);
                            if (result == null) {
                                result = sbt.getByName(text, index4name);
                            } else {
                                ArrayList<Staff> list4 = sbt.getByName(text, index4name);
                                if (null != list4 && list4.size() > 0) {
                                    result.addAll(list4);
                                    ChooseUtil.removeDuplicateWithOrder(result);
                                }
                            }
                            break;
                        case 2:
                            result = sbt.getByMobile(text);
                            break;
                    }

                    if (null == result || result.size() <= 0) {
                        result = new ArrayList<Staff>();
                    }
                    if (null == groupResult || groupResult.size() <= 0) {
                        groupResult = new ArrayList<Group>();
                    }
                    if (null == deptResult || deptResult.size() <= 0) {
                        deptResult = new ArrayList<Dept>();
                    }
                    // searchAdapter exists here because switchSearch creates it before setting
                    // adptFlag to 3.
                    searchAdapter.setnewList(result, deptResult, groupResult);
                    searchAdapter.notifyDataSetChanged();
                    calculateCheckAllByStaffs();
				}
			}

		}
	}
	
	/**
	 * Restores the unfiltered staff list with a fresh adapter. filterHandler calls it when
	 * FilterView clears its filter.
	 */
	public void reset() {
		staffAdapter = new StaffListAdapter(SelectStaffActivity.this, staffList, deptList, app,deptMap,hasSelf);
		staffAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
			@Override
			public void onScroll(char letter) {
				if (slideBar != null) {
					slideBar.setLightLetter(letter);
				}
			}
		});
		staffAdapter.setSelectType(type);
		staffListView.setAdapter(staffAdapter);
		staffAdapter.notifyDataSetChanged();
		
	}
    
	/**
	 * Sorting and index building run off the main thread. onPostExecute attaches the callbacks; in
	 * the audit path it also opens the staff tab, the only list that path has.
	 */
	class InitStaffAdapter extends AsyncTask<String, Integer, Drawable> {
		@Override
		protected Drawable doInBackground(String... arg0) {
			// Sorting, the first-letter marks and both search indexes are all computed from
			// staffList off the main thread.
			staffAdapter = new StaffListAdapter(SelectStaffActivity.this, staffList, deptList, app,deptMap,hasSelf);
			StaffSet.sort(staffList);
			ChooseUtil.isFirstLetterVisible(staffList);
			createIndex();
			return null;
		}

		/**
		 * Builds the pinyin and name indexes over staffList. If construction throws, the exception
		 * is dropped and the new index objects stay assigned.
		 */
		private void createIndex() {
			try {
				index4phonetic = new Index4phonetic();
				index4name = new Index4Str(); 
				CreIndex creIndex = new CreIndex(staffList, index4phonetic,index4name);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// Passes the staff list's stop position and top offset on to deptAdapter, if one
			// exists when the callback fires.
			staffAdapter.setCallBack(new StaffListAdapter.CallBack() {
				public void onListenStopPosition(int stop_position) {
					if (deptAdapter != null) {
						deptAdapter.setStop_position(stop_position);
					}
				}

				public void onListenStopTop(int stop_top) {
					if (deptAdapter != null) {
						deptAdapter.setStop_top(stop_top);
					}
				}
			});

			staffAdapter.setSelectType(type);
			staffAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
				@Override
				public void onScroll(char letter) {
					if (slideBar != null) {
						slideBar.setLightLetter(letter);
					}
				}
			});
			if (hasSelectAdutit) {
				staffLv.performClick();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Shows the staff tab. The filter bar appears only when app.filters has entries, the sidebar
	 * is turned on, the breadcrumb is cleared, and check-all is recomputed. An existing
	 * staffAdapter is reused, so a filtered adapter from filterHandler stays in place.
	 */
	public void setStaffView() {
		Helper.hideInputMethod(this, searchBox);
		checkAllLay.setVisibility(View.VISIBLE);
		if (null!= app.filters && app.filters.size() > 0) {
			filterAndSearchLay.setVisibility(View.VISIBLE);
		} else  {
			filterAndSearchLay.setVisibility(View.GONE);
		}
		filterLay.setVisibility(View.VISIBLE);
		searchLay.setVisibility(View.GONE);
		// Keeps the baffle above the list and the bars for the next time it is shown.
		baffleLayout.bringToFront();
		adptFlag = 1;
		preView = 0;
		searchBox.setText("");
		searchBox.clearFocus();
		deptTag.setBackgroundColor(0);
		staffTag.setBackgroundColor(Color.WHITE);
		scrollView.setVisibility(View.GONE);
		selDepts.removeAllViews();
		ds.clear();
		historyTag.setBackgroundColor(0);
		if (staffAdapter == null) {
				staffAdapter = new StaffListAdapter(SelectStaffActivity.this, staffList, deptList, app,deptMap,hasSelf);
		}
		staffAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
			@Override
			public void onScroll(char letter) {
				if (slideBar != null) {
					slideBar.setLightLetter(letter);
				}
			}
		});
		staffAdapter.setSelectType(type);
		staffListView.setAdapter(staffAdapter);
		staffAdapter.notifyDataSetChanged();
		slideBar.setVisibility(View.VISIBLE);
		calculateCheckAllByStaffs();

	}
	
	/**
	 * 切换到选择部门界面
	 * 
	 */
	public void setDeptView() {
		Helper.hideInputMethod(this, searchBox);
		checkAllLay.setVisibility(View.VISIBLE);
		searchBox.setText("");
		adptFlag = 2;
		preView = 1;
		scrollView.setVisibility(View.GONE);
		selDepts.removeAllViews();
		ds.clear();
		groupBack.setVisibility(View.GONE);
		searchBox.clearFocus();
		filterAndSearchLay.setVisibility(View.GONE);
		deptTag.setBackgroundColor(Color.WHITE);
		staffTag.setBackgroundColor(0);
		historyTag.setBackgroundColor(0);
		slideBar.setVisibility(View.GONE);
			// A new DepartmentAdapter each time, so the tree starts again at its top level. It
			// reports opened departments to handler with message 257.
			deptAdapter = new DepartmentAdapter(SelectStaffActivity.this, staffList, deptList, app,deptMap,handler, hasSelf);
			deptAdapter.setSelectType(type);
		// The click_tip extra is passed on to the adapter's setCantClickable.
		deptAdapter.setCantClickable(clickTip);
		staffListView.setAdapter(deptAdapter);
		deptAdapter.notifyDataSetChanged();
		// "Check all" follows the top level shown, as on the other tabs.
		if (deptAdapter.getCurrDeptment() != null) {
			calculateCheckAllByDept(deptAdapter.getCurrDeptment());
		}
	}

	/**
	 * 切换到搜索界面
	 * 
	 */
	public void switchSearch() {
		Helper.hideInputMethod(this, searchBox);
		searchState = true;
		rlTabChoose.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		filterAndSearchLay.setVisibility(View.VISIBLE);
		filterLay.setVisibility(View.GONE);
		searchLay.setVisibility(View.VISIBLE);
		checkAllLay.setVisibility(View.GONE);
		searchImgLay.setVisibility(View.GONE);
		title.setText("搜索");
		groupBack.setVisibility(View.VISIBLE);
		gobackLay.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		baffleLayout.bringToFront();
		// adptFlag 3 makes TextChangListener search and CheckedAll act on the results.
		// gotoGroupTag keeps the tab to come back to.
		adptFlag = 3;
		currentView = 2;// 默认进入到群组界面来。

		// The back arrow restores the tab recorded in gotoGroupTag, like the search branch of
		// onKeyDown.
		groupBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gobackLay.setVisibility(View.VISIBLE);
				groupBack.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
				rlTabChoose.setVisibility(View.VISIBLE);
				searchImgLay.setVisibility(View.VISIBLE);
				Helper.hideInputMethod(SelectStaffActivity.this, searchBox);
				searchState = false;
				checkAllLay.setVisibility(View.VISIBLE);
				if (gotoGroupTag == 0) {

					if (groupAdapter != null) {
						groupAdapter.notifyDataSetChanged();
					} else {
						groupAdapter = new GroupAdapter(SelectStaffActivity.this, staffList, groupList, app,deptMap,hasSelf);
					}

					adptFlag = 0;
					staffListView.setAdapter(groupAdapter);
					groupAdapter.notifyDataSetChanged();
					historyTag.setBackgroundColor(Color.WHITE);
					staffTag.setBackgroundColor(0);
					deptTag.setBackgroundColor(0);
					filterAndSearchLay.setVisibility(View.GONE);

					Group group = groupAdapter.getcurrGroup();
					if (null == group) {
						if(groupList.size()>0){
							calculateCheckAllByGroup(null);
						}else{
							checkAllLay.setVisibility(View.GONE);
						}
					} else {
						calculateCheckAllByGroup(group);
					}
				} else if (gotoGroupTag == 1) {
					if (staffAdapter != null) {
						staffAdapter.notifyDataSetChanged();
					} else {
						staffAdapter = new StaffListAdapter(SelectStaffActivity.this, staffList, deptList, app,deptMap, hasSelf);
					}
					adptFlag = 1;
					staffListView.setAdapter(staffAdapter);
					staffAdapter.notifyDataSetChanged();
					historyTag.setBackgroundColor(0);
					staffTag.setBackgroundColor(Color.WHITE);
					deptTag.setBackgroundColor(0);
					if(app.filters !=null && app.filters.size()>0){
						filterAndSearchLay.setVisibility(View.VISIBLE);
					}else{
						filterAndSearchLay.setVisibility(View.GONE);
					}
					filterLay.setVisibility(View.VISIBLE);
					searchLay.setVisibility(View.GONE);

					calculateCheckAllByStaffs();
				} else if (gotoGroupTag == 2) {
					if (deptAdapter != null) {
						deptAdapter.notifyDataSetChanged();
					} else {
						deptAdapter = new DepartmentAdapter(SelectStaffActivity.this, staffList, deptList, app,deptMap,handler, hasSelf);
					}
					adptFlag = 2;
					// The breadcrumb is shown again only if ds still holds a path.
					if (ds.size() > 0) {
						scrollView.setVisibility(View.VISIBLE);
					} else {
						scrollView.setVisibility(View.GONE);
					}
					staffListView.setAdapter(deptAdapter);
					deptAdapter.notifyDataSetChanged();
					historyTag.setBackgroundColor(0);
					staffTag.setBackgroundColor(0);
					deptTag.setBackgroundColor(Color.WHITE);
					filterAndSearchLay.setVisibility(View.GONE);
					calculateCheckAllByDept(deptAdapter.getCurrDeptment());
				}

			}
		});
		searchBox.setText("");
		// Starts with an empty adapter; TextChangListener fills it through setnewList.
		searchAdapter = new SearchResultAdapter(SelectStaffActivity.this, new ArrayList<>(), new ArrayList<>(),new ArrayList<>(),hasSelf);
		staffListView.setAdapter(searchAdapter);
		searchAdapter.notifyDataSetChanged();
		slideBar.setVisibility(View.GONE);
		setSearchBoxHit();
	}
	public void hideInputMethod() {
		Helper.hideInputMethod(this, searchBox);
	}

	public void setCurrentView(int currentView) {
		this.currentView = currentView;
	}

	/**
	 * In the group view the hint depends on whether a group is open, and nothing changes when
	 * groupAdapter is null. Every other view asks for colleagues.
	 */
	public void setSearchBoxHit() {
		if(adptFlag == 0){
			if (groupAdapter != null) {
		    	Group group = groupAdapter.getcurrGroup();
				if (group == null) {
					searchBox.setHint("搜索群组");
				}else{
					searchBox.setHint("搜索同事");
				}
			}
		}else {
			searchBox.setHint("搜索同事");
		}
	}

	/**
	 * Looks only at the direct subdepartments of each department in deptList. Returns null for an
	 * empty id or when no match is found.
	 */
	private Dept getParentDept(String deptId) {
		if (!TextUtils.isEmpty(deptId)) {
			for (int i = 0; i < deptList.size(); i++) {
				ArrayList<Dept> subDepts = deptList.get(i).getSubDept();
				for (int j = 0; j < subDepts.size(); j++) {
					if (deptId.equals(subDepts.get(j).getId())) {
						return deptList.get(i);
					}
				}
			}
			return null;
		} else {
			return null;
		}

	}


	public void setSearchBoxEmpty() {
		searchBox.setText("");
	}
	/**
	 * Outside the search view, back finishes with the slide-out animation. In the search view it
	 * leaves search instead, restoring the tab in gotoGroupTag, then calls gobackclean on
	 * groupAdapter and resets currentView to preView. In both cases super.onKeyDown is not called
	 * for back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// 隐藏键盘
			if (searchBox != null) {
				Helper.hideInputMethod(this, searchBox);
			}

			if (adptFlag != 3) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
				return false;
			} else {
				gobackLay.setVisibility(View.VISIBLE);
				rlTabChoose.setVisibility(View.VISIBLE);
				title.setVisibility(View.GONE);
				searchImgLay.setVisibility(View.VISIBLE);
				groupBack.setVisibility(View.GONE);
				rlTabChoose.setVisibility(View.VISIBLE);
				searchState = false;
				checkAllLay.setVisibility(View.VISIBLE);
				if (gotoGroupTag == 0) {
					if (groupAdapter != null) {
						groupAdapter.notifyDataSetChanged();
					} else {
						groupAdapter = new GroupAdapter(SelectStaffActivity.this, staffList, groupList, app,deptMap,hasSelf);
					}
					adptFlag = 0;
					staffListView.setAdapter(groupAdapter);
					groupAdapter.notifyDataSetChanged();
					historyTag.setBackgroundColor(Color.WHITE);
					staffTag.setBackgroundColor(0);
					deptTag.setBackgroundColor(0);
					filterAndSearchLay.setVisibility(View.GONE);

					Group group = groupAdapter.getcurrGroup();
					if (null == group) {
						if(groupList.size()>0){
							calculateCheckAllByGroup(null);
						}
						else{
							checkAllLay.setVisibility(View.GONE);
						}
						
					} else {
						calculateCheckAllByGroup(group);
					}
				}

				else if (gotoGroupTag == 1) {
					setStaffView();

				} else if (gotoGroupTag == 2) {
					setDeptView();
				}
				if (groupAdapter != null)
					groupAdapter.gobackclean();
				currentView = preView;

			}
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Releases both search indexes and resets filterView before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if(index4name!=null){
			index4name.clear();
			index4name = null;
		}
		if(index4phonetic!= null){
			index4phonetic.clear();
			index4phonetic = null;
		}
		if (filterView != null) {
			filterView.reset();
		}
		super.onDestroy();
	}
	
	/**
	 * Parent of the department opened first, stored as the breadcrumb's first entry. A breadcrumb
	 * click compares against it to decide whether to return all the way to that level.
	 */
	Dept topD = null;
	/**
	 * Messages from DepartmentAdapter. 257 carries an opened department in msg.obj and recomputes
	 * check-all for it. When arg1 is 1, its parent is pushed into ds first, loaded from the
	 * department database or taken from the entry keyed "123456" in deptHashMap. Any other code
	 * re-enables the finish layout and hides the baffle.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 257:
				final Dept dept = (Dept) msg.obj;
				
				calculateCheckAllByDept(dept);
				final Dept d = deptHashMap.get(dept.getId());
				if (msg.arg1 == 1) {
					if (d.getSuperId() != null && !d.getSuperId().equals("") && !d.getSuperId().equals("123456")) {
						topD = app.getDeptInfoDbHelper(app.getTenant()).getDept(
								d.getSuperId());
						ds.add(topD);
					} else if (d.getSuperId().equals("123456")) {
						topD = deptHashMap.get("123456");
						ds.add(topD);
					}
				}
				if (d != null) {
					ds.add(d);
				}

				// A single entry shows no breadcrumb. From two entries on, the strip is rebuilt
				// from ds in full.
				if (ds.size() > 1) {

					selDepts.removeAllViews();
					scrollView.setVisibility(View.VISIBLE);
					// Each entry is added as a grey, unclickable label. Every label except the
					// last becomes blue and clickable and is followed by an arrow image, so the
					// children alternate label, arrow.
					for (int i = 0; i < ds.size(); i++) {

						final Dept dept2 = ds.get(i);
					
						TextView deptName = new TextView(SelectStaffActivity.this);
						deptName.setText(dept2.getName());
						deptName.setGravity(Gravity.CENTER_VERTICAL);
						deptName.setTextSize(16);
						deptName.setClickable(false);
						deptName.setTextColor(Color.parseColor("#666666"));
						deptName.setTag(i);
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(2, 0, 7, 2);
						deptName.setLayoutParams(params);

						deptName.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								// Clicking the top entry returns the adapter to that level,
								// removes the deeper departments from it and clears the
								// breadcrumb.
								if (dept2.getId().equals(topD.getId())) {
									ArrayList<Dept> des = getTopDeptList(dept2, ds);
									ds.clear();
									deptAdapter.goToLevel(dept2);
									deptAdapter.removeTopDept(des);
									DeptSet.sort(deptAdapter.getCurrDeptList());
									deptAdapter.notifyDataSetChanged();
									selDepts.removeAllViews();
									scrollView.setVisibility(View.GONE);
								} else {

									// Clicking a middle entry removes the deeper departments from
									// the adapter and from ds, trims the strip, and reopens dept2
									// with its subdepartments and staff.
									ArrayList<Dept> deps = getTopDeptList(dept2, ds);
										deptAdapter.removeTopDept(deps);
									removeSubDepts(ds, dept2);
									DeptSet.sort(deptAdapter.getCurrDeptList());
									int viewCount = selDepts.getChildCount();
									// Walks the children from the end, removing each label whose
									// tag (its index in ds) is greater than the clicked label's,
									// together with the view just before it.
									for (int i = viewCount; i > 0; i--) {
										View v = selDepts.getChildAt(i);
										if (v instanceof TextView) {
											int tag = (Integer) v.getTag();
											int curTag = (Integer) deptName.getTag();
											if (tag > curTag) {
												selDepts.removeView(v);
												selDepts.removeView(selDepts.getChildAt(i - 1));
											}
										}
									}

									deptName.setTextColor(Color.BLACK);
									deptName.setClickable(false);
									deptAdapter.setCurrDeptment(dept2);
									deptAdapter.setCurrDeptList(dept2.getSubDept());
									deptAdapter.setCurrDeptment(dept2, dept2.getSubDept(), dept2.getSubStaffs());
									deptAdapter.notifyDataSetChanged();
									calculateCheckAllByDept(dept2);
								}
							}
						});
						selDepts.addView(deptName);
						ImageView rightArrow = new ImageView(SelectStaffActivity.this);
						LayoutParams lp = new LayoutParams(30, 50);
						rightArrow.setLayoutParams(lp);
						Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.list_arrownext_a);
						rightArrow.setImageBitmap(b);

						if (i != ds.size() - 1) {
							deptName.setClickable(true);
							deptName.setTextColor(Color.parseColor("#1BCBFF"));
							selDepts.addView(rightArrow);
						}
					}

				}
				// Delayed 200 ms so the breadcrumb is scrolled to its newest entry after the new
				// views are added; posted to the main thread, which alone may touch the views.
				scrollView.postDelayed(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_RIGHT);// scroll the selDepts to right
					}
				}, 200);
				break;
			default:
				if (addFinishLay != null) {
					addFinishLay.setClickable(true);
				}
				
				if (baffleLayout != null) 
					baffleLayout.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * Acts on what the current view (adptFlag) shows. allChecked decides whether a tap clears or
	 * selects, and the flag and icon are flipped at the end without waiting for CalculateTask.
	 */
	class CheckedAll implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (adptFlag) {
			case 0:// 清除groups左上角标志 clean groups checked logo
				
				// In the group view the action covers every group when no group is open, and
				// otherwise only the open group.
				if (allChecked) {
					if (groupAdapter != null) {
					    Group group = groupAdapter.getcurrGroup();
						if (group == null) {
							for (int i = 0; i < groupList.size(); i++) {
								Group g = groupList.get(i);
								g.setChecked(false);
								removeMemberByGroup(g);

							}
						} else {
							group.setChecked(false);
							removeMemberByGroup(group);
						}
						groupAdapter.notifyDataSetChanged();
					}
					allChecked = false;
					checkAllimg.setBackgroundResource(R.drawable.list_checkbox_n);

				} else {
					if (groupAdapter != null) {
						Group group = groupAdapter.getcurrGroup();
						if (group == null) {
							for (int i = 0; i < groupList.size(); i++) {
								Group g = groupList.get(i);
								if (!g.isChecked()) {
									g.setChecked(true);
									addMemberByGroup(g);
								}
							}
						} else {
							group.setChecked(true);
							addMemberByGroup(group);
						}
						groupAdapter.notifyDataSetChanged();
					}
					allChecked = true;
					checkAllimg.setBackgroundResource(R.drawable.list_checkbox_a);
				}
				break;
			case 1:
				// 把subStaff里面的所有标签置为unchecked
				if (allChecked) {
					// With a filter active, each filtered staff is removed individually: its head,
					// a checked department of it, and any groups containing it.
					if (filterState) {
						if (staffAdapter != null) {

							if (filterList != null && filterList.size() > 0) {
								for (int i = 0; i < filterList.size(); i++) {
									Staff staff = filterList.get(i);
									staff.setChecked(false);
									ChooseBean bean = new ChooseBean();
									bean.setId(staff.getId());
									bean.setStaff(staff);
									bean.setType(1);
									removeMember(bean);
									removeDeptCheck(staff);
									disassembleGroup(staff,null);
								}
							}
							staffAdapter.notifyDataSetChanged();
						}
					} else {
						// Without a filter, clearing works through the departments under the entry
						// keyed "123456" in deptHashMap. Each checked one is removed with
						// removeMemberByDept, and then the group flags are cleared.
						if (staffAdapter != null) {
							Dept dept = deptHashMap.get("123456");
							if (dept != null) {
								ArrayList<Dept> subDepts = dept.getSubDept();
								for (int i = 0; i < subDepts.size(); i++) {
									Dept subDept = subDepts.get(i);
									if (subDept.isChecked()) {
										subDept.setChecked(false);
										removeMemberByDept(subDept);
									}

								}
							}
                            staffAdapter.notifyDataSetChanged();
                        }
						if(groupAdapter !=null){
							if(groupList !=null && groupList.size()>0){
								for(int i=0;i<groupList.size();i++){
									Group group = groupList.get(i);
									if(group.isChecked()){
										group.setChecked(false);
									}
								}
							}
						
							groupAdapter.notifyDataSetChanged();
						}
					}

					allChecked = false;
					checkAllimg.setBackgroundResource(R.drawable.list_checkbox_n);

				} else {
					// 把subStaff里面的所有标签置为checked
					if (filterState) {
						if (staffAdapter != null) {

							if (filterList != null && filterList.size() > 0) {
								for (int i = 0; i < filterList.size(); i++) {
									Staff staff = filterList.get(i);
									if(!staff.isChecked()){
										staff.setChecked(true);
										addMember(staff);
									}
								}
							}
							staffAdapter.notifyDataSetChanged();
						}
					} else {
						if (staffAdapter != null) {
							// Selecting without a filter adds each unchecked department under the
							// entry keyed "123456" as a head. Groups are then only flagged as
							// checked; no group heads are added.
							Dept dept = deptHashMap.get("123456");
							ArrayList<Dept> subDepts = dept.getSubDept();
							for (int i = 0; i < subDepts.size(); i++) {
								Dept subDept = subDepts.get(i);
								if(!subDept.isChecked()){
									subDept.setChecked(true);
									addMemberByDept(subDept);
								}
							}
							staffAdapter.notifyDataSetChanged();
						}
						if (groupAdapter != null) {

							if(groupList !=null && groupList.size() > 0){
								for(int i=0;i<groupList.size();i++){
									Group group = groupList.get(i);
									group.setChecked(true);
								}
							}
						
							groupAdapter.notifyDataSetChanged();
						}
					}
					allChecked = true;
					checkAllimg.setBackgroundResource(R.drawable.list_checkbox_a);

				}

				break;
			case 2:
				if (allChecked) {
					if (deptAdapter != null) {
						// 把subDepts上的所有标签置为unchecked

						Dept dept = deptAdapter.getCurrDeptment();
						// At the level keyed "123456" the action covers each subdepartment. At any
						// other level it covers the open department as a single head.
						if (dept.getId().equals("123456")) {
							ArrayList<Dept> subDepts = dept.getSubDept();
							for (int i = 0; i < subDepts.size(); i++) {
								Dept subDept = subDepts.get(i);
								subDept.setChecked(false);
								removeMemberByDept(subDept);
							}
							deptAdapter.notifyDataSetChanged();
						} else {
							dept.setChecked(false);
							removeMemberByDept(dept);
							deptAdapter.notifyDataSetChanged();
						}
					}

					allChecked = false;
					checkAllimg.setBackgroundResource(R.drawable.list_checkbox_n);

				} else {
					// 把subDepts上的所有标签置为checked
					if (deptAdapter != null) {
						Dept dept = deptAdapter.getCurrDeptment();
						if (dept.getId().equals("123456")) {
							ArrayList<Dept> subDepts = dept.getSubDept();
							for (int i = 0; i < subDepts.size(); i++) {
								Dept subDept = subDepts.get(i);
								if(!subDept.isChecked()){
									subDept.setChecked(true);
									addMemberByDept(subDept);
								}
							}
							deptAdapter.notifyDataSetChanged();
						} else {
							dept.setChecked(true);
							addMemberByDept(dept);
							deptAdapter.notifyDataSetChanged();
						}
					}
					allChecked = true;
					checkAllimg.setBackgroundResource(R.drawable.list_checkbox_a);
				}
				break;
			case 3:
				if (allChecked) {
					// 把searchAdapter上的所有标签置为unchecked
					if (searchAdapter != null) {
						// Clearing search results goes departments, groups, then staff. Each
						// removal helper also unchecks what it covers.
						if (deptResult != null && deptResult.size() > 0) {
							for (int i = 0; i < deptResult.size(); i++) {
								Dept dept = deptResult.get(i);
								dept.setChecked(false);
								removeMemberByDept(dept);
							}
						}

						if (groupResult != null && groupResult.size() > 0) {
							for (int i = 0; i < groupResult.size(); i++) {
								Group group = groupResult.get(i);
								group.setChecked(false);
								removeMemberByGroup(group);
							}
						}
						if (result != null && result.size() > 0) {
							for (int i = 0; i < result.size(); i++) {
								Staff staff = result.get(i);
								staff.setChecked(false);
								ChooseBean bean = new ChooseBean();
								bean.setId(staff.getId());
								bean.setStaff(staff);
								bean.setType(1);
								removeMember(bean);
								removeDeptCheck(staff);
								disassembleGroup(staff,null);
							}
						}
						searchAdapter.notifyDataSetChanged();
					}
					allChecked = false;
					checkAllimg.setBackgroundResource(R.drawable.list_checkbox_n);

				} else {
					// 把searchAdapter上的所有标签置为checked
					if (searchAdapter != null) {
						// Staff are selected first, so the department and group heads added after
						// them remove the staff heads they cover.
						if (result != null && result.size() > 0) {
							for (int i = 0; i < result.size(); i++) {
								Staff staff = result.get(i);
								if(!staff.isChecked()){
									staff.setChecked(true);
									addMember(staff);
								}
							}
						}
						if (deptResult != null && deptResult.size() > 0) {
							for (int i = 0; i < deptResult.size(); i++) {
								Dept dept = deptResult.get(i);
								if(!dept.isChecked()){
									dept.setChecked(true);
									addMemberByDept(dept);
								}
							}
						}

						if (groupResult != null && groupResult.size() > 0) {
							for (int i = 0; i < groupResult.size(); i++) {
								Group group = groupResult.get(i);
								if(!group.isChecked()){
									group.setChecked(true);
									addMemberByGroup(group);
								}
							}
						}
						searchAdapter.notifyDataSetChanged();
					}
					allChecked = true;
					checkAllimg.setBackgroundResource(R.drawable.list_checkbox_a);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * CalculateTask's answer: 1 sets allChecked and the checked icon, and 101 clears both. Any
	 * other code leaves the box as it is.
	 */
	private Handler checkAllHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				allChecked = true;
				checkAllimg.setBackgroundResource(R.drawable.list_checkbox_a);
				break;
			case 101:
				allChecked = false;
				checkAllimg.setBackgroundResource(R.drawable.list_checkbox_n);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public static final String TAG = "respone SelectStaffActivity";
}
