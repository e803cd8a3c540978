/*
 * Builds a filter panel that lists deal types as toggle buttons in a two-column grid, sized as
 * fractions of the screen from the app's LayoutProportion. Selection state lives on the
 * DealTypeModel objects passed in, which the adapter both renders from and flips on click. Tapping
 * the bottom bar collects the selected type ids into a JSON array string, fires it to the Weex
 * instance as the global event "filtratelist" under "dealtypelist", then asks the hosting
 * MyAccountActivity to hide the panel.
 */
package com.cyvonia.ssc.android.phone.account.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.account.activity.MyAccountActivity;
import com.cyvonia.ssc.android.phone.account.model.DealTypeModel;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FiltrateView extends RelativeLayout {
    private Context mContext;
    private ArrayList<DealTypeModel> dealTypeModels;
    private RelativeLayout rl_title;
    private GridView gv_filtrate;
    private RelativeLayout rl_bottom;
    private FiltrateAdapter adapter;
    private RelativeLayout rl_main;
    private SSCApp app;
    private LayoutProportion lp;
    /**
     * Each size constant multiplies the screen width or height; on a 1080x1920 screen the panel is
     * 748 wide, with a title 124, a grid area 1598 and a bottom bar 155 high after truncation to
     * int.
     */
    public static final double FILTRATE_TITLE_HEIGHT = 0.0648148148148148;
    public static final double FILTRATE_MAIM_HEIGHT = 0.8325925925925926;
    public static final double FILTRATE_BOTTOM_HEIGHT = 0.0809876543209877;
    public static final double FILTRATE_WIDTH = 0.6933333;

    /**
     * The list is kept by reference, so toggles change selection on the caller's model objects; lp
     * is set before initView because initView sizes every section from it.
     */
    public FiltrateView(Context context, SSCApp app, ArrayList<DealTypeModel> models) {
        super(context);
        mContext = context;
        dealTypeModels = models;
        this.app = app;
        lp = app.getProportion();
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children directly to the panel.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_filtrate, this);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        rl_main = (RelativeLayout) view.findViewById(R.id.rl_filtrate_main);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        gv_filtrate = (GridView) view.findViewById(R.id.gv_filtrate);
        gv_filtrate.setNumColumns(2);
        adapter = new FiltrateAdapter();
        gv_filtrate.setAdapter(adapter);
        rl_title.getLayoutParams().width = (int) (lp.screenW * FILTRATE_WIDTH);
        rl_title.getLayoutParams().height = (int) (lp.screenH * FILTRATE_TITLE_HEIGHT);
        rl_main.getLayoutParams().width = (int) (lp.screenW * FILTRATE_WIDTH);
        rl_bottom.getLayoutParams().width = (int) (lp.screenW * FILTRATE_WIDTH);
        rl_bottom.getLayoutParams().height = (int) (lp.screenH * FILTRATE_BOTTOM_HEIGHT);
        rl_main.getLayoutParams().height = (int) (lp.screenH * FILTRATE_MAIM_HEIGHT);

        // The bottom bar both applies the filter and closes the panel; mContext must be a
        // MyAccountActivity or the cast throws ClassCastException.
        rl_bottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkFiltrate();
                ((MyAccountActivity) mContext).hideFiltrateView();
            }
        });
    }

    public void checkFiltrate() {
        Map<String, Object> params = new HashMap<>();
        params.put("dealtypelist", getDealtypes());
        // Script receives the selection as a JSON string, which is "[]" when nothing is selected.
        app.getmWXSDKInstance().fireGlobalEventCallback("filtratelist", params);
    }

    private String getDealtypes() {
        JSONArray array = new JSONArray();
        // k counts only selected items so ids land at consecutive indexes: with positions 0 and 2
        // selected, their ids go to indexes 0 and 1.
        int k = 0;
        int j = dealTypeModels.size();
        for (int i = 0; i < j; i++) {
            try {
                if (dealTypeModels.get(i).isSelected()) {
                    array.put(k, dealTypeModels.get(i).getTypeId());
                    k++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    private class FiltrateAdapter extends BaseAdapter {

        public FiltrateAdapter() {
        }

        @Override
        public int getCount() {
            return dealTypeModels.size();
        }

        /**
         * Returns no item and a fixed id of 0; getView reads dealTypeModels by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on each call but replaced by the tagged one when a view is
            // recycled, so the button reference always matches convertView.
            FiltrateHolder holder = new FiltrateHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.btn_filtrate, null);
                holder.dealType_btn = (Button) convertView.findViewById(R.id.btn_dealtype);
                convertView.setTag(holder);
            } else {
                holder = (FiltrateHolder) convertView.getTag();
            }
            // Styling is reapplied from the model on every bind because a recycled button may
            // still show another row's state.
            if (dealTypeModels.get(position).isSelected()) {
                holder.dealType_btn.setTextColor(Color.parseColor("#00A1E9"));
                holder.dealType_btn.setSelected(true);
            } else {
                holder.dealType_btn.setTextColor(Color.parseColor("#252525"));
                holder.dealType_btn.setSelected(false);
            }
            holder.dealType_btn.setText(dealTypeModels.get(position).getName());
            holder.dealType_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The click flips the model first and then restyles only this button without
                    // notifyDataSetChanged, so model and button stay in step without a rebind.
                    dealTypeModels.get(position).setSelected(!dealTypeModels.get(position).isSelected());
                    if (dealTypeModels.get(position).isSelected()) {
                        ((Button) view).setTextColor(Color.parseColor("#00A1E9"));
                        ((Button) view).setSelected(true);
                    } else {
                        ((Button) view).setTextColor(Color.parseColor("#252525"));
                        ((Button) view).setSelected(false);
                    }

                }
            });
            return convertView;
        }

        private class FiltrateHolder {
            private Button dealType_btn;
        }
    }
}
