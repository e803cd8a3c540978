// Stand-in for the Weex SDK's com.taobao.weex.common.WXImageStrategy (type only).
package com.taobao.weex.common;

public class WXImageStrategy {
}
