/*
 * Composes or shows a message text and keeps #variable# tokens and sensitive words in step with
 * it. The isInput flag, set at construction, picks the editable InstantAutoComplete or the
 * read-only TextView, and later setters write to whichever one is shown. In edit mode a
 * TextWatcher rebuilds the list of known variable positions after each change. When characters are
 * removed inside a variable, the watcher deletes the whole token, and when sensitive-word marking
 * is on it colors the words red again. The save-as-template and share options toggle flags read
 * through isAddFormat and isShare, and the variable and format buttons call the OnClickBack set by
 * the owner.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.DensityUtil;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.VariableLocation;
import com.cyvonia.ssc.android.phone.utils.EmojiFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageInputView extends RelativeLayout {

    private RelativeLayout rl_showContent, rl_inputContent, rl_funclist, rl_addFormat, rl_sensitiveWord, rl_shareFormat; //最外层布局
    private InstantAutoComplete edt_content; //编辑框
    private ImageView iv_variable, iv_format, iv_addFormat, iv_shareFormat; //图片
    private TextView tv_addFormat, tv_shareFormat, tv_showContent; //文本
    /**
     * hasRensitiveWords, set through setHasWord, decides whether each edit marks the sensitive
     * words again.
     */
    private boolean isShare = false, isAddFormat = false, hasRensitiveWords = false; //共享模板判断，存为模板判断，敏感词判断
    private SSCApp app;
    private LayoutProportion lp;
    private boolean isInput; //显示判断
    /**
     * Positions of tokens found in variableMap, with start and end both inclusive, e.g. "#name#"
     * starting at 3 is stored as 3 to 8.
     */
    private ArrayList<VariableLocation> variableLocationList = new ArrayList<>(); //参数集合
    private OnClickBack onClickBack; //点击回调
    /**
     * Positions of marked sensitive words; here end is exclusive, unlike in variableLocationList.
     */
    private ArrayList<VariableLocation> rensitiveWordLocationList = new ArrayList<>(); //敏感词集合
    /**
     * Matches a '#', the shortest run of one or more non-space characters, and a closing '#';
     * group 0 keeps the hashes, so it has the same form as the keys of variableMap.
     */
    public final static Pattern EMOTION_VARIABLE =  Pattern.compile("\\#(\\S+?)\\#");
    private ArrayList<String> sensitiveWords = new ArrayList<>(); //敏感词
    /**
     * Keys are the variable wrapped in '#' and values the bare name, e.g. "#name#" maps to "name".
     */
    private HashMap<String, String> variableMap = new HashMap<>(); //当前用户变量集合
    private Context mContext;
    private View view_line;

    public MessageInputView(Context context, boolean isInput) {
        super(context);
        inflate(context, R.layout.view_messageinput, this);
        app = SSCApp.getInstance();
        lp = app.getProportion();
        this.isInput = isInput;
        mContext = context;
        // The map is filled before onFinishInflate attaches the text listeners that look tokens up
        // in it.
        workVariableMap();
        // Called here so the child lookups, sizing and listeners are set up as soon as the layout
        // has been inflated into this view.
        onFinishInflate();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MessageInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.view_messageinput, this);
        app = SSCApp.getInstance();
        lp = app.getProportion();
        // This constructor leaves isInput false and loads no variables, so the view starts in
        // display mode with no variables tracked.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rl_showContent = (RelativeLayout) findViewById(R.id.rl_showcontent);
        rl_inputContent = (RelativeLayout) findViewById(R.id.rl_inputcontent);
        rl_funclist = (RelativeLayout) findViewById(R.id.rl_funcicon);
        rl_addFormat = (RelativeLayout) findViewById(R.id.rl_addformat);
        rl_sensitiveWord = (RelativeLayout) findViewById(R.id.rl_sensitiveword);
        rl_shareFormat = (RelativeLayout) findViewById(R.id.rl_shareformat);
        edt_content = (InstantAutoComplete) findViewById(R.id.edt_content);
        view_line = findViewById(R.id.view_line);
        iv_variable = (ImageView) findViewById(R.id.iv_variable);
        iv_format = (ImageView) findViewById(R.id.iv_format);
        iv_addFormat = (ImageView) findViewById(R.id.cb_addformat);
        iv_shareFormat = (ImageView) findViewById(R.id.cb_shareformat);
        tv_addFormat = (TextView) findViewById(R.id.tv_addformattext);
        tv_shareFormat = (TextView) findViewById(R.id.tv_shareformat);
        tv_showContent = (TextView) findViewById(R.id.tv_showcontent);
        initProportion(); //初始化比例
        // Both containers are inflated; only the one for the chosen mode is shown, and the views
        // in the hidden one still get the setup below.
        if (isInput) { //编辑
            rl_showContent.setVisibility(GONE);
            rl_inputContent.setVisibility(VISIBLE);
        } else { //显示
            rl_showContent.setVisibility(VISIBLE);
            rl_inputContent.setVisibility(GONE);
        }
        initEvent(); //初始化事件
    }

    /**
     * 初始化布局比例
     */
    private void initProportion() {
        // The edit box is two table rows high, and its width leaves room for the button column
        // (1.3 × variableBtnH) plus dip2px(20). Example: layoutW 1080 and variableBtnH 100 give a
        // column of 130 and an edit width of 950 minus dip2px(20).
        edt_content.getLayoutParams().height = lp.tableRowH * 2;
        edt_content.getLayoutParams().width = lp.layoutW - (int)(lp.variableBtnH * 1.3) - DensityUtil.dip2px(getContext(), 20.0F);
        rl_funclist.getLayoutParams().width = (int)(lp.variableBtnH * 1.3);
        iv_format.getLayoutParams().height = (int)(lp.variableBtnH * 1.3);
        iv_format.getLayoutParams().width = (int)(lp.variableBtnH * 1.3);
        iv_variable.getLayoutParams().height = (int)(lp.variableBtnH * 1.3);
        iv_variable.getLayoutParams().width = (int)(lp.variableBtnH * 1.3);
        // Both option checkbox images are square, isShareCbH on each side.
        iv_shareFormat.getLayoutParams().height = lp.isShareCbH;
        iv_shareFormat.getLayoutParams().width = lp.isShareCbH;
        iv_addFormat.getLayoutParams().height = lp.isShareCbH;
        iv_addFormat.getLayoutParams().width = lp.isShareCbH;
    }

    /**
     * 处理事件
     */
    private void initEvent() {
        rl_addFormat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image shows the state the click switches to, and the flag flips afterwards;
                // setAddFormatState keeps flag and image in step when the state is set from
                // outside.
                if(isAddFormat) {
                    iv_addFormat.setBackgroundResource(R.drawable.icon_unselect);
                } else {
                    iv_addFormat.setBackgroundResource(R.drawable.icon_selected);
                }
                isAddFormat = !isAddFormat;
            }
        });
        rl_shareFormat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShare) {
                    iv_shareFormat.setBackgroundResource(R.drawable.icon_unselect);
                } else {
                    iv_shareFormat.setBackgroundResource(R.drawable.icon_selected);
                }
                isShare = !isShare;
            }
        });
        iv_variable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // onClickBack is called directly, so it has to be set before these buttons are
                // tapped.
                onClickBack.onVariableBtn();
            }
        });
        iv_format.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack.onFormatBtn();
            }
        });
        // setFilters replaces the filters the edit box already had, leaving EmojiFilter as its
        // only one.
        edt_content.setFilters(new InputFilter[]{new EmojiFilter()});
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any change that removes characters and inserts a different number of them counts
                // as a delete. If start falls inside a tracked variable, what the change left of
                // that variable is removed too.
                if (before > 0 && before != count) { //删除
                    deleteVariableWord(start, before, count, edt_content);
                }
                // Marking calls setText, which runs this watcher again; the new text has the same
                // length as the old, so before equals count there and neither branch repeats.
                if (hasRensitiveWords && before != count) { //重新标记敏感词
                    setSensitiveWords(sensitiveWords, edt_content.getText().toString(), edt_content.getSelectionEnd());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Offsets are rebuilt from the full text after every change, so in onTextChanged
                // they still refer to the text before the change.
                variableLocationList.clear();
                variableLocationList = saveVariableWordLocation(editable.toString());
            }
        });
    }

    /**
     * 设置点击回调
     * @param onClickBack
     */
    public void setOnClickBack(OnClickBack onClickBack) {
        this.onClickBack = onClickBack;
    }

    /**
     * 设置敏感词
     * @param list 添加敏感词集合
     * @param content 添加敏感词内容
     */
    public void setSensitiveWords(ArrayList<String> list, String content) {
        int count = list == null ? 0 : list.size(); // a 300 reply may come without the word list
        // The list is kept so edits can mark the same words again later.
        sensitiveWords = list;
        // Locations are cleared first and rebuilt by setSensitiveWordisRed, with one entry per
        // word found.
        rensitiveWordLocationList.clear();
        SpannableString span =new SpannableString(content);
        for (int i = 0; i < count; i++) { //循环添加
            String word = list.get(i);
            setSensitiveWordisRed(span, word, content);
        }
        if (isInput) { //设置内容
            // setText runs the TextWatcher, which rebuilds variable positions from the marked
            // text; the cursor then goes to the end.
            edt_content.setText(span);
            edt_content.setSelection(edt_content.getText().length());
        } else {
            tv_showContent.setText(span);
        }
    }

    /**
     * 设置敏感词
     * @param list 添加敏感词集合
     * @param content 添加敏感词内容
     * @param start 光标位置
     */
    public void setSensitiveWords(ArrayList<String> list, String content, int start) {
        int count = list == null ? 0 : list.size(); // a 300 reply may come without the word list
        // has turns true as soon as the list holds any word, whether or not that word occurs in
        // content, so an empty or null list leaves the edit box untouched.
        boolean has = false;
        sensitiveWords = list;
        rensitiveWordLocationList.clear();
        SpannableString span =new SpannableString(content);
        for (int i = 0; i < count; i++) { //循环添加
            String word = list.get(i);
            setSensitiveWordisRed(span, word, content);
            has = true;
        }
        if (isInput) { //设置内容
            if (has) {
                edt_content.setText(span);
                // start is the cursor position taken before the rewrite, so typing continues where
                // it was.
                edt_content.setSelection(start);
            }
        } else {
            tv_showContent.setText(span);
        }
    }

    /**
     * 设置敏感词，并保存敏感词位置
     * @param span 内容
     * @param word 敏感词
     * @param content 内容
     */
    private void setSensitiveWordisRed(SpannableString span, String word, String content) {
        // Only the first occurrence of each word is found and colored. Example: for content "abab"
        // and word "ab", start is 0 and end is 2, the span covers indices 0 and 1, and the second
        // "ab" stays plain.
        int start = content.indexOf(word);
        if (start != -1) {
            int end = word.length() + start;
            VariableLocation rensitiveWord = new VariableLocation();
            rensitiveWord.setName(word);
            rensitiveWord.setStart(start);
            rensitiveWord.setEnd(end);
            rensitiveWordLocationList.add(rensitiveWord);
            span.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 返回是否共享
     * @return
     */
    public boolean isShare() {
        return isShare;
    }

    /**
     * 返回是否保存为模板
     * @return
     */
    public boolean isAddFormat() {
        return isAddFormat;
    }

    /**
     * 设置文本内容
     * @param content 文本内容
     */
    public void setContent(String content) {
        if (isInput) {
            // Cleared up front; setText then runs the TextWatcher, whose afterTextChanged refills
            // the list from the new content.
            variableLocationList.clear();
            edt_content.setText(content);
            // The cursor is moved to the end only for non-empty content.
            if (content.length() > 0) {
                edt_content.setSelection(edt_content.getText().length());
            }
        } else {
            tv_showContent.setText(content);
        }
    }

    /**
     * 返回输入文本
     * @return
     */
    public String getContent() {
        // Leading and trailing spaces are trimmed in both modes.
        return isInput ? edt_content.getText().toString().trim() : tv_showContent.getText().toString().trim();
    }

    /**
     * 在光标处插入字符串
     *
     * @param str
     */
    public void insertContent(String str) {
        // Without a selection getSelectionStart is negative, and with the cursor at the end the
        // index equals the length; both cases append. Example: "Hi !" with the cursor at 3 and
        // "#name#" gives "Hi #name#!".
        int index = edt_content.getSelectionStart();
        Editable edit = edt_content.getEditableText();
        if (index < 0 || index >= edit.length()) {
            edit.append(str);
        } else {
            edit.insert(index, str);
        }
    }

    /**
     * 改变文本内容敏感词状态
     * @param position
     */
    private void changeSensitiveWord(int position, InstantAutoComplete edt) {
        ArrayList<String> list = sensitiveWords;
        int count = rensitiveWordLocationList.size();
        for (int i = count - 1; i >= 0; i--) {
            VariableLocation variableLocation = rensitiveWordLocationList.get(i);
            if (position >= variableLocation.getStart() && position <= variableLocation.getEnd()) {
                rensitiveWordLocationList.remove(i);
                setSensitiveWords(list, edt.getText().toString().trim());
                edt.setSelection(edt.getText().length());
            }
        }
    }

    /**
     * 保存参数所在位置
     * @param value
     */
    private ArrayList<VariableLocation> saveVariableWordLocation(String value) {
        ArrayList<VariableLocation> list = new ArrayList<>();
        String hackTxt;
        // The space appended when the text starts and ends with '#' lies after every match, since
        // \S cannot match it, so the offsets found equal those in value.
        if (value.startsWith("#") && value.endsWith("#")) {
            hackTxt = value + " ";
        } else {
            hackTxt = value;
        }
        SpannableString spanText = SpannableString.valueOf(hackTxt);
        Matcher localMatcher = EMOTION_VARIABLE.matcher(spanText);
        // Lazy matching lets neighbouring tokens split: "#a##b#" gives "#a#" at 0 to 2 and "#b#"
        // at 3 to 5.
        while (localMatcher.find()) {
            String variableName = localMatcher.group(0);
            int start = localMatcher.start();
            // end() is exclusive, so one is taken off to store the index of the closing '#'.
            int end = localMatcher.end() - 1;
            VariableLocation variableLocation = new VariableLocation();
            variableLocation.setName(variableName);
            variableLocation.setStart(start);
            variableLocation.setEnd(end);
            String variable = variableMap.get(variableName);
            // Tokens whose text is not a key of variableMap are left out, so "#foo#" for an
            // unknown name is treated as plain text.
            if (variable != null) {
                list.add(variableLocation);
            }
        }
        return list;
    }

    /**
     * 将参数整体删除
     * @param position 文本变化位置
     * @param removed 删除的字符数
     * @param inserted 插入的字符数
     * @param edt 删除内容
     */
    private void deleteVariableWord(int position, int removed, int inserted, InstantAutoComplete edt) {
        int count = variableLocationList.size();
        // Walks from the last entry back, so removing one does not shift the entries not yet
        // visited.
        for (int i = count - 1; i >= 0; i--) {
            VariableLocation variableLocation = variableLocationList.get(i);
            // position is compared with the offsets from before the change, from start to end
            // inclusive.
            if (position >= variableLocation.getStart() && position <= variableLocation.getEnd()) {
                variableLocationList.remove(i);
                // The variable's rest: its characters before position, and those after the removed
                // ones, which now follow the inserted text. Only the inserted text stays.
                int restAfter = Math.max(0, variableLocation.getEnd() + 1 - position - removed);
                Editable text = edt.getText();
                // Example: in "Hi #name# ok", variable 3 to 8, a backspace at 5 gives removed 1,
                // inserted 0 and restAfter 9-5-1 = 3. The text is now "Hi #nme# ok", and
                // replace(3, 8, "") leaves "Hi  ok".
                text.replace(variableLocation.getStart(), position + inserted + restAfter,
                        text.subSequence(position, position + inserted).toString());
            }
        }
    }

    /**
     * 获取用户自定义变量集合，并设置key-value模式
     */
    private void workVariableMap() {
        // A null or empty list leaves the map empty, so no token counts as a variable.
        ArrayList<String> variables = app.getMessageVariables();
        if (variables != null && variables.size() > 0) {
            int count = variables.size();
            for (int i = 0; i < count; i++) {
                variableMap.put("#" + variables.get(i) + "#", variables.get(i));
            }
        }
    }

    /**
     * 显示保存为模板
     */
    public void setSaveFormatShow() {
        rl_sensitiveWord.setVisibility(GONE);
        rl_shareFormat.setVisibility(GONE);
        rl_addFormat.setVisibility(VISIBLE);
    }

    /**
     * 敏感词模式，隐藏所有选项
     */
    public void setSensitiveWordShow() {
        rl_sensitiveWord.setVisibility(GONE);
        rl_shareFormat.setVisibility(GONE);
        rl_addFormat.setVisibility(GONE);
    }

    /**
     * 隐藏所有显示
     */
    public void setDetailShow() {
        rl_sensitiveWord.setVisibility(GONE);
        rl_shareFormat.setVisibility(GONE);
        rl_addFormat.setVisibility(GONE);
    }

    /**
     * 设置保存为模板状态
     * @param has
     */
    public void setAddFormatState(boolean has) {
        isAddFormat = has;
        if (isAddFormat) {
            iv_addFormat.setBackgroundResource(R.drawable.icon_selected);
        } else {
            iv_addFormat.setBackgroundResource(R.drawable.icon_unselect);
        }
    }

    /**
     * 设置共享状态
     * @param has
     */
    public void setShareFormatState(boolean has) {
        isShare = has;
        if (isShare) {
            iv_shareFormat.setBackgroundResource(R.drawable.icon_selected);
        } else {
            iv_shareFormat.setBackgroundResource(R.drawable.icon_unselect);
        }
    }

    /**
     * 设置敏感词状态
     * @param state
     */
    public void setHasWord(boolean state) {
        // Only switches marking during edits on or off; the words themselves come from
        // setSensitiveWords.
        hasRensitiveWords = state;
    }

    /**
     * 设置显示状态
     * @param state 状态
     */
    public void setClickEnableState(boolean state) {
        // Enables or disables the edit box and both buttons.
        edt_content.setEnabled(state);
        edt_content.setClickable(state);
        iv_format.setEnabled(state);
        iv_format.setClickable(state);
        iv_variable.setEnabled(state);
        iv_format.setClickable(state);
    }

    /**
     * 点击回调
     */
    public interface OnClickBack {
        void onVariableBtn();
        void onFormatBtn();
    }
}
