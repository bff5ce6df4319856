/*
 * Tracks the Bluetooth headset profile proxy on Ice Cream Sandwich and later. Construction asks
 * the default adapter for the proxy, and the listener stores or clears it as the profile service
 * connects or disconnects, so hasBluetoothHeadset reflects the latest callback.
 */
package it.evec.jarvis.scout;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

@SuppressLint("NewApi") 
public class BTIcecreamSandwich extends BTAbstract{

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothHeadset btHeadset;
	
	public static BTAbstract getInstance(Context context){
		return new BTIcecreamSandwich(context);
	}


	private BTIcecreamSandwich(Context context) {
		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// getProfileProxy answers asynchronously, so right after construction
			// hasBluetoothHeadset still reports false. On a device without Bluetooth
			// getDefaultAdapter returns null, the resulting exception is swallowed, and the check
			// stays false. mProfileListener is already set here because field initializers run
			// before the constructor body.
			mBluetoothAdapter.getProfileProxy(context, mProfileListener, BluetoothProfile.HEADSET);
		} catch (Exception e) {
			// do nothing
		}
	}


	@Override
	public boolean hasBluetoothHeadset() {
		// True only while the headset proxy is held; it does not inspect which devices are
		// connected.
		return btHeadset != null;
	}

	
	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
				btHeadset = (BluetoothHeadset) proxy;
			}
		}

		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET) {
				btHeadset = null;
			}
		}
	};

}
