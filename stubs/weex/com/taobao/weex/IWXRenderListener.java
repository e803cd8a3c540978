// Stand-in for the Weex SDK's com.taobao.weex.IWXRenderListener (only onViewCreated).
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);
}
