/*
 * Holds the init-connection response that MainController receives through GsonRequest: a result
 * code and message, plus update, notice and app-version values, all as strings. MainController
 * reads only retCd, appUrl, appVer and updNessYn, and reads the last three only when retCd equals
 * "0".
 */
package com.telnevel.cslink.api.bean;

public class InitConnApiBean {
	private String noticeNo;   //공지 번호
	private String updNessYn;  //업데이트 필요 여부
	private String appUrl;     //배포 URL
	private String noticeUrl;  //공지 URL
	private String appVer;     //App 버전
	/**
	 * Unlike the int codes in the other beans, this code is a String, so success is tested by
	 * comparing it as text with "0".
	 */
	private String retCd;      //결과 코드
	private String retMsg;     //결과 문구
	
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public String getNoticeNo() {
		return noticeNo;
	}
	public void setNoticeNo(String noticeNo) {
		this.noticeNo = noticeNo;
	}
	public String getAppVer() {
		return appVer;
	}
	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}
	public String getRetMsg() {
		return retMsg;
	}
	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}
	public String getNoticeUrl() {
		return noticeUrl;
	}
	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}
	public String getRetCd() {
		return retCd;
	}
	public void setRetCd(String retCd) {
		this.retCd = retCd;
	}
	public String getUpdNessYn() {
		return updNessYn;
	}
	public void setUpdNessYn(String updNessYn) {
		this.updNessYn = updNessYn;
	}
	
}
