/*
 * Lets the user pick a department from the tenant's department tree, starting from the id in the
 * "deptid" extra, and returns the choice under result code SELECTDEPT_SUCCESS with a "deptid"
 * extra. onCreate loads all departments once into allList. initData chooses the level to show and
 * fills rootList, parentList (the breadcrumb from the top down to that level) and childList (its
 * direct children). initView builds the breadcrumb bar and child list from these. Tapping a
 * breadcrumb, or an open message reaching SelectDeptHandler, resets nowDeptId and rebuilds both
 * lists before the views that read them.
 */
package com.cyvonia.ssc.android.phone.addressbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.adapter.SelectDeptAdapter;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.DensityUtil;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 自建选择部门页面；
 */
public class SelectDeptAtManageActivity extends Activity {
    /** 根节点部门的ID所有整个树的祖先*/
    public static final String ROOTCODE = "000000";
    /**选择部门页面*/
    public static final int SELECTDEPT_SELECTDEPT = 0;
    /**部门打开回调函数*/
    public static final int SELECTDEPT_OPENDEPT = 1;
    /**选择部门成功*/
    public static final int SELECTDEPT_SUCCESS = 10086;

    /*****需要传入的变量*****/
    /***当前部门ID*/
    private String nowDeptId;

    /*****Activity用到的全局变量*****/
    /***全局变量，所有部门列表*/
    private List<Dept> allList;
    /***父级部门路径列表*/
    private ArrayList<Dept> parentList = new ArrayList<Dept>();
    /***所有一级部门列表*/
    private ArrayList<Dept> rootList=new ArrayList<Dept>();
    /***  是否是多根节点  */
    private boolean isManyRoot = false;
    /***子级部门列表*/
    private ArrayList<Dept> childList;
    /***子级部门列表适配器*/
    private SelectDeptAdapter adapter = null;

    //不管代码自动适配
    private LayoutProportion lp;
    /**
     * Application singleton; single departments are fetched through
     * app.getDeptInfoDbHelper(app.getTenant()), while tree scans use allList instead.
     */
    private SSCApp app;

    /**
     * Department for the id the activity was opened with, loaded once in initData; initParentView
     * compares it with nowDeptId to tell whether the user is still on that department.
     */
    private Dept parentDept;
    /**
     * Set by initParentView; when false, tapping tv_parentSelect returns without finishing, so the
     * current level cannot be chosen.
     */
    private boolean parentCanSelect = false;
    private boolean isLastDept = false;
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        SystemBarUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectdeptabmanage);
        app = SSCApp.getInstance();
        lp = app.getProportion();
        // The caller's department id; it becomes the current level and is the value
        // tv_parentSelect returns.
        nowDeptId = getIntent().getStringExtra("deptid");
        // Loaded once here; getRootList, getDeptSubDept and hasChild all scan this list, so later
        // changes to the store are not seen while the activity is open.
        allList = app.getDeptInfoDbHelper(app.getTenant())
                .getDepts(false);
        // initData must come first, because initView reads parentList, childList and parentDept
        // when it builds the views.
        initData();
        initView();
    }

    /**
     * 初始化数据，查询父级部门列表和子级部门列表
     * */
    private void initData(){
        parentDept = app.getDeptInfoDbHelper(app.getTenant()).getDept(nowDeptId);
        Dept showDept;
        // A department with children, or a top-level one, is shown as its own level; a leaf is
        // shown from its parent so it appears among its siblings. For example, a leaf D under C
        // opens C's level, with D in the child list and the breadcrumb ending at C.
        if(hasChild(nowDeptId)){
            showDept = app.getDeptInfoDbHelper(app.getTenant()).getDept(nowDeptId);
        }
        else if(isRoot(nowDeptId)){
            showDept = app.getDeptInfoDbHelper(app.getTenant()).getDept(nowDeptId);
        }
        else{
            showDept = app.getDeptInfoDbHelper(app.getTenant()).getDept(nowDeptId);
            showDept = app.getDeptInfoDbHelper(app.getTenant()).getDept(showDept.getSuperId());
        }

        // getRootList must run first, since getParentList reads isManyRoot and getChildList
        // returns rootList for the top id; rootList is only appended to, and this is its only
        // caller, so it is filled once.
        getRootList();
        getParentList(showDept.getId());
        getChildList(showDept.getId());
    }

    /*****activity本身的view*****/
    /*****不需要反复显示隐藏的view*****/
    /**部门选择标题*/
    private RelativeLayout rl_title;
    /**子部门展开栏*/
    private RelativeLayout rl_child;
    /**返回按钮*/
    private RelativeLayout rl_goback;
    /**父级部门引导栏*/
    private RelativeLayout rl_parent;
    /**部门选择该当前的按钮*/
    private RelativeLayout rl_selectParent;
    /**层级布局*/
    private LinearLayout ll_parent;
    /**子级部门列表*/
    private ListView lv_child;
    /**返回图标*/
    private ImageView iv_goback;
    /**选择当前部门的视图*/
    private TextView tv_parentSelect;
    /**
     * 初始化activity中所有view的控件，但view显示和隐藏暂不专门设置
     * */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView(){
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_child = (RelativeLayout) findViewById(R.id.rl_children);
        rl_goback = (RelativeLayout) findViewById(R.id.rl_goback);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        rl_selectParent = (RelativeLayout) findViewById(R.id.rl_selectparent);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        lv_child = (ListView) findViewById(R.id.lv_children);
        iv_goback = (ImageView) findViewById(R.id.iv_back);
        tv_parentSelect = (TextView) findViewById(R.id.tv_selectparent);

        initProportion();
        //初始化父级路径视图
        initParentView();
        //初始化子级部门列表
        initChildListView();
        //加入点击事件
        initEvent();
    }

    /**
     * 针对不同分辨率的机型，自动适配页面中所有的布局
     * */
    private void initProportion(){
        // Title height and back icon size come from the shared LayoutProportion instead of fixed
        // layout values.
        rl_title.getLayoutParams().height = lp.titleH;
        iv_goback.getLayoutParams().height = lp.title_backH;
        iv_goback.getLayoutParams().width = lp.title_backW;
    }

    /**
     * 设置全局点击事件
     * */
    private void initEvent(){
        // Behaves like the system back key, so the activity ends without a SELECTDEPT_SUCCESS
        // result.
        rl_goback.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SelectDeptAtManageActivity.this.onBackPressed();
            }
        });
        rl_selectParent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
    }

    /**
     * 在所有的部门中找到
     * 1、所有部门中的一级部门列表；
     * 2、判断所有部门中是否有多个一级部门；
     * */
    private void getRootList(){
        // Top-level departments are those with an empty superId; with two or more of them the tree
        // has no single root, and isManyRoot makes getParentList add the synthetic "全部" node above
        // them.
        int count = allList.size();
        for(int i=0;i<count;i++){
            if(StringUtil.isEmpty(allList.get(i).getSuperId())){
                rootList.add(allList.get(i));
            }
        }
        if(rootList.size()>1){
            isManyRoot = true;
        }
        else{
            isManyRoot = false;
        }
    }

    /**
     * 1) 找到所有的父级部门
     * 2) 如果是多个一级部门，加入一个“全部”的根部门
     * 3) 反转列表，从根部门排到当前部门
     * */
    private void getParentList(String selectId){
        // Cleared first because every navigation calls this again on the same list.
        parentList.clear();
        //首先获取所有的父级部门
        getParentDept(selectId);
        //如果是多个一级部门，则新建一个“全部”的部门；
        if(isManyRoot){
            // The synthetic node's id "000000" equals ROOTCODE; getParentDept stops at this id and
            // getChildList maps it to rootList.
            Dept qb = new Dept();
            qb.setSuperId("");
            qb.setName("全部");
            qb.setId("000000");
            parentList.add(qb);
        }
        // Example: roots A and B, selected C under A. getParentDept yields [C, A], the synthetic
        // node makes [C, A, 全部], and reversing gives [全部, A, C], so the breadcrumb reads top-down
        // and the last entry is the shown level.
        Collections.reverse(parentList);
    }


    private void getParentDept(String deptid){
        // Walks up by superId, adding each department child-first; it stops at an empty id, at the
        // synthetic top id, or after a department whose superId is empty.
        if(!StringUtil.isEmpty(deptid)&&
                !deptid.equals("000000")){
            Dept tempDept = app.getDeptInfoDbHelper(app.getTenant()).getDept(deptid);
            parentList.add(tempDept);
            if(!StringUtil.isEmpty(tempDept.getSuperId())){
                getParentDept(tempDept.getSuperId());
            }
        }
    }
    /**
     * 初始化父级路径布局
     * */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initParentView(){
        //进行清空操作
        if(ll_parent.getChildCount()>0){
            // This method runs again after every navigation, so the old breadcrumb is removed
            // before a new one is appended.
            ll_parent.removeAllViews();
        }
        // The button shows selected and is locked when no id was passed in, or when the user is on
        // the department they came with and it is the last breadcrumb entry; in every other case
        // it shows unselected and a tap returns nowDeptId.
        if(StringUtil.isEmpty(nowDeptId) ){
            tv_parentSelect.setBackground(getResources().getDrawable(R.drawable.pay_selected));
            parentCanSelect = false;
        }
        else if(parentDept.getId().equals(nowDeptId)){
            if(hasDepInList(parentList,parentDept)){
                if(parentList.get(parentList.size()-1).getId().equals(parentDept.getId())){
                    tv_parentSelect.setBackground(getResources().getDrawable(R.drawable.pay_selected));
                    parentCanSelect = false;
                }
                else {
                    tv_parentSelect.setBackground(getResources().getDrawable(R.drawable.pay_unselect));
                    parentCanSelect = true;
                }
            }
            else {
                tv_parentSelect.setBackground(getResources().getDrawable(R.drawable.pay_unselect));
                parentCanSelect = true;
            }
        }
        else {
            tv_parentSelect.setBackground(getResources().getDrawable(R.drawable.pay_unselect));
            parentCanSelect = true;
        }
        tv_parentSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The synthetic "全部" level is never returned as a department.
                if(nowDeptId.equals("000000")){
                    return;
                }
                if(!parentCanSelect){
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("deptid",nowDeptId);
                SelectDeptAtManageActivity.this.setResult(SELECTDEPT_SUCCESS,intent);
                SelectDeptAtManageActivity.this.finish();
            }
        });
        LinearLayout.LayoutParams ll = null;
        int count = parentList.size();
        for(int i=0;i<count;i++){
            final Dept dept = parentList.get(i);
            TextView tv_deptName = new TextView(this);
            tv_deptName.setText(dept.getName());
            ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams ltv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The last entry is the level now shown: gray and not clickable; earlier entries are
            // blue, clickable and followed by a small arrow.
            if(i==count-1){
                tv_deptName.setTextColor(Color.parseColor("#888888"));
                tv_deptName.setSingleLine();
                ll.setMargins(0,0, DensityUtil.dip2px(this,10),0);
                ll_parent.addView(tv_deptName,ll);
            }
            else {
                ll.setMargins(0,0,DensityUtil.dip2px(this,10),0);
                ltv.setMargins(0,0,DensityUtil.dip2px(this,10),0);
                tv_deptName.setTextColor(Color.parseColor("#00A1E9"));
                tv_deptName.setSingleLine();
                tv_deptName.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        //切换到所点击的部门
                        nowDeptId = dept.getId();
                        //重新生成父级路径和子级部门列表
                        getParentList(dept.getId());
                        // initParentView must follow getParentList because it reads the rebuilt
                        // parentList; likewise getChildList must precede initChildListView.
                        initParentView();
                        getChildList(dept.getId());
                        initChildListView();
                    }
                });
                TextView tv_label = new TextView(this);
                tv_label.setBackground(getResources().getDrawable(R.drawable.item_enter));
                ll_parent.addView(tv_deptName,ll);
                ll_parent.addView(tv_label,ltv);
                // Set after addView, because a new TextView has no layout params until addView
                // attaches ltv.
                tv_label.getLayoutParams().height = DensityUtil.dip2px(this,12);
                tv_label.getLayoutParams().width = DensityUtil.dip2px(this,7);

            }
            // With a single entry, such as a top-level department in a single-root tree, the name
            // is drawn darker than the gray of a last entry.
            if(parentList.size()==1){
                tv_deptName.setTextColor(Color.parseColor("#333333"));
            }
        }
        //是否要展现选择的布局
        if(parentList.size()==1&&parentList.get(0).getId().equals("000000")){
            rl_parent.setVisibility(View.GONE);
        }
        else{
            rl_parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据当前的部门显示子级部门信息
     * */
    private void getChildList(String deptid){
        // The synthetic top id lists every top-level department; childList then refers to rootList
        // itself.
        if(deptid.equals("000000")){
            childList = rootList;
        }
        else{
            childList = getDeptSubDept(deptid);
        }
    }

    /**
     * 根据所给的部门id，查询到它的所有子级部门
     * 不递归执行
     * */
    private ArrayList<Dept> getDeptSubDept(String id){
        // Direct children only, matched on superId; a department without children yields an empty
        // list.
        ArrayList<Dept> tempList = new ArrayList<Dept>();
        int count = allList.size();
        for(int i=0;i<count;i++){
            if(id.equals(allList.get(i).getSuperId())){
                tempList.add(allList.get(i));
            }
        }
        return tempList;
    }

    /**
     *初始化子级部门列表
     * */
    private void initChildListView(){
        // The adapter is created once, with this activity's handler and the nowDeptId of that
        // moment; later calls only swap its list through setNewList.
        if(adapter==null){
            adapter = new SelectDeptAdapter(this,
                    new SelectDeptAtManageActivity.SelectDeptHandler()
                    ,childList,nowDeptId);
            lv_child.setAdapter(adapter);
        }
        else{

            adapter.setNewList(childList);
        }
        // The child section is hidden when the shown level has no children.
        if(childList!=null&&childList.size()>0){
            rl_child.setVisibility(View.VISIBLE);
        }
        else{
            rl_child.setVisibility(View.GONE);
        }
    }

    /**
     * 判断树中是否有下级部门
     * */
    private boolean hasChild(String id){
        // Linear scan of allList that returns true at the first department naming id as its
        // superId.
        int count = allList.size();
        for(int i=0;i<count;i++){
            if(allList.get(i).getSuperId().equals(id)){
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是一级部门
     * */
    private boolean isRoot(String id){
        // Reads the department from the store rather than from allList.
        Dept tempDept = app.getDeptInfoDbHelper(app.getTenant()).getDept(id);
        return StringUtil.isEmpty(tempDept.getSuperId());
    }

    /**
     * 判断一个部门是否在列表里
     * */
    private boolean hasDepInList(ArrayList<Dept> list,Dept aim){
        int count = list.size();
        for(int i=0;i<count;i++){
            if(parentList.get(i).getId().equals(aim.getId())){
                return true;
            }
        }
        return false;
    }


    /**
     * 自定义全局handler，接收所有和UI相关的交互事件；
     */
    private class SelectDeptHandler extends Handler {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final String deptid;
            // This handler is passed to SelectDeptAdapter in initChildListView; for both message
            // types msg.obj is read as a department id string.
            switch(msg.what){
                // Picking a row ends the activity at once with that id, without checking
                // parentCanSelect.
                case SELECTDEPT_SELECTDEPT:
                    deptid = (String) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("deptid",deptid);
                    SelectDeptAtManageActivity.this.setResult(SELECTDEPT_SUCCESS,intent);
                    SelectDeptAtManageActivity.this.finish();
                    break;
                case SELECTDEPT_OPENDEPT:
                    //部门展开回调函数；
                    deptid = (String) msg.obj;
                    // Only departments with children can be opened; for a leaf a toast is shown
                    // and the view stays as it was.
                    if(hasChild(deptid)){
                        //有子级部门
                        // Only a department that opens becomes the current one, the one that
                        // "select this level" returns.
                        nowDeptId = deptid;
                        // Both lists are rebuilt before the two views that read them are redrawn.
                        getParentList(nowDeptId);
                        getChildList(nowDeptId);
                        initParentView();
                        initChildListView();
                    }
                    else{
                        T.showShort(SelectDeptAtManageActivity.this,"没有子部门，无法展开");
                    }
                    break;
                default:
            }
        }
    }
}
