// Stand-in for the Weex SDK's com.taobao.weex.utils.WXSoInstallMgrSdk: every CPU is supported.
package com.taobao.weex.utils;

public class WXSoInstallMgrSdk {
    public static boolean isCPUSupport() {
        return true;
    }
}
