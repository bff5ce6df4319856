/*
 * Service base that owns the shake, proximity and recorded-voice detectors and registers each one
 * according to the user's preferences.
 */
package it.evec.jarvis.scout;

import android.content.Context;

import it.evec.jarvis.Data;

public abstract class SensorListener extends TTSService{

	/**
	 * Passing this during field initialization works because the sensors only store it and query
	 * system services at registration.
	 */
	private ShakeSensor shake = new ShakeSensor(this);
	private ProximitySensor proximity = new ProximitySensor(this);
	private BackgroundSpeechRecognizer speech;
	private Context contesto;
	
	public void registerApplicationContext(Context context){
		this.contesto = context;
		// The recognizer works with the given context, while this service is the context used to
		// launch the activity on a match.
		speech = new BackgroundSpeechRecognizer(contesto);
		speech.setStartContext(this);
	}

	public void registerSensor(){
		System.out.println("registro sensori, con shake: "+Data.sensorShake());
		if(Data.sensorShake())
			shake.registerSensor();

		if(Data.sensorProximity())
			proximity.registerSensor();

		// Voice detection only starts once registerApplicationContext has created speech.
		if(Data.sensorVoice() && speech != null)
			speech.registerSensor();
	}

	public void unregisterSensor(){
		shake.unregisterSensor();
		proximity.unregisterSensor();
		// speech exists only after registerApplicationContext, so that call must precede this one.
		speech.unregisterSensor();
	}

	public void loadPref(){
		if (speech != null)
			speech.loadPref(this);
	}
	
}
