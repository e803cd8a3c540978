/*
 * One activity class serves five screens, chosen by the "type" extra: creating, viewing, modifying
 * and previewing an SMS template, and previewing an outgoing message before it is sent. onCreate
 * copies the launch extras into fields. initView then builds the MessageInputView and the
 * pick-lists and sets the title and buttons for the screen type, and initEvent wires the buttons.
 * Network work goes through task objects whose results reach inner Handler subclasses; the request
 * handlers hide the rl_baffle overlay and branch on msg.what 0 (success), 2 (error) or 300
 * (sensitive words). Preview and edit open a new instance of this same activity for a result, and
 * result codes 1025, 7, 125 and 1026 carry outcomes back up that chain.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageBean;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageTemplateBean;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageFormatTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageModifyFormatTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessagePreviewTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageSendCheckOutTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageSendTask;
import com.cyvonia.ssc.android.phone.messagetemplate.view.FormatListView;
import com.cyvonia.ssc.android.phone.messagetemplate.view.InstantAutoComplete;
import com.cyvonia.ssc.android.phone.messagetemplate.view.MessageInputView;
import com.cyvonia.ssc.android.phone.messagetemplate.view.ProgresButtonView;
import com.cyvonia.ssc.android.phone.messagetemplate.view.VariableSelectView;

import java.util.ArrayList;

/**
 * 类名 CreateMessageTemplateActivity
 * 功能 新建模板页面类,包含新建,详情,发送预览三个功能的实现
 */

public class CreateMessageTemplateActivity extends Activity {

    /**
     * Root layout; the variable, template and countdown popups are all shown anchored to its
     * bottom edge.
     */
    private RelativeLayout rl_main;
    private RelativeLayout rl_title;
    /**
     * Used to hide the soft keyboard before any of the three popups is shown.
     */
    private InputMethodManager imm;
    private RelativeLayout rl_goback;
    //标题返回键
    private ImageView iv_goback;
    private RelativeLayout rl_body;
    private RelativeLayout rl_content;
    private RelativeLayout rl_btn;
    /**
     * Overlay that hosts the WaitingForView; it is made visible before each request and hidden
     * again by the Handler that receives the reply.
     */
    private RelativeLayout rl_baffle;
    private Button btn_confirm;
    private Button btn_preview;
    /**
     * Created only in the UITYPE_SENDPREVIEW branch of initView and null on every other screen, so
     * the check-out and countdown paths must run only on the send-preview screen.
     */
    private ProgresButtonView progresButtonView;

    /**
     * 界面请求与返回值
     */
    public final static int REQUEST_PREVIEW = 5;
    /**
     * Used as a result code rather than a request code: the preview screen returns it after a
     * successful save, and the opener finishes on seeing it under REQUEST_PREVIEW.
     */
    public final static int REQUEST_PREVIEWSAVE = 7;
    /**
     * Any result from the modify screen makes the detail screen return 125 and close, whether or
     * not the modify screen saved.
     */
    public final static int REQUEST_MODIFY = 6;
    /**
     * 预览返回数据类型定义
     */
    private InstantAutoComplete edt_content;//输入框
    public final static int RESULT_PREVIEWHASWORD = 1036;
    /**
     * 点击变量返回接口
     */
    private class ClickVariableOnBack implements VariableSelectView.OnVariableBack {
        @Override
        public void onClick(String variable) {
            // Wraps the chosen variable in '#' marks before inserting it, so picking "name"
            // inserts "#name#" into the message text.
            String word = "#" + variable + "#";
            messageInputView.insertContent(word);
        }
    }
    /**
     * 返回所有模板的接口
     */
    private class SelectFormatOnBack implements FormatListView.OnSelectFormatBack {

        @Override
        public void onBack(MessageTemplateBean data) {
            // Replaces the whole input text with the chosen template's content rather than
            // appending to it.
            String content = data.getContent();

            messageInputView.setContent(content);

        }
    }
    /**
     * 用于判断新建页面显示的类型
     */
    public final static int UITYPE_CREATE = 0;
    /**
     * 详情页面
     */
    public final static int UITYPE_DETAIL = 1;
    /**
     * 预览页面,包括新建模板(非当前类)及新建页面预览发送
     */
    public final static int UITYPE_PREVIEW = 2;
    /**
     * 模板修改页面
     */
    public final static int UITYPE_MODIFY = 3;
    /**
     * 短信预览页面
     */
    public final static int UITYPE_SENDPREVIEW = 4;
    /**
     * 获取全部模板类型
     */
    public final static int TYPE_ALL = 2;
    /**
     * 预览按钮类型
     */
    public final static int TYPE_PREVIEW = 0;
    /**
     * 保存按钮类型
     */
    public final static int TYPE_SAVE = 1;

    /**
     * 个人模板获取类型
     */
    public final static int TYPE_MINE = 1;
    /**
     * 共享模板获取类型
     */
    public final static int TYPE_SHARE = 0;
    /**
     * 默认获取20条数据
     */
    public final static int DEFAULT_LIMIT = 20;

    /**
     * 默认从0数据页开始获取
     */
    public final static int DEFAULT_OFFSET = 0;

    /**
     * Filled from app.getProportion(); its titleH, title_back and submit values size the title
     * bar, back icon and buttons in initProportion, and titleH also sets every popup height.
     */
    private LayoutProportion lp;
    /**
     * app实例
     */
    private SSCApp app;
    /**
     * 等待view
     */
    private WaitingForView waitingForView;
    /**
     * 变量列表界面popwindow
     */
    private PopupWindow variableListWindow = null;
    /**
     * 模板列表界面popwindow
     */
    private PopupWindow formatListWindow = null;

    /**
     * Countdown popup, built lazily the first time a send check-out passes.
     */
    private PopupWindow progresbuttonWindow = null;
    /**
     * 变量选择界面,无数据,由数据传参
     */
    private VariableSelectView variableSelectView;
    /**
     * 模板选择界面
     */
    private FormatListView formatListView;
    /**
     * 短信输入界面
     */

    private MessageInputView messageInputView;
    /**
     * 是否为输入模式
     */
    private boolean isInput = true;
    /**
     * 是否共享标志
     */
    private boolean isShare = false;
    /**
     * 模板变量数组
     */
    private ArrayList<String> variables = new ArrayList<>();
    /**
     * 敏感词列表
     */
    private ArrayList<String> sensitiveWords = new ArrayList<>();
    /**
     * 详情页面时传入的短信内容
     */
    private String extra_content = null;
    /**
     * 详情页面时传入真实短信内容
     */
    private String extra_realContent = null;

    /**
     * 详情页面时传入的改短信messageBean对象
     */
    private MessageBean extra_msg;
    /**
     * 页面类型
     */
    private int ui_type = UITYPE_CREATE;
    /**
     * 模板id
     */
    private String templateId;
    /**
     * 判断模板是否属于本人
     */
    private boolean isMine = false;
    /**
     * 用于判断是否含有敏感字符
     */
    private boolean hasSensitiveWord = false;
    /**
     * 敏感词字符说明
     */
    private String explanation;
    /**
     * 是否可保存为模板
     */
    private boolean isAdd = false;

    private TextView tv_titleText;
    /**
     * Every launch extra is read into fields before initView runs, because initView and initEvent
     * branch on ui_type, isInput, sensitiveWords and the flags. The keys match the extras put by
     * the detail, preview and sensitive-word launches further down.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SystemBarUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createmessagetemplate);
        app = SSCApp.getInstance();
        lp = app.getProportion();
        // 获取变量参数列表
        variables = app.getMessageVariables();
        //获得界面启动时传入的参数
        ui_type = getIntent().getIntExtra("type", UITYPE_CREATE);
        // Defaults to true; the preview launches pass false so the content is shown as given and
        // the pick-lists are not built.
        isInput = getIntent().getBooleanExtra("isinput", true);
        extra_content = getIntent().getStringExtra("content");
        extra_realContent = getIntent().getStringExtra("origincontent");
        // getStringArrayListExtra returns null when the extra is absent, which replaces the empty
        // list set at the declaration; later code checks for null before using it.
        sensitiveWords = (ArrayList<String>) getIntent().getStringArrayListExtra("sensitivewords");
        isMine = getIntent().getBooleanExtra("ismine", false);
        // Needed only on the send-preview screen: vefication, sendMsgCheckOut and
        // sendMessageInPreview all read it without a null check.
        extra_msg = (MessageBean) getIntent().getSerializableExtra("messagebean");
        isShare = getIntent().getBooleanExtra("isshare", false);
        isAdd = getIntent().getBooleanExtra("isadd", false);
        // Null when no "id" extra is passed; on the preview screen saveFormat uses that null to
        // choose createFormat over modifyFormat.
        templateId = getIntent().getStringExtra("id");
        explanation = getIntent().getStringExtra("wordsexplanation");
        hasSensitiveWord = getIntent().getBooleanExtra("hassensitivewords", false);

        imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 控件初始化
        initView();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_goback = (RelativeLayout) findViewById(R.id.rl_goback);
        iv_goback = (ImageView) findViewById(R.id.iv_back);
        rl_body = (RelativeLayout) findViewById(R.id.rl_body);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);
        rl_btn=(RelativeLayout)findViewById(R.id.rl_btn);
        tv_titleText = (TextView) findViewById(R.id.tv_title_text);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_preview = (Button) findViewById(R.id.btn_preview);

        waitingForView = new WaitingForView(this);
        rl_baffle.addView(waitingForView);
        // The input view must exist before the type switch below, which fills it and switches its
        // display mode.
        messageInputView = new MessageInputView(this, isInput);

        messageInputView.setOnClickBack(new FunClickOnBack());
        rl_content.addView(messageInputView);
        //如果为输入模式,模板选择等控件需初始化并设置点击返回
        if (isInput) {
            variableSelectView = new VariableSelectView(this);
            variableSelectView.setOnBack(new ClickVariableOnBack());
            formatListView = new FormatListView(this);
            formatListView.setOnSelectFormatBack(new SelectFormatOnBack());
        } else {//非输入模式,直接填充信息
            // When the opener passed sensitive words, the input view receives them together with
            // the text; otherwise it gets the plain text.
            if(null!=sensitiveWords&&sensitiveWords.size()>0){
                messageInputView.setSensitiveWords(sensitiveWords,extra_content);
            }else {
                messageInputView.setContent(extra_content);
            }
        }

        //对于新建及修改页面需显示预览按钮
        //预览屏显示确认按钮
        switch (ui_type) {
            case UITYPE_CREATE://新建
                tv_titleText.setText("新建短信模版");
                btn_confirm.setVisibility(View.VISIBLE);
                btn_preview.setVisibility(View.VISIBLE);
                rl_btn.setVisibility(View.VISIBLE);
                break;
            case UITYPE_DETAIL://详情
                tv_titleText.setText("模板详情");
                btn_confirm.setVisibility(View.GONE);
                btn_preview.setVisibility(View.VISIBLE);
                // Only the owner's template offers editing; the confirm button is relabelled "编辑",
                // and initEvent makes it open the modify screen.
                if (isMine) {//个人模板显示编辑按钮
                    btn_confirm.setText("编辑");
                    btn_confirm.setVisibility(View.VISIBLE);
                } else {
                    btn_confirm.setVisibility(View.GONE);
                }
                messageInputView.setDetailShow();
                break;
            case UITYPE_PREVIEW://预览
                tv_titleText.setText("模版预览");
                btn_preview.setVisibility(View.GONE);
                // The flag comes from the "hassensitivewords" extra that PreviewFormatHandler puts
                // when it launches this screen.
                if (hasSensitiveWord) {//是否含有敏感词
                    T.showShort(this, explanation);
                    messageInputView.setSensitiveWordShow();
                    //如果含有敏感词不显示保存按钮
                    btn_confirm.setVisibility(View.GONE);
                } else {
                    messageInputView.setDetailShow();
                    //处理个人模板点击显示出保存按钮
                    btn_confirm.setVisibility(View.VISIBLE);
                }

                // This check runs after the one above and overrides its confirm visibility: the
                // save button stays only for the owner's savable template. For example, with no
                // sensitive words, isMine true and isAdd false, confirm is first shown and then
                // hidden together with the button bar.
                if (isMine && isAdd) {
                    btn_confirm.setVisibility(View.VISIBLE);
                } else {
                    btn_confirm.setVisibility(View.GONE);
                    rl_btn.setVisibility(View.GONE);
                }
                break;
            case UITYPE_MODIFY://修改
                tv_titleText.setText("模版修改");
                btn_confirm.setVisibility(View.VISIBLE);
                btn_preview.setVisibility(View.VISIBLE);
                // The modify screen is opened in input mode, so the text and the share toggle are
                // restored here rather than in the non-input branch.
                messageInputView.setContent(extra_content);
                messageInputView.setShareFormatState(isShare);
                break;
            case UITYPE_SENDPREVIEW://发送预览
                tv_titleText.setText("短信预览");
                btn_confirm.setVisibility(View.VISIBLE);
                btn_preview.setVisibility(View.GONE);
                // Unlike the preview case, this screen decides from a non-empty word list instead
                // of the hasSensitiveWord flag.
                if(null!=sensitiveWords&&sensitiveWords.size()>0){
                    T.showShort(this, explanation);
                    messageInputView.setSensitiveWordShow();
                    btn_confirm.setVisibility(View.GONE);
                    rl_btn.setVisibility(View.GONE);
                }else {
                    messageInputView.setDetailShow();
                    rl_btn.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.VISIBLE);
                }
                // The countdown view reports through CountDownTimeHandler: 0 when the countdown
                // ends and 1 when sending is cancelled.
                progresButtonView=new ProgresButtonView(this,new CountDownTimeHandler());
                break;
        }
        // initEvent comes last because it reads ui_type to choose the confirm button's label and
        // listener.
        initProportion();
        initEvent();
    }

    /**
     * 初始化控件比例
     */
    private void initProportion() {
        rl_title.getLayoutParams().height = lp.titleH;
        iv_goback.getLayoutParams().height = lp.title_backH;
        iv_goback.getLayoutParams().width = lp.title_backW;
        //通用按钮
        btn_confirm.getLayoutParams().height = lp.submitH;
        btn_confirm.getLayoutParams().width = lp.submitW;
        btn_preview.getLayoutParams().height = lp.submitH;
        btn_preview.getLayoutParams().width = lp.submitW;
    }

    /**
     * 初始化控件事件
     */
    private void initEvent() {
        // With sensitive words pending, going back returns result 1025 with the word list, which
        // the opener's REQUEST_PREVIEW branch uses to mark those words in its own input; otherwise
        // this is an ordinary back.
        rl_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasSensitiveWord) {
                    Intent returnSendMsgIntent=new Intent();
                    returnSendMsgIntent.putExtra("sensitivewords",sensitiveWords);
                    CreateMessageTemplateActivity.this.setResult(1025,returnSendMsgIntent);
                    finish();
                } else {
                    onBackPressed();
                    finish();
                }
            }
        });
        // On the send-preview screen the confirm button becomes "发送". A click validates extra_msg,
        // then asks the server to check it; the actual send waits for the countdown.
        if(ui_type==UITYPE_SENDPREVIEW){
            btn_confirm.setText("发送");
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (vefication()) {
                        sendMsgCheckOut();
                    }
                }
            });
        }else if(ui_type==UITYPE_DETAIL){
            // Opens the modify screen with the text currently shown and the template id, flagged
            // as input mode and savable.
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent gotoFormat = new Intent();
                    gotoFormat.setClass(CreateMessageTemplateActivity.this, CreateMessageTemplateActivity.class);
                    gotoFormat.putExtra("type", UITYPE_MODIFY);
                    gotoFormat.putExtra("isinput", true);
                    gotoFormat.putExtra("isshare", isShare);
                    gotoFormat.putExtra("isadd", true);
                    gotoFormat.putExtra("ismine", isMine);
                    gotoFormat.putExtra("content", messageInputView.getContent());
                    gotoFormat.putExtra("id", templateId);
                    startActivityForResult(gotoFormat, REQUEST_MODIFY);
                }
            });
        }else{
            // Create, preview and modify screens use the confirm button to save.
            btn_confirm.setOnClickListener(new ConfirmButtonListener(TYPE_SAVE));
        }

        // Attached on every screen, including those where initView hid the preview button.
        btn_preview.setOnClickListener(new ConfirmButtonListener(TYPE_PREVIEW));
    }

    /**
     * 请求所有模板
     */
    private void getAllFormat() {
        // Shows the overlay, then requests the first page of templates of every kind: 20 items
        // from offset 0 with TYPE_ALL; the reply arrives in AllFormatHandler.
        rl_baffle.setVisibility(View.VISIBLE);
        MessageFormatTask mft = new MessageFormatTask(this, new AllFormatHandler(), null);
        mft.getFormat(DEFAULT_LIMIT, DEFAULT_OFFSET, TYPE_ALL);
    }

    /**
     * 获得变量列表popwindow实例
     */
    private void getVariableListPopwindowInstance() {
        if (null == variableListWindow) {
            // Built only once and reused. Its height is four title bars, so a titleH of 120 gives
            // 480 pixels.
            variableListWindow = new PopupWindow(variableSelectView, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // 设置高度
            variableListWindow.setHeight(lp.titleH*4);
            // 设置触摸
            variableListWindow.setTouchable(true);
            // 设置背景不然popWindow没有效果
            variableListWindow.setBackgroundDrawable(new BitmapDrawable());
            // 点击外面消失
            variableListWindow.setOutsideTouchable(true);
        }
    }

    /**
     * 展示变量列表popwindow实例
     */
    private void showVariableListPopwindosInstance() {
        // Makes sure the popup exists and hides the keyboard before showing the popup at the
        // bottom of the root layout.
        getVariableListPopwindowInstance();
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
        variableListWindow.showAtLocation(rl_main,
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * 获得模板列表popwindow实例
     */
    private void getFormatListPopwindowInstance() {
        if (null == formatListWindow) {

            formatListWindow = new PopupWindow(formatListView, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // 设置宽度为全屏宽度
            formatListWindow.setWidth(LayoutParams.FILL_PARENT);
            // 设置高度
            int height =  lp.titleH*4;
            formatListWindow.setHeight(height);
            // 设置触摸
            formatListWindow.setTouchable(true);
            // 设置背景不然popWindow没有效果
            formatListWindow.setBackgroundDrawable(new BitmapDrawable());
            // 点击外面消失
            formatListWindow.setOutsideTouchable(true);
        }
    }

    /**
     * 展示模板列表popwindow实例
     */
    private void showFormatListPopwindosInstance() {
        getFormatListPopwindowInstance();
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
        formatListWindow.showAtLocation(rl_main,
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * 处理preview预览请求,传入短信内容,返回包含短信信息以及敏感词检测结果对象
     */
    private void formatPreview() {
        // Sends the current text for a server preview; PreviewFormatHandler receives the rendered
        // text or the sensitive words found.
        rl_baffle.setVisibility(View.VISIBLE);
        MessagePreviewTask mpTask = new MessagePreviewTask(this, new PreviewFormatHandler(), null);
        mpTask.previewContent(messageInputView.getContent());
    }

    /**
     * 保存短信模板
     */
    private void saveFormat() {
        // The save target depends on the screen type. Modify updates the template templateId,
        // preview saves extra_realContent (into templateId when opened from modify) with the share
        // flag its opener passed, and create uses the text typed now with the input view's flag.
        rl_baffle.setVisibility(View.VISIBLE);
        // Its reply goes to CreateFormatHandler, which hides the overlay and either closes this
        // screen or marks sensitive words.
        MessageModifyFormatTask mmfTask = new MessageModifyFormatTask(this, new CreateFormatHandler(), null);
        //根据页面类型修改或新建模板
        if (ui_type == UITYPE_MODIFY) {
            // The share flag comes from the input view's current toggle, not from the "isshare"
            // extra that opened the modify screen.
            mmfTask.modifyFormat(templateId, messageInputView.getContent(), messageInputView.isShare());
        } else if (ui_type == UITYPE_PREVIEW) {
            //如果是预览界面调用保存按钮那么保存的内容需为真实内容
            if (templateId != null) mmfTask.modifyFormat(templateId, extra_realContent, isShare);
            else mmfTask.createFormat(extra_realContent, isShare);
        } else {
            mmfTask.createFormat(messageInputView.getContent(), messageInputView.isShare());
        }
    }


    /**
     * 为列表中每项设置显示类型
     *
     * @param list
     */
    public static ArrayList<MessageTemplateBean> setShowType(ArrayList<MessageTemplateBean> list, int type) {
        // Sets the type on each bean in place and returns the same list; an empty list comes back
        // unchanged, and a null list throws at size().
        if (list.size() > 0) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                list.get(i).setType(type);
            }
        }
        return list;
    }

    /**
     * 发送短信
     */
    private void sendMessageInPreview() {
        // Sends the fields stored in extra_msg, including its content, not the text shown in the
        // input view.
        rl_baffle.setVisibility(View.VISIBLE);
        MessageSendTask msTask=new MessageSendTask(this,new SendMessageHandler(),null);
        msTask.commitMessage(extra_msg.getId(), extra_msg.getFormatId(), extra_msg.getRecipients(), extra_msg.getAudits(),
                extra_msg.getAction(),extra_msg.getContent(),extra_msg.isAddFormat());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results arrive from screens this activity opened itself, either a preview
        // (REQUEST_PREVIEW) or a modify screen (REQUEST_MODIFY).
        switch (requestCode) {

            case REQUEST_PREVIEW:
                // 1025 comes from a sensitive-word preview closed with back; its word list is
                // marked inside the text still in this screen's input view.
                if (resultCode == 1025) {
                    ArrayList<String> words=data.getStringArrayListExtra("sensitivewords");
                    messageInputView.setHasWord(true);
                    messageInputView.setSensitiveWords(words,messageInputView.getContent());

                }else if(resultCode==REQUEST_PREVIEWSAVE){
                    // The preview screen saved the template, so the screen that opened it closes
                    // as well.
                    finish();
                }
                break;
            case REQUEST_MODIFY:
                // 125 tells whoever opened the detail screen that an edit flow finished.
                setResult(125);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back arrow: pending sensitive words are returned with result 1025
        // instead of a plain back.
        if (hasSensitiveWord) {
            Intent returnSendMsgIntent=new Intent();
            returnSendMsgIntent.putExtra("sensitivewords",sensitiveWords);
            setResult(1025,returnSendMsgIntent);
            finish();
        } else {
            super.onBackPressed();
            finish();
        }
    }
    /**
     * 按钮点击事件
     */
    private class ConfirmButtonListener implements View.OnClickListener {

        /**
         * TYPE_PREVIEW runs the preview request; any other value saves.
         */
        private int btn_type;

        public ConfirmButtonListener(int type) {
            btn_type = type;
        }

        @Override
        public void onClick(View view) {
            if (btn_type == TYPE_PREVIEW) {
                // Empty text is rejected on the client with a toast before any request is made.
                if (messageInputView.getContent().length() > 0) {
                    formatPreview();
                } else {
                    Toast.makeText(CreateMessageTemplateActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                }
            } else {//点击保存按钮
                if (messageInputView.getContent().length() > 0) {
                    saveFormat();
                }else {
                    T.show(CreateMessageTemplateActivity.this,"内容不能为空",Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 模板请求Handler
     */
    private class AllFormatHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The overlay is hidden before the switch, so every reply clears it, including codes
            // that no case handles.
            rl_baffle.setVisibility(View.GONE);
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://成功获取模板数据
                    // Tags every returned template with type 1 before handing the list to the
                    // template pick-list.
                    ArrayList<MessageTemplateBean> allData = setShowType((ArrayList<MessageTemplateBean>) msg.obj, 1);
                    // The popup opens only when at least one template came back; an empty page
                    // shows "暂无模板数据" instead.
                    if(allData.size()>0){
                        formatListView.setFormatList(allData);
                        showFormatListPopwindosInstance();
                    }else {
                        T.show(CreateMessageTemplateActivity.this,"暂无模板数据",Toast.LENGTH_SHORT);
                    }
                    break;
                case 2://访问出现异常
                    T.show(CreateMessageTemplateActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * 处理变量及模板按钮点击接口
     */
    private class FunClickOnBack implements MessageInputView.OnClickBack {
        @Override
        public void onVariableBtn() {
            showVariableListPopwindosInstance();
        }

        @Override
        public void onFormatBtn() {
            getAllFormat();
        }
    }

    /**
     * 预览异步请求返回Handler
     */
    private class PreviewFormatHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            rl_baffle.setVisibility(View.GONE);
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://成功
                    Bundle bundle = msg.getData();
                    // Records the text as typed. The preview screen shows the server's
                    // previewContent but saves this original through the "origincontent" extra.
                    // For example, text holding "#name#" may be shown rendered while "#name#" is
                    // what gets stored.
                    extra_realContent = messageInputView.getContent();
                    // A clean preview clears the flag, so the launched screen opens without the
                    // sensitive-word display and this screen's back is ordinary again.
                    hasSensitiveWord = false;
                    String previewContent = bundle.getString("previewcontent");
                    Intent gotoPreviewFormatIntent = new Intent();
                    gotoPreviewFormatIntent.setClass(CreateMessageTemplateActivity.this, CreateMessageTemplateActivity.class);
                    gotoPreviewFormatIntent.putExtra("isinput", false);
                    gotoPreviewFormatIntent.putExtra("type", UITYPE_PREVIEW);
                    gotoPreviewFormatIntent.putExtra("ismine", isMine);
                    gotoPreviewFormatIntent.putExtra("isadd", isAdd);
                    gotoPreviewFormatIntent.putExtra("id", templateId);
                    // The preview screen receives the share toggle as it is now, which saveFormat
                    // then uses when saving from the preview.
                    gotoPreviewFormatIntent.putExtra("isshare", messageInputView.isShare());
                    gotoPreviewFormatIntent.putExtra("content", previewContent);
                    gotoPreviewFormatIntent.putExtra("hassensitivewords", hasSensitiveWord);
                    gotoPreviewFormatIntent.putExtra("origincontent", extra_realContent);
                    gotoPreviewFormatIntent.putExtra("sensitivewords", sensitiveWords);
                    startActivityForResult(gotoPreviewFormatIntent, REQUEST_PREVIEW);
                    break;
                // This local sensitiveWords hides the field of the same name, so the field keeps
                // its old value and the new list goes only to the launched screen.
                case 300://含有敏感词
                    Bundle wordBundle = msg.getData();
                    ArrayList<String> sensitiveWords = wordBundle.getStringArrayList("sensitivewords");
                    String previewContentWord = wordBundle.getString("previewcontent");
                    Intent gotoPreviewWordIntent = new Intent();
                    gotoPreviewWordIntent.setClass(CreateMessageTemplateActivity.this, CreateMessageTemplateActivity.class);
                    // The flag stays set on this screen after the launch, so a later back here
                    // also returns 1025 with the field's list.
                    hasSensitiveWord=true;
                    gotoPreviewWordIntent.putExtra("isinput", false);
                    gotoPreviewWordIntent.putExtra("type", UITYPE_PREVIEW);
                    gotoPreviewWordIntent.putExtra("content", previewContentWord);
                    gotoPreviewWordIntent.putExtra("sensitivewords", sensitiveWords);
                    gotoPreviewWordIntent.putExtra("wordsexplanation", (String) msg.obj);
                    gotoPreviewWordIntent.putExtra("origincontent", extra_content);
                    gotoPreviewWordIntent.putExtra("hassensitivewords",hasSensitiveWord);
                    startActivityForResult(gotoPreviewWordIntent, REQUEST_PREVIEW);
                    break;
                case 2://访问出现异常
                    // On failure the task supplies the message text in msg.obj.
                    Toast.makeText(CreateMessageTemplateActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 创建模板异步请求返回Handler
     */
    private class CreateFormatHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rl_baffle.setVisibility(View.GONE);
            switch (msg.what) {
                case 0://成功
                    Toast.makeText(CreateMessageTemplateActivity.this, "模板保存成功", Toast.LENGTH_SHORT).show();
                    // A save made from the preview screen returns REQUEST_PREVIEWSAVE, so its
                    // opener finishes too; other screens simply close.
                    if (ui_type == UITYPE_PREVIEW) {
                        setResult(REQUEST_PREVIEWSAVE);
                    }
                    finish();
                    break;
                case 2://访问出现异常
                    Toast.makeText(CreateMessageTemplateActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 300://含有敏感词
                    // The server rejected the save for sensitive words: the list is kept in the
                    // field for a later back, and the words are marked in the current text.
                    hasSensitiveWord=true;
                    Bundle wordBundle = msg.getData();
                    ArrayList<String> senWords = wordBundle.getStringArrayList("sensitivewords");
                    sensitiveWords=senWords;
                    messageInputView.setHasWord(true);
                    messageInputView.setSensitiveWords(senWords,messageInputView.getContent());
                    T.showShort(CreateMessageTemplateActivity.this,(String)msg.obj);
                    break;
            }
        }
    }

    /**
     * 发送短信返回的Handler
     */
    private class SendMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rl_baffle.setVisibility(View.GONE);
            switch (msg.what) {
                case 0://成功
                    T.showShort(CreateMessageTemplateActivity.this,"提交成功");
                    // 1026 tells the opener the message was submitted.
                    setResult(1026);
                    finish();
                    break;
                case 2://访问出现异常
                    T.showShort(CreateMessageTemplateActivity.this,(String)msg.obj);
                    break;
                case 300://含有敏感词
                    // Same handling as a rejected save: the words are stored, marked in the text
                    // and explained by the server's message.
                    hasSensitiveWord=true;
                    Bundle wordBundle = msg.getData();
                    ArrayList<String> senWords = wordBundle.getStringArrayList("sensitivewords");
                    sensitiveWords=senWords;
                    messageInputView.setHasWord(true);
                    messageInputView.setSensitiveWords(senWords,messageInputView.getContent());
                    T.showShort(CreateMessageTemplateActivity.this,(String)msg.obj);
                    break;
            }
        }
    }
    /**
     * 获得倒计时按钮popwindow实例
     */
    private void getProgresbuttonPopwindowInstance() {
        if (null == progresbuttonWindow) {

            // Height is 2.5 title bars truncated to int; a titleH of 125 gives 312. The popup is
            // not focusable and ignores outside touches, so only the countdown view's own
            // callbacks, through CountDownTimeHandler, dismiss it.
            progresbuttonWindow = new PopupWindow(progresButtonView, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // 设置高度
            int height = (int)(lp.titleH*2.5);
            progresbuttonWindow.setHeight(height);
            // 设置焦点及触摸
            progresbuttonWindow.setFocusable(false);
            progresbuttonWindow.setTouchable(true);
            // 设置背景不然popWindow没有效果
            progresbuttonWindow.setBackgroundDrawable(new BitmapDrawable());
            // 点击外面不消失
            progresbuttonWindow.setOutsideTouchable(false);
        }
    }

    /**
     * 展示倒计时按钮popwindow实例
     */
    private void showProgresbuttonPopwindosInstance() {
        getProgresbuttonPopwindowInstance();
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
        progresbuttonWindow.showAtLocation(rl_main,
                Gravity.BOTTOM, 0, 0);
    }
    /**
     * 发送检测
     */
    private void sendMsgCheckOut() {
        // Server-side check of the recipients, audits and content in extra_msg; the send happens
        // only after this passes and the countdown ends.
        rl_baffle.setVisibility(View.VISIBLE);
        MessageSendCheckOutTask  mscoTask = new MessageSendCheckOutTask(this, new CheckOutSendMsgFinishHandler(), null);
        mscoTask.checkOutMessage(extra_msg.getRecipients(), extra_msg.getAudits(), extra_msg.getContent());
    }
    /**
     * 发送检测返回的Handler
     */
    private class CheckOutSendMsgFinishHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rl_baffle.setVisibility(View.GONE);
            switch (msg.what) {
                case 0://检测通过
                    // The send button stays hidden while the countdown popup is up, and
                    // CountDownTimeHandler shows it again on either outcome.
                    progresButtonView.startCountTime();
                    btn_confirm.setVisibility(View.GONE);
                    showProgresbuttonPopwindosInstance();
                    break;
                case 2://访问出现异常
                    T.showShort(CreateMessageTemplateActivity.this,(String)msg.obj);
                    break;
                case 300://含有敏感词
                    // The words are stored for the back path and marked in the displayed text;
                    // nothing is sent.
                    hasSensitiveWord=true;
                    Bundle wordBundle = msg.getData();
                    ArrayList<String> sensiWords = wordBundle.getStringArrayList("sensitivewords");
                    sensitiveWords=sensiWords;
                    messageInputView.setHasWord(true);
                    T.showShort(CreateMessageTemplateActivity.this,(String)msg.obj);
                    messageInputView.setSensitiveWords(sensiWords,messageInputView.getContent());
                    break;
            }
        }
    }
    /**
     * Receives the countdown view's outcome. It does not touch the overlay; on code 0,
     * sendMessageInPreview shows it and SendMessageHandler hides it.
     */
    private class CountDownTimeHandler extends Handler{


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://倒计时结束,发送短信
                    sendMessageInPreview();
                    btn_confirm.setVisibility(View.VISIBLE);
                    // Both outcomes close the popup; it was shown by
                    // showProgresbuttonPopwindosInstance after a passing check.
                    progresbuttonWindow.dismiss();
                    break;
                case 1://取消发送
                    btn_confirm.setVisibility(View.VISIBLE);
                    progresbuttonWindow.dismiss();
                    break;
            }
        }
    }
    /**
     * 对发送短信页面的验证
     */
    private boolean vefication() {
        // Requires at least one recipient. When audits have at least one recipient and the action
        // equals 2, the send is refused with "请选择发送时间".
        if (extra_msg.getRecipients() != null && extra_msg.getRecipients().getRecipientCount() > 0) {
            if (extra_msg.getAudits() != null && extra_msg.getAudits().getRecipientCount() > 0
                    && extra_msg.getAction() == 2) {
                T.showShort(CreateMessageTemplateActivity.this,"请选择发送时间");
                return false;
            }
        } else {
            T.showShort(CreateMessageTemplateActivity.this,"请选择收件人");
            return false;
        }
        // The content check reads extra_realContent, which is filled from the "origincontent"
        // extra; a null or empty value stops the send.
        if (extra_realContent != null && extra_realContent.length() > 0) {
        } else {
            T.showShort(CreateMessageTemplateActivity.this,"请输入短信内容");
            return false;
        }
        return true;
    }
}
