/*
 * Bean with only an int result code and a message. It does not implement ReturnApiBeanInterface,
 * and its toString labels it RetBean.
 */
package com.telnevel.cslink.api.bean;

public class RetApiBean {
	
	private int retCd;
	private String retMsg;
	
	@Override
	public String toString() {
		return "RetBean [retCd=" + retCd + ", retMsg=" + retMsg + "]";
	}
	
	public int getRetCd() {
		return this.retCd;
	}
	
	public String getRetMsg() {
		return this.retMsg;
	}

	public void setRetCd(int retCd) {
		this.retCd = retCd;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;		
	}
}
