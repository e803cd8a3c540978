// Stand-in for the Weex SDK's com.taobao.weex.ui.component.NestedContainer (type only).
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
