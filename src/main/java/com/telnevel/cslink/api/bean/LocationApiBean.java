/*
 * Bean for a response that carries only a result: an int code and a message. It implements
 * ReturnApiBeanInterface, so callers can handle it without knowing its concrete type, and toString
 * prints both fields for logging.
 */
package com.telnevel.cslink.api.bean;

public class LocationApiBean implements ReturnApiBeanInterface {

	private int retCd;
	private String retMsg;

	@Override
	public String toString() {
		return "LocationApiBean [retCd=" + retCd + ", retMsg=" + retMsg + "]";
	}

	@Override
	public int getRetCd() {
		return this.retCd;
	}

	@Override
	public String getRetMsg() {
		return this.retMsg;
	}

	@Override
	public void setRetCd(int retCd) {
		this.retCd = retCd;
	}

	@Override
	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;		
	}

}
