/*
 * Shows one message record's details and lets the user act on it according to the record's state
 * and whether the screen was opened in audit mode. The record comes either as a serialized
 * MessageBean extra or, when opened from a push, is fetched by id through MessageRecordTask and
 * delivered to PushRecordHandler. fillValue then fills the views and calls initEvent to wire the
 * click listeners, so both need messageBean set first. Each action runs a task whose Handler gets
 * what 0 on success or 2 with an error string; on success the screen returns the record id and
 * finishes, with 1001 after send or edit, 1002 after audit and 1005 after delete.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.CornerDialog;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.messagetemplate.adapter.MessageRecordAdapter;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageBean;
import com.cyvonia.ssc.android.phone.messagetemplate.task.DelMsgTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageAuditTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageConfirmSendTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageRecordTask;
import com.cyvonia.ssc.android.phone.messagetemplate.view.ProgresButtonView;

import java.util.ArrayList;

public class SendMessageDetailActivity extends Activity {
    /** layout proportion **/
    private LayoutProportion lp;
    /**
     * rl_baffle is a full overlay holding the WaitingForView; it is made visible before each
     * network request and hidden by the matching handler.
     */
    private RelativeLayout rl_main, rl_title, rl_goback, rl_content, rl_bottom, rl_baffle;
    private ImageView iv_goback;
    private LinearLayout ll_body;
    private RelativeLayout rl_state, rl_sendstaff, rl_senddept, rl_commitdate, rl_auditdate;
    private ImageView iv_performance_enter, iv_recipients_enter, iv_audits_enter;
    private RelativeLayout rl_recipients, rl_audits, rl_opinion;
    private RelativeLayout rl_performance;
    private TextView tv_state, tv_sendstaff, tv_senddept, tv_commitdate, tv_auditdate, tv_recipients_text, tv_audits_text, tv_performance, tv_opinion_text, tv_content;
    private Button btn_agree, btn_reject;
    private TextView tv_titletext;
    /**
     * The record on screen; it is set in onCreate or by PushRecordHandler, and the handlers and
     * listeners read its id to build their results.
     */
    private MessageBean messageBean;
    /**
     * The countdown view inside progresbuttonWindow; it reports to CountDownTimeHandler with what
     * 0 or 1.
     */
    private ProgresButtonView progresButtonView;
    /**
     * Created lazily by getProgresbuttonPopwindowInstance and reused afterwards;
     * CountDownTimeHandler dismisses it, so it must exist before that handler gets a message.
     */
    private PopupWindow progresbuttonWindow;
    /**
     * Comes from the "isaudit" extra; when true the approve/reject buttons and the sender and
     * department rows are shown instead of the owner's actions.
     */
    private boolean isAudit = false;
    /**
     * Comes from the "ispush" extra; when true the record is loaded by id instead of being read
     * from the intent.
     */
    private boolean isPush = false;
    private WaitingForView waitingForView;

    private SSCApp app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate and before the layout is inflated.
        SystemBarUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendmessagedetail);
        // lp must be set before initView, because initView ends with initProportion, which reads
        // it.
        lp = SSCApp.getInstance().getProportion();
        isPush = getIntent().getBooleanExtra("ispush", false);
        isAudit = getIntent().getBooleanExtra("isaudit", false);
        this.initView();
        // In push mode the baffle stays visible until PushRecordHandler receives the fetched
        // record or an error.
        if (isPush) {
            rl_baffle.setVisibility(View.VISIBLE);
            String pushId = getIntent().getStringExtra("id");
            if (!StringUtil.isEmpty(pushId)) {
                getRecordByPushId(pushId);
            } else {
                // With no id nothing can be loaded, so the screen closes and shows a short toast.
                finish();
                T.showShort(SSCApp.getInstance(), "单据id为空");
            }
        } else {
            // In the normal path the bean is filled at once, which also wires the listeners
            // through initEvent.
            messageBean = (MessageBean) getIntent().getSerializableExtra("messagebean");
            this.fillValue(messageBean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1004 is the reject-opinion screen opened by AuditListener; only result 1002 is
        // passed back up, with that screen's returned id, which stays null if no data came back.
        if (requestCode == 1004) {//理由输入页面
            String msgid = null;
            if (data != null) {
                msgid = data.getStringExtra("id");
            }
            switch (resultCode) {
                case 1002:
                    Intent intent = new Intent();
                    intent.putExtra("id", msgid);
                    setResult(1002, intent);
                    finish();
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_MODIFY) {
            if (resultCode == RESULT_OK) {
                Intent modifyIntent = new Intent();
                modifyIntent.putExtra("id", messageBean.getId());
                setResult(1001, modifyIntent);
                finish();
            }
        }
    }

    /**
     * Binds all views and creates the two helper views; it sets no listeners, because those depend
     * on messageBean and are added later by initEvent.
     */
    private void initView() {
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_goback = (RelativeLayout) findViewById(R.id.rl_goback);
        iv_goback = (ImageView) findViewById(R.id.iv_back);
        ll_body = (LinearLayout) findViewById(R.id.ll_body);

        rl_state = (RelativeLayout) findViewById(R.id.rl_state);
        rl_sendstaff = (RelativeLayout) findViewById(R.id.rl_send);
        rl_senddept = (RelativeLayout) findViewById(R.id.rl_send_dept);
        rl_commitdate = (RelativeLayout) findViewById(R.id.rl_committime);
        rl_auditdate = (RelativeLayout) findViewById(R.id.rl_audittime);
        rl_recipients = (RelativeLayout) findViewById(R.id.rl_recipients);
        rl_audits = (RelativeLayout) findViewById(R.id.rl_audits);
        rl_performance = (RelativeLayout) findViewById(R.id.rl_performance);
        rl_opinion = (RelativeLayout) findViewById(R.id.rl_opinion);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);
        // The waiting indicator lives inside the baffle, so showing the baffle also shows the
        // indicator.
        waitingForView = new WaitingForView(this);
        rl_baffle.addView(waitingForView);

        iv_performance_enter = (ImageView) findViewById(R.id.iv_performance_enter);
        iv_recipients_enter = (ImageView) findViewById(R.id.iv_recipients_enter);
        iv_audits_enter = (ImageView) findViewById(R.id.iv_audits_enter);

        tv_state = (TextView) findViewById(R.id.tv_state_text);
        tv_sendstaff = (TextView) findViewById(R.id.tv_send_text);
        tv_senddept = (TextView) findViewById(R.id.tv_send_dept_text);
        tv_commitdate = (TextView) findViewById(R.id.tv_committime_text);
        tv_auditdate = (TextView) findViewById(R.id.tv_audittime_text);
        tv_recipients_text = (TextView) findViewById(R.id.tv_recipients_text);
        tv_audits_text = (TextView) findViewById(R.id.tv_audits_text);
        tv_performance = (TextView) findViewById(R.id.tv_performance_text);
        tv_opinion_text = (TextView) findViewById(R.id.tv_opinion_text);
        tv_content = (TextView) findViewById(R.id.tv_content_text);
        btn_agree = (Button) findViewById(R.id.btn_send);
        btn_reject = (Button) findViewById(R.id.btn_reject);
        progresButtonView = new ProgresButtonView(this, new CountDownTimeHandler());
        initProportion();
    }


    /**
     * Sizes the title bar and back icon from the app-wide proportions in lp.
     */
    private void initProportion() {
        rl_title.getLayoutParams().height = lp.titleH;
        iv_goback.getLayoutParams().height = lp.title_backH;
        iv_goback.getLayoutParams().width = lp.title_backW;
    }

    /**
     * Called only at the end of fillValue, after the views are filled; button visibility and text
     * are decided there, and this method only attaches the actions.
     */
    private void initEvent() {
        rl_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen when the back area is tapped.
                onBackPressed();
                finish();
            }
        });
        // The delivery row opens the "送达失败" (delivery failed) staff list only when the record is
        // clickable; fillValue shows or hides the arrow icon on the same condition.
        if (messageBean.isClick()) {
            rl_performance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SendMessageDetailActivity.this, StaffListActivity.class);
                    intent.putExtra("id", messageBean.getId());
                    intent.putExtra("extra_title", "送达失败");
                    SendMessageDetailActivity.this.startActivity(intent);
                }
            });
        }
        // The recipient list is opened with type 1; the auditor list below uses type 2 with the
        // same id.
        rl_recipients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendMessageDetailActivity.this, StaffListActivity.class);
                intent.putExtra("extra_title", "收件人");
                intent.putExtra("id", messageBean.getId());
                intent.putExtra("type", 1);
                SendMessageDetailActivity.this.startActivity(intent);
            }
        });
        // States 0, 2 and 3 hide the arrow and clear any earlier listener on the auditor row;
        // state 1 and any other value make it open the auditor list.
        if (messageBean.getState() == 2 || messageBean.getState() == 0 || messageBean.getState() == 3) {
            iv_audits_enter.setVisibility(View.GONE);
            rl_audits.setOnClickListener(null);
        } else {
            iv_audits_enter.setVisibility(View.VISIBLE);
            rl_audits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SendMessageDetailActivity.this, StaffListActivity.class);
                    intent.putExtra("extra_title", "审核人");
                    intent.putExtra("id", messageBean.getId());
                    intent.putExtra("type", 2);
                    SendMessageDetailActivity.this.startActivity(intent);
                }
            });
        }
        // Per state, for example state 0 sends, state 3 edits or deletes, and state 1 approves or
        // rejects only in audit mode; state 2 gets no button action.
        switch (messageBean.getState()) {
            case 0:
                btn_agree.setText("确认发送");
                btn_agree.setOnClickListener(new SendMessageClickListener());
                break;
            case 1:
                if (isAudit) {
                    btn_agree.setOnClickListener(new AuditListener(true));
                    btn_reject.setOnClickListener(new AuditListener(false));
                }
                break;
            case 2:
                break;
            case 3:
                btn_agree.setOnClickListener(new ModifyMessageListener());
                btn_reject.setOnClickListener(new DelMessageListener());
                break;
            default:
                break;
        }

    }

    /**
     * Handles both audit buttons, and isAgree picks the path: approving calls the server directly,
     * while rejecting first collects an opinion on another screen.
     */
    private class AuditListener implements View.OnClickListener {
        private boolean isAgree;

        public AuditListener(boolean isAgree) {
            this.isAgree = isAgree;
        }

        @Override
        public void onClick(View v) {
            if (isAgree) {
                // The baffle is hidden again by AuditMessageHandler whatever the outcome.
                rl_baffle.setVisibility(View.VISIBLE);
                auditMessage(messageBean);
            } else {
                // The opinion screen's outcome comes back through onActivityResult under request
                // code 1004.
                startActivityForResult(MessageRecordAdapter.gotoRejectOpinion(messageBean.getId(), SendMessageDetailActivity.this, 1), 1004);
            }
        }
    }

    /**
     * Opens SendMessageActivity with type 1 and the current bean for editing; the result arrives
     * under REQUEST_MODIFY.
     */
    private class ModifyMessageListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent gotoModifyMsgIntent = new Intent();
            gotoModifyMsgIntent.setClass(SendMessageDetailActivity.this, SendMessageActivity.class);
            gotoModifyMsgIntent.putExtra("type", 1);
            gotoModifyMsgIntent.putExtra("messagebean", messageBean);
            startActivityForResult(gotoModifyMsgIntent, REQUEST_MODIFY);
        }
    }

    /**
     * Checks that the record has an id before asking for delete confirmation; with an empty id it
     * shows a toast and nothing is deleted.
     */
    private class DelMessageListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String msgid = messageBean.getId();
            if (!StringUtil.isEmpty(msgid)) {
                showConfirmDelDlg(msgid);
            } else {
                T.showShort(SendMessageDetailActivity.this, "信息记录id异常");
            }
        }
    }

    /**
     * Fills every detail view from the bean and sets which rows and buttons are visible, then
     * attaches the listeners.
     */
    private void fillValue(MessageBean messageBean) {
        if (messageBean.isClick()) {
            iv_performance_enter.setVisibility(View.VISIBLE);
        } else {
            iv_performance_enter.setVisibility(View.GONE);
        }
        // In audit mode only a pending record (state 1) shows both buttons, labelled "通过" (pass)
        // and "需要修改" (needs modification); in any other state both are hidden.
        if (isAudit) {
            if (messageBean.getState() == 1) {
                btn_agree.setText("通过");
                btn_reject.setText("需要修改");
                btn_agree.setVisibility(View.VISIBLE);
                btn_reject.setVisibility(View.VISIBLE);
            } else {
                btn_agree.setVisibility(View.GONE);
                btn_reject.setVisibility(View.GONE);
            }
            tv_sendstaff.setText(messageBean.getSender());
            tv_senddept.setText(messageBean.getDept());
        } else {
            // In owner mode the sender and department rows and the reject button are hidden; state
            // 3 brings the reject button back as "删除" (delete), next to "重新编辑" (re-edit).
            rl_sendstaff.setVisibility(View.GONE);
            rl_senddept.setVisibility(View.GONE);
            btn_reject.setVisibility(View.GONE);
            switch (messageBean.getState()) {
                case 0:
                    btn_agree.setText("确认发送");
                    btn_agree.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    btn_agree.setVisibility(View.GONE);
                    break;
                case 2:
                    btn_agree.setVisibility(View.GONE);
                    break;
                case 3:
                    btn_agree.setText("重新编辑");
                    btn_agree.setVisibility(View.VISIBLE);
                    btn_reject.setText("删除");
                    btn_reject.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // State labels: 0 is waiting to send, 1 waiting for audit, 2 sent, 3 needs modification;
        // other values leave the label unchanged.
        switch (messageBean.getState()) {
            case 0:
                tv_state.setText("待发送");
                break;
            case 1:
                tv_state.setText("待审核");
                break;
            case 2:
                tv_state.setText("已发送");
                break;
            case 3:
                tv_state.setText("待修改");
                break;
            default:
                break;
        }

        // Submit and audit times are formatted with LEAVE_FULL_FORMATE.
        tv_commitdate.setText(Helper.formatTime(messageBean.getSubmitTime(), LEAVE_FULL_FORMATE));
        // A pending record has no audit result yet, so it shows the list of pending auditors and
        // hides the audit time and opinion rows.
        if (messageBean.getState() == 1) {
            rl_auditdate.setVisibility(View.GONE);
            tv_audits_text.setText(messageBean.getAuditsStr());
            rl_opinion.setVisibility(View.GONE);
        } else {
            // For other states, the auditor name decides the audit block: with no name the
            // auditor, audit time and opinion rows are all hidden; with a name the opinion row is
            // only hidden when the opinion is empty.
            if (StringUtil.isEmpty(messageBean.getAuditName())) {
                rl_auditdate.setVisibility(View.GONE);
                rl_audits.setVisibility(View.GONE);
                rl_opinion.setVisibility(View.GONE);
            } else {
                rl_audits.setVisibility(View.VISIBLE);
                tv_audits_text.setText(messageBean.getAuditName());
                rl_auditdate.setVisibility(View.VISIBLE);
                tv_auditdate.setText(Helper.formatTime(messageBean.getAuditTime(), LEAVE_FULL_FORMATE));
                if (StringUtil.isEmpty(messageBean.getOpinion())) {
                    rl_opinion.setVisibility(View.GONE);
                } else {
                    tv_opinion_text.setText(messageBean.getOpinion());
                }
            }
        }
        tv_recipients_text.setText(messageBean.getRecipientsStr());
        // The delivery result only shows for sent records; its text colour depends on isClick, the
        // same flag that makes the row clickable.
        if (messageBean.getState() == 2) {
            if (messageBean.isClick()) {
                tv_performance.setTextColor(Color.parseColor("#EA4873"));
            } else {
                tv_performance.setTextColor(Color.parseColor("#00A1E9"));
            }
            tv_performance.setText(messageBean.getDelivered());
        } else {
            rl_performance.setVisibility(View.GONE);
        }
        tv_content.setText(messageBean.getContent());
        // Listeners are attached last, so every click handler sees the bean that was just shown.
        initEvent();
    }

    /**
     * Receives the result of getRecordByPushId; the baffle is hidden first, so it goes away on
     * success, error or any other message.
     */
    private class PushRecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rl_baffle != null) {
                rl_baffle.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case 0:
                    Bundle b = msg.getData();
                    ArrayList<MessageBean> list = (ArrayList<MessageBean>) b.get("recordlist");
                    // The first entry of "recordlist" becomes the record on screen; an empty list
                    // closes the screen without a message.
                    if (list.size() > 0) {
                        messageBean = list.get(0);
                        fillValue(messageBean);
                    } else {
                        finish();

                    }
                    break;
                case 2:
                    T.showShort(SendMessageDetailActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the result of MessageConfirmSendTask; on success it returns 1001 with the id and
     * closes, and on what 2 it shows the server's error text.
     */
    private class SendMessageByIdHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("id", messageBean.getId());
                    setResult(1001, intent);
                    rl_bottom.setVisibility(View.VISIBLE);
                    T.showShort(SendMessageDetailActivity.this, "提交成功");
                    finish();
                    break;
                case 2:
                    Toast.makeText(SendMessageDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    private class SendMessageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            sendMessageByRecord();
        }
    }

    /**
     * Called from the state 0 send button and from CountDownTimeHandler; it sends only the record
     * id, and the outcome goes to a new SendMessageByIdHandler.
     */
    private void sendMessageByRecord() {
        MessageConfirmSendTask mcfsTask = new MessageConfirmSendTask(SendMessageDetailActivity.this, new SendMessageByIdHandler(), null);
        mcfsTask.confirmSend(messageBean.getId());
    }

    private MessageBean getTextData() {
        MessageBean messagebean = new MessageBean();
        messagebean.setId("asdfgs");
        messagebean.setState(0);
        messagebean.setAuditName("王五");
        messagebean.setAuditTime(Long.valueOf("1512117305000"));
        messagebean.setClick(false);
        messagebean.setContent("您好，2017年11月28晚09:00在大会议室进行短信共享中心的立项会议，请大家准时参加");
        messagebean.setDelivered("成功");
        messagebean.setSubmitTime(Long.valueOf("1512117305000"));
        return messagebean;
    }

    /**
     * Starts the fetch for push mode; PushRecordHandler receives the outcome.
     */
    private void getRecordByPushId(String id) {
        MessageRecordTask mrTask = new MessageRecordTask(SendMessageDetailActivity.this, new PushRecordHandler(), null);
        mrTask.getRecordById(id);
    }

    /**
     * Messages come from ProgresButtonView: what 0 sends the record, and what 1 only closes the
     * popup; both restore the bottom bar.
     */
    private class CountDownTimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendMessageByRecord();
                    rl_bottom.setVisibility(View.VISIBLE);
                    progresbuttonWindow.dismiss();
                    break;
                case 1:
                    progresbuttonWindow.dismiss();
                    rl_bottom.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the popup only once; its height is twice the title height, for example titleH 120
     * gives 240 pixels.
     */
    private void getProgresbuttonPopwindowInstance() {
        if (progresbuttonWindow == null) {
            progresbuttonWindow = new PopupWindow(progresButtonView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置弹窗高度
            progresbuttonWindow.setHeight(2 * lp.titleH);
            progresbuttonWindow.setTouchable(true);
            progresbuttonWindow.setBackgroundDrawable(new BitmapDrawable());
            progresbuttonWindow.setOutsideTouchable(false);
        }
    }

    /**
     * Makes sure the popup exists, measures its content, then shows it anchored to the bottom of
     * rl_main.
     */
    private void showProgresbuttonPopwindosInstance() {
        getProgresbuttonPopwindowInstance();
        progresbuttonWindow.getContentView().measure(0, 0);
        int width = progresbuttonWindow.getContentView().getMeasuredWidth();
        int height = progresbuttonWindow.getHeight();
        progresbuttonWindow.showAtLocation(rl_main, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the approval for the record's id; AuditMessageHandler receives the outcome.
     */
    private void auditMessage(MessageBean messageBean) {
        MessageAuditTask maTask = new MessageAuditTask(SendMessageDetailActivity.this, new AuditMessageHandler(), null);
        maTask.auditMessage(messageBean.getId(), null, 0);
    }

    /**
     * Hides the baffle first; on success it returns 1002 with the id, the same code
     * onActivityResult passes up after a rejection.
     */
    private class AuditMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rl_baffle != null) {
                rl_baffle.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("id", messageBean.getId());
                    setResult(1002, intent);
                    finish();
                    break;
                case 2:
                    T.showShort(SendMessageDetailActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request code for the edit screen, checked in onActivityResult.
     */
    public static final int REQUEST_MODIFY = 10086;
    /**
     * Pattern for both shown times, precise to the minute on a 24-hour clock.
     */
    public static final String LEAVE_FULL_FORMATE = "yyyy-MM-dd HH:mm";

    /**
     * Confirming shows the baffle, starts DelMsgTask with delMsgHandler and closes the dialog;
     * cancelling only closes the dialog.
     */
    private void showConfirmDelDlg(String id) {
        CornerDialog tipDialog = new CornerDialog(this);
        tipDialog.setTitle("提示");
        tipDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_baffle.setVisibility(View.VISIBLE);
                final DelMsgTask task = new DelMsgTask(SendMessageDetailActivity.this, delMsgHandler, null);
                task.exe(id);
                tipDialog.dismiss();
            }
        });
        tipDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setTextContent("确定要删除该记录?");
        tipDialog.showDialog();
    }

    /**
     * Created as a field so the confirm-dialog listener can pass it to DelMsgTask; it hides the
     * baffle, and on success returns 1005 with the id and closes the screen.
     */
    private Handler delMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rl_baffle != null) {
                rl_baffle.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("id", messageBean.getId());
                    setResult(1005, intent);
                    T.showShort(SendMessageDetailActivity.this, "删除成功");
                    finish();
                    break;
                case 2:
                    T.showShort(SendMessageDetailActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
