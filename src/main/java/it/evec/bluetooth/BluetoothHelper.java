/*
 * Tracks whether Bluetooth SCO audio is up and lets callers switch SCO routing on or off through
 * the system AudioManager. The inherited callbacks drive the active flag: onScoAudioConnected sets
 * it, onScoAudioDisconnected clears it, and isActive reports it.
 */
package it.evec.bluetooth;

import android.content.Context;
import android.media.AudioManager;

public class BluetoothHelper extends BluetoothHeadsetUtils {
    protected Context context;
    /**
     * Stays false until the SCO-connected callback arrives; calling started() alone does not set
     * it.
     */
    protected boolean active = false;

    public BluetoothHelper(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onHeadsetConnected() {

    }

    @Override
    public void onHeadsetDisconnected() {

    }

    @Override
    public void onScoAudioDisconnected() {
        active = false;
    }

    public void started() {
        AudioManager mAudioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
    }

    public void stopped() {
        AudioManager mAudioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
    }

    @Override
    public void onScoAudioConnected() {
        this.active = true;
    }

    public boolean isActive() {
        return this.active;
    }


}
