/*
 * Holds one SMS template: its id, text, shared flag and list display type. Equality and hashing go
 * by id alone, so two beans loaded separately for the same template match in sets and in list
 * lookups.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.bean;

/**
 * 短信模板
 */
public class MessageTemplateBean {

    private String id;
    private String content;
    /** 是否共享 */
    private boolean share;
    /** 列表显示类型 0他人共享(不可滑动) 2我的(可滑动删除、共享) */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 同一模板(id相同)视为相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A bean with a null id equals only itself, because the identity check above runs first;
        // an object of any other type is unequal too.
        if (!(o instanceof MessageTemplateBean) || id == null) {
            return false;
        }
        return id.equals(((MessageTemplateBean) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals treating id-less beans as distinct
        // objects.
        return id == null ? 0 : id.hashCode();
    }
}
