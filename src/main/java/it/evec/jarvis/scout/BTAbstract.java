/*
 * Base type for Android-version-specific answers to whether a Bluetooth headset is available.
 */
package it.evec.jarvis.scout;

abstract public class BTAbstract {

	abstract public boolean hasBluetoothHeadset();

}
