package cc.raldavio.bt;

import android.content.Context;

/**
 * Only obtainProxy and releaseProxy declare checked exceptions; the other methods declare none.
 */
public interface Bluetooth {
    // Intent action name for Bluetooth state
    public static final String BLUETOOTH_STATE = "cc.raldavio.bt.BLUETOOTH_STATE";


    public void setContext(Context mContext);

    /**
     * Obtains the proxy
     *
     * @throws Exception if can not init
     */
    public void obtainProxy() throws Exception;

    /**
     * Releases the proxy
     *
     * @throws Exception if can not clean up
     */
    public void releaseProxy() throws Exception;

    /**
     * Is Bluetooth currently available
     */
    public boolean isAvailable();

    /**
     * Returns nothing, so callers cannot tell from this call whether recognition started.
     */
    public void startVoiceRecognition();

    public void stopVoiceRecognition();


}
