/*
 * Holds one transaction-type filter option: its display name, the type id it stands for, and a
 * mutable flag for whether it is chosen.
 */
package com.cyvonia.ssc.android.phone.account.model;

/**
 * 交易类型（筛选条件）
 */
public class DealTypeModel {
	private String name;
	private String typeId;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
