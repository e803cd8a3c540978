/*
 * Runs the first-launch phone binding flow. The user enters a mobile number and requests a
 * verification code, then the code is submitted with a device id, and the bind reply decides the
 * next step. Background tasks report to Handler fields that run on the main thread; these update
 * views, show CornerDialog prompts or start the next task. A bind reply with exactly one tenant
 * logs in at once, several open a TenantDialog whose row click logs in, and a failure with arg1
 * 100 offers company registration behind a five-second countdown. A worker thread counts down the
 * resend delay through DisUIHandler, sharing freezeSeconds and the volatile isStopChangeSeconds
 * flag with the handlers.
 */
package com.cyvonia.ssc.android.phone.home.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.account.activity.MyAccountActivity;
import com.cyvonia.ssc.android.phone.account.util.CacheActivityUtil;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.config.PropertiesConfig;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.base.view.CornerDialog;
import com.cyvonia.ssc.android.phone.base.view.TenantDialog;
import com.cyvonia.ssc.android.phone.home.bean.Tenant;
import com.cyvonia.ssc.android.phone.home.bean.VerCode;
import com.cyvonia.ssc.android.phone.home.bean.Version;
import com.cyvonia.ssc.android.phone.home.exception.SDNotMntException;
import com.cyvonia.ssc.android.phone.home.task.BindTask;
import com.cyvonia.ssc.android.phone.home.task.CleanDataAsyncTask;
import com.cyvonia.ssc.android.phone.home.task.GetServiceCallTask;
import com.cyvonia.ssc.android.phone.home.task.LoginTask;
import com.cyvonia.ssc.android.phone.home.task.VerificationTask;
import com.cyvonia.ssc.android.phone.home.util.BindConfigInSD;
import com.cyvonia.ssc.android.phone.home.util.DeviceCodeUtil;
import com.cyvonia.ssc.android.phone.home.util.PermissionsChecker;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 该类完成APP第一次登录时候需要用到的绑定流程
 * 绑定的操作主要是根据用户输入的手机号以及验证码进行手机的绑定操作
 * 绑定在后台执行，绑定后会返回相应工号的租户
 * 如果只返回了一个租户，则直接进行静默登录(使用手机绑定时候返回的租户参数)
 * 如果返回了多个租户，则首先让用户选择其中的租户，然后直接进行静默登录
 *
 */
public class BindActivity extends AppCompatActivity {
    /**
     * Sent to PermissionsActivity and matched again in onActivityResult, so only the result of
     * that permission screen can close this activity.
     */
    private static final int REQUEST_CODE = 0; // 请求码

    /**
     * 需要进行检测的权限数组
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };

    /**
     * 版本信息对象
     */
    private Version version;

    /**
     * 弹出框对象
     */
    private TenantDialog dialog;

    /**
     * 手机注册页面的weex地址
     */
    public final String WEEX_REGISTER_URL = "file://assets/registerPhonePage.js";

    /**
     * 企业注册页面的weex地址
     */
    public final String WEEX_COMPANYREGISTER_URL = "file://assets/registerCompanyPage.js";

    /**
     * Both fields are final and initialized with constants, so they count as compile-time
     * constants; that is what lets DisUIHandler use them as switch case labels.
     */
    public final int MSG_CHANGE_SENDPHONE_BTN_TEXT = 0;
    /**
     * Sent once by ChangeRemainSeconds when its countdown ends, after the last change message.
     */
    public final int MSG_RESET_SENDPHONE_BTN_TEXT = 1;

    /**
     * APP的全局对象
     */
    private SSCApp app;

    /**
     * 是否可以获取验证码
     */
    private boolean isCanGetVerify = false;

    /**
     * 是否可以进行登录操作
     */
    private boolean isCanLogin = false;

    private final String TOAST_NOVERIFYCODE = "请填写验证码";
    private final String TOAST_SERVER_ERROR = "服务器返回数据异常";
    /**
     * Shown by the get-code click, by the phone watcher when exactly 11 characters fail the mobile
     * check, and by the submit click.
     */
    private final String TOAST_ERROR_PHONENUM = "请输入正确的手机号码";
    private final String TOAST_EMPTY_PHONENUM = "请填写手机号码";

    /**
     * Appended to the remaining seconds by ChangeRemainSeconds, so a count of 60 shows "60"
     * followed by this suffix on the get-code button.
     */
    private final String X_SECOND_LATER_ENBALE = "秒后可获取";
    /**
     * 重新获取验证码前的等待秒数
     */
    private int freezeSeconds = 60;

    /**
     * 验证码
     */
    private String verCode = null;

    /**
     * 线程死循环用的boolean变量
     */
    private volatile boolean isStopChangeSeconds = false;

    /**
     * Blocking overlay shown while a request runs. Each reply handler hides it except the bind
     * success path, which leaves it up through tenant choice and login.
     */
    private RelativeLayout bafferLay;
    /**
     * Created in initView, which runs on the main thread, so messages posted from the countdown
     * thread are handled on the main thread.
     */
    private Handler disUIhandler;

    /**
     * 手机号码
     */
    private String phoneNum = null;

    /**
     * 灰色
     */
    private final String DIVIDER_DISABLE = "#d9d9d9";

    /**
     * 蓝色
     */
    private final String DIVIDER_ENABLE = "#00A1E9";

    /**
     * 可用时的文字颜色(白色)
     */
    private final String TEXT_ENABLE = "#ffffff";

    /**
     * 不可用时的文字颜色(灰色)
     */
    private final String TEXT_DISABLE = "#b0b0b0";

    /**
     * 绑定页面布局里的控件对象
     */
    private View edtPhoneLine, edtverifyLine;
    /**
     * Their text watchers decide whether the get-code and submit buttons can be clicked.
     */
    private EditText phoneEdt, verifyEdt;
    private TextView getVerifyTv, nogetCodeTv, submitTv, registerTv;

    /**
     * Supplies pixel heights for the header, input block and tenant rows; it must be set before
     * initView reads it.
     */
    private LayoutProportion lp;

    /**
     * One field shared by every CornerDialog prompt. Button listeners and CountDownTime read it
     * when they fire, so they act on whichever dialog was assigned here most recently.
     */
    private CornerDialog tipDialog;

    /**
     * Checked on every onResume, so a permission revoked while the app is in the background sends
     * the user back to PermissionsActivity.
     */
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * 注册倒计时对象
     */
    private CountDownTime registerCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // APP不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Requesting no title and full screen must come before setContentView below, since window
        // features cannot be requested once content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        CacheActivityUtil.addActivity(this);
        mPermissionsChecker = new PermissionsChecker(this);
        setContentView(R.layout.activity_bind);
        app = SSCApp.getInstance();
        // Fetched before initView because initView applies these proportions to the layout
        // heights.
        lp = app.getProportion();

        // Counts down 5000 ms in 500 ms steps for the registration prompt; it is started by
        // showRegisterDialog and cancelled by either of that dialog's buttons.
        registerCountDownTime = new CountDownTime(5000, 500);

        // 给页面上的布局初始化
        initView();
        // 得到客服电话
        new GetServiceCallTask(this, getServiceCallHandler, null).exe();
        //清除登录残留数据
        new CleanDataAsyncTask(this).execute(0);
    }


    /**
     * 获取验证码
     *
     * @param phoneNum 手机号码
     */
    private void doGetVerifycode(String phoneNum) {
        // Keeps the overlay up until verifyCodeHandler gets any reply, which blocks a second
        // request while one is running.
        bafferLay.setVisibility(View.VISIBLE);
        VerificationTask task = new VerificationTask(this, verifyCodeHandler, null);
        if ("13000000000".equals(phoneNum)) {
        }
        // The trimmed number comes from the get-code click, which has already checked it against
        // Helper.isMobileNO.
        task.exe(phoneNum);
    }

    /**
     * 静默登录
     */
    private void loginUser(Tenant tenant) {
        // Called with the single tenant from a bind reply or with the tenant picked in the
        // TenantDialog; a null tenant shows the network-failure prompt instead.
        if (tenant != null) {
            // 重新设置租户信息，保证serverURL在SSCApp中和SharedPreference中的统一
            String host = tenant.host;
            // A host containing the text "null" is replaced by the part of ReqUrl.homeUrl after
            // its last slash; for a homeUrl "a/b/c" the host becomes "c", and with no slash
            // lastIndexOf gives -1 so the whole string is kept.
            if (host != null && host.contains("null")) {
                host = ReqUrl.homeUrl.substring(ReqUrl.homeUrl.lastIndexOf("/") + 1);
            }
            ReqUrl.instUrl = HttpJson.parseHost(host);

            // The tenant's inst value becomes the cookie in HttpJson and is also stored under the
            // key "cookie", so the live value and the stored value match.
            HttpJson.setCookie(tenant.inst);
            PropertiesConfig config = new PropertiesConfig();
            config.saveProperty(this, "cookie", tenant.inst);

            SSCApp.getInstance().setTenantnameInConfigAndApp(tenant.name);
            SSCApp.getInstance().getReqUrl().setTenant(tenant.tenantid);

            // Runs only after instUrl, the tenant name and the tenant id above have been updated
            // for the chosen tenant.
            SSCApp.getInstance().setRequestUrlInConfig();

            // Its result goes to loginHandler. The overlay is still visible from the bind step, so
            // the screen stays blocked until the login succeeds or fails.
            LoginTask loginTask = new LoginTask(this, loginHandler, null);
            loginTask.exe();
        } else {
            showNoRoleDialog(null, false);//获取租户信息失败，显示网络异常
        }

    }

    /**
     * 显示提示框
     *
     * @param tip 显示文字
     */
    private void showDialog(String tip) {
        // An empty tip shows nothing at all, unlike showNoRoleDialog, which falls back to a
        // default message.
        if (!StringUtil.isEmpty(tip)) {
            tipDialog = new CornerDialog(BindActivity.this);
            tipDialog.setTitle("提示");
            tipDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                }
            });
            // One-button notice; the only action is dismissing it.
            tipDialog.hideNegativeButton();
            tipDialog.setTextContent(tip);
            tipDialog.showDialog();
        }
    }

    private void doValidataVerifycode(String phoneNum, String captcha) {
        if (bafferLay != null)
            bafferLay.setVisibility(View.VISIBLE);
        // The device id is sent with the number and code, and bindHandler clears it again when
        // binding or the following login fails.
        String deviceid = DeviceCodeUtil.getDeviceCode();
        // Its reply goes to bindHandler, which either logs in, shows tenants, offers registration
        // or reports the error.
        BindTask task = new BindTask(this, bindHandler, null);
        task.exe(phoneNum, captcha, deviceid);
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        View titleTopLayout = (View) findViewById(R.id.titleTopLayout);
        View edtTopLayout = (View) findViewById(R.id.edtPhoneTopLayout);
        // The header and input block heights come from the app-wide proportions rather than the
        // layout file, so the logo position scales with the screen.
        titleTopLayout.getLayoutParams().height = lp.bind_logo_aboveH;
        edtTopLayout.getLayoutParams().height = lp.bind_logo_belowH;
        bafferLay = (RelativeLayout) findViewById(R.id.my_baffle_layer);
        edtPhoneLine = (View) findViewById(R.id.edtPhoneLine);
        edtverifyLine = (View) findViewById(R.id.edtverifyLine);
        phoneEdt = (EditText) findViewById(R.id.edt_phone);
        verifyEdt = (EditText) findViewById(R.id.edt_verify);
        getVerifyTv = (TextView) findViewById(R.id.btn_getVerify);
        nogetCodeTv = (TextView) findViewById(R.id.tv_nogetcode);
        submitTv = (TextView) findViewById(R.id.btn_submit);
        registerTv = (TextView) findViewById(R.id.tv_register);
        // The phone watcher controls the get-code button and the code watcher controls the submit
        // button.
        phoneEdt.addTextChangedListener(new EdtPhoneOnChangeListener());
        verifyEdt.addTextChangedListener(new EdtGetVerifyOnChangeListener());
        getVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed number is kept in the phoneNum field. Focus moves to the code box
                // before validation, so it moves even when the number is rejected.
                phoneNum = phoneEdt.getText().toString().trim();
                verifyEdt.requestFocus(); // 让验证码输入框获得焦点
                if (!TextUtils.isEmpty(phoneNum) && Helper.isMobileNO(phoneNum)) {
                    doGetVerifycode(phoneNum);
                } else {
                    T.showShort(BindActivity.this, TOAST_ERROR_PHONENUM);
                }
            }
        });
        submitTv.setOnClickListener(new SubmitClickListener());
        // These come after setOnClickListener on purpose: on Android, setting a click listener
        // makes a view clickable, so doing this first would be undone. Both buttons start disabled
        // until input passes the watchers.
        getVerifyTv.setClickable(false);
        submitTv.setClickable(false);
        // Must exist before any countdown thread starts, since ChangeRemainSeconds posts to it
        // without checking.
        disUIhandler = new DisUIHandler();
        registerTv.setOnClickListener(new RegisterClickListener()); // 注册按钮监听器
    }

    /**
     * 显示没有租户信息弹出框
     */
    private void showNoRoleDialog(String tip, final boolean isExit) {
        // An empty or missing tip becomes the default network-failure text. With isExit true,
        // pressing the button also finishes the activity.
        String message = StringUtil.isEmpty(tip) ? "连接失败，请检查网络并尝试切换网络" : tip;
        tipDialog = new CornerDialog(this);
        tipDialog.setTitle("提示");
        tipDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                if (isExit)
                    finish();
            }
        });
        tipDialog.hideNegativeButton();
        tipDialog.setTextContent(message);
        tipDialog.showDialog();
    }

    /**
     * 显示注册弹出框(企业注册)
     */
    private void showRegisterDialog(String tip) {
        // The bind handler passes an empty tip, so the default "not bound to a company, register
        // to become administrator" text is shown.
        String message = StringUtil.isEmpty(tip) ? "该手机号未绑定企业号，立即注册即可成为管理员" : tip;
        tipDialog = new CornerDialog(this);
        tipDialog.setTitle("提示");
        tipDialog.setPositiveButton("5秒后为您注册", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss(); // 取消弹出框
                app.setRegisterView(true);// 设置进入注册页面的标示
                // Cancelling stops CountDownTime.onFinish from opening the company registration
                // page a second time after the user has already tapped.
                registerCountDownTime.cancel(); // 取消倒计时
                Intent intent = new Intent(BindActivity.this, MyAccountActivity.class);
                Uri uri = Uri.parse(WEEX_COMPANYREGISTER_URL);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        tipDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss(); // 取消弹出框
                // Stopping the timer here is what makes "cancel" final; otherwise onFinish would
                // still open registration when the five seconds run out.
                registerCountDownTime.cancel(); // 取消倒计时
            }
        });
        tipDialog.setTextContent(message);
        tipDialog.showDialog();
        // Started after the dialog is shown because each tick rewrites the positive button of
        // tipDialog with the seconds left.
        registerCountDownTime.start();
    }

    /**
     * 显示租户列表信息弹出框
     */
    private void showTenantDialog(ArrayList<Tenant> tenantArray) {
        // Each row click is handled by TenementOnclick, which dismisses this dialog and logs in
        // with that row's tenant.
        TenantAdapter adapter = new TenantAdapter(tenantArray);
        dialog = new TenantDialog(BindActivity.this);
        dialog.setAdapter(adapter);
        dialog.setCancelable(true);
        // Backing out of the tenant choice closes the whole bind screen instead of returning to
        // the input form.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.showDialog();
    }

    /**
     * 显示联络客服的弹出框
     */
    private void showContactServiceDlg(final String call) {
        tipDialog = new CornerDialog(this);
        tipDialog.setTitle("提示");
        tipDialog.setPositiveButton("拨电话", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                // ACTION_CALL dials directly with the number from the server, which is why
                // CALL_PHONE is in PERMISSIONS.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call));
                // Any Throwable from startActivity, such as a SecurityException when CALL_PHONE is
                // not granted, is caught and ignored, so the dialog simply closes.
                try {
                    startActivity(intent);
                } catch (Throwable e) {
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

    //region==================================权限检测逻辑=========================================

    /**
     * 缺少权限时启动权限检查页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from PermissionsActivity, so the check
        // repeats until all four permissions are granted or the activity finishes.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    /**
     * 启动权限检查页面
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    /**
     * 申请权限结果返回处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the permission screen finishes this activity; any other result keeps
        // it open, and the next onResume checks again.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }
    }
    //endregion

    //region==================================各种监听逻辑=========================================

    /**
     * 获取验证码的回调
     */
    private Handler verifyCodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Hidden first so that every reply, success or failure, unblocks the screen.
            if (bafferLay != null)
                bafferLay.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    VerCode verCodeInfo = (VerCode) msg.obj;
                    if (verCodeInfo != null) {
                        // Only the look of submit changes here; its clickability still comes from
                        // the code watcher when the code box gets text.
                        submitTv.setBackgroundResource(R.drawable.btn_blue_x);
                        submitTv.setTextColor(Color.parseColor(TEXT_ENABLE));
                        // The server sets the resend delay; ChangeRemainSeconds reads
                        // freezeSeconds once when it starts, so the thread must start after this
                        // assignment.
                        freezeSeconds = verCodeInfo.enableTime;
                        verCode = verCodeInfo.verCode;
                        //如果返回了验证码，直接填充
                        if (!StringUtil.isEmpty(verCode)) {
                            // setText fires EdtGetVerifyOnChangeListener, which makes submit
                            // clickable, and a 4-character code also hides the keyboard.
                            verifyEdt.setText(verCode);
                        }
                        //开启分线程改变文字
                        isStopChangeSeconds = false;
                        new Thread(new ChangeRemainSeconds()).start();
                    }
                    break;
                case 2:
                    // On failure the device id is cleared and cleanup runs on the thread pool
                    // executor before the error is shown.
                    BaseAsyncTask.clearDeviceId(BindActivity.this);
                    new CleanDataAsyncTask(BindActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    //消息具体来源
                    switch (msg.arg1) {
                        case 100:
                            showDialog((String) msg.obj);
                            break;
                        case 105:
                            showNoRoleDialog((String) msg.obj, false);
                            break;
                        default:
                            T.showLong(BindActivity.this, (String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 服务器端返回的电话号码的回调
     */
    private Handler getServiceCallHandler = new Handler() {
        // A blank number hides the "no code received" link; otherwise the link shows and opens the
        // contact dialog. what 2 also hides it.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Declared final so the click listener below can capture the number.
                    final String call = (String) msg.obj;
                    if (StringUtil.isEmpty(call)) {
                        nogetCodeTv.setVisibility(View.GONE);
                        break;
                    } else {
                        nogetCodeTv.setVisibility(View.VISIBLE);
                        nogetCodeTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showContactServiceDlg(call);
                            }
                        });
                    }
                    break;
                case 2:
                    nogetCodeTv.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 绑定请求的回调，成功后进行静默登录
     */
    private Handler bindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs once the bind succeeds: the device code is saved first, then the tenant
                // list decides between login and tenant choice.
                case 0:
                    try {
                        //存储本次设备码到SD卡
                        BindConfigInSD.saveBindConfigInSD(DeviceCodeUtil.getRomDeviceCode(), BindActivity.this);
                    } catch (IOException e) {
                        // Failures to write the SD card are only printed, so binding goes on even
                        // when storage is unavailable.
                        e.printStackTrace();
                    } catch (SDNotMntException e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        @SuppressWarnings("unchecked")
                        ArrayList<Tenant> tenants = (ArrayList<Tenant>) bundle
                                .getSerializable("tenantlist");
                        if (tenants != null && tenants.size() > 0) {
                            // Since the list has already been checked to be non-empty, this branch
                            // means exactly one tenant. A size of 1 logs in with get(0); a size of
                            // 3 opens the tenant dialog.
                            if (tenants.size() <= 1) {
                                loginUser(tenants.get(0));
                            } else {
                                showTenantDialog(tenants);
                            }
                        } else {
                            // A missing or empty list is treated as a connection failure: the
                            // overlay is dropped and the default network message is shown.
                            if (bafferLay != null)
                                bafferLay.setVisibility(View.GONE);
                            showNoRoleDialog(null, false);
                        }
                    } else {
                        if (bafferLay != null)
                            bafferLay.setVisibility(View.GONE);
                        showNoRoleDialog(null, false);
                    }
                    break;
                case 2:
                    if (bafferLay != null)
                        bafferLay.setVisibility(View.GONE);
                    switch (msg.arg1) {
                        // The registration offer is the only failure branch here that keeps the
                        // device id and skips the data cleanup.
                        case 100:
                            showRegisterDialog(""); // 显示注册弹出框
                            break;
                        case 105://弹框提示没有租户信息
                            BaseAsyncTask.clearDeviceId(BindActivity.this);
                            new CleanDataAsyncTask(BindActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                            showNoRoleDialog((String) msg.obj, false);
                            break;
                        default:
                            BaseAsyncTask.clearDeviceId(BindActivity.this);
                            new CleanDataAsyncTask(BindActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                            showDialog((String) msg.obj);
                            break;
                    }
                    break;
                // Unknown result codes only clean up, with no message to the user.
                default:
                    //其他未知错误
                    if (bafferLay != null)
                        bafferLay.setVisibility(View.GONE);
                    BaseAsyncTask.clearDeviceId(BindActivity.this);
                    new CleanDataAsyncTask(BindActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    break;
            }
        }
    };

    /**
     * 静默登录的回调，获取版本信息后进入主页
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // If the bundle is null the field keeps its earlier value, and the version
                        // extra is added only when it is non-null.
                        version = (Version) bundle.getSerializable("version");
                    }
                    Intent intent = new Intent(BindActivity.this, HomeActivity.class);
                    intent.putExtra("from_adsplash", true);
                    if (version != null) // 如果拿到了版本信息，放到intent中
                        intent.putExtra("version", version);
                    startActivity(intent);
                    // Finishing after starting HomeActivity removes the bind screen from the back
                    // stack.
                    finish();
                    break;
                case 2:
                    if (bafferLay != null)
                        bafferLay.setVisibility(View.GONE);
                    // A failed login undoes the binding state (device id and login data) before
                    // reporting the server message.
                    BaseAsyncTask.clearDeviceId(BindActivity.this);
                    new CleanDataAsyncTask(BindActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    showNoRoleDialog((String) msg.obj, false);
                    break;
            }
        }
    };

    /**
     * 分线程改变文字
     */
    private class ChangeRemainSeconds implements Runnable {
        @Override
        public void run() {
            // Reads the delay once. For 60 it posts "60" down to "0", which is 61 change messages
            // about one second apart; at -1 it posts the reset message and exits.
            int remainTime = freezeSeconds;
            // 死循环
            while (true) {
                // The flag is volatile, so a true value written on the main thread is seen here;
                // the check happens at the start of each pass, which is up to one second after the
                // write.
                if (remainTime < 0 || isStopChangeSeconds) {
                    Message msg = new Message();
                    msg.what = MSG_RESET_SENDPHONE_BTN_TEXT;
                    disUIhandler.sendMessage(msg);
                    break;
                }
                Message msg = new Message();
                msg.what = MSG_CHANGE_SENDPHONE_BTN_TEXT;
                msg.obj = String.valueOf(remainTime) + X_SECOND_LATER_ENBALE;
                disUIhandler.sendMessage(msg);
                remainTime--;
                try {
                    // An interrupted sleep is ignored and the loop goes on with the next second.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 更新获取验证码按钮的状态
     */
    private class DisUIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each tick also makes the button unclickable again, so the phone watcher cannot
                // leave it enabled for longer than one second during the countdown.
                case MSG_CHANGE_SENDPHONE_BTN_TEXT:
                    getVerifyTv.setClickable(false);
                    getVerifyTv.setBackgroundResource(R.drawable.btn_gray);
                    getVerifyTv.setTextColor(Color.parseColor(TEXT_DISABLE));
                    getVerifyTv.setText((String) msg.obj);
                    break;
                case MSG_RESET_SENDPHONE_BTN_TEXT:
                    getVerifyTv.setBackgroundResource(R.drawable.btn_blue_x);
                    getVerifyTv.setTextColor(Color.parseColor(TEXT_ENABLE));
                    getVerifyTv.setClickable(true);
                    getVerifyTv.setText("重新发送验证码");
                    // Marks the countdown as finished; the next successful code reply clears the
                    // flag before starting a new thread.
                    isStopChangeSeconds = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 验证码EditText的监听器
     */
    private class EdtGetVerifyOnChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String code = editable.toString();
            // An empty code disables submit no matter what the phone field holds.
            if (StringUtil.isEmpty(code)) {
                edtverifyLine.setBackgroundColor(Color.parseColor(DIVIDER_DISABLE));
                submitTv.setBackgroundResource(R.drawable.btn_gray);
                submitTv.setTextColor(Color.parseColor(TEXT_DISABLE));
                submitTv.setClickable(false);
            } else {
                // Submit becomes clickable without checking the phone number, so
                // SubmitClickListener validates the number again.
                submitTv.setClickable(true);
                // Exactly 4 characters hides the keyboard for both fields; typing "1234" hides it
                // at the fourth key, and a fifth character does not trigger it again.
                if (code.length() == 4) {
                    //四位数时，隐藏键盘
                    Helper.hideKeyboard(BindActivity.this, verifyEdt);
                    Helper.hideKeyboard(BindActivity.this, phoneEdt);
                }
                submitTv.setBackgroundResource(R.drawable.btn_blue_x);
                submitTv.setTextColor(Color.parseColor(TEXT_ENABLE));
                edtverifyLine.setBackgroundColor(Color.parseColor(DIVIDER_ENABLE));
            }
        }
    }

    /**
     * 手机号编辑框监听器
     */
    private class EdtPhoneOnChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String phone = editable.toString();
            // Clearing the field only resets the divider color; both buttons keep whatever state
            // they had before.
            if (StringUtil.isEmpty(phone)) {
                edtPhoneLine.setBackgroundColor(Color.parseColor(DIVIDER_DISABLE));
            } else {
                if (Helper.isMobileNO(phone)) {
                    //正确手机号
                    getVerifyTv.setBackgroundResource(R.drawable.btn_blue_x);
                    getVerifyTv.setTextColor(Color.parseColor(TEXT_ENABLE));
                    getVerifyTv.setClickable(true);
                } else {
                    // 输入满十一位且不是正确手机号时才弹Toast提示
                    if (phone.length() == 11) {
                        T.showShort(BindActivity.this, TOAST_ERROR_PHONENUM);
                    }
                    getVerifyTv.setBackgroundResource(R.drawable.btn_gray);
                    getVerifyTv.setTextColor(Color.parseColor(TEXT_DISABLE));
                    getVerifyTv.setClickable(false);
                    // Submit is only grayed here and stays clickable if the code box has text,
                    // which is why the submit click repeats the phone check.
                    submitTv.setBackgroundResource(R.drawable.btn_gray);
                    submitTv.setTextColor(Color.parseColor(TEXT_DISABLE));
                }
                edtPhoneLine.setBackgroundColor(Color.parseColor(DIVIDER_ENABLE));
            }
        }
    }

    /**
     * 点击绑定跳转时的监听器
     */
    private class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //隐藏键盘
            Helper.hideKeyboard(BindActivity.this, phoneEdt);
            Helper.hideKeyboard(BindActivity.this, verifyEdt);

            String phoneNum = phoneEdt.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)) {
                T.showShort(BindActivity.this, TOAST_EMPTY_PHONENUM);
            } else if (Helper.isMobileNO(phoneNum)) {
                String verifyCode = verifyEdt.getText().toString().trim();
                if (verifyCode.length() == 0) {
                    T.showShort(BindActivity.this, TOAST_NOVERIFYCODE);
                } else if (phoneNum.length() == 0) {
                    T.showShort(BindActivity.this, TOAST_ERROR_PHONENUM);
                } else {
                    doValidataVerifycode(phoneNum, verifyCode); // 提交验证绑定信息(里面有开启登录任务的代码)
                }
            } else {
                T.showShort(BindActivity.this, TOAST_ERROR_PHONENUM);
            }
        }
    }

    /**
     * 选择租户时候的适配器
     */
    private class TenantAdapter extends BaseAdapter {
        /**
         * Holds the tenant list from the bind reply. A null or empty list gives a count of 0, and
         * getItem returns null.
         */
        private ArrayList<Tenant> tenantarray;

        public TenantAdapter(ArrayList<Tenant> array) {
            this.tenantarray = array;
        }

        @Override
        public int getCount() {
            return tenantarray != null && tenantarray.size() > 0 ? tenantarray
                    .size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return tenantarray != null && tenantarray.size() > 0 ? tenantarray
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position, and each row gets its own click listener
            // tied to that position's tenant.
            View itemView = (RelativeLayout) LayoutInflater.from(BindActivity.this).inflate(
                    R.layout.dialog_item, null);
            TextView tv = (TextView) itemView.findViewById(R.id.item_text);
            RelativeLayout item_lay = (RelativeLayout) itemView
                    .findViewById(R.id.item_lay);

            // 限制只有在正常字体情况下，才去手动设置行高
            Configuration cfg = getResources().getConfiguration();
            // The row height is fixed only at font scales of 1.0 or less; at a fontScale of 1.15,
            // for example, the row keeps the height from its layout so larger text is not cut off.
            if (cfg.fontScale <= 1.0f) {
                item_lay.getLayoutParams().height = SSCApp.getInstance()
                        .getProportion().tableRowH;
            }
            tv.setText(tenantarray.get(position).name);

            item_lay.setOnClickListener(new TenementOnclick(tenantarray
                    .get(position)));
            return itemView;
        }

    }

    /**
     * 选择某个租户之后进行静默登录
     */
    private class TenementOnclick implements View.OnClickListener {
        private Tenant tenant;

        public TenementOnclick(Tenant tenant) {
            this.tenant = tenant;
        }

        @Override
        public void onClick(View v) {
            // The tenant dialog is closed before the login starts; loginUser then keeps the screen
            // blocked with the overlay.
            dialog.dismiss();
            loginUser(tenant);// 从绑定页面进入登录页面时候，静默登录的逻辑
        }
    }

    /**
     * 注册按钮监听器
     */
    private class RegisterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the phone registration page, unlike the bind-failure prompt, which opens the
            // company registration page.
            app.setRegisterView(true); // 设置进入注册页面的标示
            Intent intent = new Intent(BindActivity.this, MyAccountActivity.class);
            Uri uri = Uri.parse(WEEX_REGISTER_URL);
            intent.setData(uri);

            startActivity(intent);
        }
    }
    //endregion

    /**
     * 注册倒计时任务
     */
    private class CountDownTime extends CountDownTimer {
        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down the time left, so 4999 ms shows 4; the text goes to
            // whatever dialog tipDialog holds at that moment.
            tipDialog.setPositiveBtnText(millisUntilFinished / 1000 + "秒后为您注册");
        }

        @Override
        public void onFinish() {
            // Time ran out without a tap: this does the same as the positive button and opens
            // company registration.
            tipDialog.dismiss();
            app.setRegisterView(true); // 设置进入注册页面的标示
            Intent intent = new Intent(BindActivity.this, MyAccountActivity.class);
            Uri uri = Uri.parse(WEEX_COMPANYREGISTER_URL);
            intent.setData(uri);
            startActivity(intent);
        }
    }
}
