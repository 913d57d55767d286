/*
 * Lazily created singleton that holds one InternalListener in a static field. InterstitialActivity
 * reads this listener to report load errors. Registering replaces any previous listener, and
 * unregistering clears it.
 */
package com.syteno.android.Ads;

public class InterstitialCommunication {

    public static InterstitialCommunication mInstance = null;
    public static InterstitialInner.InternalListener internal_listener;

    static public InterstitialCommunication getInstance(){
        

        if(mInstance==null){
            mInstance = new InterstitialCommunication();
        }

        return mInstance;

    }

    public InterstitialInner.InternalListener getInternalListener() {
        return internal_listener;
    }

    public void registerInternalListener(InterstitialInner.InternalListener listener){
        internal_listener = listener;
    }

    public void unregisterInternalListener(){
        internal_listener = null;
    }

}
