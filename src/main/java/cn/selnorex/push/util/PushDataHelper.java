/*
 * Holds process-wide push state in one lazily created shared instance: an incoming-call flag, a
 * long kept in lastSendDeviceMusicTime, and a Bundle. Callers read and write these through plain
 * getters and setters; init resets the flag and the time to false and 0 but leaves the Bundle as
 * it is.
 */
package cn.selnorex.push.util;

import android.os.Bundle;

public class PushDataHelper {
    private  boolean isIncomingCall = false;
    private volatile long lastSendDeviceMusicTime = 0;
    private Bundle bundle;
    private static PushDataHelper instance;

    /**
     * Double-checked locking creates the instance once; the public constructor still allows
     * separate instances that do not share this state.
     */
    public static PushDataHelper getInstance(){
        if(instance==null){
            synchronized (PushDataHelper.class){
                if(instance==null){
                    instance=new PushDataHelper();
                }
            }
        }
        return instance;
    }
    public PushDataHelper(){
        init();
    }
    public void init(){
        isIncomingCall=false;
        lastSendDeviceMusicTime=0;
    }

    public   Bundle getBundle() {
        return bundle;
    }

    public  void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public boolean isIncomingCall() {
        return isIncomingCall;
    }

    public void setIncomingCall(boolean incomingCall) {
        isIncomingCall = incomingCall;
    }
    public long getLastSendDeviceMusicTime() {
        return lastSendDeviceMusicTime;
    }

    public void setLastSendDeviceMusicTime(long lastSendDeviceMusicTime) {
        this.lastSendDeviceMusicTime = lastSendDeviceMusicTime;
    }
}
