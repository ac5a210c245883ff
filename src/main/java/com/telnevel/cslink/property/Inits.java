/*
 * A single shared holder for the app URL, the update-needed flag and the app version. Its clear
 * method resets nothing, so these fields keep their values.
 */
package com.telnevel.cslink.property;

public class Inits {

    private static Inits sInstance = null;

    public String appUrl;

    public String updNcssYn;
    public String appVer;

    /** Singleton 생성자 */
    private Inits() {}

    public static Inits getInstance() {
        if (sInstance == null) sInstance = new Inits();
        return sInstance;
    }

    /** 전역변수값을 모두 clear 한다. */
    public void clear() {
    }

}
