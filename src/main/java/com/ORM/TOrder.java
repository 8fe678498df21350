/*
 * Plain data holder for one order record: an id, a type code, a money amount, two text fields and
 * a creation time. It is filled either through the six-argument constructor or field by field
 * through the setters, and it does no validation and keeps no derived state.
 */
package com.ORM;

import java.util.Date;

public class TOrder {

	private int fiOrderId;
	private int fiOrderType;
	private float ffOrderMoney;
	private String fsOrderDesc;
	private String fsOrderInfo;
	private Date fdOrderCreatetime;
	
	/**
	 * Leaves every field at its default (0, 0.0f or null), so callers fill values afterwards
	 * through the setters.
	 */
	public TOrder(){
		
	}

	public float getFfOrderMoney() {
		return ffOrderMoney;
	}
	

	public void setFfOrderMoney(float ffOrderMoney) {
		this.ffOrderMoney = ffOrderMoney;
	}
	

	public String getFsOrderDesc() {
		return fsOrderDesc;
	}
	

	public void setFsOrderDesc(String fsOrderDesc) {
		this.fsOrderDesc = fsOrderDesc;
	}
	

	public String getFsOrderInfo() {
		return fsOrderInfo;
	}
	

	public void setFsOrderInfo(String fsOrderInfo) {
		this.fsOrderInfo = fsOrderInfo;
	}
	

	public Date getFdOrderCreatetime() {
		return fdOrderCreatetime;
	}
	

	public void setFdOrderCreatetime(Date fdOrderCreatetime) {
		this.fdOrderCreatetime = fdOrderCreatetime;
	}

	/**
	 * Stores all six values as given; the Date reference itself is kept, so later changes to that
	 * Date object show through the getter.
	 */
	public TOrder(int fiOrderId, int fiOrderType, float ffOrderMoney,
			String fsOrderDesc, String fsOrderInfo, Date fdOrderCreatetime) {
		this.fiOrderId = fiOrderId;
		this.fiOrderType = fiOrderType;
		this.ffOrderMoney = ffOrderMoney;
		this.fsOrderDesc = fsOrderDesc;
		this.fsOrderInfo = fsOrderInfo;
		this.fdOrderCreatetime = fdOrderCreatetime;
	}
	

	public int getFiOrderId() {
		return fiOrderId;
	}

	public void setFiOrderId(int fiOrderId) {
		this.fiOrderId = fiOrderId;
	}

	public int getFiOrderType() {
		return fiOrderType;
	}

	public void setFiOrderType(int fiOrderType) {
		this.fiOrderType = fiOrderType;
	}
	
	
}
