/*
 * Runs the screen for writing and sending a text message: a new message, an edited draft, a
 * message to one group, or a message to one staff member, chosen by the "type" extra. Recipients
 * and auditors are each kept in a RecipientsBean plus three id lists, and the send timing and
 * content are kept in fields. vefication checks all of these before either action. Preview asks
 * the server for the rendered text and opens CreateMessageTemplateActivity. Send runs a server
 * check, then a countdown popup, and when the countdown ends MessageSendTask commits the message.
 * Every server task shows the rl_baffle overlay first and its Handler hides it again. At creation
 * the list of allowed auditors is fetched, and its size decides whether the auditor row is fixed
 * or opens the picker, and whether an auditor is required.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageBean;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageTemplateBean;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MsgStaffListBean;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.RecipientsBean;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageFormatTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageOptionalAuditTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessagePreviewTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageSendCheckOutTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageSendTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MsgStaffListTask;
import com.cyvonia.ssc.android.phone.messagetemplate.util.MessageUtil;
import com.cyvonia.ssc.android.phone.messagetemplate.view.FormatListView;
import com.cyvonia.ssc.android.phone.messagetemplate.view.MessageInputView;
import com.cyvonia.ssc.android.phone.messagetemplate.view.ProgresButtonView;
import com.cyvonia.ssc.android.phone.messagetemplate.view.VariableSelectView;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发送（修改）短信界面
 */
public class SendMessageActivity extends Activity{

    /**
     * rl_baffle is the overlay that holds the waiting view; each task call makes it visible and
     * the matching Handler sets it GONE, so the form is covered while a request runs.
     */
    private RelativeLayout rl_main,rl_baffle,rl_title,rl_goback,rl_recipients,rl_audits,rl_oportunity,rl_content,
            rl_audits_delete,rl_recipients_delete,rl_bottom;
    private LinearLayout ll_body;
    private View view_oportunity_line;
    private ImageView iv_goback,iv_recipients_enter,iv_audits_enter,iv_oportunity_enter,iv_recipients_delete,iv_audits_delete;
    private TextView tv_titletext,tv_recipients_text,tv_audits_text,tv_oportunity_text;
    private InputMethodManager imm;

    private Button btn_preview,btn_send;

    /**
     * Result codes the preview screen returns under REQUEST_PREVIEWSEND; 0 has the same value as
     * Activity.RESULT_CANCELED, so a plain back from the preview lands in the default branch and
     * changes nothing.
     */
    public static final int RESULT_PREVIEWBACK = 0;//预览返回
    public static final int RESULT_PREVIEWHASSENDITIVEWORD = 1025;//点击预览返回，有敏感词，重新编辑；
    public static final int RESULT_PREVIEWSENDSUCCESS = 1026;//点击预览返回，发送成功，结束当前界面

    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult; each of
     * the four screens started from here gets its own value so the results can be told apart.
     */
    public static final int REQUEST_RECIPIENTS = 0;//收人请求码
    public static final int REQUEST_AUDITS = 1;//审核人请求码
    public static final int REQUEST_OPORTUNITY = 2;//发送时机请求码
    public static final int REQUEST_PREVIEWSEND = 3;//预览请求码

    /**
     * Grey marks a row still showing its prompt text and black marks a row holding a chosen value;
     * the rows switch between the two as values are picked or deleted.
     */
    public static final int COLOR_GREY = Color.parseColor("#CDCDCD");
    public static final int COLOR_BLACK = Color.parseColor("#333333");

    private MessageInputView messageInputView;
    /**
     * Values of the "type" extra; initView's switch uses them to prefill from a draft
     * (UI_MODIFYMSG), a group (UI_MASSMSG) or a staff member (UI_SINGLEMSG), while UI_SENDMSG
     * leaves the form empty.
     */
    public static final int UI_SENDMSG = 0;//发短信
    public static final int UI_MODIFYMSG = 1;//改短信
    public static final int UI_MASSMSG = 2;//群发
    public static final int UI_SINGLEMSG = 3;//单发
    /**
     * Set only when editing a draft; its id goes into commitMessage and the preview bean, and a
     * null id there means a new message.
     */
    private MessageBean extra_msg;
    private Group extra_group;
    private Staff extra_staff = null;
    private int ui_type = UI_SENDMSG;

    /**
     * Both popups are created on first use and then reused, so later taps only show or dismiss the
     * same window.
     */
    private VariableSelectView variableSelectView;
    private PopupWindow variableListWindow = null;

    private LayoutProportion lp;
    private WaitingForView waitingForView;

    /**
     * formatId stays null until a template is picked from formatListView, then it is sent with
     * both the preview bean and the commit.
     */
    private FormatListView formatListView;
    private String formatId;
    private PopupWindow formatListWindow = null;

    /**
     * Read from the input view just before the commit, so it reflects the tick at the moment the
     * countdown ends.
     */
    private boolean isAddFormat;
    /**
     * Holds the latest sensitive-word list reported by the preview screen, the send check or the
     * send itself.
     */
    private ArrayList<String> sensitiveWords = null;


    /**
     * Sent to SelectStaffActivity as its "type" extra; both pickers opened here use
     * SELECTTYPE_MULTIPLE.
     */
    public static final int SELECTTYPE_MULTIPLE = 0;//多选
    public static final int SELECTTYPE_SINGLE = 1;//单选
    /**
     * The first three lists hold recipient ids and the audit* lists hold auditor ids. They are
     * handed to the picker to preselect its rows and are copied into the two beans after each
     * pick.
     */
    private ArrayList<String> staffList,deptList,groupList,auditStaffList,auditDeptList,auditGroupList;

    public static final int STAFFTYPE_ALL = 0;//所有人
    public static final int STAFFTYPE_RECIPIENTS = 1;//只有收件人
    public static final int STAFFTYPE_AUDITS = 2;//只有审核人

    /**
     * Both beans are what the tasks send to the server. SetRecipientsAndAuditsHandler replaces
     * them with the server's beans when a draft's selection loads.
     */
    private RecipientsBean recipientsBean = new RecipientsBean();
    private RecipientsBean auditsBean = new RecipientsBean();

    /**
     * The view is given CountDownTimeHandler and reports to it when its countdown ends; the popup
     * that shows it is created on first use.
     */
    private ProgresButtonView progresButtonView;
    private PopupWindow progresbuttonWindow = null;
    /**
     * fillData and the timing screen's result set this value. vefication refuses to go on while it
     * is 2 and auditors are chosen. It goes into the commit, and into the preview bean when
     * auditors exist.
     */
    private int sendOportunity = 2;//发送时机 0审核通过立即发送 1审核通过提交人发送 2未选择
    /**
     * variables 短信变量
     */
    private ArrayList<String> variables = new ArrayList<>();
    /**
     * 消息发送内容
     */
    private String content;
    private SSCApp app;
    /**
     * Filled by getOptionalAuditStaffs with the staff behind the server's auditor ids; when it is
     * not empty, vefication requires an auditor and the auditor picker gets the "hasselectaudtis"
     * flag.
     */
    private ArrayList<Staff> optionalAudits = new ArrayList<>(); //可选审核人

    /**
     * Extras are read before initView because its closing switch uses ui_type and the extra beans.
     * getOptionalAudits runs last because its handler writes into the views that initView finds.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SystemBarUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendmessage);
        app = SSCApp.getInstance();
        lp = app.getProportion();
        variables = app.getMessageVariables();
        // Any missing extra leaves its field null; ui_type then falls back to UI_SENDMSG, so only
        // the extra that matches the type is read later.
        ui_type = getIntent().getIntExtra("type", UI_SENDMSG);
        extra_msg = (MessageBean) getIntent().getSerializableExtra("messagebean");
        extra_group = (Group) getIntent().getSerializableExtra("group");
        extra_staff = (Staff) getIntent().getSerializableExtra("staff");
        // Used to hide the soft keyboard before each bottom popup is shown.
        imm = (InputMethodManager) SendMessageActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        getOptionalAudits();

    }

    /**
     * initView
     */
    private void initView() {
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_goback = (RelativeLayout) findViewById(R.id.rl_goback);
        iv_goback = (ImageView) findViewById(R.id.iv_back);
        ll_body = (LinearLayout) findViewById(R.id.ll_body);

        rl_recipients = (RelativeLayout) findViewById(R.id.rl_recipients);
        rl_audits = (RelativeLayout) findViewById(R.id.rl_audits);
        rl_oportunity = (RelativeLayout) findViewById(R.id.rl_opportunity);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        // 围档
        rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);

        rl_audits_delete = (RelativeLayout) findViewById(R.id.rl_audits_delete);
        rl_recipients_delete = (RelativeLayout) findViewById(R.id.rl_recipients_delete);
        view_oportunity_line = findViewById(R.id.view_opportunity_line);

        iv_recipients_enter = (ImageView) findViewById(R.id.iv_recipients_enter);
        iv_audits_enter = (ImageView) findViewById(R.id.iv_audits_enter);
        iv_oportunity_enter = (ImageView) findViewById(R.id.iv_opportunity_enter);
        iv_recipients_delete = (ImageView) findViewById(R.id.iv_recipients_delete);
        iv_audits_delete = (ImageView) findViewById(R.id.iv_audits_delete);

        tv_titletext = (TextView) findViewById(R.id.tv_title_text);
        tv_recipients_text = (TextView) findViewById(R.id.tv_recipients_text);
        tv_audits_text = (TextView) findViewById(R.id.tv_audits_text);
        tv_oportunity_text = (TextView) findViewById(R.id.tv_opportunity_text);
        btn_preview = (Button) findViewById(R.id.btn_preview);
        btn_send = (Button) findViewById(R.id.btn_send);

        // The input view reports taps on its variable and template buttons through FunClickOnBack;
        // it is placed inside rl_content, so the content area is this view.
        messageInputView = new MessageInputView(this,true);
        messageInputView.setOnClickBack(new FunClickOnBack());
        messageInputView.setSaveFormatShow();
        rl_content.addView(messageInputView);

        // A chosen variable comes back through ClickVariableOnBack and is inserted into the text;
        // the view itself is shown inside variableListWindow.
        variableSelectView= new VariableSelectView(this);
        variableSelectView.setOnBack(new ClickVariableOnBack());
        waitingForView = new WaitingForView(this);

        // A chosen template comes back through SelectFormatOnBack, which replaces the text and
        // records formatId.
        formatListView = new FormatListView(this);
        formatListView.setOnSelectFormatBack(new SelectFormatOnBack());

        // The countdown view gets CountDownTimeHandler here; the handler learns of the countdown's
        // end from it and does the commit.
        progresButtonView = new ProgresButtonView(this,new CountDownTimeHandler());

        // Putting the waiting view inside rl_baffle means that showing the overlay also shows the
        // waiting view.
        rl_baffle.addView(waitingForView);
        //发送群发默认txt

        tv_titletext.setText("短信发送");
        btn_preview.setText("预览");
        btn_send.setText("发送");



        // Both delete buttons and the timing row start hidden. The timing row appears once
        // auditors exist: after an auditor pick, with a single allowed auditor, or when a draft
        // loads.
        rl_audits_delete.setVisibility(View.GONE);
        rl_recipients_delete.setVisibility(View.GONE);
        rl_oportunity.setVisibility(View.GONE);
        view_oportunity_line.setVisibility(View.GONE);
        // Prompts and sizes are set first, then listeners, then the switch below; fillData and
        // fillRecipients overwrite those defaults with real values.
        setDefaultTextAndColor();
        initProportion();
        initEvent();

        // For example, type UI_MASSMSG with a Group extra puts that group's id into groupList and
        // shows the group's name in black with its delete button.
        switch (ui_type) {
            case UI_MODIFYMSG:
                fillData(extra_msg);
                break;
            case UI_MASSMSG:
                fillRecipients(extra_group);
                break;
            case UI_SINGLEMSG:
                fillRecipients(extra_staff);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes come from the app's LayoutProportion, so rows and buttons are sized in pixels from its
     * values, not from the layout file.
     */
    private void initProportion(){
        rl_title.getLayoutParams().height =lp.titleH;
        iv_goback.getLayoutParams().height = lp.title_backH;
        iv_goback.getLayoutParams().width = lp.title_backW;
        rl_recipients.getLayoutParams().height = lp.tableRowH;
        rl_audits.getLayoutParams().height = lp.tableRowH;
        rl_oportunity.getLayoutParams().height = lp.tableRowH;
        btn_send.getLayoutParams().height = lp.submitH;
        btn_send.getLayoutParams().width = lp.submitW;
        btn_preview.getLayoutParams().height = lp.submitH;
        btn_preview.getLayoutParams().width = lp.submitW;
    }
    /**
     * No listener is set on rl_audits here; OptionalAuditsFinishHandler sets it once the server
     * answers, so tapping the auditor row before that reply does nothing.
     */
    private void initEvent() {
        rl_goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
                SendMessageActivity.this.finish();
            }
        });

        // The request code doubles as the picker's mode: true picks recipients and keeps the
        // recipient lists.
        rl_recipients.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoSelectStaff(REQUEST_RECIPIENTS, true);
            }
        });
        // The three auditor lists are emptied and passed back to the bean, so the auditor count
        // drops to 0. vefication then skips the timing check, which is why the timing row can be
        // hidden while sendOportunity keeps its value.
        rl_audits_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auditStaffList != null)
                    auditStaffList.clear();
                if (auditDeptList != null)
                    auditDeptList.clear();
                if (auditGroupList != null)
                    auditGroupList.clear();
                // 清空审核对象
                auditsBean.setStaffList(auditStaffList);
                auditsBean.setDeptList(auditDeptList);
                auditsBean.setGroupList(auditGroupList);

                setTextColorGrey(tv_audits_text);
                tv_audits_text.setText("请选择审核人");

                rl_oportunity.setVisibility(View.GONE);
                view_oportunity_line.setVisibility(View.GONE);
                rl_audits_delete.setVisibility(View.GONE);
            }
        });
        // Same pattern for recipients; with the count back at 0, vefication stops at the "请选择收件人"
        // prompt until recipients are picked again.
        rl_recipients_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (staffList != null)
                    staffList.clear();
                if (deptList != null)
                    deptList.clear();
                if (groupList != null)
                    groupList.clear();
                // 清空收件人
                recipientsBean.setStaffList(staffList);
                recipientsBean.setDeptList(deptList);
                recipientsBean.setGroupList(groupList);

                setTextColorGrey(tv_recipients_text);
                tv_recipients_text.setText("请选择收件人");

                rl_recipients_delete.setVisibility(View.GONE);
            }
        });
        rl_oportunity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoOpportuniry();

            }
        });

        btn_preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // vefication must pass first; it also stores the current text in content, which
                // the preview path reads again from the input view.
                if (vefication()) {
                    msgPreview();
                }
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On success the check task gets the content that vefication just captured, and
                // that same value is later committed when the countdown ends.
                if(vefication()){
                    sendMsgCheckOut();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_RECIPIENTS://收人
                // When a key is present, the bean's list of that kind is first set to null so that
                // an empty result clears it. A key missing from the result leaves the field null,
                // while the bean keeps its earlier list of that kind.
                if (data != null) {
                    if (data.hasExtra("stafflist")) {
                        staffList = null;
                        recipientsBean.setStaffList(staffList);
                    }
                    // getStringArrayListExtra returns null when the key is absent, so the field is
                    // always overwritten here, either with the new list or with null.
                    staffList = data.getStringArrayListExtra("stafflist");

                    if (data.hasExtra("deptlist")) {
                        deptList = null;
                        recipientsBean.setDeptList(deptList);
                    }
                    deptList = data.getStringArrayListExtra("deptlist");

                    if (data.hasExtra("grouplist")) {
                        groupList = null;
                        recipientsBean.setGroupList(groupList);
                    }
                    groupList = data.getStringArrayListExtra("grouplist");

                    setRecipients(staffList, deptList, groupList);
                    // The label is built after setRecipients, so the count passed in already
                    // includes the new lists.
                    tv_recipients_text.setText(MessageUtil.getRecipientsName(staffList, deptList, groupList, recipientsBean.getRecipientCount()));
                    setTextColorBlack(tv_recipients_text);
                    rl_recipients_delete.setVisibility(View.VISIBLE);
                }
                break;
            case REQUEST_AUDITS://审核
                // Same clearing order as for recipients. The field is always overwritten by the
                // lookup below, while the bean's list is cleared only when its key came back.
                if (data != null) {
                    if (data.hasExtra("stafflist")) {
                        auditStaffList = null;
                        auditsBean.setStaffList(auditStaffList);
                    }

                    if (data.hasExtra("deptlist")) {
                        auditDeptList = null;
                        auditsBean.setDeptList(auditDeptList);
                    }

                    if (data.hasExtra("grouplist")) {
                        auditGroupList = null;
                        auditsBean.setGroupList(auditGroupList);
                    }

                    auditStaffList = data.getStringArrayListExtra("stafflist");
                    auditDeptList = data.getStringArrayListExtra("deptlist");
                    auditGroupList = data.getStringArrayListExtra("grouplist");

                    setAudits(auditStaffList, auditDeptList, auditGroupList);
                    tv_audits_text.setText(MessageUtil.getRecipientsName(auditStaffList, auditDeptList, auditGroupList, auditsBean.getRecipientCount()));
                    setTextColorBlack(tv_audits_text);
                    rl_audits_delete.setVisibility(View.VISIBLE);
                    // Auditors now exist, so the timing row shows and vefication starts requiring
                    // a timing choice.
                    rl_oportunity.setVisibility(View.VISIBLE);
                    view_oportunity_line.setVisibility(View.VISIBLE);
                }
                break;
            case REQUEST_OPORTUNITY://发送时机
                // resultCode 0 selects sending right after approval, and any other code selects
                // submitter sending. Activity.RESULT_CANCELED is also 0: a choice of 0 comes with
                // an intent, a back press without one and changes nothing.
                if (resultCode == 0 && data == null) {
                    break;
                } else if (resultCode == 0) {
                    sendOportunity = 0;
                    tv_oportunity_text.setText("审核通过立即发送");
                } else {
                    sendOportunity = 1;
                    tv_oportunity_text.setText("审核通过提交人发送");
                }
                setTextColorBlack(tv_oportunity_text);
                break;
            case REQUEST_PREVIEWSEND://预览确认有敏感词返回
                switch(resultCode){
                    // The preview screen sends back the sensitive words it found. The input view
                    // is told it has words and is given the list together with the current text so
                    // it can mark them for editing.
                    case RESULT_PREVIEWHASSENDITIVEWORD:
                        ArrayList<String> senWords = data.getStringArrayListExtra("sensitivewords");
                        sensitiveWords = senWords;
                        messageInputView.setHasWord(true);
                        messageInputView.setSensitiveWords(senWords, messageInputView.getContent());
                        break;
                    // The preview screen reports the message as sent, so this screen closes as
                    // well, reporting it submitted as a direct send does.
                    case RESULT_PREVIEWSENDSUCCESS:
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    /**
     * 变色初始化
     */
    private void setDefaultTextAndColor() {
        // Every row shows its prompt in grey; fillData, fillRecipients and the result handlers
        // later switch chosen rows to black.
        tv_recipients_text.setText("请选择收件人");
        tv_audits_text.setText("请选择审核人");
        tv_oportunity_text.setText("请选择发送时间");
        tv_recipients_text.setTextColor(COLOR_GREY);
        tv_audits_text.setTextColor(COLOR_GREY);
        tv_oportunity_text.setTextColor(COLOR_GREY);
    }

    private void setTextColorGrey(TextView tv) {
        tv.setTextColor(COLOR_GREY);
    }

    private void setTextColorBlack(TextView tv) {
        tv.setTextColor(COLOR_BLACK);
    }

    /**
     * 延时发送短信
     */
    private void sendMessageRecord() {
        // Called only when the countdown ends; the reply goes to SendMessageHandler, which hides
        // the overlay again.
        rl_baffle.setVisibility(View.VISIBLE);
        MessageSendTask msTask = new MessageSendTask(SendMessageActivity.this,new SendMessageHandler(),null);
        isAddFormat = messageInputView.isAddFormat();
        // Passing the draft's id lets the commit refer to that existing draft; a new message
        // passes null. content is the text captured by vefication at the last send tap.
        if (extra_msg != null) {
            msTask.commitMessage(extra_msg.getId(), formatId, recipientsBean, auditsBean, sendOportunity, content, isAddFormat);
        }else{
            msTask.commitMessage(null, formatId, recipientsBean, auditsBean, sendOportunity, content, isAddFormat);
        }

    }

    /**
     * 跳转选人选部门界面
     *
     * @param type
     * @param isRecipients
     */
    private void gotoSelectStaff(int type, boolean isRecipients) {
        // type is used as the request code, so onActivityResult knows which lists the result
        // belongs to.
        Intent gotoSelectStaffIntent = new Intent();
        gotoSelectStaffIntent.setClass(SendMessageActivity.this, SelectStaffActivity.class);
        gotoSelectStaffIntent.putExtra("type", SELECTTYPE_MULTIPLE);
        if (isRecipients) {

            // Only non-empty lists are passed, so a picker opened with nothing chosen starts with
            // no preselected rows.
            if (staffList != null && staffList.size() > 0) {
                gotoSelectStaffIntent.putExtra("stafflist", staffList);
            }

            if (deptList != null && deptList.size() > 0) {
                gotoSelectStaffIntent.putExtra("deptlist", deptList);
            }

            if (groupList != null && groupList.size() > 0) {
                gotoSelectStaffIntent.putExtra("grouplist", groupList);
            }

            // The recipient and auditor pickers receive different "filter_scene" and "hasSelf"
            // extras, and only the recipient picker gets "is_manager".
            gotoSelectStaffIntent.putExtra("filter_scene", 2);
            gotoSelectStaffIntent.putExtra("is_manager", true);
            gotoSelectStaffIntent.putExtra("hasSelf", true);
        } else {
            if (auditStaffList != null && auditStaffList.size() > 0) {
                gotoSelectStaffIntent.putExtra("stafflist", auditStaffList);
            }

            if (auditDeptList != null && auditDeptList.size() > 0) {
                gotoSelectStaffIntent.putExtra("deptlist", auditDeptList);
            }

            if (auditGroupList != null && auditGroupList.size() > 0) {
                gotoSelectStaffIntent.putExtra("grouplist", auditGroupList);
            }

            gotoSelectStaffIntent.putExtra("filter_scene", 1);
            gotoSelectStaffIntent.putExtra("hasSelf", false);

            // The flag goes only when the server supplied several allowed auditors; with zero the
            // list is empty, and with one the row has no listener at all.
            if (optionalAudits.size() > 0) {
                gotoSelectStaffIntent.putExtra("hasselectaudtis", true);
            }

        }

        // The result comes back to onActivityResult under REQUEST_RECIPIENTS or REQUEST_AUDITS.
        startActivityForResult(gotoSelectStaffIntent, type);
    }

    /**
     * 跳转选择发送时机界面
     */
    private void gotoOpportuniry() {
        Intent gotoOpportuniryIntent = new Intent();
        gotoOpportuniryIntent.setClass(SendMessageActivity.this,
                SelectOpportunityActivity.class);
        // The current choice is passed as "action", so the timing screen opens with 2 before
        // anything has been chosen.
        gotoOpportuniryIntent.putExtra("action", sendOportunity);
        startActivityForResult(gotoOpportuniryIntent, REQUEST_OPORTUNITY);

    }

    /**
     * 设置收件人
     *
     * @param staffs
     * @param depts
     * @param groups
     */
    private void setRecipients(ArrayList<String> staffs,
                               ArrayList<String> depts, ArrayList<String> groups) {
        // Only non-empty lists are set, so a null or empty list leaves the bean's list of that
        // kind untouched; onActivityResult therefore clears a kind with a null set before calling
        // here.
        if (groups != null && groups.size() > 0) {
            recipientsBean.setGroupList(groups);
        }
        if (depts != null && depts.size() > 0) {
            recipientsBean.setDeptList(depts);
        }
        if (staffs != null && staffs.size() > 0) {
            recipientsBean.setStaffList(staffs);
        }
    }

    /**
     * 设置审核人
     *
     * @param staffs
     * @param depts
     * @param groups
     */
    private void setAudits(ArrayList<String> staffs, ArrayList<String> depts,
                           ArrayList<String> groups) {
        // Same rule as setRecipients; OptionalAuditsFinishHandler also calls it with only staff
        // ids and null for the other two kinds.
        if (groups != null && groups.size() > 0) {
            auditsBean.setGroupList(groups);
        }
        if (depts != null && depts.size() > 0) {
            auditsBean.setDeptList(depts);
        }
        if (staffs != null && staffs.size() > 0) {
            auditsBean.setStaffList(staffs);
        }
    }

    private void getVariableListPopwindowInstance(){
        // Built on first use and kept. The height is four title heights, so a titleH of 96 px
        // gives 384 px for the variable list.
        if(variableListWindow == null){
            variableListWindow = new PopupWindow(variableSelectView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            variableListWindow.setHeight(lp.titleH*4);
            variableListWindow.setTouchable(true);
            // A background drawable together with setOutsideTouchable lets a touch outside the
            // popup dismiss it.
            variableListWindow.setBackgroundDrawable(new BitmapDrawable());
            variableListWindow.setOutsideTouchable(true);
        }
    }

    private void showVariableListPopwindosInstance(){
        // The keyboard is hidden before the popup is shown at the bottom of rl_main.
        if(imm != null){
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
        variableListWindow.showAtLocation(rl_main, Gravity.BOTTOM, 0, 0);
    }

    private void getProgresbuttonPopwindowInstance(){
        if(progresbuttonWindow == null){
            progresbuttonWindow = new PopupWindow(progresButtonView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // 2.5 title heights cut to an int, e.g. titleH 90 gives 225 px. The popup takes no
            // focus and ignores outside touches, so only the countdown view's own controls act
            // while it shows.
            int height = (int)(lp.titleH*2.5);
            progresbuttonWindow.setHeight(height);
            progresbuttonWindow.setWidth(lp.layoutW);
            progresbuttonWindow.setFocusable(false);
            progresbuttonWindow.setTouchable(true);
            progresbuttonWindow.setBackgroundDrawable(new BitmapDrawable());
            progresbuttonWindow.setOutsideTouchable(false);
        }
    }

    private void showProgresbuttonPopwindosInstance(){
        getProgresbuttonPopwindowInstance();
        if(imm != null){
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
        progresbuttonWindow.showAtLocation(rl_main, Gravity.BOTTOM, 0, 0);
    }

    private void getAllFormat(){
        // The overlay stays up until AllFormatHandler answers, and that handler shows the template
        // list only when the server returns at least one template.
        rl_baffle.setVisibility(View.VISIBLE);
        MessageFormatTask messageFormatTask = new MessageFormatTask(SendMessageActivity.this,new AllFormatHandler(),null);
        messageFormatTask.getFormat(20, 0, 2);
    }

    private void getFormatListPopwindowInstance(){
        if(formatListWindow == null){
            formatListWindow = new PopupWindow(formatListView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int height = lp.titleH*4;
            formatListWindow.setHeight(height);
            formatListWindow.setTouchable(true);
            formatListWindow.setBackgroundDrawable(new BitmapDrawable());
            formatListWindow.setOutsideTouchable(true);
        }
    }

    private void showFormatListPopwindosInstance(){
        // formatListWindow already exists here, because onFormatBtn creates it before starting the
        // fetch that leads to this call.
        if(imm != null){
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
        formatListWindow.showAtLocation(rl_main, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 校验
     */
    private boolean vefication(){
        // Checks run in order and only the first failure is shown. For example, with two
        // recipients, allowed auditors present, one auditor picked and sendOportunity 2, the
        // result is the "请选择发送时间" prompt. content is stored only once the first three checks pass.
        boolean isVerify = false;
        // 收件人没有填写
        if(recipientsBean == null || recipientsBean.getRecipientCount()<=0){
            T.showShort(this, "请选择收件人");
        }
        // 有审核人，审核人没有填写
        else if(optionalAudits.size()>0&&(auditsBean == null || auditsBean.getRecipientCount()==0)){
            T.showShort(this, "必须选择审核人");
        }
        // 有审核人，发送时机没有写
        else if((auditsBean!= null&&auditsBean.getRecipientCount()>0)&&sendOportunity==2){
            T.showShort(this, "请选择发送时间");
        }
        else {
            content = messageInputView.getContent();
            // 消息内容没有填写
            if(content == null||content.length()<=0){
                T.showShort(this, "请输入短信内容");
            }
            // 通过校验
            else {
                isVerify = true;
            }
        }
        return isVerify;
    }

    /**
     * 框架绑定的数据
     */
    private void fillData(MessageBean bean){
        // The labels come from the draft bean's stored strings right away, while the id lists
        // behind them arrive later through getRecipientsAndAudits.
        tv_titletext.setText("短信修改");

        setTextColorBlack(tv_recipients_text);
        tv_recipients_text.setText(bean.getRecipientsStr());
        rl_recipients_delete.setVisibility(View.VISIBLE);

        setTextColorBlack(tv_audits_text);
        tv_audits_text.setText(bean.getAuditsStr());
        rl_audits_delete.setVisibility(View.VISIBLE);
        // An action of 2 means no timing was chosen, so the prompt stays grey and sendOportunity
        // keeps its default of 2; 0 and 1 map to the two timing labels.
        if(bean.getAction() != 2){
            setTextColorBlack(tv_oportunity_text);
            if(bean.getAction() == 0){
                sendOportunity = 0;
                tv_oportunity_text.setText("审核通过立即发送");
            }else{
                sendOportunity = 1;
                tv_oportunity_text.setText("审核通过提交人发送");
            }
        }
        // The timing row and its line are shown for every draft, whatever its action.
        rl_oportunity.setVisibility(View.VISIBLE);
        view_oportunity_line.setVisibility(View.VISIBLE);

        messageInputView.setContent(bean.getContent());
        messageInputView.setAddFormatState(bean.isAddFormat());
        // The 0 is passed through to MsgStaffListTask; SetRecipientsAndAuditsHandler replaces both
        // beans and the six lists with the reply.
        getRecipientsAndAudits(bean,0);
    }

    private void fillRecipients(Group group){
        // At creation the list is null, so a group prefill leaves exactly one group id in it and
        // in the bean.
        if(groupList == null){
            groupList = new ArrayList<>();
        }
        groupList.add(group.getId());
        recipientsBean.setGroupList(groupList);
        setTextColorBlack(tv_recipients_text);
        tv_recipients_text.setText(group.getName());
        rl_recipients_delete.setVisibility(View.VISIBLE);
    }

    private void fillRecipients(Staff staff){
        // Same as the group case: the staff member's id becomes the only entry in staffList and in
        // the bean.
        if(staffList == null){
            staffList = new ArrayList<>();
        }
        staffList.add(staff.getId());
        recipientsBean.setStaffList(staffList);
        setTextColorBlack(tv_recipients_text);
        tv_recipients_text.setText(staff.getName());
        rl_recipients_delete.setVisibility(View.VISIBLE);
    }

    /**
     * 生成预览用的短信对象
     */
    private MessageBean createPreviewMsg(){
        // Builds the bean passed to the preview screen from the current form state, reading the
        // content from the input view.
        MessageBean messageBean = new MessageBean();
        // The preview sends this bean: the draft's id, the template and the save tick go with it.
        messageBean.setId(extra_msg != null ? extra_msg.getId() : null);
        messageBean.setFormatId(formatId);
        messageBean.setAddFormat(messageInputView.isAddFormat());
        messageBean.setRecipients(recipientsBean);
        // Auditors and timing are set only when at least one auditor is chosen; otherwise the bean
        // keeps its own defaults for both.
        if(auditsBean.getRecipientCount()>0){
            messageBean.setAudits(auditsBean);
            messageBean.setAction(sendOportunity);
        }
        messageBean.setContent(messageInputView.getContent());
        return  messageBean;
    }


    /**
     * 预览
     */
    private void msgPreview(){
        // Only the text and the recipients go to the server for rendering; PreviewMsgHandler opens
        // the preview screen with the reply.
        rl_baffle.setVisibility(View.VISIBLE);
        MessagePreviewTask mpTask = new MessagePreviewTask(SendMessageActivity.this,new PreviewMsgHandler(),null);
        mpTask.previewContent(messageInputView.getContent(), recipientsBean);

    }

    /**
     * 获取收件人信息
     */
    private void getRecipientsAndAudits(MessageBean bean,int type){
        // The overlay stays until SetRecipientsAndAuditsHandler answers, so the rows cannot be
        // edited before the draft's lists have loaded.
        rl_baffle.setVisibility(View.VISIBLE);
        MsgStaffListTask mslTask = new MsgStaffListTask(SendMessageActivity.this,new SetRecipientsAndAuditsHandler(),null);
        mslTask.exe(bean.getId(),type);
    }

    /**
     * 发送短信校验
     */
    private void sendMsgCheckOut(){
        // A reply of 0 starts the countdown, while 2 or 300 only shows a message and leaves the
        // form editable.
        rl_baffle.setVisibility(View.VISIBLE);
        MessageSendCheckOutTask mscoTask = new MessageSendCheckOutTask(SendMessageActivity.this,new CheckOutSendMsgFinishHandler(),null);
        mscoTask.checkOutMessage(recipientsBean, auditsBean, content);
    }

    private void setClickEnable(boolean enable){
        // Turns off every row, the delete buttons and the input view while the countdown popup
        // shows; CountDownTimeHandler turns them back on.
        rl_oportunity.setClickable(enable);
        rl_oportunity.setEnabled(enable);
        rl_recipients.setClickable(enable);
        rl_recipients.setEnabled(enable);
        rl_audits.setClickable(enable);
        rl_audits.setEnabled(enable);
        rl_content.setClickable(enable);
        rl_content.setEnabled(enable);
        messageInputView.setClickEnableState(enable);

        rl_audits_delete.setClickable(enable);
        rl_audits_delete.setEnabled(enable);
        rl_recipients_delete.setClickable(enable);
        rl_recipients_delete.setEnabled(enable);

    }

    /**
     * Handles MessageSendTask's reply: 0 reports success and closes with RESULT_OK, 2 shows the
     * error text in msg.obj, and 300 marks the sensitive words and shows the warning.
     */
    private class SendMessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rl_baffle.setVisibility(View.GONE);
            switch(msg.what){
                case 0:
                    // 成功返回
                    T.showShort(SendMessageActivity.this, "提交成功");
                    // RESULT_OK tells the screen that opened this one that the message was
                    // submitted.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 2:
                    //失败返回msg.obj  错误信息
                    String errorMsg = (String)msg.obj;
                    T.showShort(SendMessageActivity.this, errorMsg);
                    break;
                case 300:
                    //警告，包含敏感词 msg.obj  提示信息
                    Bundle bundle = msg.getData();
                    // The words come in the message's Bundle and the warning text in msg.obj; the
                    // input view gets the words together with its current text.
                    ArrayList<String> words = bundle.getStringArrayList("sensitivewords");
                    sensitiveWords = words;
                    messageInputView.setHasWord(true);
                    messageInputView.setSensitiveWords(words,messageInputView.getContent());
                    T.showShort(SendMessageActivity.this, (String)msg.obj);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * what 0 means the countdown ended, so the message is committed and the form restored. what 1
     * restores the form and dismisses the popup without committing.
     */
    private class CountDownTimeHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    // The commit starts before the form is restored, and the overlay it raises
                    // covers the form until SendMessageHandler answers.
                    sendMessageRecord();
                    rl_bottom.setVisibility(View.VISIBLE);
                    setClickEnable(true);
                    progresbuttonWindow.dismiss();
                    break;//发送消息hander的返回
                case 1:
                    // The popup exists here, since the countdown that sends these messages starts
                    // only after showProgresbuttonPopwindosInstance has created it.
                    rl_bottom.setVisibility(View.VISIBLE);
                    setClickEnable(true);
                    progresbuttonWindow.dismiss();
                default:
                    break;
            }
        }

    }

    /**
     * Reply to getAllFormat: 0 carries the template list in msg.obj and 2 reports a network error.
     */
    private class AllFormatHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rl_baffle.setVisibility(View.GONE);
            switch(msg.what){
                case 0:
                    ArrayList<MessageTemplateBean> allData = (ArrayList<MessageTemplateBean>) msg.obj;
                    // An empty list shows "暂无模板数据" and leaves the popup closed.
                    if(allData.size()>0){
                        formatListView.setFormatList(allData);
                        showFormatListPopwindosInstance();
                    }else{
                        Toast.makeText(SendMessageActivity.this, "暂无模板数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Toast.makeText(SendMessageActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * The picked template's text replaces the whole content, and its id is kept for the preview
     * and the commit.
     */
    private class SelectFormatOnBack implements FormatListView.OnSelectFormatBack{
        @Override
        public void onBack(MessageTemplateBean data) {
            formatId =  data.getId();
            messageInputView.setContent(data.getContent());
        }

    }

    /**
     * 预览成功返回处理
     */
    private class PreviewMsgHandler extends Handler{
        /**
         * 0 and 300 both open CreateMessageTemplateActivity as type 4 with the rendered text. 0
         * also passes the raw text as "origincontent", while 300 passes the sensitive words, a
         * flag and the server's explanation instead.
         */
        @Override
        public void handleMessage(Message msg) {
            rl_baffle.setVisibility(View.GONE);
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    // The server-rendered text arrives in the Bundle as "previewcontent" and is
                    // passed on as "content".
                    Bundle bundle = msg.getData();
                    String previewContent = bundle.getString("previewcontent");
                    Intent gotoPreviewIntent = new Intent();
                    gotoPreviewIntent.setClass(SendMessageActivity.this, CreateMessageTemplateActivity.class);
                    gotoPreviewIntent.putExtra("messagebean", createPreviewMsg());
                    gotoPreviewIntent.putExtra("isinput", false);
                    gotoPreviewIntent.putExtra("type", 4);
                    // The preview bean is built at this moment, so it holds the form exactly as it
                    // is when the reply arrives.
                    gotoPreviewIntent.putExtra("origincontent", messageInputView.getContent().toString());
                    gotoPreviewIntent.putExtra("content",previewContent);
                    startActivityForResult(gotoPreviewIntent, REQUEST_PREVIEWSEND);
                    break;
                case 2:
                    String errorCode = (String)msg.obj;
                    Toast.makeText(SendMessageActivity.this, errorCode, Toast.LENGTH_SHORT).show();
                    break;
                case 300:
                    // This local list shadows the sensitiveWords field, so the field is not
                    // updated on this path; the words only travel to the preview screen.
                    Bundle wordBundle = msg.getData();
                    ArrayList<String> sensitiveWords = wordBundle.getStringArrayList("sensitivewords");
                    String previewContentWord = wordBundle.getString("previewcontent");
                    Intent gotoPreviewWordIntent = new Intent();
                    gotoPreviewWordIntent.setClass(SendMessageActivity.this, CreateMessageTemplateActivity.class);
                    gotoPreviewWordIntent.putExtra("messagebean", createPreviewMsg());
                    gotoPreviewWordIntent.putExtra("type", 4);
                    gotoPreviewWordIntent.putExtra("isinput", false);
                    gotoPreviewWordIntent.putExtra("sensitivewords",sensitiveWords);
                    gotoPreviewWordIntent.putExtra("hassensitivewords",true);
                    gotoPreviewWordIntent.putExtra("content",previewContentWord);
                    // 敏感词提示语
                    gotoPreviewWordIntent.putExtra("wordsexplanation", (String)msg.obj);
                    startActivityForResult(gotoPreviewWordIntent, REQUEST_PREVIEWSEND);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 草稿修改短信 根据草稿短信id获取收件人审核人返回处理
     */
    private class SetRecipientsAndAuditsHandler extends Handler{
        /**
         * The overlay is hidden first, so the form becomes editable whether the draft's lists
         * loaded or the server returned an error.
         */
        @Override
        public void handleMessage(Message msg) {
            rl_baffle.setVisibility(View.GONE);
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    Bundle bundle = msg.getData();
                    MsgStaffListBean recipientsStaff = (MsgStaffListBean)bundle.getSerializable("recipients");
                    MsgStaffListBean auditsStaff = (MsgStaffListBean)bundle.getSerializable("audits");

                    // Both beans are replaced wholesale with the server's, and the six list fields
                    // are taken from them. Later picks and deletes therefore start from the
                    // draft's stored selection. Until this reply arrives, the beans are the empty
                    // ones created with the activity. A reply with no audits record (null) leaves
                    // the audits as they are.
                    recipientsBean = recipientsStaff.recipientsBean;
                    staffList = recipientsBean.getStaffList();
                    deptList = recipientsBean.getDeptList();
                    groupList = recipientsBean.getGroupList();

                    if (auditsStaff == null) break;
                    auditsBean = auditsStaff.recipientsBean;
                    auditStaffList = auditsBean.getStaffList();
                    auditDeptList = auditsBean.getDeptList();
                    auditGroupList = auditsBean.getGroupList();
                    break;
                case 2:
                    // On error the beans stay the empty ones created with the activity, while the
                    // labels still show the draft's stored names.
                    String errorMsg = (String)msg.obj;
                    T.showShort(SendMessageActivity.this, errorMsg);

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 发送短信校验返回处理
     */
    private class CheckOutSendMsgFinishHandler extends Handler{
        /**
         * Reply to the send check: 0 starts the countdown, 2 shows the error, and 300 marks
         * sensitive words without sending.
         */
        @Override
        public void handleMessage(Message msg) {

            rl_baffle.setVisibility(View.GONE);
            super.handleMessage(msg);

            switch(msg.what){
                case 0:
                    // The popup is created and shown before the form is disabled and the countdown
                    // starts; rl_bottom is hidden so the preview and send buttons cannot be tapped
                    // twice.
                    showProgresbuttonPopwindosInstance();
                    setClickEnable(false);
                    progresButtonView.startCountTime();
                    rl_bottom.setVisibility(View.GONE);
                    break;
                case 2:
                    //失败  返回数据msg.obj
                    String errorMsg = (String)msg.obj;
                    T.showShort(SendMessageActivity.this, errorMsg);
                    break;
                case 300:
                    Bundle bundle = msg.getData();
                    // The field is updated and the input view marks the words with its current
                    // text, so the user edits in place and taps send again.
                    ArrayList<String> sensiWords = bundle.getStringArrayList("sensitivewords");
                    sensitiveWords = sensiWords;
                    messageInputView.setHasWord(true);
                    messageInputView.setSensitiveWords(sensiWords, messageInputView.getContent());
                    T.showShort(SendMessageActivity.this, (String)msg.obj);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Each button toggles its popup: a tap while it shows dismisses it, and any other tap opens
     * it.
     */
    private class FunClickOnBack implements MessageInputView.OnClickBack{

        @Override
        public void onVariableBtn() {
            if(variableListWindow == null){
                getVariableListPopwindowInstance();
            }
            // The variable list needs no server data, so it is shown straight away.
            if(variableListWindow.isShowing()){
                // 如果已经显示了，点击按钮隐藏item
                variableListWindow.dismiss();
            }else{
                // 如果没有显示，显示变量列表
                showVariableListPopwindosInstance();
            }
        }

        @Override
        public void onFormatBtn() {
            if(formatListWindow == null){
                getFormatListPopwindowInstance();
            }
            // The template list is fetched again on every opening, so it always shows the server's
            // current templates.
            if(formatListWindow.isShowing()){
                // 如果已经显示了，点击按钮隐藏item
                formatListWindow.dismiss();
            }else{
                // 如果没有显示，点击按钮更新数据
                getAllFormat();
            }

        }

    }
    /**
     * 变量添加反馈实现
     */
    private class ClickVariableOnBack implements VariableSelectView.OnVariableBack{

        @Override
        public void onClick(String variable) {
            // The variable is wrapped in # marks, e.g. "name" becomes "#name#", and inserted
            // through the input view.
            String word = "#"+variable+"#";
            messageInputView.insertContent(word);
        }

    }

    /**
     * 获取可选审核人
     */
    private void getOptionalAudits(){
        // Started from onCreate; until OptionalAuditsFinishHandler answers, the overlay covers the
        // form and the auditor row has no listener.
        rl_baffle.setVisibility(View.VISIBLE);
        MessageOptionalAuditTask messageOptionalAuditTask = new MessageOptionalAuditTask(SendMessageActivity.this, new OptionalAuditsFinishHandler(), null);
        // Whatever the reply, OptionalAuditsFinishHandler hides the overlay; only a reply of 0
        // gives the auditor row a listener.
        messageOptionalAuditTask.getAudits();
    }

    /**
     * 可选审核人结束处理
     */
    private class OptionalAuditsFinishHandler extends Handler{
        /**
         * Runs for every reply, success or failure: it hides the overlay and, for any type but
         * draft editing, puts app.fixedMsg into the input when it is set.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rl_baffle.setVisibility(View.GONE);
            /**
             * 保存设置的默认的短信内容,跳转过来的内容(修改短信时保留草稿内容)
             */
            if (app.fixedMsg != null && ui_type != UI_MODIFYMSG) {
                // A draft keeps its own text, which fillData has already set.
                messageInputView.setContent(app.fixedMsg);
            }

            switch (msg.what) {
                case 0:
                    // msg.obj holds the allowed auditor ids. Their count picks one of three
                    // set-ups for the auditor row.
                    ArrayList<String> aduitIds = (ArrayList<String>)msg.obj;
                    // 可选审核人为1  默认为该审核人
                    if (aduitIds.size() == 1) {
                        setAudits(aduitIds, null, null);
                        tv_audits_text.setText(MessageUtil.getRecipientsName(auditsBean.getStaffList(), auditsBean.getDeptList(), auditsBean.getGroupList(),auditsBean.getRecipientCount()));
                        setTextColorBlack(tv_audits_text);
                        // With one allowed auditor the row loses its listener and its delete
                        // button, so that auditor cannot be changed or removed, and the timing row
                        // is shown.
                        rl_audits.setOnClickListener(null);
                        rl_audits_delete.setVisibility(View.GONE);
                        rl_oportunity.setVisibility(View.VISIBLE);
                        view_oportunity_line.setVisibility(View.VISIBLE);
                        // 可选审核人大于1
                    }else if(aduitIds.size()>0){
                        // With several allowed auditors they are resolved to Staff first, which
                        // makes optionalAudits non-empty, so vefication requires an auditor and
                        // the picker gets the flag.
                        getOptionalAuditStaffs(aduitIds);
                        rl_audits.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                gotoSelectStaff(REQUEST_AUDITS, false);
                            }
                        });
                    }

                    else if(aduitIds.size()==0){
                        // With no allowed auditors the picker still opens, but optionalAudits
                        // stays empty, so choosing an auditor is optional.
                        rl_audits.setOnClickListener(new View.OnClickListener() {

                                                         @Override
                                                         public void onClick(View v) {
                                                             gotoSelectStaff(REQUEST_AUDITS, false);
                                                         }
                                                     }
                        );
                    }
                    break;
                // On error the message is shown and rl_audits keeps no listener, so the auditor
                // row stays inactive.
                case 2:
                    // 显示提示信息
                    T.showShort(SendMessageActivity.this, (String)msg.obj);
                    break;
            }
        }
    }
    //根据id转换STAFF用于审核人选择
    private void getOptionalAuditStaffs( ArrayList<String> ids){
        // Each id is looked up in the current tenant's staff map; an id not found there (the
        // address book still loading) is skipped, as the picker cannot show it. Results are
        // appended to optionalAudits, which is never cleared. They are shared
        // through app.optionalAuditsList and app.optionalStaffMap.
        int count = ids.size();
        // Only ids found in the staff map enter auditsMap, so its size can be smaller than
        // ids.size().
        HashMap<String, Staff> auditsMap = new HashMap<String, Staff>();
        for(int i=0;i<count;i++){
            Staff staff = (Staff) app.getStaffMap(app.getTenant()).get(ids.get(i));
            if (staff == null) continue;
            optionalAudits.add(staff);
            auditsMap.put(ids.get(i), staff);
        }
        // The app-wide fields point at this activity's own list and at the fresh map, so later
        // additions to optionalAudits are visible through app.optionalAuditsList.
        app.optionalAuditsList =optionalAudits;
        app.optionalStaffMap = auditsMap;
    }
}
