/*
 * Serializable record of a single message: its state, times, recipient and auditor ids with their
 * display strings, the content and the review details, all reached through getters and setters.
 * Identity is the id alone: equals and hashCode both use only id, so two beans with the same id
 * match in lists and hash sets whatever their other fields hold.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.bean;

import java.io.Serializable;

/**
 * 短信记录:发送记录、审核记录及预览发送时的短信对象
 */
public class MessageBean implements Serializable {

    /**
     * The only key for equals and hashCode; changing it while the bean is in a hash set leaves the
     * bean filed under its old hash.
     */
    private String id;
    /** 0待发送 1待审核 2已发送 3待修改 */
    private int state;
    private long submitTime;
    private long auditTime;
    /** 收件人、审核人的显示文字 */
    private String recipientsStr;
    private String auditsStr;
    /** 收件人、审核人id列表 */
    private RecipientsBean recipients;
    private RecipientsBean audits;
    private String content;
    private String opinion;
    private String auditName;
    private String delivered;
    private String sender;
    private String dept;
    /** 发送时机 0审核通过立即发送 1审核通过提交人发送 2未选择 */
    private int action = 2;
    /** 送达失败列表是否可查看 */
    private boolean click;
    private int sendNumber;
    private String formatId;
    private boolean addFormat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public long getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(long auditTime) {
        this.auditTime = auditTime;
    }

    public String getRecipientsStr() {
        return recipientsStr;
    }

    public void setRecipientsStr(String recipientsStr) {
        this.recipientsStr = recipientsStr;
    }

    public String getAuditsStr() {
        return auditsStr;
    }

    public void setAuditsStr(String auditsStr) {
        this.auditsStr = auditsStr;
    }

    public RecipientsBean getRecipients() {
        return recipients;
    }

    public void setRecipients(RecipientsBean recipients) {
        this.recipients = recipients;
    }

    public RecipientsBean getAudits() {
        return audits;
    }

    public void setAudits(RecipientsBean audits) {
        this.audits = audits;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getAuditName() {
        return auditName;
    }

    public void setAuditName(String auditName) {
        this.auditName = auditName;
    }

    public String getDelivered() {
        return delivered;
    }

    public void setDelivered(String delivered) {
        this.delivered = delivered;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public void setSendNumber(int sendNumber) {
        this.sendNumber = sendNumber;
    }

    public String getFormatId() {
        return formatId;
    }

    public void setFormatId(String formatId) {
        this.formatId = formatId;
    }

    public boolean isAddFormat() {
        return addFormat;
    }

    public void setAddFormat(boolean addFormat) {
        this.addFormat = addFormat;
    }

    /**
     * 同一条短信记录(id相同)视为相等,用于从列表中移除
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null id never equals another object, so a bean without an id equals only itself;
        // instanceof also lets subclasses match.
        if (!(o instanceof MessageBean) || id == null) {
            return false;
        }
        // For example, two beans with id "a" but states 0 and 2 are equal.
        return id.equals(((MessageBean) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals because such beans equal only
        // themselves.
        return id == null ? 0 : id.hashCode();
    }
}
