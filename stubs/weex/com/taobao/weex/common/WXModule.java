// Stand-in for the Weex SDK's com.taobao.weex.common.WXModule (base class of the native modules).
package com.taobao.weex.common;

public abstract class WXModule {
}
