/*
 * Hosts the phone registration page in Weex. It loads the page from the intent's data Uri, or from
 * the bundled registerPhonePage.js asset when there is none. An http or https link whose _wx_tpl
 * parameter is set loads that template instead. The activity also keeps a phone number and tenant
 * list through getters and setters, and shows or hides a waiting overlay.
 */
package com.cyvonia.ssc.android.phone.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.account.activity.AbsWeexActivity;
import com.cyvonia.ssc.android.phone.account.hotreload.HotReloadManager;
import com.cyvonia.ssc.android.phone.account.util.CacheActivityUtil;
import com.cyvonia.ssc.android.phone.account.view.FiltrateView;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

public class RegisterActivity extends AbsWeexActivity implements WXSDKInstance.NestedInstanceInterceptor {

    private FiltrateView filtrateView;
    private RelativeLayout rl_baffle;
    private PopupWindow mPopupWindow;
    private SSCApp app;
    private HotReloadManager mHotReloadManager;
    private WaitingForView waitingForView;
    private String phoneNum;
    private String[] tenantList;

    /**
     * Left empty, so nested Weex instances get no extra setup.
     */
    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SystemBarUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        // Reuses the account screen layout, which must provide the container and rl_baffle views.
        setContentView(R.layout.activity_myaccount);
        app = SSCApp.getInstance();
        mContainer = (ViewGroup) findViewById(R.id.container);
        rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);
        waitingForView = new WaitingForView(this);
        rl_baffle.addView(waitingForView);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        CacheActivityUtil.addActivity(this);
        if (uri != null) {
            // mUri is inherited; the intent's Uri wins, and the asset is used only when it is
            // missing.
            mUri = Uri.parse(uri.toString());
        }
        if (mUri == null) {
            mUri = Uri.parse("file://assets/registerPhonePage.js");
        }

        // On an unsupported CPU nothing is loaded and only the bare layout shows.
        if (WXSoInstallMgrSdk.isCPUSupport()) {
            String url = getUrl(mUri);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(url);
            }
            loadUrl(url);
        }
    }

    private String getUrl(Uri uri){
        String url = uri.toString();
        String scheme = uri.getScheme();
        if(!uri.isHierarchical()) return url;

        if(TextUtils.equals(scheme,"http") || TextUtils.equals(scheme,"https")){
            String weexTpl = uri.getQueryParameter("_wx_tpl");
            if(!TextUtils.isEmpty(weexTpl)){
                return weexTpl;
            }
        }
        return url;
    }

    /**
     * Shows the overlay holding the waiting view that was added in onCreate.
     */
    public void showBaffle(){
        rl_baffle.setVisibility(View.VISIBLE);
    }

    public void hideBaffle(){
        rl_baffle.setVisibility(View.GONE);
    }


    /**
     * Plain holder: null until setPhoneNum is called, and the value is neither copied nor checked.
     */
    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * Returns the array reference exactly as it was set.
     */
    public String[] getTenantList() {
        return tenantList;
    }

    public void setTenantList(String[] tenantList) {
        this.tenantList = tenantList;
    }

    /**
     * Delegates to the normal back handling, so the result is the same as pressing back.
     */
    public void backToLogin(){
        onBackPressed();
    }
}
