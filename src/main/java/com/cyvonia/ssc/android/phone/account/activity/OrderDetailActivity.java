/*
 * Shows one top-up order's details and lets the user pay for it while it still awaits payment.
 * onCreate registers the wx payment result receiver and builds the views, then asks
 * GetBillListTask for the order named by the "orderid" extra; OrderDataHandler receives the result
 * and fills the screen via setOrderData. Pressing pay sends the order to TopUpPayTask, whose reply
 * picks either the wx path or the Alipay SDK path. Both paths end in a handler or receiver that
 * hides the rl_baffle overlay and reloads the order on success. A worker thread counts down the
 * remaining pay time, and the countdownId counter retires stale countdowns.
 */
package com.cyvonia.ssc.android.phone.account.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.account.model.BillModel;
import com.cyvonia.ssc.android.phone.account.model.WXBillInfoModel;
import com.cyvonia.ssc.android.phone.account.task.GetBillListTask;
import com.cyvonia.ssc.android.phone.account.task.TopUpPayTask;
import com.cyvonia.ssc.android.phone.alipay.AuthResult;
import com.cyvonia.ssc.android.phone.alipay.PayResult;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.wxapi.WxPayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * @describe 充值订单详情
 */
public class OrderDetailActivity extends Activity {
    /**
     * rl_baffle is the blocking overlay holding the WaitingForView, shown while a request or
     * payment is in progress.
     */
    private RelativeLayout rl_title, rl_goback,rl_baffle,rl_memo,rl_thirdCode;
    private ImageView iv_goback;

    private TextView tv_state,tv_amount,tv_explaint,tv_time,tv_orderId,tv_thirdCode,tv_memo;
    private Button btn_pay;
    private WaitingForView waitingForView;
    private SSCApp app;
    private LayoutProportion lp;
    private BillModel billModel;
    /**
     * Display strings for the four order states; setOrderData writes the same texts as literals.
     */
    public static final String ORDERSTAT_WAITPAY = "待支付";
    public static final String ORDERSTAT_PAYED = "已支付";
    public static final String ORDERSTAT_PAYCLOSE = "已关闭";
    public static final String ORDERSTAT_COSTED = "已扣费";
    /**
     * Numeric order states as returned by BillModel.getState(), matching the cases in
     * setOrderData.
     */
    public static final int ORDER_WAITPAY = 0;
    public static final int ORDER_PAYED = 1;
    public static final int ORDER_PAYCLOSE = 2;
    public static final int ORDER_COSTED = 3;
    /**
     * Message codes sent by ChangeRemainSeconds to DisUIHandler: a per-second label update, and
     * the final expiry.
     */
    public static final int PAYTIME_CANPAY = 2;//在支付时间内
    public static final int PAYTIME_TIMEOVER = 4;//超出支付时间

    private String orderId;
    /**
     * Signed order string returned by TopUpPayTask, handed to the Alipay SDK.
     */
    private String signature;//已签名字符串

    //微信支付返回结果广播
    private WxPayCallback wxPayCb;
    private WXBillInfoModel wxBillInfoModel;
    private DisUIHandler disUIhandler;
    /**
     * Generation counter for the countdown; each new countdown and onDestroy increment it so older
     * threads stop and their messages are dropped. It is volatile because worker threads read it.
     */
    private volatile int countdownId;//当前倒计时编号

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // SystemBarUtil runs before super.onCreate and setContentView.
        SystemBarUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        orderId = getIntent().getStringExtra("orderid");
        app = SSCApp.getInstance();
        lp = app.getProportion();
        // The receiver is registered here and removed in onDestroy, so wx results reach this
        // screen for its whole lifetime.
        registerWxPayRetCallback();
        initView();
        // Must follow initView, because loading shows rl_baffle and the result fills the views.
        getBillModel();
    }

    private void initView(){
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        rl_goback = (RelativeLayout)findViewById(R.id.rl_goback);
        rl_baffle = (RelativeLayout)findViewById(R.id.rl_baffle);
        rl_memo = (RelativeLayout)findViewById(R.id.rl_order_memo);
        rl_thirdCode = (RelativeLayout)findViewById(R.id.rl_order_thirdcode);
        btn_pay = (Button)findViewById(R.id.btn_pay);
        iv_goback = (ImageView)findViewById(R.id.iv_back);

        tv_state = (TextView)findViewById(R.id.tv_state);
        tv_amount = (TextView)findViewById(R.id.tv_amount);
        tv_explaint = (TextView)findViewById(R.id.tv_order_explain);
        tv_time = (TextView)findViewById(R.id.tv_order_time);
        tv_orderId = (TextView)findViewById(R.id.tv_order_id);
        tv_thirdCode = (TextView)findViewById(R.id.tv_order_thirdcode);
        tv_memo = (TextView)findViewById(R.id.tv_order_memo);

        // The waiting indicator lives inside rl_baffle, so toggling rl_baffle's visibility shows
        // or hides both.
        waitingForView = new WaitingForView(this);
        rl_baffle.addView(waitingForView);
        initProportion();
        initEvetn();
    }

    private void initProportion(){
        // Title bar and back icon sizes come from the app-wide LayoutProportion rather than the
        // layout file.
        rl_title.getLayoutParams().height = lp.titleH;
        iv_goback.getLayoutParams().height = lp.title_backH;
        iv_goback.getLayoutParams().width = lp.title_backW;
    }

    private void initEvetn(){
        rl_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_pay.setOnClickListener(new PayListener());
    }

    private void getBillModel(){
        // The overlay stays up until OrderDataHandler receives either the order or an error.
        rl_baffle.setVisibility(View.VISIBLE);
        GetBillListTask getBillListTask = new GetBillListTask(
                this,
                new OrderDataHandler(),
                null
        );
        getBillListTask.billList(orderId);
    }

    private void setOrderData(){
        // The pay button starts hidden and is shown only for state 0, so reloading after payment
        // removes it.
        btn_pay.setVisibility(View.GONE);
        // Increments before any new countdown starts, so a thread from an earlier load sees a
        // different id and exits.
        countdownId++;
        switch (billModel.getState()){
            case 0:
                tv_state.setText("待支付");
                tv_state.setTextColor(Color.parseColor("#00A1E9"));
                btn_pay.setVisibility(View.VISIBLE);
                //展示剩余支付时间
                disUIhandler = new DisUIHandler();
                new Thread(new ChangeRemainSeconds()).start();
                break;
            case 1:
                tv_state.setText("已支付");
                tv_state.setTextColor(Color.parseColor("#00A1E9"));
                break;
            case 2:
                tv_state.setText("已关闭");
                tv_state.setTextColor(Color.parseColor("#888888"));
                break;
            case 3:
                tv_state.setText("已扣费");
                tv_state.setTextColor(Color.parseColor("#00A1E9"));
                break;
        }
        // Up to three decimals, with trailing zeros dropped: 10 shows as "¥10", 12.5 as "¥12.5",
        // 3.14159 as "¥3.142".
        DecimalFormat df = new DecimalFormat("0.###");
        tv_amount.setText("¥" + df.format(billModel.getAmount()));
        tv_explaint.setText(billModel.getDescribe());
        tv_time.setText(Helper.formatTimeyyyyMMddHHmm(billModel.getTime()));
        tv_orderId.setText(billModel.getBillCode());
        // getThirdCode() must be non-null here; an empty code hides its row.
        if(billModel.getThirdCode().length() > 0){
            tv_thirdCode.setText(billModel.getThirdCode());
            rl_thirdCode.setVisibility(View.VISIBLE);
        }else
            rl_thirdCode.setVisibility(View.GONE);
        if(!StringUtil.isEmpty(billModel.getMark())){
            rl_memo.setVisibility(View.VISIBLE);
            tv_memo.setText(billModel.getMark());
        }
    }

    /**
     * Handles the GetBillListTask reply on the main thread: what 0 carries a "list" of BillModel
     * whose first entry is this order, and what 2 carries an error text in obj. Both hide the
     * overlay first.
     */
    private class OrderDataHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rl_baffle.setVisibility(View.GONE);
            switch (msg.what){
                case 0:
                    Bundle bundle = msg.getData();
                    ArrayList<BillModel> list = (ArrayList<BillModel>) bundle.get("list");
                    billModel = list.get(0);
                    setOrderData();
                    break;
                case 2:
                    T.showShort(OrderDetailActivity.this,(String)msg.obj);
                    break;
            }
        }
    }

    /**
     * Receives the Alipay result posted by the aliPay worker thread. The overlay is hidden for
     * every message, and result status "9000" is treated as success, which reloads the order to
     * show its new state.
     */
    private Handler payFinishHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            rl_baffle.setVisibility(View.GONE);
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        T.showShort(OrderDetailActivity.this,"支付成功");
                        getBillModel();
                    } else {
                        T.showShort(OrderDetailActivity.this,"支付失败，请检查是否安装支付宝");
                    }
                    break;
                }
                case 2: {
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

    /**
     * Starts payment for the loaded order with its id, amount and pay type; billModel must already
     * be loaded, which holds because the button only appears after setOrderData.
     */
    private class PayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            rl_baffle.setVisibility(View.VISIBLE);
            TopUpPayTask topUpPayTask = new TopUpPayTask(
                    OrderDetailActivity.this,
                    new OrderDetailActivity.GetOrderFinisyHandle(),
                    null
            );
            topUpPayTask.postPay(
                    billModel.getId(),
                    billModel.getAmount(),
                    billModel.getPayType()
            );
        }
    }

    /**
     * Handles the TopUpPayTask reply. On success the overlay stays visible until the payment
     * result arrives through payFinishHandle or WxPayCallback, and orderId is replaced by the
     * returned "orderid", which later reloads use. Pay type 1 takes the wx path with a serialized
     * WXBillInfoModel; any other type passes the "signature" string to aliPay. On failure the
     * overlay is hidden and the error text in obj is shown.
     */
    private class GetOrderFinisyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            switch (msg.what){
                case 0://返回成功
                    bundle = msg.getData();
                    orderId = bundle.getString("orderid");
                    if(billModel.getPayType() == 1){//微信支付
                        wxBillInfoModel = (WXBillInfoModel) bundle.getSerializable("wxbillinfo");
                        wxPay();
                    } else {//支付宝支付
                        signature = bundle.getString("signature");
                        aliPay(signature);
                    }
                    break;
                case 2://返回失败
                    rl_baffle.setVisibility(View.GONE);
                    T.showShort(OrderDetailActivity.this,(String)msg.obj);
                    break;
            }
        }
    }

    //支付宝支付
    private void aliPay(final String appid) {
        // The parameter carries the signature string from GetOrderFinisyHandle, passed unchanged
        // to payV2.
        final String orderInfo = appid;   // 订单信息
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                // payV2 blocks until the user finishes or leaves payment, so it runs on this
                // worker thread, and the result map goes back to the main thread as message 1.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payFinishHandle.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //微信支付
    private void wxPay(){
        // The wx payer is built with the app id from the server reply; its result comes back later
        // as the "wxpay_ret_filter" broadcast.
        WxPayer wxPayer = new WxPayer(OrderDetailActivity.this,wxBillInfoModel.getAppId());
        wxPayer.pay(wxBillInfoModel);
    }

    private void registerWxPayRetCallback(){
        if(wxPayCb==null)
            wxPayCb = new OrderDetailActivity.WxPayCallback();
        IntentFilter progressFilter = new IntentFilter("wxpay_ret_filter");
        // Listens for the "wxpay_ret_filter" action; a repeat call reuses the same receiver
        // object.
        registerReceiver(wxPayCb,progressFilter);
    }

    private void unregisterWxPayRetCallback(){
        if(wxPayCb!=null)
            unregisterReceiver(wxPayCb);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Retires any running countdown thread so it stops posting to a finished screen.
        countdownId++;
        unregisterWxPayRetCallback();
    }

    //微信支付结果回调
    public class WxPayCallback extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            rl_baffle.setVisibility(View.GONE);
            int retCode = intent.getIntExtra("retcode",0);
            if(retCode == 0) {
                getBillModel();
                T.showLong(OrderDetailActivity.this, "订单支付成功");
            } else {
                T.showLong(OrderDetailActivity.this, "订单支付失败");
            }
        }
    }

    //处理倒计时界面
    private class DisUIHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages from countdowns retired by a later setOrderData or by onDestroy.
            if (msg.arg1 != countdownId) return;
            switch (msg.what){
                case PAYTIME_CANPAY:
                    btn_pay.setText((String)msg.obj);
                    break;
                // Marks the order closed only locally; the state is not reloaded from the server.
                case PAYTIME_TIMEOVER:
                    tv_state.setText("已关闭");
                    tv_state.setTextColor(Color.parseColor("#888888"));
                    btn_pay.setVisibility(View.GONE);
                    break;
            }


        }
    }

    //开启线程，每隔1秒更新个界面
    private class ChangeRemainSeconds implements Runnable{
        /**
         * Captured when the runnable is constructed, right after setOrderData incremented
         * countdownId, so it equals the current generation.
         */
        private final int id = countdownId;

        @Override
        public void run() {
            long remainingTime = billModel.getRemainingTime();//剩余能支付的时间（毫秒）
            // Counts down one second per pass: 2500 ms posts labels for 2500, 1500 and 500, then
            // -500 ends the loop.
            while (remainingTime>=0 && id == countdownId){
                Message msg = new Message();
                msg.what = PAYTIME_CANPAY;
                msg.arg1 = id;
                msg.obj = "继续支付     (剩余" + formatTime(remainingTime) + ")";
                disUIhandler.sendMessage(msg);
                remainingTime = remainingTime-1000;
                try {
                    Thread.sleep(1000);
                }catch (Exception ex){

                }
            }

            // Also sent when the loop ended because the id changed; DisUIHandler then ignores it
            // since arg1 no longer matches countdownId.
            Message msg = new Message();
            msg.what = PAYTIME_TIMEOVER;
            msg.arg1 = id;
            disUIhandler.sendMessage(msg);
        }
    }

    /**
     * 格式化时间
     * @param ms
     * 毫秒
     * @return
     */
    public static String formatTime(long ms) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;
        long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        String strDay = day < 10 ? "" + day : "" + day;
        String strHour = hour == 0 ? "" : "" + hour + "小时";
        String strMinute = minute == 0 ? "" : "" + minute + "分钟";
        String strSecond = "" + second + "秒";
        String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : ""
                + milliSecond;
        strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : ""
                + strMilliSecond;

        return hour != 0 || minute != 0 ? strHour + strMinute : strSecond;
    }

    /**
     * Shows or hides the same overlay used while loading and paying.
     */
    public void showBaffleView(){
        rl_baffle.setVisibility(View.VISIBLE);
    }

    public void hideBaffleView(){
        rl_baffle.setVisibility(View.GONE);
    }
}
