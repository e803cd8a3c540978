package com.cyvonia.ssc.android.phone.addressbook.index;

//定义搜索类型的常数
public class Const {
  //按单个字符索引查询
  public static final int FIND_CHAR_BY_CHAR=0;
  //按任意多个连续的字符索引查询
  public static final int FIND_ANY_CHAR=1;
}
