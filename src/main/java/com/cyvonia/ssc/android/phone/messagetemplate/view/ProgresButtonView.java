/*
 * Shows a countdown with a progress bar and a cancel area, then reports the outcome to the handler
 * it was given. startCountTime stops any earlier timer, sizes the bar in milliseconds and ticks
 * every 100 ms. When the time runs out it sends 0; a click on the cancel area stops the timer and
 * sends 1. Detaching from the window stops the timer without sending anything.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;

/**
 * 带倒计时进度的取消发送按钮。倒计时结束向handler发送what 0(发送短信),
 * 点击按钮取消倒计时并发送what 1(取消发送)。
 */
public class ProgresButtonView extends RelativeLayout {

    private Handler mHandler;
    private ProgressBar pb_countdown;
    private TextView tv_countdown;
    private CountDownTimer countDownTimer;

    public ProgresButtonView(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        LayoutInflater.from(context).inflate(R.layout.view_progresbutton, this);
        pb_countdown = (ProgressBar) findViewById(R.id.pb_countdown);
        tv_countdown = (TextView) findViewById(R.id.tv_countdown);
        findViewById(R.id.rl_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping first means message 0 can no longer follow the cancel.
                stopCountTime();
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 开始倒计时,时长为登录时服务端下发的短信延时发送秒数
     */
    public void startCountTime() {
        stopCountTime();
        // Converts the delay in seconds to milliseconds: a delay of 5 gives a total of 5000, which
        // is also the bar's maximum.
        final long total = SSCApp.getInstance().getMsgdelayedInConfigAndApp() * 1000;
        pb_countdown.setMax((int) total);
        pb_countdown.setProgress(0);
        showSeconds(total);
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the time elapsed: with 3200 ms left of 5000, the bar shows 1800.
                pb_countdown.setProgress((int) (total - millisUntilFinished));
                showSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared first, so a later stopCountTime has nothing to cancel.
                countDownTimer = null;
                // The last tick can come before 0 ms are left, so the bar is filled explicitly
                // before sending.
                pb_countdown.setProgress((int) total);
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void stopCountTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void showSeconds(long millis) {
        // Rounds up to whole seconds: 5000 ms and 4001 ms both show 5 and 4000 ms shows 4, so the
        // label reaches 0 only at 0 ms.
        tv_countdown.setText("取消发送(" + (millis + 999) / 1000 + "秒)");
    }

    /**
     * 界面关闭时停止倒计时,不再发送
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountTime();
    }
}
