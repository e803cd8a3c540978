/*
 * Holds one transaction record as plain getters and setters, plus three derived display values: a
 * friendly time string built from time, an icon URL chosen by payType, and a formatted amount. The
 * class is Serializable with a fixed version id, so stored or passed instances stay compatible as
 * long as fields are only added.
 */
package com.cyvonia.ssc.android.phone.account.model;

import com.cyvonia.ssc.android.phone.base.util.Helper;

import java.io.Serializable;

/**
 * 交易记录
 * state 0 待支付 1 已支付 2 已关闭 3 已扣费；payType 1 微信 2 支付宝
 */
public class BillModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private int state;
	private int payType;
	private double amount;
	private long time;
	private String describe;
	private String title;
	private String billCode;
	private String thirdCode;
	private String mark;
	private long remainingTime;//剩余支付时间（毫秒）
	private String typeId;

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

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public String getThirdCode() {
		return thirdCode;
	}

	public void setThirdCode(String thirdCode) {
		this.thirdCode = thirdCode;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public long getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * 列表显示的时间，如“昨天 9:05”
	 */
	public String getBillTimeStr() {
		// All formatting is delegated to Helper.getFriendlyTime, so time must be in whatever unit
		// that helper expects.
		return Helper.getFriendlyTime(time, true);
	}

	/**
	 * 支付方式图标：微信、支付宝，其余（扣费）为账户图标
	 */
	public String getImgUrl() {
		// Only 1 and 2 have their own icons; any other value, including 0 from an unset field,
		// falls to the account icon, so payType 3 gives pay_account.png.
		switch (payType) {
			case 1:
				return "file://assets/images/pay_wx.png";
			case 2:
				return "file://assets/images/pay_ali.png";
			default:
				return "file://assets/images/pay_account.png";
		}
	}

	/**
	 * 金额，两位小数，如“1,234.50”
	 */
	public String getAmountStr() {
		// The double amount is handed to Helper unchanged, so rounding and grouping happen there,
		// not in this model.
		return Helper.getUSNumberFormat(amount);
	}
}
