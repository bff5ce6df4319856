/*
 * Android service that, on creation, picks the Bluetooth headset checker matching the running
 * platform version.
 */
package it.evec.jarvis.scout;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class BTService extends Service{

	BTAbstract bt;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// API level 14 or higher gets the profile-proxy implementation; older platforms get the
		// one that always answers false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			bt = BTIcecreamSandwich.getInstance(this);
		}else{
			bt = BTGingebread.getInstance(this);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service can only be started.
		return null;
	}
	
	public boolean hasBluetoothHeadset(){
		return false;
	}

}
