/*
 * Lists departments by name and marks the one whose id equals the id given at construction with a
 * selected drawable, and every other row with an unselected one. Each row has two tap areas that
 * both report to the caller's Handler. A tap on the mark area sends a Message with what 0, and a
 * tap elsewhere on the row sends what 1. Both carry the row's department id in obj. setNewList
 * swaps the rows and redraws them, while the selected id stays as given to the constructor.
 */
package com.cyvonia.ssc.android.phone.addressbook.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.base.util.DensityUtil;

import java.util.ArrayList;

public class SelectDeptAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Dept> depts = new ArrayList<Dept>();
    private Handler mHandler;
    private String selectId;

    /**
     * The list is kept by reference. selectId must be non-null because getView calls equals on it
     * for every row.
     */
    public SelectDeptAdapter(Context context, Handler handler, ArrayList<Dept> depts,String selectId) {
        this.depts = depts;
        mHandler = handler;
        mContext = context;
        this.selectId=selectId;
    }

    /**
     * Replaces the list reference and notifies the view so visible rows rebind against the new
     * data.
     */
    public void setNewList(ArrayList<Dept> depts){
        this.depts=depts;
        notifyDataSetChanged();
    }

    private class DeptItemHolder {
        private RelativeLayout rl_item;
        private RelativeLayout rl_selected;
        private TextView tv_name;
        private TextView tv_selected;
    }

    @Override
    public int getCount() {
        return depts.size();
    }

    /**
     * Returns null for every position, so a Dept cannot be fetched through the adapter; department
     * ids reach the caller only through the handler messages.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on each call but is discarded in favour of the tagged one when a
        // recycled view is reused.
        DeptItemHolder holder = new DeptItemHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selectdept, null);
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.group_item_lay);
            holder.rl_selected = (RelativeLayout) convertView.findViewById(R.id.rl_select);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_selected = (TextView) convertView.findViewById(R.id.tv_select);
            convertView.setTag(holder);
        } else {
            holder = (DeptItemHolder) convertView.getTag();
        }
        // The mark is forced to 18 dp square, converted to pixels, on every bind.
        holder.tv_selected.getLayoutParams().height = DensityUtil.dip2px(mContext, 18);
        holder.tv_selected.getLayoutParams().width = DensityUtil.dip2px(mContext, 18);

        holder.tv_name.setText(depts.get(position).getName());
        if (this.selectId.equals(depts.get(position).getId())){
            holder.tv_selected.setBackground(mContext.getResources().getDrawable(R.drawable.pay_selected));
        }else{
            holder.tv_selected.setBackground(mContext.getResources().getDrawable(R.drawable.pay_unselect));
        }
        // Listeners are rebuilt on each bind so they capture this call's position rather than the
        // position a recycled view was first built for.
        holder.rl_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = depts.get(position).getId();
                mHandler.sendMessage(msg);

            }
        });
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = depts.get(position).getId();
                mHandler.sendMessage(msg);

            }
        });
        return convertView;
    }
}
