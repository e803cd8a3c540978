/*
 * Runs the top-up screen. The user types an amount, picks WeChat or Alipay, and the screen
 * requests an order from TopUpPayTask, then hands that order to the chosen payment SDK. The pay
 * button works only while the amount field is non-empty. The order reply reaches
 * GetOrderFinisyHandle, which starts the Alipay or WeChat payment. The Alipay result returns
 * through payFinishHandle, and the WeChat result arrives as a broadcast to WxPayCallback. The
 * shared fields payType, amount and orderId carry state across these steps, and either success
 * opens OrderDetailActivity with orderId and closes this screen.
 */
package com.cyvonia.ssc.android.phone.account.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.account.model.WXBillInfoModel;
import com.cyvonia.ssc.android.phone.account.task.TopUpPayTask;
import com.cyvonia.ssc.android.phone.addressbook.utils.MaxTextLengthFilter;
import com.cyvonia.ssc.android.phone.alipay.AuthResult;
import com.cyvonia.ssc.android.phone.alipay.PayResult;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.wxapi.WxPayer;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

public class TopUPActivity extends Activity {

    /**
     * Defaults to WeChat. It is read when the order is posted and again when the order reply is
     * handled, to choose the payment branch.
     */
    private int payType = PAYTYPE_WX;// 支付类型 1：微信 2：支付宝
    private double amount;  //充值金额
    /**
     * Set from the order reply and passed to OrderDetailActivity when either payment channel
     * succeeds.
     */
    private String orderId; //订单号
    private String signature; //支付宝签名串
    /**
     * rl_baffle holds the waiting view and is shown from order request until a result or failure
     * hides it.
     */
    private RelativeLayout rl_title, rl_goback, rl_wxPay, rl_aliPay,rl_baffle;
    private ImageView iv_goback;
    private EditText et_amount;
    private TextView tv_wx_select, tv_ali_select;
    private Button pay_btn;

    private LayoutProportion lp;
    private SSCApp app;

    private WaitingForView waitingForView;//等待界面
    private WXBillInfoModel wxBillInfoModel;    //微信接口返回的消息体
    public static final int PAYTYPE_WX = 1;
    public static final int PAYTYPE_ALI = 2;
    private WxPayCallback wxPayCb;
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //系统状态栏主题
        SystemBarUtil.initSystemBar(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup);
        app = SSCApp.getInstance();
        lp = app.getProportion();
        // Registered before the views exist and kept until onDestroy, so a WeChat result broadcast
        // reaches this activity even while the WeChat app is in front.
        registerWxPayRetCallback();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWxPayRetCallback();
    }

    //初始化控件
    private void initView() {

        //布局
        rl_title = findViewById(R.id.rl_title);
        rl_goback = findViewById(R.id.rl_goback);
        rl_wxPay = findViewById(R.id.rl_wxpay);
        rl_aliPay = findViewById(R.id.rl_alipay);
        rl_baffle=findViewById(R.id.rl_baffle);


        //图片
        iv_goback = (ImageView) findViewById(R.id.iv_back);

        //文本
        et_amount = findViewById(R.id.et_amount);
        tv_wx_select = findViewById(R.id.tv_wxselected);
        tv_ali_select = findViewById(R.id.tv_aliselected);

        pay_btn = findViewById(R.id.btn_pay);

        // The waiting view lives inside rl_baffle, so toggling rl_baffle's visibility shows or
        // hides it.
        waitingForView=new WaitingForView(TopUPActivity.this);
        rl_baffle.addView(waitingForView);



        initProportion();
        initEvent();

    }

    //初始化比例
    private void initProportion() {
        // Title and back-icon sizes come from the app-wide proportion object rather than the
        // layout file.
        rl_title.getLayoutParams().height = lp.titleH;
        iv_goback.getLayoutParams().height = lp.title_backH;
        iv_goback.getLayoutParams().width = lp.title_backW;
    }


    //初始化控件事件
    private void initEvent() {
        //返回键的点击事件
        rl_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //微信文本的点击事件
        tv_wx_select.setOnClickListener(new WXPayListener());

        tv_ali_select.setOnClickListener(new AliPayListener());

        //EditText的输入限制
        et_amount.setFilters(new InputFilter[]{new MaxTextLengthFilter(9)});
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "." typed first becomes "0.", and the cursor is placed after both
                // characters, for example "." becomes "0." with the cursor at 2.
                if (start == 0 && s.toString().equals(".") && count == 1) {
                    String s1 = "0" + s;
                    et_amount.setText(s1);
                    et_amount.setSelection(2);
                } else if (s.length() >= 7 && count != 0) {
                    if (s.toString().contains(".")) {
                        String[] text = s.toString().split("\\.");
                        if (text.length >= 2 && text[1].length() > 2) {
                            et_amount.setText(s.subSequence(0, s.toString().length() - 1));
                            et_amount.setSelection(s.toString().length() - 1);
                        }
                    } else {
                        et_amount.setText(s.subSequence(0, s.toString().length() - 1));
                        et_amount.setSelection(s.toString().length() - 1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new PayCheckListener is attached on every non-empty change, and an empty field
                // removes the listener, so clicking then does nothing.
                if (s.length() > 0) {
                    pay_btn.setSelected(true);
                    pay_btn.setTextColor(Color.parseColor("#ffffff"));
                    pay_btn.setOnClickListener(new PayCheckListener());
                } else {
                    pay_btn.setSelected(false);
                    pay_btn.setTextColor(Color.parseColor("#B5B5B5"));
                    pay_btn.setOnClickListener(null);
                }
            }
        });
        //支付宝支付事件
        rl_aliPay.setOnClickListener(new AliPayListener());

        //微信支付事件
        rl_wxPay.setOnClickListener(new WXPayListener());

    }

    //微信文本的选择事件
    private class WXPayListener implements View.OnClickListener {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            // Does nothing if WeChat is already selected; otherwise it swaps the two highlight
            // backgrounds. setBackground needs API 16, hence the annotation.
            if (payType != PAYTYPE_WX) {
                payType = PAYTYPE_WX;
                tv_wx_select.setBackground(getResources()
                        .getDrawable(R.drawable.pay_selected));
                tv_ali_select.setBackground(getResources()
                        .getDrawable(R.drawable.pay_unselect));
            }
        }
    }

    //支付宝文本的选择事件
    private class AliPayListener implements View.OnClickListener {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            // Mirror of the WeChat listener: it switches payType to Alipay and swaps the highlight
            // backgrounds.
            if (payType != PAYTYPE_ALI) {
                payType = PAYTYPE_ALI;
                tv_wx_select.setBackground(getResources()
                        .getDrawable(R.drawable.pay_unselect));
                tv_ali_select.setBackground(getResources()
                        .getDrawable(R.drawable.pay_selected));
            }
        }
    }

    //支付按钮点击事件
    private class PayCheckListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The field is non-empty whenever this listener is attached. An amount below 10, such
            // as 9.99, shows a toast; 10 or more starts the order request.
            amount = Double.valueOf(et_amount.getText().toString());
            if (amount < 10) {
                T.showShort(TopUPActivity.this, "最少充值10元");
            } else {
                gotoPay();
            }
        }
    }

    //获取订单事件
    private void gotoPay() {

        // The overlay is shown before the request, and only the failure reply or the later payment
        // result hides it again.
        rl_baffle.setVisibility(View.VISIBLE);
        // GetOrderFinisyHandle receives the task's reply; postPay gets the parsed amount and the
        // current payType.
        TopUpPayTask topUpPayTask = new TopUpPayTask(TopUPActivity.this, new GetOrderFinisyHandle(), null);
        topUpPayTask.postPay(null, amount, payType);
    }

    private class GetOrderFinisyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 carries a Bundle with "orderid" plus either "wxbillinfo" or "signature",
            // depending on payType at this moment. what 2 carries a message string in obj. Other
            // codes are ignored.
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    orderId=bundle.getString("orderid");
                    if (payType == PAYTYPE_WX) {
                        wxBillInfoModel = (WXBillInfoModel) bundle.getSerializable("wxbillinfo");
                        wxPay();
                    } else {
                        signature=bundle.getString("signature");
                        aliPay(signature);
                    }
                    break;
                case 2:     //任务运行失败，msg.obj为提示信息
                    rl_baffle.setVisibility(View.GONE);
                    T.showShort(TopUPActivity.this, (String) msg.obj);
                    break;
            }
        }
    }

    /**
     * 支付宝支付
     */
    private void aliPay(String appid) {
        // The argument is the signature string from the order reply and is passed unchanged as
        // Alipay's order info.
        final String orderInfo = appid;   // 订单信息
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the user finishes paying, so it runs on a new thread. Its
                // result map is then posted to payFinishHandle to reach the main thread.
                PayTask alipay = new PayTask(TopUPActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payFinishHandle.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_AUTH_FLAG = 2;
    /**
     * Created with no Looper argument while the activity is built, so it is bound to the main
     * thread and may update views.
     */
    private Handler payFinishHandle=new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The overlay is hidden for every message, before the result is inspected.
            rl_baffle.setVisibility(View.GONE);
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        T.showShort(TopUPActivity.this, "支付成功");
                        Intent gotoOrderDetailIntent = new Intent(TopUPActivity.this, OrderDetailActivity.class);
                        gotoOrderDetailIntent.putExtra("orderid", orderId);
                        startActivity(gotoOrderDetailIntent);
                        finish();
                    } else {
                        T.showShort(TopUPActivity.this, "支付失败，请检查是否安装支付宝");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    break;
                }
                default:
                    break;
            }
        }
    };

    //微信支付接口调用
    private void wxPay() {
        // Starts WeChat payment with the app id from the bill model; the outcome comes back later
        // through the "wxpay_ret_filter" broadcast.
        WxPayer wxPayer = new WxPayer(TopUPActivity.this,wxBillInfoModel.getAppId());
        wxPayer.pay(wxBillInfoModel);
    }

    /**
     * Registers an app id with the API, then returns true only if WeChat is installed and its
     * supported API level reaches the pay-capable level.
     */
    private boolean isWXAppInstalledAndSupported(IWXAPI msgApi) {
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
                && msgApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
        return sIsWXAppInstalledAndSupported;
    }

    /**
     * 退出微信操作完成后的回调函数
     */
    private void registerWxPayRetCallback() {
        // Reuses an existing receiver instance rather than creating a second one.
        if (wxPayCb == null) {
            wxPayCb = new WxPayCallback();
        }

        // The sender must broadcast this action with an int extra "retcode" for WxPayCallback to
        // react.
        IntentFilter progressFilter = new IntentFilter("wxpay_ret_filter");
        registerReceiver(wxPayCb, progressFilter);
    }

    private void unregisterWxPayRetCallback() {
        // Checks that the receiver instance exists before unregistering it.
        if (wxPayCb != null) {
            unregisterReceiver(wxPayCb);
        }
    }

    public class WxPayCallback extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            rl_baffle.setVisibility(View.GONE);
            // A missing "retcode" reads as 0 and therefore takes the success path.
            int retcode = intent.getIntExtra("retcode", 0);

            // Success starts the order detail with orderId before finishing; any nonzero code
            // keeps the screen open and shows a failure toast.
            if (retcode == 0) {
                Intent gotoOrderDetailIntent = new Intent(TopUPActivity.this, OrderDetailActivity.class);
                gotoOrderDetailIntent.putExtra("orderid", orderId);
                startActivity(gotoOrderDetailIntent);
                T.showLong(TopUPActivity.this, "订单支付成功");
                finish();
            } else {

                T.showLong(TopUPActivity.this, "订单支付失败");
            }
        }
    }

    //显示屏蔽界面
    public void showBaffleView(){
        // Public so that code holding this activity can show the waiting overlay.
        rl_baffle.setVisibility(View.VISIBLE);
    }
    //隐藏屏蔽界面
    public void hideBaffleView(){
        // Public counterpart that hides the waiting overlay.
        rl_baffle.setVisibility(View.GONE);
    }
}
