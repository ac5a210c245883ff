/*
 * Response for a photo request: an int result code and message, plus the stored file's URL, the
 * thumbnail URL and a receipt photo number. It has the same retCd and retMsg accessors as
 * ReturnApiBeanInterface but does not implement it, so it cannot be passed where that interface is
 * expected.
 */
package com.telnevel.cslink.api.bean;

public class PhotoApiBean {
	
	private int retCd;
	private String retMsg;
	private String fileURL;
	private String thumbnailURL;
	private String receiptPhotoNo;
	
	@Override
	public String toString() {
		return "PhotoApiBean [retCd=" + retCd + ", retMsg=" + retMsg
				+ ", fileURL=" + fileURL + ", thumbnailURL="
				+ thumbnailURL + ", receiptPhotoNo=" + receiptPhotoNo + "]";
	}
	
	public int getRetCd() {
		return this.retCd;
	}
	
	public String getRetMsg() {
		return this.retMsg;
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setRetCd(int retCd) {
		this.retCd = retCd;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;		
	}
	
	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getReceiptPhotoNo() {
		return receiptPhotoNo;
	}

	public void setReceiptPhotoNo(String receiptPhotoNo) {
		this.receiptPhotoNo = receiptPhotoNo;
	}
	
}
