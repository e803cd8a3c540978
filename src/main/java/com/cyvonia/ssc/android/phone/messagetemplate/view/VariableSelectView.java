/*
 * Shows the message variables in a grid and returns the tapped one through OnVariableBack. The
 * grid's ArrayAdapter is built over the variables list itself. Each time the view is attached,
 * onAttachedToWindow refills that list from SSCApp and notifies the adapter. The empty view shows
 * while no variables are loaded.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;

import java.util.ArrayList;

/**
 * 短信变量选择界面。变量列表取自SSCApp(登录后HomeActivity启动MessageVariableTask获取),点击变量通过OnVariableBack返回变量名。
 */
public class VariableSelectView extends RelativeLayout {

    private GridView gv_variable;
    /**
     * Shared with the adapter. Change it only by clearing and refilling it and then calling
     * notifyDataSetChanged, as onAttachedToWindow does.
     */
    private ArrayList<String> variables = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private OnVariableBack onBack;

    public VariableSelectView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_variableselect, this);
        gv_variable = (GridView) findViewById(R.id.gv_variable);
        gv_variable.setEmptyView(findViewById(R.id.tv_novariable));
        adapter = new ArrayAdapter<String>(context, R.layout.item_variable, variables);
        gv_variable.setAdapter(adapter);
        gv_variable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onBack != null) {
                    // The position indexes the same list the adapter shows, so the text of the
                    // tapped cell is what comes back.
                    onBack.onClick(variables.get(position));
                }
            }
        });
    }

    public void setOnBack(OnVariableBack onBack) {
        this.onBack = onBack;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared on every attach so that a reattached view does not repeat variables; a null
        // source leaves the grid empty with its empty view shown.
        variables.clear();
        if (SSCApp.getInstance().getMessageVariables() != null) {
            variables.addAll(SSCApp.getInstance().getMessageVariables());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击变量回调,返回不带#的变量名
     */
    public interface OnVariableBack {
        void onClick(String variable);
    }
}
