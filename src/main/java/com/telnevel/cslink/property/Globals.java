/*
 * A single shared object for the whole process that holds the current device, login and profile
 * values in public fields, which other classes read and write directly. Const reads deviceId and
 * userId from it to build URLs, and the web view bridge writes userId and userKey on login.
 */
package com.telnevel.cslink.property;

public class Globals {

    private static Globals sInstance = null;

    public int appCode;
    public String deviceId;
    public String userId;
    public String userKey;
    public String pwMd5;
    public String apiPrefix;
    public String apiServer;
    public String apiPort;
    public String xmppDomain;
    public int xmppPort;

    public String name;
    public String duty;
    public String occpgrd;
    public String deptNm;
    public String email;
    public String photoUrl;
    public String messengerId;
    public String pushId;
    
    public String thumbnailURL;

    public String apkVersion;

    /** Singleton 생성자 */
    private Globals() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Globals getInstance() {
        if (sInstance == null) sInstance = new Globals();
        return sInstance;
    }

    /** 전역변수값을 모두 clear 한다. */
    public void clear() {
        // The int fields cannot be null, so Integer.MIN_VALUE marks them as unset. apiServer and
        // apiPort are not reset here and keep their values after clear.
        this.appCode = Integer.MIN_VALUE;
        this.deviceId = null;
        this.userId = null;
        this.userKey = null;
        this.pwMd5 = null;
        this.apiPrefix = null;
        this.xmppDomain = null;
        this.xmppPort = Integer.MIN_VALUE;
        this.name = null;
        this.duty = null;
        this.occpgrd = null;
        this.deptNm = null;
        this.email = null;
        this.photoUrl = null;
        this.messengerId = null;
        this.pushId = null;
        this.thumbnailURL = null;
        this.apkVersion = null;
    }
}
