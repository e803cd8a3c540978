/*
 * Holds one variable or sensitive word found in a text: a name plus the start and end offsets of
 * its span.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.bean;

/**
 * 变量或敏感词在文本中的位置
 */
public class VariableLocation {

    private String name;
    private int start;
    private int end;

    public void setName(String name) {
        this.name = name;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
