/*
 * Renders a Weex page for a subclass: loadUrl creates a new WXSDKInstance with this activity as
 * its render listener, hands it to SSCApp and requests the URL; onViewCreated then replaces
 * mContainer's children with the page's root view.
 */
package com.cyvonia.ssc.android.phone.account.activity;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

/**
 * Weex 页面的宿主：把 URL 指向的页面渲染进 mContainer
 */
public abstract class AbsWeexActivity extends AppCompatActivity implements IWXRenderListener {
    protected Uri mUri;
    protected ViewGroup mContainer;
    protected WXSDKInstance mInstance;

    protected void loadUrl(String url) {
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        // 模块和原生界面通过 SSCApp 向当前页面发送全局事件
        SSCApp.getInstance().setmWXSDKInstance(mInstance);
        mInstance.renderByUrl(getPackageName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // A subclass must assign mContainer before the page view arrives; removing the old
        // children first leaves only one page view in the container.
        mContainer.removeAllViews();
        mContainer.addView(view);
    }
}
