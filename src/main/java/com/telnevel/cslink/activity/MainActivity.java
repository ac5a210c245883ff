/*
 * Hosts a web view and acts as the native side of its page: the page asks for native work through
 * messages that reach handler, and native results go back by loading javascript: URLs that call
 * page functions. Camera, album, contact, signature and QR results arrive in onActivityResult and
 * are re-encoded as Base64 JPEG for the page. Photo files are kept in the static uploadFileHashMap
 * or in matlFileImage. The static fields receiptFileGrpNo, orderFileGrpNo, sgntFileGrpNo and
 * matlGrpNo decide which multipart upload regist starts, and the success paths clear them. At
 * start a background version check posts a handler message that may download and install a newer
 * APK.
 */
package com.telnevel.cslink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import aspn.mobile.android.util.AndroidUtil;
import aspn.mobile.android.util.DateUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.zxing.client.android.CaptureActivity;
import com.telnevel.cslink.R;
import com.telnevel.cslink.api.bean.RetApiBean;
import com.telnevel.cslink.api.request.GsonRequest;
import com.telnevel.cslink.api.response.CommonErrorListener;
import com.telnevel.cslink.base.AspnActivity;
import com.telnevel.cslink.controller.MainController;
import com.telnevel.cslink.gcm.GcmRegister;
import com.telnevel.cslink.property.Const;
import com.telnevel.cslink.property.Globals;
import com.telnevel.cslink.utils.JSONParser;
import com.telnevel.cslink.utils.JSONParserUtils;
import com.telnevel.cslink.webview.AspnWebViewClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lee.whdghks913.WebViewAllCapture.WebViewAllCapture;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * Much of the state shared with the page lives in public static fields, so it outlives a single
 * instance of this activity and changes only where this class assigns it. init recreates the two
 * upload collections on every onCreate.
 */
public class MainActivity extends AspnActivity {
	
	/**
	    * Log tag
	    */
	    private static final String   TAG = "MainActivity";

	        /**
	         * Request codes for startActivityForResult
	         */
	        private static final int INTENT_SIGN_C  = 1111;
	        /**
	         * INTENT_SIGN_C and INTENT_SIGN_E both start FingerSignActivity. Only the request code
	         * tells onActivityResult whether to report the result to onCustomerPrintFinished or to
	         * onEngineerPrintFinished.
	         */
	        private static final int INTENT_SIGN_E  = 1112;
	        private static final int INTENT_CONTACT = 1113;
	        /**
	         * Marks the FingerSignAppraisalActivity result, which carries an appraisal string as
	         * well as the signature path.
	         */
	        private static final int INTENT_SIGN_O  = 1114;
	        /**
	         * Marks the QR capture result; its quCodeResultUrl extra is loaded into the web view.
	         */
	        private static final int REQUEST_CODE   = 2000;

	        /**
	         * Context
	         */
	        private   static    Context  mContext;

	        /**
	         * WebView
	         */
	        private   WebView web_content;
	        
	        /**
	         * SharedPreferences
	         */
	        private   SharedPreferences sp;
	        
	        /**
	         * Uri
	         */
	        private Uri mImageCaptureUri;
	        
	        /**
	         * ProgressDialog
	         */
	        private ProgressDialog mProgress;

	        /**
	         * Order sign image to upload
	         */
	        public static   File sgntFileImage=null;
	        
	        /**
	         * Material request image to upload
	         */
	        public static   File matlFileImage=null;
	        
	        /**
	         * String
	         */
	        public static   String  receiptFileGrpNo=null;
	        /**
	         * When non-null, each of these fields marks which kind of attachment set the current
	         * screen is building. regist tests their combination to choose between a direct
	         * fn_submit(0), a signature-only upload and a photo upload. The success paths and the
	         * back-key confirmations set them to null again.
	         */
	        public static   String  orderFileGrpNo=null;
	        public static   String  sgntFileGrpNo=null;
	        /**
	         * While matlGrpNo is set, photo results bypass uploadFileHashMap: each new camera or
	         * album photo replaces the single matlFileImage instead of being added under imgId.
	         */
	        public static   String  matlGrpNo=null;
	        
	        /**
	         *File
	         */
	        private File orderSignTag;
	        
	        /**
	         * ArrayList
	         */
	        public static ArrayList<String> UploadFileList;

	        /**
	         * HashMap
	         */
	        public static HashMap<String ,File> uploadFileHashMap;

	        /**
	         * Message codes sent to the handler
	         */
	        private final int         START_LOGOUT           = 2;
	        /**
	         * These values are compared with Message.what in handler. A message whose what matches
	         * none of them still goes through the Bundle checks for imgId and the phone numbers.
	         */
	        private final int         START_CURRENT_LOCATION = 4;
	        private final int         PICK_FROM_CAMERA       = 5;
	        private final int         PICK_FROM_ALBUM        = 6;

	        private final int         FINGER_PRINT_MESSAGE_CUSTOMER    = 7;
	        private final int         FINGER_PRINT_MESSAGE_ENGINEER    = 8;
	        
	        private final int         SAVE_GUIDANCE              = 9;
	        private final int         SAVE_CHECKLIST              = 10;
	        
	        private final int         START_CALL_CENTER      = 11;
	        private final int         START_SCHEDULE         = 12;     
	        private final int         START_CONTACT          = 13;     
	        private final int         START_GCM_REGIST       = 14;
	        private final int         START_REGIST           = 15;
	        private final int         START_QRCODE_READER    = 16;
	     
	        private final int         ORDER_SIGN_APPRAISAL           = 17;
	        /**
	         * When non-null, tells onKeyDown that an attached-image popup is open. The back key
	         * then closes it through fn_imgPopRemove and clears this field.
	         */
	        public  static    String  imageUp                        = null;
	        
	        private final int         PICK_CROP_CAMERA       = 18;
	        private final int         PICK_CROP_ALBUM        = 19;
	        private final int         OPEN_CHECK_SHEET     = 20;
	        private final int         OPEN_CONFIRM_DOCUMENT          = 21;
	        private final int         START_APPINFO          = 22;
	        private final int         START_SIGN_NOT_AVAILABLE          = 23;
	        
	        /**
	         * svcNo and eqNo are concatenated into the check-sheet and confirmation URLs. String
	         * concatenation turns a null value into the literal text null in the query.
	         */
	        public static    String  svcNo                        = null;
	        public static    String  eqNo                        = null;

			/**
			 * Gate for locationService, which starts location updates only while this is true.
			 * START_CURRENT_LOCATION is the one message here that sets it.
			 */
			public static   Boolean locationOF = false;
			
			private String customerName;
			
			private String customerPhoneNumber;
			
			/**
			 * Working folder for temporary photos, for the fixed temp.jpg signature image and for
			 * the downloaded APK. init creates it with mkdir, which makes only the last directory
			 * level.
			 */
			private String csSaveDir = Environment.getExternalStorageDirectory() + "/CSLink/";
			
			private LocationServiceActivity locationServiceActivity;

			/**
			 * Set from the pushUrl extra of the launching intent. When non-null it replaces the
			 * start page, and onKeyDown uses it to send a back press on a getSvcBranch page to the
			 * main form instead of finishing.
			 */
			private String notificationPushUrl;
			
			private String pushSeqId;
			
			/**
			 * Key of the photo slot the page is working on. handler overwrites it from every
			 * message's Bundle, so it becomes null after any message that lacks imgId. The camera,
			 * album and delete paths all use whatever value it holds when they run.
			 */
			private String imgId;

			/**
			 * Shared by both upload tasks. doInBackground stores the HTTP reason phrase here, or
			 * null when the request throws, and returns it as the task result.
			 */
			private String successMsg;
	 
	/**
	 * onCreate
	 * @param savedInstanceState
	 */
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	       // init must run before the network checks, because it sets mContext and sp, which
	       // isOnline and the WIFI preference lookup read.
	       super.onCreate(savedInstanceState);
	       setContentView(R.layout.activity_main);
	       init();
	       
	       if(!isOnline(mContext)){
  			networkErrorDialog();
  		}else if(isOnline(mContext)){
  			// The mobile-data warning appears only when a network is up, it is not Wi-Fi, and the
  			// user has not chosen to hide the warning; mobileNetworkDialog stores WIFI=true for
  			// that choice.
  			if(!isWifiOnline(mContext)&&!sp.getBoolean("WIFI",false)){  				
  				mobileNetworkDialog();
  			}
  		}	

	       // The version check runs in the background and does not hold back loadWebView; its
	       // result reaches checkInitConnData later through handler.
	       checkVersion();		   
	       loadWebView();
	    }

	   	/**
	   	 * Starts VersionCheck. Its onPostExecute stores the fetched version in Globals and posts
	   	 * BRIDGE_APK_VERSION_CHECK, so the comparison runs on the main thread.
	   	 */
	   	private void checkVersion(){
	   		VersionCheck versionCheck = new VersionCheck();
	   		versionCheck.execute();
	   	}
	   	
	   	/**
	   	 * Compares the installed versionName with Globals.apkVersion, which VersionCheck sets
	   	 * before sending this message. When the installed version is lower, it shows a
	   	 * non-cancelable prompt that downloads the newer APK.
	   	 */
	   	private void checkInitConnData(){

	   		try {
		   		Globals g= Globals.getInstance();
		   		PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		   		
		   		// 자리별로 비교한다 (1.10 < 2.0)
		   		String[] recent=pi.versionName.split("\\.");
		   		String[] current=g.apkVersion.split("\\.");
		   		int compare=0;
		   		// Dotted versions are compared part by part as integers, with missing parts
		   		// counted as 0, stopping at the first difference. Installed 1.10 against 2.0 gives
		   		// compare(1,2) = -1 at the first part. Installed 1.2 against 1.2.1 ties twice,
		   		// then compares 0 with 1 and gives -1. Installed 1.10 against 1.9 gives +1, unlike
		   		// plain string order.
		   		for(int i=0;compare==0&&i<Math.max(recent.length,current.length);i++){
		   			compare=Integer.compare(i<recent.length?Integer.parseInt(recent[i]):0,i<current.length?Integer.parseInt(current[i]):0);
		   		}
		   		
		   		// Only a lower installed version shows the dialog; an equal or higher one just
		   		// logs.
		   		if(compare<0){
		            AlertDialog.Builder ab=new AlertDialog.Builder(mContext);
		            ab.setTitle(R.string.update_title);
		            ab.setMessage(R.string.update_message);
		            ab.setCancelable(false);
		            ab.setPositiveButton(R.string.setup,new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog,int which){

		                  // downloadApkAsyncTask shows a spinner while it downloads, installs on
		                  // success and finishes this activity.
		                  downloadApkAsyncTask task = new downloadApkAsyncTask();
		                  task.execute();
		                  
		                  dialog.dismiss();
		               }
		            }).show();	        
		   		}else{
		   			Log.i(TAG, "최신버전입니다.");
		   		}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	   	}
	   	
	   	/**
	   	 * Chooses the first page: a pushUrl extra from a notification intent wins over the fixed
	   	 * start address. pushSeqId is only read and logged.
	   	 */
	   	private void loadWebView(){
		   	 Intent pushGetInformationIntent = getIntent();
		   	 notificationPushUrl = pushGetInformationIntent.getStringExtra("pushUrl");
		   	 pushSeqId = pushGetInformationIntent.getStringExtra("pushSeqId");
		   	 Log.i(TAG, "notificationPushUrl : " + notificationPushUrl);
		   	 Log.i(TAG, "pushSeqId : " + pushSeqId);
		   	 
		   	 // A null pushUrl, as for a normal launcher start, loads the fixed start address.
		   	 if(notificationPushUrl != null){
		   		 web_content.loadUrl(notificationPushUrl);
			}else{
				web_content.loadUrl("http://service.example:8080");	
			}
	   	}

    /**
     * Sets up shared state and the web view. It recreates the static upload collections, records
     * the device id in Globals and makes the working folder. It installs the web view client with
     * handler as its message target, a chrome client for dialogs, quota and console output, and a
     * download listener.
     */
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void init(){

        mContext       = this;
        Globals g=Globals.getInstance();

 	    sp            = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);

        // Both collections are replaced on each onCreate, so a new instance starts with no pending
        // photos even though the fields are static.
        UploadFileList                  = new ArrayList<String>();
        uploadFileHashMap               = new HashMap<String ,File>();
        g.deviceId                      = AndroidUtil.getDeviceId(mContext);
        
        File fSaveDir = new File(csSaveDir);
		if(!fSaveDir.exists())
		{
			fSaveDir.mkdir();   
		}
        
  		web_content = (WebView)findViewById(R.id.web_content);
  		
  		WebSettings set = web_content.getSettings();
  	    // Set DefaultTextEncodingName to UTF-8
  		set.setDefaultTextEncodingName("UTF-8");

  	    // Enable JavaScript
  		web_content.getSettings().setJavaScriptEnabled(true);
  		set.setUseWideViewPort(true);
  		set.setLoadWithOverviewMode(true);
  		
  		set.setBuiltInZoomControls(true);
  		set.setSupportZoom(true);
  		
  		set.setDomStorageEnabled(true);
        set.setDisplayZoomControls(false);
	    set.setDatabaseEnabled(true);
  	    // Clearing the cache and setting LOAD_NO_CACHE together send every load to the network
  	    // instead of reusing stored responses.
  	    web_content.clearCache(true);
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        web_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            set.setAllowFileAccessFromFileURLs(true);
        }
        	
        // handler is handed to the web view client; handler's handleMessage switch is where those
        // messages are routed to native actions.
        web_content.setWebViewClient(new AspnWebViewClient(mContext, handler));  
        
        web_content.setWebChromeClient(new WebChromeClient() {
        	@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				
                // Page confirm() calls become a native dialog. Returning true tells the web view
                // the app handles it, so the JsResult must be settled with confirm or cancel. The
                // two buttons do that, and setCancelable(false) stops the dialog from closing
                // without either.
                AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                ab.setTitle("사출CSLink");

                ab.setMessage(message)
            		.setCancelable(false)
            		
        	  		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					        	 
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	result.confirm();
		                	dialog.dismiss();
		                }
				   })
			    	.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					
				        @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	result.cancel();
					    	dialog.dismiss();	
				      }
		        }).show();
                
        		return true;
            }
        	
        	@Override
        	public boolean onJsAlert(WebView view, String url, String message,
        			final JsResult result) {
        		
            // alert() is shown the same way with one button that confirms the result, so the page
            // script resumes only after the user taps it.
            AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
            ab.setTitle("사출CSLink");

            ab.setMessage(message)
        		.setCancelable(false)
    	  		.setPositiveButton("확인", new DialogInterface.OnClickListener() { 	 
    	             @Override
    	             	public void onClick(DialogInterface dialog, int which) {
                     result.confirm();
                     dialog.dismiss();
    	            }
    		   }).show();
            return true;
        	}
        	
        	@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long quota,
					long estimatedDatabaseSize, long totalQuota,
					WebStorage.QuotaUpdater quotaUpdater) {

				// Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota.
				// The current quota and totalQuota are not consulted.
				quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
				
			}
        	
        	@Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
             {
                 StringBuilder sb = new StringBuilder();
                 // Messages at LOG level go to the debug log as bare text. Every other level is
                 // logged as a warning, prefixed with the source id, line and level name.
                 if(consoleMessage != null && consoleMessage.messageLevel().name().equals("LOG")){
                     Log.d("CONSOLE", "" + consoleMessage.message());
                 }else{
                	 sb.append(consoleMessage.sourceId());
                     sb.append("(" + consoleMessage.lineNumber() + ")");
                     sb.append(" " + consoleMessage.messageLevel().name() + ": ");
                     sb.append(consoleMessage.message());
                     Log.w("CONSOLE", sb.toString());
                 }
                 return super.onConsoleMessage(consoleMessage);
             }
        
        });
        
  		// Downloads started by the page are handed to the system DownloadManager. Any exception
  		// while building the request is printed and the download is dropped.
  		web_content.setDownloadListener(new DownloadListener() {

  			 @Override
  	         public void onDownloadStart(String url,String userAgent,String contentDisposition,String mimetype,long contentLength) {
  	       
  	        Log.d(TAG, "onDownloadStart-");

  	        String lSplitedExtension;
  	
  	        try {	        	
  	        	// The header is URL-decoded first, so percent-encoded file names are turned back
  	        	// into their characters before the pattern is applied.
  	        	String tContentDisposition = URLDecoder.decode(contentDisposition,"UTF-8");
      
  	         String tFilename = parseContentDisposition(tContentDisposition);
  	         // When the header has no attachment file name, URLUtil.guessFileName derives one from
  	         // the URL, the header and the MIME type.
  	         if(tFilename == null){
  	        	 tFilename = URLUtil.guessFileName(url, tContentDisposition, mimetype);
  	         }
  	        
  	         String saveDir = Environment.getExternalStorageDirectory()+"/CSLinkDocumentDownload/";
  	         File saveFilePath = new File(saveDir);
  			   // mkdir creates only the last level of the download folder; the file goes directly
  			   // under it with the parsed name.
  			   if(!saveFilePath.exists()){
				   saveFilePath.mkdir();
				}else{
					Log.i(TAG, "Download 파일경로가 이미 존재");
				}
  			 File saveFilePathResult = new File(saveDir + tFilename);
  			 Uri destination = Uri.fromFile(saveFilePathResult);
  			 
  	         // The extension is the part after the last dot, lower-cased for the MIME lookup:
  	         // report.final.PDF splits into three parts and gives pdf. A name with no dot yields
  	         // the whole name, for which the lookup can return null.
  	         String[] tExtension = tFilename.split("\\.");    
  	         
  	         int splitLength = tExtension.length; 
  	         lSplitedExtension = tExtension[splitLength-1];
  	         String lExtension = lSplitedExtension.toLowerCase();
  	         
  	         MimeTypeMap mtm = MimeTypeMap.getSingleton();
	         
  		         DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);

  		         Uri downloadUri = Uri.parse(url);
  		         
  		         // The MIME type comes from the file extension, not from the mimetype argument the
  		         // web view passed in.
  		         String mimeType = mtm.getMimeTypeFromExtension(lExtension);
  		         
  		         DownloadManager.Request request = new DownloadManager.Request(downloadUri);
  		       
  		         request.setTitle(tFilename);
  		          
  		         request.setDescription(url);

  		         request.setMimeType(mimeType);
  		        
  		         request.setDestinationUri(destination); 
	         
  		         downloadManager.enqueue(request);
  	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
      }
    });

	}

  /**
   * Captures the file name after attachment; filename=, allowing spaces around the separators and
   * optional double quotes; the captured text stops at the first quote. Example: attachment;
   * filename="a b.pdf" gives a b.pdf.
   */
  static final private Pattern CONTENT_DISPOSITION_PATTERN = 
      Pattern.compile("attachment\\s*;\\s*filename\\s*=\\s*\"*([^\"]*)\"*");
 
  /**
   * Returns the first match's file name, or null when no attachment clause is found, for example
   * for an inline header. The download listener then falls back to URLUtil.guessFileName.
   */
  static String parseContentDisposition(String contentDisposition) {
      try {
          Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
          if (m.find()) {
              return m.group(1);
          }
      }catch(IllegalStateException ex) {
          ex.printStackTrace();
      }
      return null;
  }

  private void initConn(){
  	
      MainController controller = new MainController(mContext, mQueue);
     controller.requestInitConnData();
  	
  }
  
  /**
   * Whether an active network is available
   * @param context
   * @return
   */
  public static boolean isOnline(Context context){
      // Returns false when there is no connectivity service or no active network; otherwise it
      // returns the active network's isAvailable flag.
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
              ? connectivityManager.getActiveNetworkInfo().isAvailable() : false;
  }
	   
  /**
   * Whether Wi-Fi is connected
   * @param context
   * @return
   */
  public static boolean isWifiOnline(Context context)
  {
	  // Reports only whether the Wi-Fi network is connected; onCreate uses it to decide whether to
	  // warn about mobile data.
	  ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo state_wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	  
      return state_wifi.isConnected();
  }
   
   /**
    * Saves userId and userKey in the config preferences before registering. The upload tasks read
    * userKey from there when Globals has none. The registration id comes back to
    * GcmRegisteredHandler.
    */
   private void gcmRegist() {
	   	Globals g= Globals.getInstance();      
		sp.edit().putString("userId",g.userId).commit();
		sp.edit().putString("userKey",g.userKey).commit();
		
		GcmRegister gcmRegister = new GcmRegister(this, new GcmRegisteredHandler(mContext, mQueue));

	    gcmRegister.init();
	   
   }
	   
   /**
    * Used when no signature can be taken. It tells the page fn_custSatis('04'), in the place where
    * a signed order passes its appraisal value, and submits the bundled during_out drawable as the
    * order signature image.
    */
   private void goToSignNotAvailble(){
		
		web_content.loadUrl("javascript: fn_custSatis('04');");
		Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.during_out); 
		// Always the same temp.jpg in the working folder, so each call overwrites the previous
		// image.
		orderSignTag = new File(csSaveDir +"temp.jpg");    
		
		
		try {
 		      
 		    FileOutputStream fos = new FileOutputStream(orderSignTag); 
 		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
 		          		
 		    src.compress(Bitmap.CompressFormat.JPEG, 100, baos);
 		    baos.writeTo(fos); 
   	      // NO_WRAP keeps the Base64 text on one line, which the single-quoted JavaScript argument
   	      // of the javascript: URL needs. Base64 letters, digits, +, / and = need no escaping
   	      // inside the quotes.
   	      String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			 imageEncoded = imageEncoded.trim();

			web_content.loadUrl("javascript: onOrderSignPrintFinished('"+imageEncoded+"');"); 
			
			fos.close(); 
   	      baos.close(); 
   	           		 
 		 } catch (FileNotFoundException e) {
 		      e.printStackTrace();
 		 } catch (IOException e) {
 		      e.printStackTrace();
 		 }finally{
			// Keep the order sign image for the upload
			sgntFileImage = orderSignTag;
		
		}
   }
   
   /**
    * Opens SplashActivity on top of this activity, with the appInfo extra set to true.
    */
   private void goToAppInfo(){
	   boolean appInfo=true;
	   
	   Intent goToAppInfoIntent = new Intent(this, SplashActivity.class);
	   
	   goToAppInfoIntent.putExtra("appInfo",appInfo);
	   
	   startActivity(goToAppInfoIntent);
   }
   
   /**
    * Opens the check sheet outside this web view with an ACTION_VIEW intent, so whichever app
    * handles the URL shows it.
    */
   private void openCheckSheet(){
	   Intent i = new Intent(Intent.ACTION_VIEW);
	   Uri u = Uri.parse("http://service.example:8080/Svcl_istChkSht.action?svcNo="+svcNo+"&eqCd="+eqNo);
	   i.setData(u);
	   startActivity(i);
   }
   
   private void openConfirmDocument(){
	   Intent i = new Intent(Intent.ACTION_VIEW);
	   Uri u = Uri.parse("http://service.example:8080/Svcl_istCompConf.action?svcNo="+svcNo+"&eqCd="+eqNo);
	   i.setData(u);	   
	   startActivity(i);
   }

   private void createJsonFile(){
   	Globals g = Globals.getInstance();

   	JSONParserUtils jpu   = new  JSONParserUtils(mContext); 
	jpu.JSONParserProcess(g.userId,g.userKey,sp);
	
   	if(!sp.getBoolean("CYN", false)){
   		Log.i(TAG, "UserInformation Init!");
   		Log.i(TAG, "Create Json File!");
   		jpu.initWrite();
   		Log.i(TAG, "UserInformation JSon File Create Success");
   	}else{
   		Log.i(TAG, "UserInformation is Exist!");
   		Log.i(TAG, "Modify Json File!");
   		jpu.JsonFilemodify();
   		Log.i(TAG, "UserInformation Json File Modify Success");
   	}
   }
   
   /**
    * This signature screen returns under INTENT_SIGN_O with both a SignTag path and an appraisal
    * value.
    */
   private void goToOrderSignAppraisal(){
	   Intent intent = new Intent(mContext, FingerSignAppraisalActivity.class);
   
	 	 startActivityForResult(intent, INTENT_SIGN_O);
   }
    
   /**
    * The scanner's result returns under REQUEST_CODE, and its quCodeResultUrl extra is loaded into
    * the web view.
    */
   private void goQrcodeActivity(){
	   
	  Intent intent =  new Intent(MainActivity.this,CaptureActivity.class);
	   
	   startActivityForResult(intent, REQUEST_CODE);
   }
 
   /**
    * Runs on START_REGIST and decides how the page's submit proceeds. It rebuilds UploadFileList
    * from the map keys, then tests cases in order, and the first match wins. A receipt with no
    * photos and no signature calls fn_submit(0). An order with only a signature starts
    * SgntUploadProfilePhoto. An order with neither attachments, signature nor material photo calls
    * fn_submit(0). A material request without a photo only logs. Anything else starts
    * UploadProfilePhoto.
    */
   private void regist(){
	   
		if(receiptFileGrpNo!=null||orderFileGrpNo!=null){
		   Log.i(TAG,uploadFileHashMap.toString());
		}else if(matlGrpNo!=null){
		   Log.i(TAG,matlFileImage.toString());
		}
		

	   Log.i(TAG, "receiptFileGrpNo : "+receiptFileGrpNo);
	   Log.i(TAG, "orderFileGrpNo : "+orderFileGrpNo);
	   Log.i(TAG, "signFileGrpNo : "+sgntFileGrpNo);
	   Log.i(TAG, "matlFileGrpNo : "+matlGrpNo);
	   Iterator<String> iter = uploadFileHashMap.keySet().iterator();

	   // The list is cleared before refilling, so repeated submits do not duplicate keys.
	   UploadFileList.clear();
	   while(iter.hasNext()){
	     String key = iter.next();
	     Log.i(TAG, "uploadFileHashMap Key : "+key);
	    	 UploadFileList.add(key);
	    }
	   
	   // Sorting fixes the order in which UploadProfilePhoto adds file parts. The sort uses String
	   // order, so keys img10 and img2 come out as img10, img2.
	   Collections.sort(UploadFileList);
	   
	   Log.i(TAG, "After Sort FileList : "+ UploadFileList.toString());
	 
	   //case접수화면 사진 없을 때 & 접수 수정 사진파일 추가 안했을 경우
	   if(receiptFileGrpNo!=null&&uploadFileHashMap.size()==0&&orderFileGrpNo==null&&sgntFileGrpNo==null&&sgntFileImage==null){
		   Log.i(TAG,"접수화면 사진 없을 때 & 접수 수정 사진파일 추가 안했을 경우");
		   // fn_submit(0) is the page's success call; the upload tasks call fn_submit(1) when the
		   // server's reply is not OK.
		   web_content.loadUrl("javascript: fn_submit(0);");
		   // Only receiptFileGrpNo is cleared here, since the map is already empty in this case.
		   receiptFileGrpNo=null;
		   
	   //오더 사인이미지만 존재   
	   }else if(orderFileGrpNo!=null&&uploadFileHashMap.size()==0&&sgntFileGrpNo!=null&&sgntFileImage!=null){
		   Log.i(TAG,"오더 사인이미지만 존재");
		   //사인파일 UPLOAD
		   SgntUploadProfilePhoto task = new SgntUploadProfilePhoto();	
		 	
		   task.execute();
		   
	   //첨부파일X , 사인파일X   	    
	   }else if(orderFileGrpNo!=null&&sgntFileGrpNo!=null&&uploadFileHashMap.size()==0&&sgntFileImage==null&&matlGrpNo==null&&matlFileImage==null){
		   
		   Log.i(TAG,"첨부파일X , 사인파일X");
		   web_content.loadUrl("javascript: fn_submit(0);");
		   orderFileGrpNo=null; 
		   sgntFileGrpNo=null;
		   
	   }else if(orderFileGrpNo!=null&&sgntFileGrpNo!=null&&matlGrpNo!=null&&matlFileImage==null){
		   
		   // This case only logs: no upload starts and the page gets no submit callback.
		   Log.i(TAG,"부품요청 팝업 시 사진 등록안하고 등록하는 경우");
		   
	   }else{
		   UploadProfilePhoto task = new UploadProfilePhoto();	
		 	
		   task.execute();
	   }
   }
   
   /**
    * Picks from phone-number rows, so the returned URI names one number. onActivityResult reads
    * its name and number under INTENT_CONTACT.
    */
   private void goToContact(){
	   Intent intent = new Intent(Intent.ACTION_PICK);
	      intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	      startActivityForResult(intent, INTENT_CONTACT);
   }
   
   
   /**
    * Launches another app's splash screen by explicit component name; startActivity throws
    * ActivityNotFoundException when that package is not installed.
    */
   private void goToSchedule() {

	   ComponentName componentName = new ComponentName("com.telnevel.lsmtroncscalendar","com.telnevel.lsmtroncscalendar.splashActivity");
	   Intent actionIntent = new Intent(Intent.ACTION_MAIN);
	   actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	   actionIntent.setComponent(componentName);
	   startActivity(actionIntent);

   }
   
   /**
    * ACTION_DIAL only fills the dialer with the fixed number; the user places the call.
    */
   private void goToCallCenter() {
		Intent i = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:000-000-0000"));
		startActivity(i);
		
   }

   /**
    * Starts location updates through LocationServiceActivity only when locationOF is true;
    * otherwise it only logs. A new LocationServiceActivity is created on each start.
    */
   private void locationService(){
   	
	   if(!MainActivity.locationOF){
	       Log.i(TAG, "Location Service가 Trun off 되었거나 혹은 출동서비스맨이 작업장에 도착하지 않았습니다.");
	       
	   }else{
		   locationServiceActivity= new LocationServiceActivity(mContext);
		   locationServiceActivity.startLocationService();
	   }
      
   } 
   
   /**
    * The dialog lists R.array.array_contact_action; only index 0 has an action.
    */
   private void doContactChoice(){
	   new AlertDialog.Builder(this)
	        .setTitle(R.string.dialog_contact)
	        .setItems(R.array.array_contact_action, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						goToContact();
						break;
					}
				}
			})
			.show();
   }
   
    /**
     * Item indexes follow R.array.array_camera_action: 0 takes a photo, 1 picks from the album,
     * and 2 removes the photo stored under imgId.
     */
    private void doActionPhoto(){
    	
    	new AlertDialog.Builder(this)
    	.setTitle(R.string.dialog_camera)
    	.setItems(R.array.array_camera_action, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch(which){
				case 0:
					doTakePhotoAction();
					break;
				case 1:
					doTakeAlbumAction();
					break;
				case 2:
					doTakeDeleteAction();
					break;
				}
								
			}
		}).show();
    	
    }
    

    /**
	 *  Removes the photo registered under the current imgId
	 */
	private void doTakeDeleteAction() {
		// Removes entries through the iterator, which allows deleting during keySet iteration
		// without ConcurrentModificationException. The match ignores case, so key IMG1 also
		// matches imgId img1, and the page's photoDelete is called once per matching key.
		Log.i(TAG, "Delete photoImage");
		
		  Iterator<String> iter = uploadFileHashMap.keySet().iterator();

		   while(iter.hasNext()){
		     String key = iter.next();
		     if(key.equalsIgnoreCase(imgId)){
		    	 Log.i(TAG, "delete match Key : "+key);
		    	 web_content.loadUrl("javascript: photoDelete('"+imgId+"');");
		    	 iter.remove();
		     }    		
	   }   
	}

	/**
	 * Creates an empty file in the working folder, named from System.currentTimeMillis() with a
	 * .jpeg suffix. A creation failure is only logged and the File is still returned, so a later
	 * FileOutputStream may create the file.
	 */
	private File getTempFile(){
    	
		File file = new File(csSaveDir,String.valueOf(System.currentTimeMillis()) + ".jpeg");
    	
    	try {
			file.createNewFile();
		} catch (Exception e) {
			
			Log.e(TAG, "fileCreation fail");
			
		}

    	return file;
    }
    
    private void doTakePhotoAction()
    {
           Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
           
           // 새 임시 파일에 촬영한다
           mImageCaptureUri = Uri.fromFile(getTempFile());
           
           intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
           
           intent.putExtra("return-data", true);
      
           startActivityForResult(intent, PICK_FROM_CAMERA);
           
    }
    
    /**
     * The picked image's content URI comes back in the result's getData and replaces
     * mImageCaptureUri.
     */
    private void doTakeAlbumAction()
    {
           // 앨범 호출
           Intent intent = new Intent(Intent.ACTION_PICK);
           intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
           startActivityForResult(intent, PICK_FROM_ALBUM);
           
    }

	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           // Any result other than RESULT_OK, including a cancel, returns at once, so no page
           // callback runs and no file state changes.
           if ( resultCode != RESULT_OK )
           {
                return;
           }
 
           if( requestCode == INTENT_SIGN_C)
           {
                  // 서명완료
        	    String customerSignTagPath = data.getStringExtra("SignTag");
        	    // The SignTag file is decoded and re-encoded as JPEG at quality 100 into the same
        	    // path. The Base64 of those bytes goes to the page's onCustomerPrintFinished.
        	    // Nothing is queued for upload in this branch.
        	    Log.i(TAG, "Png File Path = "+customerSignTagPath);

        	    Bitmap src = BitmapFactory.decodeFile(customerSignTagPath);
        	    File customerSignTag = new File(customerSignTagPath);  
        	    
        	    try {
        	      
        	    FileOutputStream fos = new FileOutputStream(customerSignTag); 
        	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
  
        	      src.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        	      // writeTo copies the compressed bytes to the file, and the same buffer is then
        	      // Base64-encoded, so the page and the file hold identical JPEG data.
        	      baos.writeTo(fos);
        	      byte[] b = baos.toByteArray();
        	      String imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP);
        	      
			      imageEncoded = imageEncoded.trim();
			      web_content.loadUrl("javascript: onCustomerPrintFinished('"+imageEncoded+"');");

        	      fos.close(); 
        	      baos.close();	           		 
        	   } catch (FileNotFoundException e) {
        	      e.printStackTrace();
        	   } catch (IOException e) {
        	      e.printStackTrace();
        	   }
        	  
                  return;
           }else if( requestCode == INTENT_SIGN_E)
           {	
                  // 서명완료
        		
        	    String engineerSignTagPath = data.getStringExtra("SignTag");
        	    // Same steps as the customer branch, reporting to onEngineerPrintFinished.
        	    Log.i(TAG, "Png File Path = "+engineerSignTagPath);
        	    
        	    Bitmap src = BitmapFactory.decodeFile(engineerSignTagPath);
        	    File engineerSignTag = new File(engineerSignTagPath);  
        	    
        	    try {
        	    	    	     
        	    FileOutputStream fos = new FileOutputStream(engineerSignTag); 
        	    ByteArrayOutputStream baos = new ByteArrayOutputStream();       	       	      
        	    src.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        	    baos.writeTo(fos);
        	    byte[] b = baos.toByteArray();
        	    String imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP);
        	      
			      imageEncoded = imageEncoded.trim();
			      
			      web_content.loadUrl("javascript: onEngineerPrintFinished('"+imageEncoded+"');");
			      fos.close(); 
			      baos.close();	           		 
        	   } catch (FileNotFoundException e) {
        	      e.printStackTrace();
        	   } catch (IOException e) {
        	      e.printStackTrace();
        	   }
        	 
                  return;

           }else if(requestCode == INTENT_SIGN_O){
        	   
        	   String orderSignTagPath = data.getStringExtra("SignTag");
        	   String appraisal = data.getStringExtra("appraisal");
        	   Log.i(TAG, "Png File Path = "+orderSignTagPath+" appraisal : "+appraisal);
		
				// The appraisal value reaches fn_custSatis before the image callback, so the page
				// has it when onOrderSignPrintFinished runs.
				web_content.loadUrl("javascript: fn_custSatis('"+appraisal+"');");
			    Bitmap src = BitmapFactory.decodeFile(orderSignTagPath);     
			    orderSignTag = new File(orderSignTagPath);
			    Bitmap crBitmap=Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight());
				
			   
			 // sgntFileImage is assigned in finally, even when writing or encoding fails, so a
			 // later regist sees a signature image after every completed INTENT_SIGN_O result.
			 try {
			      
			    FileOutputStream fos = new FileOutputStream(orderSignTag); 
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			          		
			    crBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			    baos.writeTo(fos); 
		        byte[] b = baos.toByteArray();
	      	    String imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP);
	      	      
				 imageEncoded = imageEncoded.trim();

				web_content.loadUrl("javascript: onOrderSignPrintFinished('"+imageEncoded+"');"); 
				
				fos.close(); 
	      	      baos.close();	           		 
        	 } catch (FileNotFoundException e) {
        	      e.printStackTrace();
        	 } catch (IOException e) {
        	      e.printStackTrace();
        	 }finally{
				// Keep the order sign image for the upload
				sgntFileImage = orderSignTag;
			
			}
               return;
           }else if(requestCode == PICK_FROM_CAMERA){
        	 
        	   String realPath = getRealPathFromURI(mImageCaptureUri);
        	   
        	   BitmapFactory.Options options = new BitmapFactory.Options();
        	   // inSampleSize 2 decodes at half width and half height, so a 4000x3000 photo
        	   // becomes 2000x1500, a quarter of the pixels and memory.
        	   options.inSampleSize = 2;
        	   // The re-encoded image goes to a second temp file; the camera's original file stays
        	   // in the working folder.
        	   File myCaptureFile = getTempFile();
        	   
        	   Bitmap photoPicture = BitmapFactory.decodeFile(realPath, options );
        	   
        	   ExifInterface exif = null;
			try {
				exif = new ExifInterface(realPath);
			
        	   } catch (IOException e) {
				e.printStackTrace();
	       	   }
            
        	   // The EXIF orientation picks the turn: ROTATE_90 gives 90, ROTATE_180 gives 180 and
        	   // ROTATE_270 gives 270. Any other value, including a missing tag read as NORMAL,
        	   // leaves 0.
        	   int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        	   int rotate = 0;
        	   switch (orientation){
	        	   case ExifInterface.ORIENTATION_ROTATE_90:
	        	   		rotate = 90;
	        	   		 break;
	        	       case ExifInterface.ORIENTATION_ROTATE_180:
	        	    	 rotate = 180;
	        	         break;
	        	       case ExifInterface.ORIENTATION_ROTATE_270:
	        	    	 rotate = 270;
	        	         break;
	        }
        	   
        	   Matrix matrix = new Matrix();
        	   matrix.postRotate(rotate);
        	   
        	   // Applying the matrix with filtering turns a 2000x1500 image tagged ROTATE_90 into
        	   // an upright 1500x2000 image. With rotate 0 the pixels are unchanged.
        	   Bitmap resizedBitmap = Bitmap.createBitmap(photoPicture, 0, 0, photoPicture.getWidth(), photoPicture.getHeight(), matrix, true);
	           
	            try {
               	      
	            FileOutputStream fos = new FileOutputStream(myCaptureFile); 
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	          
	            
	            // Photos are saved at JPEG quality 80, while signatures use 100. The same bytes go
	            // to the file and, Base64-encoded, to photoAlbumReturn along with imgId, so the
	            // page knows which slot to fill.
	            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
	            baos.writeTo(fos); 
	        	byte[] b = baos.toByteArray();
     	      	String imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP);

     	      	imageEncoded = imageEncoded.trim();
	     	    
	            web_content.loadUrl("javascript: photoAlbumReturn('"+imageEncoded+"','"+imgId+"');");
		      
		      fos.close(); 
		      baos.close();	           		 
	           } catch (FileNotFoundException e) {
	      	      e.printStackTrace();
	      	   } catch (IOException e) {
	      	      e.printStackTrace();
	      	   }
			   // While matlGrpNo is set, the photo becomes the single matlFileImage. Otherwise it
			   // is stored under imgId, and a second photo for the same imgId replaces the first
			   // file in the map.
			   if(matlGrpNo!=null){
				 matlFileImage = myCaptureFile;
			    	}else{
			    		uploadFileHashMap.put(imgId,myCaptureFile);
			    	 Log.i(TAG,"uploadFileHashMap :"+uploadFileHashMap.toString());
			    	}

        	   return;

           }else if(requestCode == PICK_FROM_ALBUM){
           
    	   	   if(requestCode == 0)
	           {
           
	           }
	           else
	           {
	           
	                  if(data.getData() == null)
	                  {
	                	  Log.i(TAG,"리턴된 값이 없습니다");
	                  }
	                  // The picked URI replaces mImageCaptureUri even when it is null; the null
	                  // case is only logged.
	                  mImageCaptureUri = data.getData();
	           }
	           	// From here the album branch follows the camera branch: half-size decode, EXIF
	           	// rotation, JPEG at quality 80, photoAlbumReturn, then storage by matlGrpNo or
	           	// imgId. Unlike the camera branch, the Base64 text is not trimmed.
	           	String realPath = getRealPathFromURI(mImageCaptureUri);
              	
	           	File myCaptureFile = getTempFile();
        	   
        	   BitmapFactory.Options options = new BitmapFactory.Options();
        	   options.inSampleSize = 2;
        	    
        	   Bitmap src = BitmapFactory.decodeFile(realPath,options);
        	   
        	   ExifInterface exif = null;
     			
			try {
				exif = new ExifInterface(realPath);
			} catch (IOException e) {

				e.printStackTrace();
			}
            
			
   		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
   	    
   	    int rotate = 0;
   	    
   	    switch (orientation) {
   	    	
	        case ExifInterface.ORIENTATION_ROTATE_90:
	        	rotate = 90;
	        	break;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	        	 rotate = 180;
	        	 break;
	        case ExifInterface.ORIENTATION_ROTATE_270:
	        	 rotate = 270;
	        	 break;    
	    }
        Matrix matrix = new Matrix();
	    matrix.postRotate(rotate);
		
	    Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		
		 try {
    	      
		    FileOutputStream fos = new FileOutputStream(myCaptureFile); 
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		          		
		    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		    baos.writeTo(fos); 
    	    byte[] b = baos.toByteArray();
	      	String imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP);
	   		 
		    web_content.loadUrl("javascript: photoAlbumReturn('"+imageEncoded+"','"+imgId+"');");
		      
		      fos.close(); 
		      baos.close();	           		 
	   	   } catch (FileNotFoundException e) {
	   	      e.printStackTrace();
	   	   } catch (IOException e) {
	   	      e.printStackTrace();
	   	  }

		   if(matlGrpNo!=null){
				matlFileImage = myCaptureFile;
		   }else{
				uploadFileHashMap.put(imgId,myCaptureFile);
				Log.i(TAG,"uploadFileHashMap :"+uploadFileHashMap.toString());
		   }
			 
        	   return;
        	   
           }else if(requestCode == INTENT_CONTACT){
        	   
        	   if(data == null)
               {
			      Log.i(TAG,"리턴된 값이 없습니다.");	
               }
        	   
        	   // Holds the three phone-number parts passed to fn_contactReturn; split or substring
        	   // fills them below.
        	   String[] contact=new String[3];
        	   
        	   Cursor cursor = getContentResolver().query(data.getData(), // 조회 데이터 
        			 				 			new String[]{ContactsContract.CommonDataKinds
        			 				 				.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds
        			 				 				.Phone.NUMBER},null, null, null);
        	   
        	   // The projection returns DISPLAY_NAME and NUMBER in that order, read as columns 0
        	   // and 1 of the first row. Once the try block is entered, the finally block closes
        	   // the cursor.
        	   cursor.moveToFirst();

        	   try {
        	
        		   //고객 성명
        		   customerName = cursor.getString(0);

        	       //고객 전화번호
        	       customerPhoneNumber = cursor.getString(1);
				
        	       Log.i(TAG,"고객 성명 : "+customerName);
        	       Log.i(TAG,"고객 전화번호 : "+customerPhoneNumber);

        	       // Name escaped for use inside a JavaScript string literal
        	       String jsName = customerName != null ? customerName.replace("\\", "\\\\").replace("'", "\\'") : null;
        	       
        	       //전화번호 예외처리
        	       if(!customerPhoneNumber.substring(0,3).equalsIgnoreCase("010")&&!customerPhoneNumber.substring(0,3).equalsIgnoreCase("011")&&
        	    		   !customerPhoneNumber.substring(0,3).equalsIgnoreCase("016")&&!customerPhoneNumber.substring(0,3).equalsIgnoreCase("017")&&
        	    		   !customerPhoneNumber.substring(0,3).equalsIgnoreCase("018")&&!customerPhoneNumber.substring(0,3).equalsIgnoreCase("019")){
        	    	 		// The first three digits must be 010, 011, 016, 017, 018 or 019; any
        	    	 		// other prefix shows a toast and nothing is sent to the page.
        	    	 		Toast.makeText(this, "옳지 않은 전화번호 입니다. 전화번호를 확인하시고 다시 입력해 주세요.", Toast.LENGTH_LONG).show();
        	       }else if(customerPhoneNumber.indexOf("-")>-1&&customerPhoneNumber.length()==12||customerPhoneNumber.length()==13){
			        		   // Dashed numbers are split at the dashes: 010-1234-5678, 13
			        		   // characters long, gives 010, 1234 and 5678.
			        		   contact=customerPhoneNumber.split("-");
			        		   // jsName is escaped so that a quote in the name cannot end the
			        		   // JavaScript string: O'Neil is sent as O\'Neil. Backslashes are
			        		   // doubled first, so the escapes added for quotes are not doubled
			        		   // again.
			        		   web_content.loadUrl("javascript: fn_contactReturn('"+jsName+"','"+contact[0]+"','"+contact[1]+"','"+contact[2]+"');");
        	       }else if(customerPhoneNumber.indexOf("-")==-1&&customerPhoneNumber.length()==10||customerPhoneNumber.length()==11){
                    	   // Undashed numbers are cut by length. Ten digits split 3-3-4, so
                    	   // 0111234567 gives 011, 123 and 4567. Eleven digits split 3-4-4, so
                    	   // 01012345678 gives 010, 1234 and 5678.
                    	   if(customerPhoneNumber.length()==10){
                    		   contact[0]=customerPhoneNumber.substring(0, 3);
                    		   contact[1]=customerPhoneNumber.substring(3, 6);
                    		   contact[2]=customerPhoneNumber.substring(6, 10);

                    	   }else if(customerPhoneNumber.length()==11){
                    		   contact[0]=customerPhoneNumber.substring(0, 3);
                    		   contact[1]=customerPhoneNumber.substring(3, 7);
                    		   contact[2]=customerPhoneNumber.substring(7, 11);
                    	   }
                      
			        	   web_content.loadUrl("javascript: fn_contactReturn('"+jsName+"','"+contact[0]+"','"+contact[1]+"','"+contact[2]+"');");
        	       }else{
        	    	 		Toast.makeText(this, "옳지 않은 전화번호 입니다. 전화번호를 확인하시고 다시 입력해 주세요.", Toast.LENGTH_LONG).show();
        	       }   	     	   
        	   }catch (Exception e) {
        	      e.printStackTrace();
        	   }finally{
        		   cursor.close();
        	   }
        	 	      
		}else if (requestCode == REQUEST_CODE) {
			
			// The capture activity returns the scanned address in quCodeResultUrl, and it is
			// loaded as it is.
			String  url = data.getStringExtra("quCodeResultUrl");

			web_content.loadUrl(url);
			
		}
	                  
    }

    private Uri getJustTakenPictureUri() {
           final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
           String fileName = null;
           Uri   uri       = null;
           if (null != cursor)
           {
                  if (cursor.moveToLast())
                  {
                        fileName = cursor.getString(0);
                  }
                  cursor.close();
                  if (false == TextUtils.isEmpty(fileName))
                  {
                        uri = Uri.fromFile(new File(fileName));
                  }
           }
           return uri;
    }

    
	private String getRealPathFromURI(Uri contentURI) {
	    Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
	    if (cursor == null) {
	        return contentURI.getPath();
	    } else {
	        cursor.moveToFirst();
	        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	        String result = cursor.getString(idx);
	        cursor.close();
	        return result;
	    }
	}  
	
   /**
    * Both signature launches open FingerSignActivity; only the request code differs, and that code
    * picks the page callback in onActivityResult.
    */
   private void goToFingerPrintActivityByCustomer() {
      Intent intent = new Intent(mContext, FingerSignActivity.class);
      
 	 startActivityForResult(intent, INTENT_SIGN_C);
   }
   
   private void goToFingerPrintActivityByEngineer() {
      Intent intent = new Intent(mContext, FingerSignActivity.class);
      
 	 startActivityForResult(intent, INTENT_SIGN_E);
   }
  
   /**
    * Captures the whole web view page into a PNG, named from the current time, in the guidance
    * folder. WebViewAllCapture's boolean result only chooses the log message.
    */
   private void saveGuidance() {
	    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CSLinkGuidance/";
		String fileName = String.valueOf(System.currentTimeMillis())+".png";
		
		File sgFile = new File(filePath);
		if(!sgFile.exists())
		{
			sgFile.mkdir();   
		}
		
		WebViewAllCapture mAllCapture = new WebViewAllCapture();
		boolean result = mAllCapture.onWebViewAllCapture(web_content, filePath, fileName);
		
		if(!result)
		{
			Log.i(TAG,"NO MATCHING SCREEN SHOT");
		}else{
			Log.i(TAG,"ALREADY EXIST SCREEN SHOT");
		}
		
	}
   
   /**
    * Same capture as saveGuidance, written to the checklist folder.
    */
   private void saveChecklist() {
	    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CSLinkChecklist/";
		String fileName = String.valueOf(System.currentTimeMillis())+".png";
		
		File scFile = new File(filePath);
		if(!scFile.exists())
		{
			scFile.mkdir();   
		}
		
		WebViewAllCapture mAllCapture = new WebViewAllCapture();
		boolean result = mAllCapture.onWebViewAllCapture(web_content, filePath, fileName);
		
		if(!result)
		{
			Log.i(TAG,"NO MATCHING SCREEN SHOT");
		}else{
			Log.i(TAG,"ALREADY EXIST SCREEN SHOT");
		}
		
	}

   /**
    * Hardware key handling
    */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key follows a fixed map of pages rather than plain history. With no loaded URL
		// the activity finishes after a toast. Main, login and logout pages and the start address
		// ask to leave. Pages with history get per-page handling. A notification-opened
		// getSvcBranch page without history goes to the main form. Otherwise the leave dialog
		// shows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(web_content.getOriginalUrl()==null){
				// 네트워크 상태 불안정시 어플리케이션 종료
		    	Toast.makeText(this, "서버에서 응답이 지연되거나 혹은 네트워크 상태가 불안정 합니다", Toast.LENGTH_SHORT).show();
				
				finish();
				
			}else if (web_content.getOriginalUrl().indexOf("mainForm")>-1||web_content.getOriginalUrl().indexOf("login")>-1||web_content.getOriginalUrl().indexOf("Cert_logout")>-1) {
				// finishActivity does not finish this activity; on confirmation it brings up the
				// home screen.
				finishActivity();
			
			}else if(web_content.getOriginalUrl().equalsIgnoreCase("http://service.example:8080")){
				
				finishActivity();
				
			}else if (web_content.canGoBack()) {
				
				// On the branch page with a material request open, back closes that popup in the
				// page and drops matlGrpNo and the pending material photo.
				if (web_content.getOriginalUrl().indexOf("Svcl_getSvcBranch.action")>-1&&matlGrpNo!=null) {
					// 하드웨어BackKey로 PopUp 종료
					web_content.loadUrl("javascript: fn_adCloseMatlPopup();");
					Log.i(TAG,"하드웨어BackKey로 자재요청 PopUp을 닫습니다.");
					matlGrpNo = null;
					matlFileImage = null;
					Log.i(TAG, "matlGrpNo : "+matlGrpNo+" matlFileImage : "+matlFileImage);
				} else if (web_content.getOriginalUrl().indexOf("Svcl_getSvcBranch.action")>-1) {
					// When the receipt, order or signature fields are set, back asks before
					// discarding. Confirming clears all pending upload state, including the
					// signature image, and goes back in history.
					if(receiptFileGrpNo!=null||orderFileGrpNo!=null||sgntFileGrpNo!=null){
						Log.i(TAG,"접수입력/오더입력 화면이므로 팝업 노출");
						if(receiptFileGrpNo!=null){
							AlertDialog.Builder ab=new AlertDialog.Builder(mContext);
							ab.setTitle(R.string.dialog_receipt_insert_exit_title);
							ab.setMessage(R.string.dialog_receipt_insert_exit_content)
								.setCancelable(false)
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										receiptFileGrpNo=null;
										orderFileGrpNo=null;
										sgntFileGrpNo=null;
										UploadFileList.clear();
										uploadFileHashMap.clear();
										sgntFileImage = null;
										
										dialog.dismiss();
										web_content.goBack();
										
									}
								})
								.setNegativeButton("취소", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										dialog.dismiss();
										
									}
								}).show();
						}else{
							AlertDialog.Builder ab=new AlertDialog.Builder(mContext);
							ab.setTitle(R.string.dialog_order_insert_exit_title);
							ab.setMessage(R.string.dialog_order_insert_exit_content)
								.setCancelable(false)
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										receiptFileGrpNo=null;
										orderFileGrpNo=null;
										sgntFileGrpNo=null;
										UploadFileList.clear();
										uploadFileHashMap.clear();
										sgntFileImage = null;
										
										dialog.dismiss();
										web_content.goBack();
										
										// If the page after goBack is still a getSvcBranch page,
										// the state is cleared again and the main form is loaded.
										if(web_content.getOriginalUrl().indexOf("Svcl_getSvcBranch.action")>-1){
											
											receiptFileGrpNo=null;
											orderFileGrpNo=null;
											sgntFileGrpNo=null;
											UploadFileList.clear();
											uploadFileHashMap.clear();
											sgntFileImage = null;
											
											web_content.loadUrl("http://service.example:8080/Cert_mainForm.action");
											
										}
										
									}
								})
								.setNegativeButton("취소", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										dialog.dismiss();
										
									}
								}).show();
						}
					}else if(imageUp!=null){
						// 첨부이미지팝업일 때 팝업닫기
						web_content.loadUrl("javascript: fn_imgPopRemove();");
						imageUp = null;
					}else{ 
						// Detail pages are left without a prompt, but all pending upload state is
						// still cleared before the main form loads.
						Log.i(TAG,"접수상세 혹은 오더상세 혹은 이동중 상세 이므로 팝업없이 Back");
						receiptFileGrpNo=null;
						orderFileGrpNo=null;
						sgntFileGrpNo=null;
						UploadFileList.clear();
						uploadFileHashMap.clear();
						sgntFileImage = null;
						web_content.loadUrl("http://service.example:8080/Cert_mainForm.action");
					}
				}else if(web_content.getOriginalUrl().indexOf("Svcr_insertSvcrForm.action")>-1){
					
					// The receipt input form always asks before leaving and clears state the same
					// way as the branch-page dialog.
					AlertDialog.Builder ab=new AlertDialog.Builder(mContext);
					ab.setTitle(R.string.dialog_receipt_insert_exit_title);
					ab.setMessage(R.string.dialog_receipt_insert_exit_content)
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								receiptFileGrpNo=null;
								orderFileGrpNo=null;
								sgntFileGrpNo=null;
								UploadFileList.clear();
								uploadFileHashMap.clear();
								sgntFileImage = null;
								
								dialog.dismiss();
								web_content.goBack();
								
								if(web_content.getOriginalUrl().indexOf("Svcr_insertSvcrForm.action")>-1){
									
									receiptFileGrpNo=null;
									orderFileGrpNo=null;
									sgntFileGrpNo=null;
									UploadFileList.clear();
									uploadFileHashMap.clear();
									sgntFileImage = null;
									
									web_content.loadUrl("http://service.example:8080/Cert_mainForm.action");
									
								}
								
							}
						})
						.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
								
							}
						}).show();
					
				}
				// 일반 List 화면으로 Back
				else if(this.web_content.getOriginalUrl().indexOf("Ntce_getList.action")>-1){
					// List and detail pages go to fixed parent pages instead of using history:
					// notices to the public map, the public map to the main form, the board list
					// to the public map, and a board detail to the board list.
					web_content.loadUrl("http://service.example:8080/My_getPublicMap.action");
				}
				else if(this.web_content.getOriginalUrl().indexOf("My_getPublicMap.action")>-1){
					web_content.loadUrl("http://service.example:8080/Cert_mainForm.action");
				}
				else if(this.web_content.getOriginalUrl().indexOf("Board_getList.action")>-1){
					web_content.loadUrl("http://service.example:8080/My_getPublicMap.action");
				}
				else if(this.web_content.getOriginalUrl().indexOf("Board_getSrcDetailInfo.action")>-1){
					web_content.loadUrl("http://service.example:8080/Board_getList.action");
				}
				else {
					// Other pages go back once, and a second time when the page reached contains
					// aspn or is an .action page other than the main, login or public-map page.
					web_content.goBack();
					
					if(web_content.getOriginalUrl().indexOf("aspn")>-1||(web_content.getOriginalUrl().indexOf(".action")>-1&&web_content.getOriginalUrl().indexOf("mainForm")<=-1&&web_content.getOriginalUrl().indexOf("login")<=-1&&web_content.getOriginalUrl().indexOf("getPublicMap")<=-1)){
						web_content.goBack();
					}
				}

			}else if(notificationPushUrl!=null && web_content.getOriginalUrl().indexOf("getSvcBranch")>-1){
				web_content.loadUrl("http://service.example:8080/Cert_mainForm.action");
			}else{
				
				finishActivity();
			}

			// Whichever navigation ran above, the back press is reported as not consumed.
			return false;
			
		// 하드웨어 메뉴키 , 사이드볼륨키 동작 막기
		} else if (keyCode == KeyEvent.KEYCODE_MENU||keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			// Back Action(X)
			return true;
			
		}  else if(keyCode == KeyEvent.KEYCODE_HOME){
				
			// Starts the home screen in a new task and consumes the key by returning true.
			Intent intent = new Intent();

			intent.setAction("android.intent.action.MAIN");

			intent.addCategory("android.intent.category.HOME");

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			startActivity(intent);
			return true;
			
		}else if(keyCode == KeyEvent.KEYCODE_POWER){
				// Back Action(X)
			return true;
		}
					
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Asks before leaving. Confirming starts the home screen with an ACTION_MAIN, CATEGORY_HOME
	 * intent, which moves this task to the background instead of finishing it.
	 */
	private void finishActivity() {

		AlertDialog.Builder ab=new AlertDialog.Builder(mContext);
		ab.setTitle(R.string.application_finish_title);
		ab.setMessage(R.string.application_finish_content)
			.setCancelable(false)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					Intent intent = new Intent();
	
					intent.setAction("android.intent.action.MAIN");
	
					intent.addCategory("android.intent.category.HOME");
	
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	
					startActivity(intent);
					dialog.dismiss();
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					
				}
			}).show();
		
	}

	/**
     * Network Error Dialog
     */
    private void networkErrorDialog() {
    	// Non-cancelable, and its only button finishes the activity, so without a network the app
    	// closes from here.
    	AlertDialog.Builder ab=new AlertDialog.Builder(mContext);
		ab.setTitle(R.string.dialog_network_error_title);
		ab.setMessage(R.string.dialog_network_error_content)
			.setCancelable(false)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
					dialog.dismiss();
				}
				
			}).show();

    }
	
	/**
     * MobileNetwork Error Dialog
     */
    private void mobileNetworkDialog() {
    	// The second button stores WIFI=true in the config preferences; onCreate checks it to skip
    	// this warning on later launches.
    	AlertDialog.Builder ab=new AlertDialog.Builder(mContext);
		ab.setTitle(R.string.dialog_mobile_network_title);
		ab.setMessage(R.string.dialog_mobile_network_content)
			.setCancelable(false)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
				}
			})
			.setNegativeButton("다시보지않기", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				  // commit writes the preference synchronously before the dialog closes.
				  sp.edit().putBoolean("WIFI",true).commit();
					
				  dialog.dismiss();
				}
			}).show();

   }

	/**
     * LoadingCircleProgress Bar
     * @param msg
     */
    private void getLoadingCircleDialog(String msg){
    	
    	// Creates a new spinner in mProgress on each call; downloadApkAsyncTask dismisses it in
    	// onPostExecute.
    	mProgress = new ProgressDialog(mContext);
    	mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(msg);
        mProgress.setCancelable(false);
        
        mProgress.show();    	
    }
	
    //Handler for the messages received from hybrid.
    private Handler handler = new Handler() {
        // Every message first reads imgId, reqrHp and cnfmCustHp from its Bundle. Each phone
        // number opens the dialer, and a non-null imgId opens the photo action dialog, all before
        // the what code is dispatched. One message can therefore open a photo dialog and also run
        // a switch case.
        @Override
        public void handleMessage(Message msg) {
               super.handleMessage(msg);
               Bundle b = msg.getData();
               imgId = b.getString("imgId");
               String reqrHp = b.getString("reqrHp");
               String cnfmCustHp = b.getString("cnfmCustHp");
         
               if(reqrHp!=null){
            	   startActivity(new Intent(
						   Intent.ACTION_DIAL,Uri.parse("tel:"+reqrHp)));
				}
               
               if(cnfmCustHp!=null){
            	   startActivity(new Intent(
						   Intent.ACTION_DIAL,Uri.parse("tel:"+cnfmCustHp)));
				}
               
               if(imgId!=null){
					doActionPhoto();
			   }
	          
               switch (msg.what) {
					  				
					case START_CALL_CENTER : {						
						goToCallCenter();	
						break;														
					}
					case START_REGIST: {
						regist();
						
						break;
					}
					case START_SCHEDULE : {						
						goToSchedule(); 	
						break;					 
					}
					case START_GCM_REGIST: {						
						// locationService follows registration but starts updates only if
						// locationOF is already true.
						gcmRegist();
						locationService();
						break;				 
					}
					case START_CURRENT_LOCATION: {
						// Sets the gate before calling locationService, so location updates start.
						locationOF = true;
						locationService();
						break;
					}
					case START_CONTACT:
						doContactChoice();
						break;
					case FINGER_PRINT_MESSAGE_CUSTOMER: {
						goToFingerPrintActivityByCustomer();
						
						break;
					}
					case START_QRCODE_READER: {
						goQrcodeActivity();
						
						break;
					}
					case FINGER_PRINT_MESSAGE_ENGINEER: {
						goToFingerPrintActivityByEngineer();
						break;
					}
					case SAVE_GUIDANCE: {
						saveGuidance();
						break;
					}
					case SAVE_CHECKLIST: {
						saveChecklist();
						break;
					}
					case START_LOGOUT: {
						
						finishActivity();
						break;
					}
					case ORDER_SIGN_APPRAISAL: {	
						goToOrderSignAppraisal();
						
						break;					 
					}
					case OPEN_CHECK_SHEET:{
						openCheckSheet();			
						break;
					}
					case OPEN_CONFIRM_DOCUMENT:{
						openConfirmDocument();			
						break;
					}
					case START_APPINFO:{
						goToAppInfo();			
						break;
					}
					case START_SIGN_NOT_AVAILABLE:{
						goToSignNotAvailble();
						
						break;
					}
					case Const.BRIDGE_APK_VERSION_CHECK:
						// VersionCheck sends this only after storing the fetched version, so
						// checkInitConnData compares against fresh data.
						checkInitConnData();
						break;
               }
        }
    };
   
    /**
     * Sends the GCM registration id to the server
     */
	static class GcmRegisteredHandler extends Handler {
	    
    	/**
    	 * Posts the GCM registration id received in the message data to Const.postPushId as a form
    	 * POST, with the user key and device id from Globals. The response body is ignored and
    	 * errors go to CommonErrorListener. As a static class, it can use mContext only because
    	 * that field is static.
    	 */
    	private RequestQueue mQueue;
    	Globals g;
    	
	    public GcmRegisteredHandler(Context ctx, RequestQueue queue) {
	        this.mQueue = queue;	        
	        g=Globals.getInstance();
	    }
	
	 @Override
	  public void handleMessage(Message msg) {
	        
	       // The id comes from the registration_id entry of the message's Bundle.
	       final String regId = msg.getData().getString("registration_id");
	       Log.i(TAG, "Request registration gcm id!! ["+regId+"]");
	      
	       String url = Const.postPushId();
	       
	       Log.d(TAG, "url : " + url);
	       

	       GsonRequest<RetApiBean> request = new GsonRequest<RetApiBean>(Request.Method.POST, url, RetApiBean.class, null,
	         new Response.Listener<RetApiBean>() {
	
	       @Override
	          public void onResponse(RetApiBean response) {
					
	          }
	       }, new CommonErrorListener(mContext)) {

	          @Override
	          protected Map<String, String> getParams() throws AuthFailureError {
	        	  
	                 // Volley calls getParams when it sends the request, so userKey and deviceId
	                 // are read from Globals at that moment. updDt carries the current time from
	                 // DateUtil.getNowStr.
	                 Map<String, String> params = new HashMap<String, String>();
	                 
	                 params.put("userKey",  g.userKey);
	                 params.put("deviceId", g.deviceId);
	                 params.put("pushCls",  "5");
	                 params.put("pushUseYn","Y");
	                 params.put("pushId",regId);
	                 params.put("updDt", DateUtil.getNowStr());
	                 	
	            	return params;
	             }
	        };
	
	        mQueue.add(request);
	        
	  }
	}
		  
	    /**
	     * Uploads the single signature image in sgntFileImage with sgntFileGrpNo as a multipart
	     * POST. regist starts it for a signature-only order, and UploadProfilePhoto starts it
	     * after order attachments succeed. Either way, the signature follows any attachments.
	     */
	    private class SgntUploadProfilePhoto extends AsyncTask<Void, Void, String> {
		
			@Override 
			protected String doInBackground(Void... params) {
				Log.i(TAG,"sgntFileGrpNo : "+sgntFileGrpNo);
				Globals g = Globals.getInstance();
				
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			    builder.setCharset(Charset.forName("UTF-8"));
			    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			    
	        	    builder.addBinaryBody("file",sgntFileImage);
			    
			    // userKey falls back to the value gcmRegist saved in the preferences, or to an
			    // empty string when none was saved.
			    if(g.userKey!=null){
		            builder.addTextBody("userKey",g.userKey);
			    }else if(g.userKey==null){
					builder.addTextBody("userKey",sp.getString("userKey", ""));
				}
			    builder.addTextBody("fileGrpNo", sgntFileGrpNo);
			    
				HttpClient client = AndroidHttpClient.newInstance("Android");
				HttpPost post = new HttpPost(Const.uploadAttachImage());
			  
				try{
					post.setEntity(builder.build());
					
					HttpResponse response = client.execute(post);
					
					 // The result is the HTTP reason phrase, not the status code. Only the phrase
					 // OK, in any letter case, counts as success in onPostExecute; any other
					 // phrase is treated as failure.
					 successMsg = response.getStatusLine().getReasonPhrase();
					 
				}catch(Exception e){
					successMsg = null;
					e.printStackTrace();
				}finally{
	    			 ((AndroidHttpClient)client).close();
	    			 // Closing the client and shutting down its connection manager happen in
	    			 // finally, on success and on failure alike.
	    			 client.getConnectionManager().closeExpiredConnections();
	    			 client.getConnectionManager().shutdown();
				}
				
				return successMsg;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				// On OK the page is told to submit, all pending upload state is cleared and the
				// signature file is deleted. Another phrase calls fn_submit(1). A null result
				// means the request threw, and only a toast is shown.
				if(result != null){
					if(result.equalsIgnoreCase("OK")){
						Log.i(TAG, "사인파일 업로드 완료");
						
						web_content.loadUrl("javascript: fn_submit(0);");
						
						receiptFileGrpNo=null;
						uploadFileHashMap.clear();
						UploadFileList.clear();
						orderFileGrpNo=null;
						sgntFileGrpNo=null; 
						sgntFileImage=null;
						matlGrpNo=null; 
						matlFileImage=null; 
						// orderSignTag is the file from the latest order signature or the temp.jpg
						// written by goToSignNotAvailble, so that image file is removed after the
						// upload.
						orderSignTag.delete();
						
					}else{
						Log.i(TAG, "사인파일 업로드 실패");
						web_content.loadUrl("javascript: fn_submit(1);");
					}
					
				}else{
					Log.i(TAG, "HTTP PROBLEM");
					Toast.makeText(MainActivity.this, "사인 이미지전송에 문제가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		
	   }
	    
		  
	    /**
	     * Uploads photos as one multipart POST to the same address as the signature upload. With
	     * only receiptFileGrpNo set it sends every photo in UploadFileList order with
	     * receiptFileGrpNo. With only orderFileGrpNo set it sends them with orderFileGrpNo. Any
	     * other mix, including a set matlGrpNo, sends only matlFileImage with matlGrpNo.
	     */
	    private class UploadProfilePhoto extends AsyncTask<Void, Void, String> {
 	 
			@Override 
			protected String doInBackground(Void... params) {
				Log.i(TAG,"receiptFileGrpNo : "+receiptFileGrpNo);
				Log.i(TAG,"orderFileGrpNo : "+orderFileGrpNo);
				Log.i(TAG, "matlGrpNo : "+matlGrpNo);
				Globals g = Globals.getInstance();
				
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			    builder.setCharset(Charset.forName("UTF-8"));
			    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			    
			    if(matlGrpNo==null&&receiptFileGrpNo!=null&&orderFileGrpNo==null){
			    	for(int i=0;i<UploadFileList.size();i++){
			    		String key = UploadFileList.get(i);
			    		// Files are added in sorted key order, all under the same part name, file.
			    		builder.addBinaryBody("file",uploadFileHashMap.get(key)); 
			    		Log.i(TAG, "uploadFileValue : "+String.valueOf(uploadFileHashMap.get(key)));
			    	}
			    	
			    	builder.addTextBody("fileGrpNo", receiptFileGrpNo);
			    }else if(matlGrpNo==null&&receiptFileGrpNo==null&&orderFileGrpNo!=null){
			    	for(int i=0;i<UploadFileList.size();i++){
			    		String key = UploadFileList.get(i);
			    		builder.addBinaryBody("file",uploadFileHashMap.get(key)); 
			    	}
			    	
			    	builder.addTextBody("fileGrpNo", orderFileGrpNo);
			    }else{
			    	builder.addBinaryBody("file",matlFileImage); 
			    	builder.addTextBody("fileGrpNo", matlGrpNo);
			    }
			    
			    if(g.userKey!=null){
		            builder.addTextBody("userKey",g.userKey);
			    }else if(g.userKey==null){
					builder.addTextBody("userKey",sp.getString("userKey", ""));
				}
			    
				HttpClient client = AndroidHttpClient.newInstance("Android");
				HttpPost post = new HttpPost(Const.uploadAttachImage());
				
				try{
					post.setEntity(builder.build());
					
					HttpResponse response = client.execute(post);
					
					 successMsg = response.getStatusLine().getReasonPhrase();
					 
				}catch(Exception e){
					successMsg = null;
					e.printStackTrace();
				}finally{
	    			 ((AndroidHttpClient)client).close();
	    			 client.getConnectionManager().closeExpiredConnections();
	    			 client.getConnectionManager().shutdown();
				}
				
				return successMsg;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i(TAG,"successMsg : "+result);

				if(result != null){
					// A successful reply is followed up by state. With a pending order signature
					// it chains to SgntUploadProfilePhoto and leaves the fields for that task. An
					// order without signature or material photo submits and clears. A receipt
					// submits and clears its fields. A material photo clears only the material
					// state and UploadFileList, without calling the page. Anything else calls
					// fn_submit(1).
					if(result.equalsIgnoreCase("OK")&&orderFileGrpNo!=null&&sgntFileGrpNo!=null&&sgntFileImage!=null){
						Log.i(TAG, "오더 첨부파일 : O , 사인파일 : O ");
						SgntUploadProfilePhoto task = new SgntUploadProfilePhoto();	
						task.execute();
				    	
					}else if(result.equalsIgnoreCase("OK")&&orderFileGrpNo!=null&&sgntFileGrpNo!=null&&sgntFileImage==null&&matlGrpNo==null&&matlFileImage==null){
						Log.i(TAG, "오더 첨부파일 : O , 사인파일 : X");
						web_content.loadUrl("javascript: fn_submit(0);");
						uploadFileHashMap.clear();
						UploadFileList.clear();
						orderFileGrpNo=null;
						sgntFileGrpNo=null; 
						sgntFileImage=null;
						matlGrpNo=null; 
						matlFileImage=null; 		
						
					}else if(result.equalsIgnoreCase("OK")&&receiptFileGrpNo!=null&&orderFileGrpNo==null&&sgntFileGrpNo==null&&sgntFileImage==null){
						Log.i(TAG, "접수 사진파일 업로드!");
						web_content.loadUrl("javascript: fn_submit(0);");
						uploadFileHashMap.clear();
						UploadFileList.clear();
						receiptFileGrpNo=null;

					}else if(result.equalsIgnoreCase("OK")&&matlGrpNo!=null&&matlFileImage!=null){
						Log.i(TAG, "부품요청 사진 업로드 !");
						// This branch leaves uploadFileHashMap untouched, so photos collected for
						// the surrounding receipt or order stay pending.
						matlGrpNo=null; 
						matlFileImage=null; 
						if(UploadFileList.size()>0){
							UploadFileList.clear();
						}
					}else{
						web_content.loadUrl("javascript: fn_submit(1);");
					}
				}else{
					Log.i(TAG, "HTTP PROBLEM");
					Toast.makeText(MainActivity.this, "이미지전송에 문제가 발생하였습니다.", Toast.LENGTH_SHORT).show();					
				}
			}
	    }

	    /**
	     * Downloads the published APK into the working folder under a fixed name. If its signature
	     * matches the installed app, it starts the package installer and finishes this activity.
	     */
	    private class downloadApkAsyncTask extends AsyncTask<Void, Void, String>{
			
			private final String mApkPath=Environment.getExternalStorageDirectory()+"/CSLink/"+"TelneVelCSLink"+".apk";
			
			private String downloadSuccess;
			
			@Override
			protected void onPreExecute() {
				getLoadingCircleDialog(mContext.getResources().getString(R.string.apk_download));
			}

			@Override
			protected String doInBackground(Void... params) {
				
				File apkFile = new File(mApkPath);
				
				// A file left from an earlier run at the same path is deleted first, so the file
				// checked in onPostExecute comes from this download.
				if(apkFile.exists()){
					apkFile.delete();
				}
				try {
					Thread.sleep(100);
					URL url=new URL("http://m.apps.example/applink/app/app.apk");
					URLConnection conexion=url.openConnection();
					conexion.connect();

					InputStream input=new BufferedInputStream(url.openStream());
					OutputStream output=new FileOutputStream(mApkPath);

					byte data[] = new byte[1024];

					int count;
					// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
					while((count=input.read(data)) != -1){
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();
					
					// Y is set only after the whole stream has been written and closed; an
					// IOException or an interruption yields N.
					downloadSuccess="Y";
				} catch (InterruptedException e) {
					downloadSuccess="N";
					e.printStackTrace();
				}catch (IOException e){
					downloadSuccess="N";
					e.printStackTrace();
				}
							
				return downloadSuccess;
				}
			
			@Override
			protected void onPostExecute(String resultMsg) {
				if(resultMsg.equals("Y")){
					File apkFile = new File(mApkPath);
					// A downloaded file whose package name or signatures differ from the installed
					// app is deleted and reported as a failed download instead of being offered
					// for install.
					if(apkFile.exists() && !isSignedLikeInstalledApp(apkFile)){
						apkFile.delete();
						Toast.makeText(mContext, R.string.apk_download_fail, Toast.LENGTH_SHORT).show();
					}else if(apkFile.exists()){
						Intent intent = new Intent(Intent.ACTION_VIEW); 
						intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive"); 
						// ACTION_VIEW with the package-archive MIME type opens the system
						// installer for the file, and this activity then finishes.
						mContext.startActivity(intent); 
						((Activity)mContext).finish();
					}else{
						Toast.makeText(mContext, R.string.apk_null, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mContext, R.string.apk_download_fail, Toast.LENGTH_SHORT).show();
				}

				// The spinner from onPreExecute is dismissed whatever the outcome.
				if(null != mProgress){
					mProgress.dismiss();
				}
			}

			/**
			 * True only when the archive parses, carries at least one signature and has this app's
			 * package name, and its signature array equals the installed one element by element,
			 * in the same order.
			 */
			private boolean isSignedLikeInstalledApp(File apkFile){
				PackageManager pm = mContext.getPackageManager();
				PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
						|| !mContext.getPackageName().equals(archiveInfo.packageName)){
					return false;
				}
				try {
					PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
					return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
	    
	    /**
	     * Reads the published version from the JSON path cslink, then android, then version. Any
	     * failure, including a missing key, is printed and leaves the result null.
	     */
	    private class VersionCheck extends AsyncTask<Void, Void, String>{
			@Override 
			protected String doInBackground(Void... params) {
				JSONParser jsonParser = new JSONParser();
				String resVersion=null;

				try { 
					
					JSONObject rootObj = jsonParser.getJSONFromUrl("http://m.apps.example/json/Appinfo.JSON");
					JSONObject rootObj2 = rootObj.getJSONObject("cslink");
					JSONObject rootObj3 = rootObj2.getJSONObject("android");

					resVersion =rootObj3.getString("version");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return resVersion;
			}

			@Override
			protected void onPostExecute(String resVersion) {
				// A null version skips the check, so no update prompt appears. Otherwise
				// Globals.apkVersion is set before the message is posted, which is the order
				// checkInitConnData relies on.
				if(resVersion!=null){
					Globals g=Globals.getInstance();
					
					g.apkVersion=resVersion;
					
					handler.sendEmptyMessage(Const.BRIDGE_APK_VERSION_CHECK);
					
				}else{
					Log.i(TAG,"PARSING EXCEPTION : 버전데이터가 없습니다.");
				}

			}

		}
}
