/*
 * Hosts a Weex page in the container view and gives that page helper methods for the loading
 * overlay, the no-data view, a filter popup and tip dialogs. The page URL comes from the intent
 * data or, failing that, from AppConfig's launch URL, and getUrl may swap it for a _wx_tpl bundle
 * URL. For tenant selection, showTenantDialog lists tenants, and tapping a row calls loginUser.
 * loginUser applies that tenant's host, cookie and config and starts LoginTask with loginHandler.
 * loginHandler then either opens HomeActivity (message 0) or clears device data and shows a tip
 * (message 2).
 */
package com.cyvonia.ssc.android.phone.account.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.account.util.AppConfig;
import com.cyvonia.ssc.android.phone.account.util.CacheActivityUtil;
import com.cyvonia.ssc.android.phone.account.view.FiltrateView;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.config.PropertiesConfig;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.base.view.CornerDialog;
import com.cyvonia.ssc.android.phone.base.view.NoDataView;
import com.cyvonia.ssc.android.phone.base.view.TenantDialog;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.home.activity.HomeActivity;
import com.cyvonia.ssc.android.phone.home.bean.Tenant;
import com.cyvonia.ssc.android.phone.home.bean.Version;
import com.cyvonia.ssc.android.phone.home.task.CleanDataAsyncTask;
import com.cyvonia.ssc.android.phone.home.task.LoginTask;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包界面
 */
public class MyAccountActivity extends AbsWeexActivity implements WXSDKInstance.NestedInstanceInterceptor {
    /**
     * Holder for waitingForView. It is shown by showBaffle, hidden by hideBaffle, and hidden again
     * when login message 2 arrives.
     */
    private RelativeLayout rl_baffle;
    private FrameLayout rl_nodata;
    private WaitingForView waitingForView;
    private NoDataView noDataView;
    /**
     * Rebuilt on every getPopupWindowInstance call, but only the instance made when the popup is
     * first created is ever placed inside it.
     */
    private FiltrateView filtrateView;
    private PopupWindow mPopupWindow;
    private SSCApp app;
    private CornerDialog tipDialog;
    private TenantDialog dialog;
    private Version version;

    /**
     * Takes login results from LoginTask. Only what codes 0 and 2 are acted on; any other code is
     * ignored.
     */
    private Handler loginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        version = (Version) bundle.getSerializable("version");
                    }
                    Intent intent = new Intent(MyAccountActivity.this, HomeActivity.class);
                    intent.putExtra("from_adsplash", true);
                    // The extra is added only when a Version was received, so HomeActivity gets no
                    // "version" key otherwise.
                    if (version != null) {
                        intent.putExtra("version", version);
                    }
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack, so going back from
                    // HomeActivity does not return to it.
                    finish();
                    break;
                case 2:
                    // Guarded because rl_baffle is only assigned in onCreate.
                    if (rl_baffle != null) {
                        rl_baffle.setVisibility(View.GONE);
                    }
                    BaseAsyncTask.clearDeviceId(MyAccountActivity.this);
                    CleanDataAsyncTask cleanDataAsyncTask = new CleanDataAsyncTask(MyAccountActivity.this);
                    // Device data is cleaned on the shared thread pool rather than the serial
                    // executor. Then msg.obj is shown as the tip; a null or empty text falls back
                    // to the default network message, and false keeps the activity open.
                    cleanDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    showNoRoleDialog((String) msg.obj, false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);
        app = SSCApp.getInstance();
        mContainer = (ViewGroup) findViewById(R.id.container);
        rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);
        rl_nodata = (FrameLayout) findViewById(R.id.rl_nodata);
        waitingForView = new WaitingForView(this);
        noDataView = new NoDataView(this);
        rl_nodata.addView(noDataView);
        rl_baffle.addView(waitingForView);
        Intent intent = getIntent();
        // The system bar style depends on the app's register-view flag.
        if (app.isRegisterView()) {
            SystemBarUtil.initSystemBar4Spalsh(this);
        } else {
            SystemBarUtil.initSystemBar(this);
        }
        Uri uri = intent.getData();
        CacheActivityUtil.addActivity(this);
        // The intent data is parsed again into mUri. If the intent carries none and mUri is still
        // null, the launch URL from AppConfig is used, so getUrl always gets a non-null Uri.
        if (null != uri) {
            mUri = Uri.parse(uri.toString());
        }
        if (mUri == null) {
            mUri = Uri.parse(AppConfig.getLaunchUrl());
        }

        // The page is loaded only when the Weex native library supports this CPU; otherwise the
        // container stays empty.
        if (WXSoInstallMgrSdk.isCPUSupport()) {
            String url = getUrl(mUri);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(url);
            }
            loadUrl(url);
        }
    }

    private String getUrl(Uri uri) {
        String url = uri.toString();
        // 如果是http的url的话，看看有没有 _wx_tpl 指定的bundle url，有的话就使用该URL
        final String scheme = uri.getScheme();
        if (uri.isHierarchical() && (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https"))) {
            String _wx_tpl = uri.getQueryParameter("_wx_tpl");
            if (!TextUtils.isEmpty(_wx_tpl)) {
                url = _wx_tpl;
            }
        }
        return url;
    }

    public void showBaffle() {
        rl_baffle.setVisibility(View.VISIBLE);
    }

    public void hideBaffle() {
        rl_baffle.setVisibility(View.GONE);
    }

    /**
     * The popup is built only once; later calls return early and keep the first popup and its
     * content. The width is a fraction of the screen width: with screenW 1080, 1080 × 0.6933333 =
     * 748.8, which the int cast truncates to 748.
     */
    public void getPopupWindowInstance() {
        filtrateView = new FiltrateView(this, app, SSCApp.getInstance().getDealTypeModels());
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(filtrateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int width = (int) (SSCApp.getInstance().getProportion().screenW * 0.6933333);
            mPopupWindow.setWidth(width);
            mPopupWindow.setOnDismissListener(new poponDismissListener());
        } else {
            return;
        }
        // Focusable, outside-touchable and a non-null background drawable together let a tap
        // outside close the popup. Closing it runs poponDismissListener.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }


    /**
     * Dims the whole window to 0.8 alpha, then pins the popup to the right edge over mContainer.
     * The alpha returns to 1.0 only in the dismiss listener.
     */
    public void showFiltrateView() {
        getPopupWindowInstance();
        backgroundAlpha(0.8f);
        mPopupWindow.showAtLocation(mContainer, Gravity.RIGHT, 0, 0);
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Requires that showFiltrateView or getPopupWindowInstance ran first, because mPopupWindow is
     * only created there.
     */
    public void hideFiltrateView() {
        mPopupWindow.dismiss();
    }

    public void backToLogin() {
        onBackPressed();
    }


    /**
     * ACTION_CALL dials the number directly. Any Throwable from starting the call, such as a
     * refused permission or no handler, becomes a toast that shows the number.
     */
    public void showContactServiceDlg(final String call) {
        tipDialog = new CornerDialog(this);
        tipDialog.setTitle("提示");
        // The click handlers read the tipDialog field when clicked, so they dismiss whatever
        // dialog the field holds at that moment; showNoRoleDialog assigns the same field.
        tipDialog.setPositiveButton("拨电话", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call));
                try {
                    startActivity(intent);
                } catch (Throwable e) {
                    Toast.makeText(MyAccountActivity.this, "无法拨打电话：" + call, Toast.LENGTH_LONG).show();
                }
            }
        });
        tipDialog.setNegativeButton("再等等", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setTextContent("获取验证码后，请耐心等待一两分钟。如果还是收不到验证码，可拨打客服电话");
        tipDialog.showDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each return to this screen, the myaccount.js page gets the "getbalance" global event
        // through the app-wide WXSDKInstance. The URL must match exactly, so one with a query
        // string does not trigger it.
        String url = getUrl(mUri);
        if (url.equals("file://assets/myaccount.js")) {
            Map<String, Object> params = new HashMap<>();
            // 确认需要刷新界面
            params.put("isbalance", true);
            app.getmWXSDKInstance().fireGlobalEventCallback("getbalance", params);
        }
    }

    /**
     * Binds one Tenant to one dialog row. It dismisses the dialog held in the dialog field before
     * logging in.
     */
    private class TenementOnclick implements View.OnClickListener {
        private Tenant tenant;

        public TenementOnclick(Tenant tenant) {
            this.tenant = tenant;
        }

        public void onClick(View v) {
            dialog.dismiss();
            loginUser(tenant);
        }
    }

    public void loginUser(Tenant tenant) {
        if (tenant != null) {
            String host = tenant.host;
            if (host != null && host.contains("null")) {
                host = ReqUrl.homeUrl.substring(ReqUrl.homeUrl.lastIndexOf("/") + 1);
            }
            // The request host, cookie, saved cookie property, tenant name, tenant id and stored
            // request URL are all set before LoginTask runs. Its outcome is handled in
            // loginHandler.
            ReqUrl.instUrl = HttpJson.parseHost(host);
            HttpJson.setCookie(tenant.inst);
            PropertiesConfig config = new PropertiesConfig();
            config.saveProperty(this, "cookie", tenant.inst);
            SSCApp.getInstance().setTenantnameInConfigAndApp(tenant.name);
            SSCApp.getInstance().getReqUrl().setTenant(tenant.tenantid);
            SSCApp.getInstance().setRequestUrlInConfig();
            LoginTask loginTask = new LoginTask(this, loginHandler, null);
            loginTask.exe();
        } else {
            // A null tenant shows the default network failure text.
            showNoRoleDialog(null, false);
        }
    }

    /**
     * A null or empty tip falls back to the default network text. Only the OK button is shown, and
     * it also finishes the activity when isExit is true.
     */
    public void showNoRoleDialog(String tip, final boolean isExit) {
        String s = tip;
        if (StringUtil.isEmpty(tip)) {
            s = "连接失败，请检查网络并尝试切换网络";
        }
        tipDialog = new CornerDialog(this);
        tipDialog.setTitle("提示");
        tipDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                if (isExit) {
                    finish();
                }
            }
        });
        tipDialog.hideNegativeButton();
        tipDialog.setTextContent(s);
        tipDialog.showDialog();
    }

    public void showTenantDialog(final ArrayList<Tenant> tenantArray) {
        TenantAdapter adapter = new TenantAdapter(tenantArray);
        dialog = new TenantDialog(this);
        dialog.setAdapter(adapter);
        // Cancelling the dialog finishes the activity, so dismissing the tenant list without a
        // choice leaves this screen. A row tap dismisses it instead, which does not run the cancel
        // listener.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.showDialog();
    }


    private class TenantAdapter extends BaseAdapter {

        private ArrayList<Tenant> tenantarray;

        public TenantAdapter(ArrayList<Tenant> array) {
            this.tenantarray = array;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows, so getView is never asked for a position.
            return tenantarray != null && tenantarray.size() > 0 ? tenantarray.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return tenantarray != null && tenantarray.size() > 0 ? tenantarray.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            // A new row is inflated on every call; convertView is never reused.
            RelativeLayout tenan = (RelativeLayout) LayoutInflater.from(MyAccountActivity.this).inflate(R.layout.dialog_item, null);
            tv = (TextView) tenan.findViewById(R.id.item_text);
            RelativeLayout item_lay = (RelativeLayout) tenan.findViewById(R.id.item_lay);
            Configuration cfg = MyAccountActivity.this.getResources().getConfiguration();
            // The fixed tableRowH height is applied only at font scale 1.0 or below. With a larger
            // system font, the height from the layout file is kept.
            if (cfg.fontScale <= 1.0f) {
                item_lay.getLayoutParams().height = SSCApp.getInstance().getProportion().tableRowH;
            }
            tv.setText(tenantarray.get(position).name);
            item_lay.setOnClickListener(new TenementOnclick(tenantarray.get(position)));
            return tenan;
        }
    }

    public void showNoDataView() {
        rl_nodata.setVisibility(View.VISIBLE);
    }

    public void hiadNoDataView() {
        rl_nodata.setVisibility(View.GONE);
    }

    /**
     * Runs on every dismissal, whether from hideFiltrateView or an outside tap, and undoes the 0.8
     * dimming from showFiltrateView.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            //设置Activity背景透明度
            backgroundAlpha(1.0f);
        }
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {

    }
}
