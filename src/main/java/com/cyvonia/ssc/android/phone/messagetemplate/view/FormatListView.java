/*
 * Shows message templates in a pull-to-load-more list and reports the template a user taps. Pages
 * are fetched by MessageFormatTask, 20 at a time, starting from the current offset. The reply
 * comes back to FormatListHandler, which appends to or replaces formatList, builds a fresh
 * FormatAdapter and moves offset to the list size. Each row's click is posted as a message to
 * FormatSelectHandler, which passes the bean to the OnSelectFormatBack set by the owner.
 * formatList, offset, isLoadMore and hasMore are shared between the load-more listener and the
 * reply handler.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageTemplateBean;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageFormatTask;

import java.util.ArrayList;

public class FormatListView extends RelativeLayout {

    /**
     * FormatSelectHandler calls onBack on it directly, so it has to be set before any row can be
     * tapped.
     */
    private OnSelectFormatBack onSelectFormatBack; //选择模板回调
    private ArrayList<MessageTemplateBean> formatList = new ArrayList<>(); //模板集合
    private FormatAdapter adapter; //列表适配器
    private XListView lv_format;
    private Context mContext;
    private int limit = 20;
    /**
     * Page size and start index sent with each request; offset is reset to the number of templates
     * held after each list change, e.g. 20 after the first page and 40 after one more.
     */
    private int offset = 0;
    /**
     * Set by onLoadMore and cleared by the reply, it tells FormatListHandler to append the page
     * rather than replace the list.
     */
    private boolean isLoadMore;
    private boolean hasMore;
    /**
     * Passed unchanged as the type argument of every request.
     */
    private int type = 2;
    /**
     * Last page received from the task; getAllDatas appends it to formatList.
     */
    private ArrayList<MessageTemplateBean> requestDatas = new ArrayList<>();

    public FormatListView(Context context) {
        super(context);
        // Inflates the layout into this view itself, so findViewById in initView finds the list.
        LayoutInflater.from(context).inflate(R.layout.view_formatlist, this);
        mContext = context;
        initView();
    }

    /**
     * 带列表的构造方法
     * @param context 上下文
     * @param list 模板集合
     */
    public FormatListView(Context context, ArrayList<MessageTemplateBean> list) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_formatlist, this);
        mContext = context;
        // The given list is kept, not copied, so later pages are appended to the caller's own list
        // object.
        formatList = list;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        lv_format = (XListView) findViewById(R.id.lv_formatlist);
        lv_format.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        lv_format.setDividerHeight(1);
        lv_format.setFadingEdgeLength(0);
        lv_format.setCacheColorHint(0);
        // Pulling for more starts on only when a first page is held. A reply whose arg1 is 0 switches it off.
        offset = formatList.size();
        lv_format.setPullLoadEnable(!formatList.isEmpty());
        lv_format.setPullRefreshEnable(false);
        lv_format.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                // Requests the next page from the current offset; the reply arrives in
                // FormatListHandler.
                getFormat(limit, offset, type);
            }
        });
        adapter = new FormatAdapter(mContext, new FormatSelectHandler(), formatList); //形成列表适配器
        lv_format.setAdapter(adapter);
    }

    /**
     * 设置模板集合
     * @param list
     */
    public void setFormatList(ArrayList<MessageTemplateBean> list) {
        formatList = list;
        adapter = new FormatAdapter(mContext, new FormatSelectHandler(), formatList); //形成列表适配器
        lv_format.setAdapter(adapter);
        // Offset and pull state follow the new list: an empty list disables pulling, and a list of
        // 20 sets offset to 20, so the next pull asks for items from 20 on.
        offset = formatList.size();
        lv_format.setPullLoadEnable(!formatList.isEmpty());
    }

    /**
     * 选择模板回调
     * @param onSelectFormatBack
     */
    public void setOnSelectFormatBack(OnSelectFormatBack onSelectFormatBack) {
        this.onSelectFormatBack = onSelectFormatBack;
    }

    /**
     * 请求模板列表
     * @param limit 每次返回获取数目
     * @param offset 获取起始
     * @param type 获取类型
     */
    private void getFormat(int limit, int offset, int type) {
        // A new FormatListHandler is made per request; a Handler built without a looper is bound
        // to the looper of the thread creating it, here the one that ran onLoadMore.
        MessageFormatTask mfTask = new MessageFormatTask(mContext, new FormatListHandler(), null);
        mfTask.getFormat(limit, offset, type);
    }

    /**
     * 获取所有模板数据集合
     * @return
     */
    private ArrayList<MessageTemplateBean> getAllDatas() {
        // allData is formatList itself, not a copy, so the page is appended in place and the same
        // object is returned. Example: 20 held and 20 received gives 40.
        ArrayList<MessageTemplateBean> allData = formatList;
        if (requestDatas.size() > 0) {
            int count = requestDatas.size();
            for (int i = 0; i < count; i++) {
                allData.add(requestDatas.get(i));
            }
        }
        return allData;
    }

    //模板列表处理
    private class FormatListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both footer states are reset before the switch, so the loading indicator stops on
            // success and on error alike.
            lv_format.stopLoadMore();
            lv_format.stopRefresh();
            switch (msg.what) {
                case 0: //获取模板集合
                    if (msg.arg1 == 0) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    // msg.obj is taken as the received page; it becomes requestDatas whether it is
                    // appended or used as the whole list.
                    requestDatas = (ArrayList)msg.obj;
                    if (isLoadMore) {
                        formatList = getAllDatas();
                        isLoadMore = false;
                    } else {
                        formatList = requestDatas;
                    }
                    // A new adapter is set on every reply instead of notifying the old one, so the
                    // rows are rebound to the list just built.
                    adapter = new FormatAdapter(mContext, new FormatSelectHandler(), formatList); //形成列表适配器
                    lv_format.setAdapter(adapter);
                    lv_format.setPullLoadEnable(hasMore);
                    offset = formatList.size();
                    break;
                case 2: //异常
                    // For what 2, msg.obj is expected to be the text shown in the toast; other
                    // what values are ignored.
                    T.showShort(mContext, (String) msg.obj);
                    break;
            }
        }
    }

    /**
     * 形成列表适配器
     */
    private class FormatAdapter extends BaseAdapter {

        private Context mContext;
        private Handler mHandler;
        private ArrayList<MessageTemplateBean> list = new ArrayList<>();

        public FormatAdapter(Context context, Handler handler, ArrayList<MessageTemplateBean> datas) {
            mContext = context;
            mHandler = handler;
            list = datas;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            FormatViewHolder formatViewHolder = new FormatViewHolder();
            // A row view is inflated only when none is recycled; a recycled view brings its holder
            // back through its tag, so the holder made just above is dropped.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_formatsendtype, null);
                formatViewHolder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.rl_item);
                formatViewHolder.numberIcon = (TextView)convertView.findViewById(R.id.tv_number);
                formatViewHolder.msgText = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(formatViewHolder);
            }else{
                formatViewHolder = (FormatViewHolder)convertView.getTag();
            }
            // Rows are numbered from 1, so position 0 shows "1".
            formatViewHolder.numberIcon.setText(position + 1 + "");
            formatViewHolder.msgText.setText(list.get(position).getContent());
            // The listener is replaced on every bind, so a recycled row reports the bean at its
            // current position.
            formatViewHolder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts the tapped bean as what 0 to FormatSelectHandler, so onBack runs on
                    // that handler's thread.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = list.get(position);
                    mHandler.sendMessage(msg);
                }
            });
            return convertView;
        }

        public class FormatViewHolder{
            public TextView numberIcon, msgText;
            public RelativeLayout itemLayout;
        }
    }

    /**
     * 选择模板
     */
    private class FormatSelectHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only what 0 is handled; it carries the tapped bean from FormatAdapter.
                case 0:
                    MessageTemplateBean mtBean = (MessageTemplateBean)msg.obj;
                    onSelectFormatBack.onBack(mtBean);
                    break;
            }
        }
    }

    //选择模板回调
    public interface OnSelectFormatBack {
        void onBack(MessageTemplateBean mmBean);
    }
}
