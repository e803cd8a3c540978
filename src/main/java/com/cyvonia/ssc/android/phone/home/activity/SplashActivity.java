/*
 * Launch screen that decides where the app goes after start-up. On a plain launcher start, a
 * background thread polls for about one second for a recorded notification click; if it finds
 * none, it posts STARTLOGIN to the main-thread handler. A start whose intent has an action calls
 * verifyUser at once. verifyUser either sends the stored device code through MobileFwdTask or,
 * with no device code, opens the binding screen after AD_SHOW_TIME. The returned tenant list leads
 * to a login for one tenant, a chooser dialog or an error dialog, and a successful LoginTask opens
 * HomeActivity with the version info and notification type.
 */
package com.cyvonia.ssc.android.phone.home.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.config.PropertiesConfig;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.base.view.CornerDialog;
import com.cyvonia.ssc.android.phone.base.view.TenantDialog;
import com.cyvonia.ssc.android.phone.home.bean.Tenant;
import com.cyvonia.ssc.android.phone.home.bean.Version;
import com.cyvonia.ssc.android.phone.home.common.BindJSONCon;
import com.cyvonia.ssc.android.phone.home.task.LoginTask;
import com.cyvonia.ssc.android.phone.home.task.MobileFwdTask;
import com.cyvonia.ssc.android.phone.home.util.DeviceCodeUtil;

import java.util.ArrayList;

public class SplashActivity extends Activity {

    /**
     * Message code that CheckIsClickNotice sends to handler once polling ends; handler answers it
     * by calling verifyUser.
     */
    public static final int STARTLOGIN = 3;
    public static final String NEED_LOGIN = "need_login";
    /**
     * Extra set to true on the HomeActivity intent after a successful login.
     */
    public static final String FROM_ADSPLASH = "from_adsplash";
    // 在下一个activity显示版本更新
    private Version version;
    /**
     * Overlay shown while LoginTask runs and hidden as soon as loginHandler receives any message.
     */
    private RelativeLayout bafferLay;

    // 开屏显示时间
    private final int AD_SHOW_TIME = 1000;

    private long startTime = 0;
    /**
     * The one-second timer on the main thread writes this flag and the polling thread reads it,
     * hence volatile; once it is false the poll loop exits.
     */
    private volatile boolean isCanCheckClick = true;
    /**
     * Notification type read from the intent extra notification in verifyUser; 0 means none, and
     * then it is not forwarded to HomeActivity.
     */
    private int noticeType = 0;
    /**
     * Tenant id from the push extra; when several tenants come back, goLogin uses it to pick
     * matching tenants before falling back to the chooser.
     */
    private String noticeTenant;

    /**
     * Tenant chooser, kept as a field so TenementOnclick can dismiss it.
     */
    private TenantDialog dialog;

    /**
     * Error dialog, kept as a field so its confirm listener can dismiss it.
     */
    private CornerDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is switched to full screen before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // 标识在注册界面
        SSCApp.getInstance().setRegisterView(false);

        try {
            // Any Throwable from inflating the layout, such as an out-of-memory error, goes to the
            // catch branch.
            setContentView(R.layout.activity_splash);
        } catch (Throwable e) {
            System.gc();
            System.exit(0);

            // 重启程序
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_MAIN);
                    i.setClass(SplashActivity.this, SplashActivity.class);
                    startActivity(i);
                }
            }, 1 * 1000);
        }

        initView();

        startTime = System.currentTimeMillis();
        // This local handler shadows the handler field; it only runs the timer that ends
        // CheckIsClickNotice's polling after one second.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isCanCheckClick = false;
            }
        }, 1 * 1000);

        // 从点击应用启动
        if (getIntent().getAction() == null) {
            // 如果没有开启子线程走这里，获取getIsClickNotice为false会一直循环
            new Thread(new CheckIsClickNotice()).start();
        }
        // 从点击通知栏进入
        else {
            // An intent with an action skips the notification poll and verifies at once.
            verifyUser();
        }
    }

    /**
     * Loops on SSCApp's notice-click flag until the timer clears isCanCheckClick; if a click is
     * seen first, the splash finishes without any login, otherwise STARTLOGIN is posted so that
     * verifyUser, which creates Handlers and tasks, runs on the main thread.
     */
    private class CheckIsClickNotice implements Runnable {

        @Override
        public void run() {
            while (isCanCheckClick) {
                if (SSCApp.getInstance().getIsClickNotice()) {
                    finish();
                    return;
                }
            }
            // Refers to the handler field, not the local one in onCreate.
            handler.sendEmptyMessage(STARTLOGIN);
        }

    }

    /**
     * Main-thread handler; STARTLOGIN is the only code it acts on, and other codes are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case STARTLOGIN:
                verifyUser();
                break;
            default:
                break;
            }

        }

    };

    private void initView() {
        bafferLay = (RelativeLayout) findViewById(R.id.my_baffle_layer);
    }

    /**
     * Reads the notification extras first; with a device code it forwards, and without one it goes
     * to binding after AD_SHOW_TIME (1000 ms), so the splash stays on screen for that time.
     */
    private void verifyUser() {
        // 从点击通知栏进入
        noticeType = getIntent().getIntExtra("notification", 0);
        // 根据通知切换账套（多账套时）
        noticeTenant = getIntent().getStringExtra("push_notification_tenant_id");
        // 如果已有账号则直接进入首页
        if (DeviceCodeUtil.hasDeviceCode()) {
            String devicecode = DeviceCodeUtil.getDeviceCode();
            // The device code is stored as the request identity in the shared ReqUrl and is also
            // passed to the task.
            SSCApp.getInstance().getReqUrl().setIdentity(devicecode);
            // Results arrive on verifyUserHandler: what 0 carries the tenant list and what 2
            // carries an error.
            MobileFwdTask task = new MobileFwdTask(this, verifyUserHandler, null);
            task.exe(devicecode);
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    bindUser();
                }
            }, AD_SHOW_TIME);
        }
    }

    /**
     * Handles MobileFwdTask results. For what 0 it needs a non-empty tenant list under
     * BindJSONCon.TENANTLIST, otherwise it shows the default error dialog. For what 2, an arg1
     * equal to RET_CODE_NEED_BIND (101) sends the user to binding, and any other arg1 shows
     * msg.obj as the error text.
     */
    private Handler verifyUserHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    ArrayList<Tenant> tenantarray = (ArrayList<Tenant>) bundle
                            .getSerializable(BindJSONCon.TENANTLIST);
                    if (tenantarray != null && tenantarray.size() > 0) {
                        goLogin(tenantarray);
                    } else {
                        showErrDialog(null);
                    }
                } else {
                    showErrDialog(null);
                }
                break;
            case 2:
                if (msg.arg1 == BindJSONCon.RET_CODE_NEED_BIND) {
                    bindUser();
                } else {
                    showErrDialog((String) msg.obj);
                }
                break;

            default:
                break;
            }
        }

    };

    /**
     * Handles LoginTask results and hides the overlay first for every message code; what 0 opens
     * HomeActivity and finishes this screen, and what 2 shows the error text in msg.obj.
     */
    private Handler loginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (bafferLay != null) {
                bafferLay.setVisibility(View.GONE);
            }
            switch (msg.what) {
            case 0:
                // 获取版本信息
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // With no bundle, version keeps its current value, which is null unless an
                    // earlier message set it.
                    version = (Version) bundle.getSerializable("version");
                }
                Intent it = new Intent(SplashActivity.this, HomeActivity.class);
                // 在下一个activity显示版本更新
                it.putExtra(FROM_ADSPLASH, true);
                // The notification type is forwarded only when non-zero, so after a launcher start
                // HomeActivity gets no notification extra.
                if (noticeType != 0) {
                    it.putExtra("notification", noticeType);
                }
                it.putExtra("version", version);
                startActivity(it);
                SplashActivity.this.finish();
                break;
            case 2:
                showErrDialog((String) msg.obj);
                break;
            default:
                break;
            }
        }

    };

    /**
     * Sets the shared request state from the chosen tenant before starting LoginTask: site URL,
     * cookie header, saved cookie, tenant name and id, then the saved URL config. A null tenant
     * shows the default error dialog instead.
     */
    private void loginUser(Tenant tenant) {
        if (tenant != null) {
            String host = tenant.host;
            // A host containing the text null is replaced by the part of ReqUrl.homeUrl after its
            // last slash, so a home URL ending in /portal gives the host portal; a null host goes
            // to parseHost unchanged.
            if (host != null && host.contains("null")) {
                host = ReqUrl.homeUrl.substring(ReqUrl.homeUrl.lastIndexOf("/") + 1);
            }
            // 工作办公 站点
            ReqUrl.instUrl = HttpJson.parseHost(host);
            // 创建http请求头
            HttpJson.setCookie(tenant.inst);
            // 保存cookie到配置文件
            PropertiesConfig pc = new PropertiesConfig();
            // The inst value is saved under the key cookie as well as set on HttpJson just above.
            pc.saveProperty(this, "cookie", tenant.inst);
            SSCApp.getInstance().setTenantnameInConfigAndApp(tenant.name);
            SSCApp.getInstance().getReqUrl().setTenant(tenant.tenantid);
            // 更新配置
            SSCApp.getInstance().setRequestUrlInConfig();
            // The overlay stays up until loginHandler receives the task result.
            bafferLay.setVisibility(View.VISIBLE);
            LoginTask task = new LoginTask(SplashActivity.this, loginHandler, null);
            task.exe();
        } else {
            showErrDialog(null);
        }
    }

    /**
     * Opens BindActivity and finishes the splash, so Back does not return here.
     */
    private void bindUser() {
        Intent intent = new Intent(this, BindActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows a dialog with one button whose confirm closes both the dialog and the splash; a null
     * or empty text is replaced by a built-in default message.
     */
    private void showErrDialog(String errorInfo) {
        if (StringUtil.isEmpty(errorInfo))
            errorInfo = "\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u5e76\u5c1d\u8bd5\u5207\u6362\u7f51\u7edc";
        //提示对话框
        tipDialog = new CornerDialog(SplashActivity.this);
        tipDialog.setTitle("\u63d0\u793a");
        tipDialog.setPositiveButton("\u786e\u5b9a",
                new View.OnClickListener() {
                    //确定时关闭弹窗，并退出界面
                    @Override
                    public void onClick(View paramDialogInterface) {
                        tipDialog.dismiss();
                        finish();
                    }
                });
        //隐藏取消按钮
        tipDialog.hideNegativeButton();
        tipDialog.setTextContent(errorInfo);
        tipDialog.showDialog();
    }

    /**
     * 设置租户
     * 
     * @param tenantarray
     * @return void
     * 
     */
    private void goLogin(ArrayList<Tenant> tenantarray) {
        // 一个登陆集团
        if (tenantarray.size() <= 1) {
            // A size of 1 logs in directly; an empty list cannot reach here, because
            // verifyUserHandler calls goLogin only with a non-empty list.
            loginUser(tenantarray.get(0));
        } else if (!StringUtil.isEmpty(noticeTenant)) {
            // Every tenant whose id equals noticeTenant starts a login. The chooser dialog is
            // shown only when no tenant id matches.
            boolean matched = false;
            for (int i = 0; i < tenantarray.size(); i++) {
                Tenant tenant = tenantarray.get(i);
                // 获取当前通知的租户并登陆
                // 如果存在租户id相同，则进入登录流程
                if (noticeTenant.equals(tenant.tenantid)) {
                    matched = true;
                    loginUser(tenant);
                }
            }
            if (!matched) {
                showTenantDialog(tenantarray);
            }

        }
        // 多个集团弹窗
        else {
            // With several tenants and no notification tenant id, the user picks one.
            showTenantDialog(tenantarray);
        }
    }

    /**
     * Cancelling the chooser, for example with Back, closes the splash; choosing a row goes
     * through TenementOnclick.
     */
    private void showTenantDialog(ArrayList<Tenant> array) {
        TenantAdapter adapter = new TenantAdapter(array);
        dialog = new TenantDialog(SplashActivity.this);
        dialog.setAdapter(adapter);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                SplashActivity.this.finish();
            }
        });
        dialog.showDialog();
    }

    /**
     * Lists tenant names for the chooser; a null or empty list counts as zero rows.
     */
    private class TenantAdapter extends BaseAdapter {

        private ArrayList<Tenant> tenantarray;

        public TenantAdapter(ArrayList<Tenant> array) {
            tenantarray = array;
        }

        @Override
        public int getCount() {
            if (tenantarray != null && tenantarray.size() > 0) {
                return tenantarray.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int paramInt) {
            if (tenantarray != null && tenantarray.size() > 0) {
                return tenantarray.get(paramInt);
            }
            return null;
        }

        @Override
        public long getItemId(int paramInt) {
            return paramInt;
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            paramView = (RelativeLayout) LayoutInflater.from(SplashActivity.this).inflate(
                    R.layout.dialog_item, null);
            TextView tv = (TextView) paramView.findViewById(R.id.item_text);
            RelativeLayout item_lay = (RelativeLayout) paramView.findViewById(R.id.item_lay);
            // 根据字体缩放比调整高度
            Configuration cfg = getResources().getConfiguration();
            // Row height comes from the app's proportion table only at a font scale of 1 or below;
            // larger fonts keep the layout's own height.
            if (cfg.fontScale <= 1) {
                item_lay.getLayoutParams().height = SSCApp.getInstance().getProportion().tableRowH;
            }
            tv.setText(tenantarray.get(paramInt).name);
            // Each row gets its own listener, bound to that row's tenant.
            item_lay.setOnClickListener(new TenementOnclick(tenantarray.get(paramInt)));
            return paramView;
        }

    }

    /**
     * On a row click, dismisses the chooser held in the dialog field, then logs in with the row's
     * tenant.
     */
    private class TenementOnclick implements View.OnClickListener {
        private Tenant tenant;

        public TenementOnclick(Tenant tenant) {
            this.tenant = tenant;
        }

        @Override
        public void onClick(View paramView) {
            dialog.dismiss();
            loginUser(tenant);
        }

    }

}
