/*
 * Shows the application's discussion groups in a pull-to-refresh list, filters them as the user
 * types in a search box, and opens a staff picker to create a new group. onCreate creates the list
 * view, then initView finds the widgets and adds that list to the body layout, initEvent attaches
 * listeners to those widgets, and initListView binds an adapter to the shared group list held by
 * the application. A pull refresh runs QueryGroupTask, whose reply reaches queryHandler, which
 * only stops the refresh spinner and redraws. Typing replaces the adapter with one over either all
 * groups or the latest search matches.
 */
package com.cyvonia.ssc.android.phone.addressbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.adapter.GroupListAdapter;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4Str;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4phonetic;
import com.cyvonia.ssc.android.phone.addressbook.task.QueryGroupTask;
import com.cyvonia.ssc.android.phone.addressbook.utils.CreGroupIndex;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.ssc.android.phone.utils.choosemember.util.ChooseUtil;

import java.util.ArrayList;
import java.util.HashMap;

//讨论组列表
public class GroupListActivity extends Activity {

    /**
     * Fetched for the current tenant of the application.
     */
    private HashMap<String, Staff> staffMap;// 人员hashmap

    private RelativeLayout titleLay;
    private RelativeLayout searchLay;
    private RelativeLayout searchBoxLay;
    private RelativeLayout bodyLay;
    /**
     * Looked up by the same view id as bafflePlate below, so both fields refer to one view.
     */
    public RelativeLayout bafflerLay;
    public RelativeLayout bafflePlate;
    private RelativeLayout groupBottomLay;
    private RelativeLayout hileGrouplistLayout;
    private TextView title;
    private ImageView creatorImg;
    private ImageView gobackImag;
    private ImageView searchImg;
    private RelativeLayout goBackBtn;
    private EditText searchBox;
    private LinearLayout addGroup;
    private ImageView deteleBtn;

    private ReqUrl res;

    private LayoutProportion proportion;

    private SSCApp app;

    private XListView groupListView;

    private GroupListAdapter listAdapter; // 讨论组adapter

    private ArrayList<Group> searchList;// 搜索到的符合搜索条件的讨论组list

    /**
     * The same list object as the application's groupList, because assignment does not copy; the
     * full-list adapter and the indexes all read it.
     */
    private ArrayList<Group> groups;

    // 字母索引
    private Index4phonetic index4phonetic;

    /**
     * Rebuilt together with index4phonetic each time the group list is indexed.
     */
    private Index4Str index4name;

    // 用于查询群组
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread when QueryGroupTask posts its message; the adapter is not
            // replaced, so changes show only through the lists it already holds.
            groupListView.stopRefresh();
            listAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    /**
     * Schedules and cancels showRecentRunnable; showHideRecentList recreates it if it is ever
     * null.
     */
    private Handler delayClearHandler = new Handler();

    private Runnable showRecentRunnable = new Runnable() {

        @Override
        public void run() {
            // If initView found no view, it falls back to looking up a different id; a failed
            // lookup is printed and ignored so the delayed callback cannot crash the activity.
            if (hileGrouplistLayout != null) {
                hileGrouplistLayout.setVisibility(View.VISIBLE);
            } else {
                try {
                    hileGrouplistLayout = (RelativeLayout) findViewById(R.id.hide_orga_list);
                    hileGrouplistLayout.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the system bar is set up before the window content is
        // created.
        SystemBarUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_group_list);
        app = (SSCApp) this.getApplication();

        res = app.getReqUrl();

        proportion = app.getProportion();
        staffMap = app.getStaffMap(app.getTenant());

        searchList = new ArrayList<Group>();

        // Created in code rather than from the layout, and it must exist before initView, which
        // adds it to the body layout.
        groupListView = new XListView(this);

        // Order matters: initEvent and initListView use widgets that initView finds.
        initView();
        initEvent();
        initListView();
    }

    // 初始化事件
    private void initEvent() {
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // Focused: the icon sits at the left edge with a 10 px margin and the box follows
                // it; unfocused: the icon sits left of the box and the box is centered. With
                // searchH of 80 the icon is 40 by 40 in both cases.
                if (arg1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((proportion.searchH) * 0.5), (int) ((proportion.searchH) * 0.5));
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.setMargins(10, 0, 0, 0);
                    searchImg.setLayoutParams(params);

                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp2.addRule(RelativeLayout.RIGHT_OF, R.id.group_search_tag);
                    lp2.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchBox.setLayoutParams(lp2);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((proportion.searchH) * 0.5), (int) ((proportion.searchH) * 0.5));
                    params.addRule(RelativeLayout.LEFT_OF, R.id.group_search_box);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchImg.setLayoutParams(params);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    searchBox.setLayoutParams(lp2);
                }
            }
        });
        addGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroup();
            }
        });
        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                Helper.hideInputMethod(GroupListActivity.this, searchBox);
                GroupListActivity.this.finish();
                // Must come right after finish to replace the default exit animation with the
                // slide-right pair.
                GroupListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        searchBox.addTextChangedListener(new searchMonitor());
        deteleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Clearing the text triggers afterTextChanged with an empty string, which restores
                // the full list and hides this button.
                searchBox.setText("");
            }
        });
    }

    // 初始化listview
    private void initListView() {
        searchBoxLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taking focus also fires the focus listener, which moves the icon and box to
                // their focused layout.
                searchBox.requestFocus();
                Helper.showInputMethod(GroupListActivity.this, searchBox);
            }
        });
        groupListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Each pull fetches groups again; the indexes are not rebuilt here.
                getGroupList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        groupListView.setDividerHeight(1);
        // Load-more is turned off, which is why onLoadMore does nothing.
        groupListView.setPullLoadEnable(false);
        groups = app.groupList;
        index4phonetic = new Index4phonetic();
        index4name = new Index4Str();
        // The created object is not kept; it is given the group list and the two new index
        // objects.
        new CreGroupIndex(groups, index4phonetic, index4name);

        // onCreate runs on the main thread, so this block runs at once and listAdapter is set
        // before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter = new GroupListAdapter(GroupListActivity.this, groups, proportion);
                groupListView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        // Hides the layout at once and cancels any pending delayed show left from the last pause.
        showHideRecentList(false);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Schedules the layout to show 350 ms after the activity leaves the foreground.
        showHideRecentList(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getGroupList() {
        // The null third argument is passed as is; the reply comes back through queryHandler.
        QueryGroupTask query = new QueryGroupTask(this, queryHandler, null);
        query.query();
    }

    // 初始化页面控件
    private void initView() {
        titleLay = (RelativeLayout) this.findViewById(R.id.group_title);
        searchLay = (RelativeLayout) this.findViewById(R.id.group_search_lay);
        searchBoxLay = (RelativeLayout) this.findViewById(R.id.group_search_box_lay);
        bodyLay = (RelativeLayout) this.findViewById(R.id.group_list_body);
        groupBottomLay = (RelativeLayout) this.findViewById(R.id.group_bottom_lay);
        bafflerLay = (RelativeLayout) this.findViewById(R.id.updata_animo);
        addGroup = (LinearLayout) this.findViewById(R.id.add_group);
        goBackBtn = (RelativeLayout) this.findViewById(R.id.goback_org_lay);
        searchImg = (ImageView) this.findViewById(R.id.group_search_tag);
        title = (TextView) this.findViewById(R.id.title_text);
        searchBox = (EditText) this.findViewById(R.id.group_search_box);
        bafflePlate = (RelativeLayout) this.findViewById(R.id.updata_animo);
        deteleBtn = (ImageView) this.findViewById(R.id.delete_img);
        gobackImag = (ImageView) this.findViewById(R.id.goback_org);
        creatorImg = (ImageView) this.findViewById(R.id.creator_img);
        gobackImag = (ImageView) this.findViewById(R.id.goback_org);
        // Inflated with no parent and then added to bafflePlate, so its root layout parameters
        // come from bafflePlate.
        RelativeLayout baffleView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        bafflePlate.addView(baffleView);

        titleLay.getLayoutParams().height = proportion.titleH;

        searchImg.getLayoutParams().height = (int) ((proportion.searchH) * 0.5);
        searchImg.getLayoutParams().width = (int) ((proportion.searchH) * 0.5);

        Helper.setHeightAndWidth(gobackImag, proportion.title_backH, proportion.title_backW);
        // Square icon sized from the title height; for titleH 110 this gives 110 * 5 / 11 = 50.
        Helper.setHeightAndWidth(creatorImg, proportion.titleH * 5 / 11, proportion.titleH * 5 / 11);

        bodyLay.addView(groupListView);
        // Looked up by a different id than the fallback lookups in showRecentRunnable and
        // showHideRecentList use.
        hileGrouplistLayout = (RelativeLayout) this.findViewById(R.id.hide_group_list);
    }

    // 增加群
    public void addGroup() {
        Intent intent = new Intent();
        intent.setClass(this, SelectStaffActivity.class);
        // Both flags are read by SelectStaffActivity; request code 1 routes the result to
        // onActivityResult.
        intent.putExtra("add_group", true);
        intent.putExtra("hasSelf", true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results skip the rebuild and also skip the call to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                // 字母索引
                index4phonetic = new Index4phonetic();
                index4name = new Index4Str();
                new CreGroupIndex(groups, index4phonetic, index4name);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only forwards to the default handling, so Back closes the activity without the custom
        // slide animation used by the back button.
        return super.onKeyDown(keyCode, event);
    }

    private void showHideRecentList(boolean isShow) {
        if (delayClearHandler == null) {
            delayClearHandler = new Handler();
        }
        // Removing any pending show first means a quick pause then resume cannot show the layout
        // after it was hidden.
        delayClearHandler.removeCallbacks(showRecentRunnable);

        if (isShow) {
            // Showing is delayed by 350 ms while hiding is immediate.
            delayClearHandler.postDelayed(showRecentRunnable, 350);
        } else {
            if (hileGrouplistLayout != null) {
                hileGrouplistLayout.setVisibility(View.GONE);
            } else {
                try {
                    hileGrouplistLayout = (RelativeLayout) findViewById(R.id.hide_orga_list);
                    hileGrouplistLayout.setVisibility(View.GONE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 搜索文本输入监听
    class searchMonitor implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        }

        @Override
        public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        }

        @Override
        public void afterTextChanged(Editable paramEditable) {
            // Lowercased before matching.
            String text = paramEditable.toString().toLowerCase();
            if (text == null || text.length() == 0) {
                // Empty text rebuilds an adapter over the full group list rather than reusing the
                // search adapter.
                listAdapter = new GroupListAdapter(GroupListActivity.this, groups, proportion);
                groupListView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();

                deteleBtn.setVisibility(View.GONE);
            } else {
                ArrayList<Group> result = ChooseUtil.searchGroup(groups, text);
                deteleBtn.setVisibility(View.VISIBLE);
                if (result != null) {
                    // searchList is cleared and refilled in place, so a null or empty result
                    // leaves it empty and shows no rows.
                    searchList.clear();
                    if (result.size() > 0) {
                        searchList.addAll(result);
                    }
                } else {
                    // 返回结果为空时，清空搜索列表
                    searchList.clear();
                }
                // A new adapter is bound on every non-empty change; for input "ab" followed by
                // "abc", two adapters are created in turn, each over searchList.
                listAdapter = new GroupListAdapter(GroupListActivity.this, searchList, proportion);
                groupListView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
