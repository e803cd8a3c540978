// Stand-in for the Weex SDK's com.taobao.weex.bridge.JSCallback.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
