/*
 * Common accessors for responses that carry an int result code and message.
 */
package com.telnevel.cslink.api.bean;

public interface ReturnApiBeanInterface {

	public int getRetCd();
	public String getRetMsg();
	
	public void setRetCd(int retCd);
	public void setRetMsg(String retMsg);
	
}
