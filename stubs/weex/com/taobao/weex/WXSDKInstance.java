// Stand-in for the Weex SDK's com.taobao.weex.WXSDKInstance: records the page URL, hands an empty root view to the listener, draws nothing.
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;

import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        mBundleUrl = url;
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(this, new FrameLayout(mContext));
        }
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /** No JS runs here, so the event reaches no page. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }
}
