/*
 * Fallback for Android versions below Ice Cream Sandwich that always reports no Bluetooth headset;
 * the factory ignores its context.
 */
package it.evec.jarvis.scout;

import android.content.Context;

public class BTGingebread extends BTAbstract{


	private BTGingebread(){}
	
	public static BTAbstract getInstance(Context context){
		return new BTGingebread();
	}

	@Override
	public boolean hasBluetoothHeadset() {
		return false;
	}
	
}
