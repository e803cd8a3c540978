/*
 * Permission name strings kept as public constants in a nested permission class, so callers refer
 * to them as Manifest.permission followed by the constant name.
 */
package com.cyvonia.ssc.android.phone;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.cyvonia.ssc.android.phone.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.cyvonia.ssc.android.phone.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.cyvonia.ssc.android.phone.permission.MIPUSH_RECEIVE";
    /**
     * 百度推送需要此权限
     */
    public static final String phone = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.cyvonia.ssc.android.phone";
  }
}
