/*
 * Intercepts page navigation in the app's WebView and turns links that use the aspn scheme into
 * native actions. shouldOverrideUrlLoading first lets attachment links from certain pages, tel:
 * links and download paths load normally. It also clears the static upload state on MainActivity
 * when the user moves to a list or main page. It then reads the link's authority and dispatches on
 * it. Some cases store query values into MainActivity statics or Globals, and others post a code
 * to the handler given in the constructor. On API levels below Jelly Bean, the query string is
 * kept in params and passed to the page's onPageFinished JavaScript function.
 */
package com.telnevel.cslink.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnevel.cslink.activity.MainActivity;
import com.telnevel.cslink.property.Globals;

public class AspnWebViewClient extends WebViewClient {

    private static final String TAG = AspnWebViewClient.class.getSimpleName();
	
	/**
	 * Handler codes for checkSheet and confirmDocument. They are sent only after svcNo and eqNo
	 * have been stored on MainActivity.
	 */
	private final int CALL_CHECK_SHEET = 20;
	private final int CALL_CONFIRM_DOCUMENT = 21;
	
	/**
	 * Holds the query string of the last aspn link on API levels below Jelly Bean.
	 * shouldOverrideUrlLoading sets or clears it, and onPageFinished hands it to the page.
	 */
	private String params;

    /* Bridge 분기 Value */
    private static final int BRIDGE_LOGOUT = 2;
    /**
     * These are the Message.what values the activity's handler switches on, so they must match the
     * handler and stay distinct. The photo, reqrHp and cnfmCustHp cases send a plain Message whose
     * what stays 0. Those messages are told apart only by the key in their bundle.
     */
    private static final int BRIDGE_MAIN_ACTIVITY_FOR_LOCATION = 4;
    private static final int FINGER_PRINT_MESSAGE_CUSTOMER = 7;
    private static final int FINGER_PRINT_MESSAGE_ENGINEER = 8;
    
    private static final int BRIDGE_GUIDANCE = 9;
    private static final int BRIDGE_CHECKLIST = 10;

    private static final int BRIDGE_REGIST = 15;
    private static final int BRIDGE_QRCODE_READER = 16;
    private static final int BRIDGE_ORDER_SIGN_APPRAISAL = 17;
    private static final int BRIDGE_APPINFO = 22;
    private static final int BRIDGE_SIGN_NOT_AVAILABLE = 23;

    private static final int BRIDGE_CALL_CENTER = 11;
    private static final int BRIDGE_SCHEDULE = 12;
    private static final int BRIDGE_CONTACT = 13;

    private static final int BRIDGE_GCM_REGIST = 14;
	
	private Handler mHandler;	
	private Context  mContext;

	/**
	 * Messages posted to mainHandler run later on that handler's thread, not inside this callback.
	 */
	public AspnWebViewClient(Context mContext, Handler mainHandler) {
		this.mHandler = mainHandler;
		this.mContext = mContext;
	}

	private static String toJsStringContent(String s) {
		// The extra 16 is only starting room; the builder grows as escapes are added.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c == '&' || c == '\u2028' || c == '\u2029' || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Errors are only logged; super keeps the default error handling.
		Log.d(TAG, "js error description: " + description);
		Log.d(TAG, "js error failingUrl: " + failingUrl);
	}
	
    @Override
    public void onPageFinished(WebView view, String urlStr) {
    	/*
    	 * JELLY_BEAN(16) 미만 Version처리
    	 * callback function 호출용.
    	 */
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        	view.loadUrl("javascript: onPageFinished('" + toJsStringContent(String.valueOf(Uri.decode(params))) + "');");
   
    	super.onPageFinished(view, urlStr);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
        // A link carrying sgntFileGrpNo or orderFileGrpNo, clicked while the view's original page
        // is a list, message list or main form, is returned false so the WebView loads it itself.
        // The same applies to a receiptFileGrpNo link on the public map page. From those pages,
        // the group-number cases below are never reached for such links.
        if ( (urlStr.indexOf("sgntFileGrpNo") > -1 && view.getOriginalUrl().indexOf("getMyList") > -1) ||
        	 (urlStr.indexOf("orderFileGrpNo") > -1 && view.getOriginalUrl().indexOf("getMyList") > -1) ){
        	
        	return false;    //WebView에서 그대로 로딩
        	
        } else if ( (urlStr.indexOf("sgntFileGrpNo") > -1 && view.getOriginalUrl().indexOf("Msg_getMsgList") > -1) ||
           		  (urlStr.indexOf("orderFileGrpNo") > -1 && view.getOriginalUrl().indexOf("Msg_getMsgList") > -1) ) {
            
            return false;    //WebView에서 그대로 로딩
           		 	
        } else if ( (urlStr.indexOf("sgntFileGrpNo") > -1 && view.getOriginalUrl().indexOf("mainForm") > -1) ||
        			(urlStr.indexOf("orderFileGrpNo") > -1 && view.getOriginalUrl().indexOf("mainForm") > -1) ) {

            return false;    //WebView에서 그대로 로딩

        } else if (urlStr.indexOf("receiptFileGrpNo") > -1 &&  view.getOriginalUrl().indexOf("getPublicMap") > -1) {
            return false;    //WebView에서 그대로 로딩

        } else {
        	     
            // Moving to the main, map, message-list or my-list page while any group number is set
            // drops the pending upload state. That means the group numbers, the material image and
            // both upload collections; sgntFileImage is left as it is.
            if ( ((urlStr.indexOf("mainForm") > -1) || (urlStr.indexOf("getPublicMap") > -1) || (urlStr.indexOf("Msg_getMsgList") > -1)  || (urlStr.indexOf("getMyList") > -1))
            	  && ( (MainActivity.receiptFileGrpNo != null)  || (MainActivity.orderFileGrpNo != null) || (MainActivity.sgntFileGrpNo != null) || (MainActivity.matlGrpNo != null) )) {  //업로드 이력이 있을 때 
            	
				//첨부파일 업로드 이력 공백처리
                MainActivity.receiptFileGrpNo = null;
                MainActivity.orderFileGrpNo = null;
                MainActivity.sgntFileGrpNo = null;
				MainActivity.matlGrpNo = null;
				MainActivity.matlFileImage = null;
    	    	
	        	//첨부파일 지우기
    	    	MainActivity.uploadFileHashMap.clear();
    	    	MainActivity.UploadFileList.clear();
				
			}

            // Phone links are left to the WebView's default handling.
            if (urlStr.startsWith("tel:")) {
                return false;
            }

            // Any URL whose path contains "download", such as "/file/download/1", loads normally.
            // getPath can be null for URIs such as mailto:, hence the check.
            String path = Uri.parse(urlStr).getPath();
            if( path != null && (path.indexOf("download")) > -1) {
            	return false;
            }
            
            /*
        	 * JELLY_BEAN(16) 미만 Version처리
             */
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                if (urlStr.startsWith("aspn://") && (urlStr.indexOf("?") > -1)) {
                    String fileUri = urlStr.substring(0, urlStr.indexOf("?"));
                    params = urlStr.substring(urlStr.indexOf("?")+1);
                    view.loadUrl(fileUri);
                    return true;
                }
                else
                	params = null;
            }

    		/*
    		 * aspn -> http 로 replace하기전 aspn://로 시작하는 url처리를 한다.
    		 */
    		String fakeUrlStr = urlStr.replace("aspn", "http");
    		
            Uri uri = Uri.parse(fakeUrlStr);
            Log.d(TAG,"getProtocol: "+uri.getScheme());
            Log.d(TAG,"getAuthority: "+uri.getAuthority());
            Log.d(TAG,"getHost: "+uri.getHost());
            Log.d(TAG,"getPath: "+uri.getPath());
            Log.d(TAG,"getUserInfo: "+uri.getUserInfo());
            Log.d(TAG,"getPort: "+uri.getPort());

            // Links without an authority get the default handling.
            if (uri.getAuthority() == null) {	// mailto: 처럼 authority 가 없는 URL
                return super.shouldOverrideUrlLoading(view, urlStr);
            }
                     
            if (uri.getAuthority().equalsIgnoreCase("deviceid")) {
            	Globals g = Globals.getInstance();
            	// Answers the page through its setDeviceId function, passing the platform code 01
            	// and a null deviceId as the text 'null'.
            	view.loadUrl("javascript: setDeviceId('"+g.deviceId+"', '01');");
            	Log.d("TAG", "javascript = setDeviceId("+g.deviceId+", "+"01"+");");
            	return true;
				
            } else if (uri.getAuthority().equalsIgnoreCase("login")) {

            	// The credentials are stored in Globals before the push-registration code is
            	// posted, so the handler can read them when it runs. A missing parameter is stored
            	// as null.
            	Globals g = Globals.getInstance();
            	g.userId = uri.getQueryParameter("userId");
            	g.userKey = uri.getQueryParameter("userKey");

                Log.i(TAG, "userId : " + g.userId);

                mHandler.sendEmptyMessage(BRIDGE_GCM_REGIST);
             return true;

          }else if (uri.getAuthority().equalsIgnoreCase("receiptFileGrpNo")) {
				//수신확인증 첨부추가 클릭시 수신확인증예 대한 첨부 그룹번호
    			MainActivity.receiptFileGrpNo = uri.getQueryParameter("fileGrpNo");
                // Starting a receipt attachment clears the order and sign groups, pending uploads,
                // the sign image and the material state, so only the receipt group stays active.
                MainActivity.orderFileGrpNo = null;
                MainActivity.sgntFileGrpNo = null;
				//첨부파일 추가 정보 삭제
                MainActivity.uploadFileHashMap.clear();
                MainActivity.UploadFileList.clear();
                MainActivity.sgntFileImage = null;
				MainActivity.matlGrpNo = null;
				MainActivity.matlFileImage = null;
                Log.i(TAG, "receiptFileGrpNo : " + uri.getQueryParameter("fileGrpNo"));
                return true;
          }else if (uri.getAuthority().equalsIgnoreCase("orderFileGrpNo")) {
				//작업완료증 첨부추가 클릭시 작업완료증예 대한 첨부 그룹번호
    			MainActivity.orderFileGrpNo = uri.getQueryParameter("fileGrpNo");
                // An order group clears the receipt group but keeps any sign group and sign image,
                // so signing and order attachments can be active together.
                MainActivity.receiptFileGrpNo = null;
				//첨부파일 추가 정보 삭제
				MainActivity.uploadFileHashMap.clear();
				MainActivity.UploadFileList.clear();
				MainActivity.matlGrpNo = null;
				MainActivity.matlFileImage = null;
				Log.i(TAG, "orderFileGrpNo : " + uri.getQueryParameter("fileGrpNo"));
				return true;
				
          }else if (uri.getAuthority().equalsIgnoreCase("sgntFileGrpNo")) {
	    		//서명받기 클릭시 서명파일예 대한 첨부 그룹번호
    			MainActivity.sgntFileGrpNo =uri.getQueryParameter("fileGrpNo");
				Log.i(TAG, "sgntFileGrpNo : " + uri.getQueryParameter("fileGrpNo"));
				return true;        
				
          }else if (uri.getAuthority().equalsIgnoreCase("matlFileGrpNo")) {
				//자재반환상세 클릭시 자재반환예 대한 첨부 그룹번호
				MainActivity.matlGrpNo = uri.getQueryParameter("fileGrpNo");
				Log.i(TAG, "matlGrpNo : " + uri.getQueryParameter("fileGrpNo"));
				return true;

          } else if (uri.getAuthority().equalsIgnoreCase("regist")){
            // Each authority from here to notAvail that carries no data only posts its code, and
            // the handler decides the action.
            this.mHandler.sendEmptyMessage(BRIDGE_REGIST);
            return true;
				
          } else if (uri.getAuthority().equalsIgnoreCase("customerConfirmPrint")){
                this.mHandler.sendEmptyMessage(FINGER_PRINT_MESSAGE_CUSTOMER);
                return true;
                
          } else if (uri.getAuthority().equalsIgnoreCase("lsEngineerConfirmPrint")){
                this.mHandler.sendEmptyMessage(FINGER_PRINT_MESSAGE_ENGINEER);
                return true;
          
          } else if (uri.getAuthority().equalsIgnoreCase("guidance")) {
              this.mHandler.sendEmptyMessage(BRIDGE_GUIDANCE);
              return true;
              
          } else if (uri.getAuthority().equalsIgnoreCase("checklist")) {
              this.mHandler.sendEmptyMessage(BRIDGE_CHECKLIST);
              return true;
              
          } else if (uri.getAuthority().equalsIgnoreCase("location")){    	//위치관리페이지로 이동 요청
              this.mHandler.sendEmptyMessage(BRIDGE_MAIN_ACTIVITY_FOR_LOCATION);
              return true;
              
          } else if (uri.getAuthority().equalsIgnoreCase("logout")) { //로그아웃
              this.mHandler.sendEmptyMessage(BRIDGE_LOGOUT);
              return true;

          } else if ( uri.getAuthority().equalsIgnoreCase("photo") ){	//파라미터 전달받아 Photo Upload
              	// A missing imgId is put into the bundle as null.
              	String imgId = uri.getQueryParameter("imgId");
              	Log.i(TAG, "imgId : " + imgId);
     			
              	//Bundle to Handler
     			Bundle bundle = new Bundle();
                Message msg = new Message();
                bundle.putString("imgId", imgId);
                msg.setData(bundle);
                this.mHandler.sendMessage(msg);      
                return true;

          } else if (uri.getAuthority().equalsIgnoreCase("callCenter")) { //Call Center
              this.mHandler.sendEmptyMessage(BRIDGE_CALL_CENTER);
              return true;
              
          } else if (uri.getAuthority().equalsIgnoreCase("schedule")) { //일정화면요청
              this.mHandler.sendEmptyMessage(BRIDGE_SCHEDULE);
              return true;
              
          } else if (uri.getAuthority().equalsIgnoreCase("contact")) { //연락처
              this.mHandler.sendEmptyMessage(BRIDGE_CONTACT);
              return true;
              
          } else if (uri.getAuthority().equalsIgnoreCase("qrcode")) {
              this.mHandler.sendEmptyMessage(BRIDGE_QRCODE_READER);

              return true;

          } else if (uri.getAuthority().equalsIgnoreCase("orderSignAppraisal")) {		//작업완료증 평가 전자서명 입력

              this.mHandler.sendEmptyMessage(BRIDGE_ORDER_SIGN_APPRAISAL);

              return true;
          }
          else if (uri.getAuthority().equalsIgnoreCase("matlClose")) {		//부품요청 상세 이동 후 창닫기
          	  //첨부파일 추가 정보 삭제
        	  Log.i(TAG, "부품요청팝업을 닫습니다");
        	  // Closing the parts-request popup drops only the material group number and image.
        	  MainActivity.matlGrpNo = null; MainActivity.matlFileImage = null;
        	  
              return true;
          }

          else if (uri.getAuthority().equalsIgnoreCase("imageUp")) {		//이미지 확대보기
        	  Log.i(TAG, "이미지 확대보기");
        	  // imageUp acts as a flag: "up" while an enlarged image is shown, and null after
        	  // imageDown.
        	  MainActivity.imageUp = "up";
        	  
              return true;
          }
          else if (uri.getAuthority().equalsIgnoreCase("imageDown")) {		//확대이미지 닫기
        	  Log.i(TAG, "확대이미지 Remove ");
        	  MainActivity.imageUp = null;
        	  
              return true;
          }

          else if (uri.getAuthority().equalsIgnoreCase("guide") ){
            mHandler.sendEmptyMessage(BRIDGE_APPINFO);
            return true;

          } else if (uri.getAuthority().equalsIgnoreCase("reqrHp") ){

               // reqrHp and cnfmCustHp pass their query value to the handler under a bundle key
               // with the same name.
               String reqrHp = uri.getQueryParameter("reqrHp");

               //Bundle to Handler
               Bundle bundle = new Bundle();
               Message msg = new Message();
               bundle.putString("reqrHp", reqrHp);
               msg.setData(bundle);
               this.mHandler.sendMessage(msg);
               return true;

          } else if (uri.getAuthority().equalsIgnoreCase("cnfmCustHp") ){

               String cnfmCustHp = uri.getQueryParameter("cnfmCustHp");
               Log.i(TAG, "cnfmCustHp : " + cnfmCustHp);
               //Bundle to Handler
               Bundle bundle = new Bundle();
               Message msg = new Message();
               bundle.putString("cnfmCustHp", cnfmCustHp);
               msg.setData(bundle);
               this.mHandler.sendMessage(msg);
               return true;

          } else if (uri.getAuthority().equalsIgnoreCase("notAvail")) {
                  this.mHandler.sendEmptyMessage(BRIDGE_SIGN_NOT_AVAILABLE);
                  return true;

          } else if (uri.getAuthority().equalsIgnoreCase("checkSheet")) {	//점검표
              // svcNo and eqNo are set before the message is posted, because the handler reads
              // them later. The same happens for confirmDocument.
              MainActivity.svcNo = uri.getQueryParameter("svcNo");
              MainActivity.eqNo = uri.getQueryParameter("eqNo");
              this.mHandler.sendEmptyMessage(CALL_CHECK_SHEET);
              return true;

          } else if (uri.getAuthority().equalsIgnoreCase("confirmDocument")) {	//완료확인서
              MainActivity.svcNo = uri.getQueryParameter("svcNo");
              MainActivity.eqNo = uri.getQueryParameter("eqNo");
              this.mHandler.sendEmptyMessage(CALL_CONFIRM_DOCUMENT);
              return true;
          }
          // Unknown authorities go to the base class, which returns false, so the WebView tries to
          // load the original urlStr.
          return super.shouldOverrideUrlLoading(view, urlStr);
        }
    }
}
