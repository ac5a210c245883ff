/*
 * Holds the fixed server addresses, app codes and push keys, and builds REST endpoint URLs by
 * joining server, port and context path. The URL builders read deviceId or userId from the Globals
 * singleton at the moment they are called, so those fields must be set first; a null field is
 * joined as the text "null".
 */
package com.telnevel.cslink.property;

/**
 * 상수 선언 Package
 */
public class Const {

	public final static String TELNEVEL_PORT = "80";
	public final static String TELNEVEL_MOBILE_PORT = "8080";
	public final static String CONTEXT = "/rest";
	
	public final static String LOCATION_REST_URL = "http://api.example/rest/";
	public final static String TELNEVEL_SERVER = "http://api.example";
	
	public final static int BRIDGE_APK_VERSION_CHECK = 10000;
	public final static String APK_VERSION_JSON_URL = "http://download.example/json/Appinfo.JSON";
	public final static String APK_DOWNLOAD_URL = "http://download.example/applink/cs_Link/CSLink.apk";	

	public final static String SUCCESS_CODE = "0";
	public final static String URL = "";

	public final static String CALL_CENTER_PHONE_NUMBER = "080-000-0000";

	public static final class AppCode {
		public final static int CSLINK = 5;
		public final static String APP_NUMBER = "0";
		public final static String PLATFORM_TYPE_ANDROID = "01";
	}
	
	public static String getInitConn() {
		Globals g = Globals.getInstance();
		// Example: with deviceId "abc" this gives TELNEVEL_SERVER +
		// ":80/rest/initConn/0?appNo=0&platformType=01&deviceId=abc". The query values are written
		// here as literals, so changing APP_NUMBER or PLATFORM_TYPE_ANDROID does not change this
		// URL.
		String uri = TELNEVEL_SERVER+":"+TELNEVEL_PORT + CONTEXT + "/initConn/0?appNo=0&platformType=01&deviceId="+g.deviceId ;
		return uri;
	}
	
	
	/** push */
	public final static String PAGE_NO = "PAGE_NO";
	public final static String PUSH_SEQ_ID ="pushSeqId";
	public final static String MODE ="push";
	
	public static String postPushId() {
		Globals g = Globals.getInstance();
		// Posting the push id and reporting a received push both use a path under /push/ scoped by
		// the current Globals userId. The receive endpoint adds "/receive" to that path.
		String uri = TELNEVEL_SERVER+":"+TELNEVEL_PORT + CONTEXT + "/push/" + g.userId;  
		return uri;
	}

	public static String uploadAttachImage() {
		String uri = TELNEVEL_SERVER+":"+TELNEVEL_PORT + CONTEXT + "/file/upload";
		return uri;
	}
	
	public static String pushReceiver() {
		Globals g = Globals.getInstance();
		String uri = TELNEVEL_SERVER+":"+TELNEVEL_PORT + CONTEXT + "/push/" + g.userId + "/receive";
		return uri;
	}

	
	public final static String PUSH_URL = "pushUrl";

}
