/*
 * Switches the camera flash on and off as a torch in response to spoken Italian commands. The
 * constructor builds six patterns. Verify stores the id of the matching rule in index, and
 * PerformAction branches on it: rule 4 toggles, rules 0–1 switch on, and rules 2, 3 and 5 switch
 * off. LightOn opens the camera in torch mode and LightOff releases it. The open Camera and the on
 * flag are static, so every instance sees the same state. Verify must run before PerformAction so
 * that index is set.
 */
package it.evec.jarvis.actions.utility;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.SwitchUI;
import it.jellyfish.language.natural.Rules;

import java.io.IOException;

public class Torcia implements VerifyAction {

	/**
	 * Set true only when LightOn completes, and set false only when LightOff actually releases a
	 * camera.
	 */
	private static boolean isOn = false;
	/**
	 * Result of the most recent LightOn; LightOff never touches it. In the toggle's off branch it
	 * still holds the true left by the LightOn that lit the flash, because LightOn only runs while
	 * isOn is false.
	 */
	private static boolean ok;
	
	private static Camera cam = null;
	
	/**
	 * Stays -1 until a Verify succeeds. With -1, PerformAction skips every branch and gives the
	 * final "not available" reply.
	 */
	int index = -1;
	private Rules rules;
	
	public Torcia(){
		
		
		// Rule ids follow array order, so r1 to r6 become ids 0 to 5, the values PerformAction
		// compares index against.
		String r1 = "* Accend|Attiv|Abilit|accend|attiv|abilit il? flash|led|LED|FLASH *";
		String r2 = "* Accend|Attiv|Abilit|accend|attiv|abilit la? luce|torcia *";
		String r3 = "* Spegn|Disattiv|Disbilit|spegn|disattiv|Disabilit il? flash|led|LED|FLASH *";
		String r4 = "* Spegn|Disattiv|Disbilit|spegn|disattiv|Disabilit la? luce|torcia *";
		String r5 = "flash";
		String r6 = "torcia";
	
		
		String[] rules_template = new String[]{
				r1,
				r2,
				r3,
				r4,
				r5,
				r6
		};
		
		rules = new Rules(rules_template);
	}

	
	@Override
	public boolean Verify(String[] command) {
		
		boolean valid;
		// index changes only on a match, so a failed Verify leaves the previous rule id in place.
		if((valid = rules.Verify(command))){
			index = rules.getRuleId();
		}
		return valid;
		
	}

	@Override
	public String PerformAction() {
		
		PackageManager pm = Scout.getContext().getApplicationContext().getPackageManager();
		
		// The device needs both a camera and a flash; otherwise it replies at once without opening
		// the camera.
		if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
			Scout.getListView().addListElement("Flash non disponibile.");
			return "Mi spiace "+Data.userTitle+", flash non disponibile.[";
		}
		
		// If the toggle's LightOn fails (ok false), no reply is returned here and control falls
		// through to the final "not available" reply.
		if(index==4){
			if(isOn){
				LightOff();
				if(ok){
					if(FlatUI.isFlat()){
						Scout.getListView().addListElement(SwitchUI.geneateView("Flash disattivato.", false));
					}
					else{
						Scout.getListView().addListElement("Flash disattivato.");
					}
					return "flash disattivato, "+Data.userTitle+"[";
				
				}
					
			}
			else{
				LightOn();
				if(ok){
					if(FlatUI.isFlat()){
						Scout.getListView().addListElement(SwitchUI.geneateView("Flash attivato.", true));
					}
					else{
						Scout.getListView().addListElement("Flash attivato.");
					}
					return "flash attivato, "+Data.userTitle+"[";
				
				}
					
			}
		}

		// Rules 0 and 1 switch on; if the flash is already lit, it just reports that and does not
		// reopen the camera.
		if(index >= 0 && index <= 1){
			if(isOn){
				if(FlatUI.isFlat()){
					Scout.getListView().addListElement(SwitchUI.geneateView("Flash già acceso.", true));
				}
				else{
					Scout.getListView().addListElement("Flash già acceso.");
				}
				return "Il Flash è già acceso, "+Data.userTitle+"[";
			}
				
			else{
				LightOn();
				if(ok){
					if(FlatUI.isFlat()){
						Scout.getListView().addListElement(SwitchUI.geneateView("Flash attivato.", true));
					}
					else{
						Scout.getListView().addListElement("Flash attivato.");
					}
					return "flash attivato, "+Data.userTitle+"[";
				}
					
			}
		}
		// Rules 2, 3 and 5 switch off. This path does not check ok, since LightOff never sets it.
		if(index > 1 && index != 4){
			if(!isOn){
				if(FlatUI.isFlat()){
					Scout.getListView().addListElement(SwitchUI.geneateView("Flash giè spento.", false));
				}
				else{
					Scout.getListView().addListElement("Flash giè spento.");
				}
				return "Il Flash è già spento, "+Data.userTitle+"[";
			}
				
			else{
				LightOff();
				if(FlatUI.isFlat()){
					Scout.getListView().addListElement(SwitchUI.geneateView("Flash disattivato.", false));
				}
				else{
					Scout.getListView().addListElement("Flash disattivato.");
				}
				return "flash disattivato, "+Data.userTitle+"[";
			}
		
		
		}
		
		
		
		// Reached when index is still -1, or when a LightOn in the branches above failed.
		Scout.getListView().addListElement("Flash non disponibile.");
		return "Mi spiace "+Data.userTitle+", flash non disponibile.[";
	}

	@Override
	public boolean HasQuestion() {
		return false;
	}

	@Override
	public String GetNextQuestion() {
		return null;
	}

	@Override
	public int Results(String[] answer) {
		return 0;
	}

	@Override
	public void Abort() {

	}

	@Override
	public String Info() {
		return "accendere o spegnere il flash della fotocamera";
	}

	@Override
	public String GetTitle() {
		return "Flash";
		
	}

	@SuppressLint("NewApi")
	private static void LightOn(){
		

		try {
			// The handle stays in the static cam until LightOff. If Camera.open() returns null
			// because the device has no back-facing camera, the next line throws and the catch
			// runs with cam still null.
			cam = Camera.open();
			Camera.Parameters p = cam.getParameters();
			System.out.println("flash mod:" +p.getFlashMode());
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			// setPreviewTexture gives the preview a dummy target before startPreview. This guard
			// skips the call on API level 11 and below.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
				try {
					cam.setPreviewTexture(new SurfaceTexture(0));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			cam.setParameters(p);
			cam.startPreview();
			isOn = true;
			ok = true;
		} catch (Exception e) {
			ok = false;
			e.printStackTrace();
			
			// the camera may not have been opened at all
			if(cam != null){
				cam.stopPreview();
				cam.release();
				cam = null;
			}
		}

	}

	private static void LightOff(){
		
		// With no camera held, nothing happens, and isOn keeps its value.
		if(cam != null){
			cam.stopPreview();
			cam.release();
			cam = null;
			isOn = false;
			
		}
		
	}

	@Override
	public String GetHelpDescription() {
		return "Jarvis è in grado di accendere e spegnere il flash della fotocamera, basta che tu gli chieda" +
				"<ul>"+
					"<li>Puoi attivare il flash, per favore?</li>"+
					"<li>Accendi il flash della fotocamera.</li>"+
					"<li>Abilita flash.</li>"+
					"<li>Jarvis, spegni il flash?</li>"+
				"</ul>";
	}


	@Override
	public int GetIcon() {
		return R.drawable.bulb;
	}


	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.TORCH";
	}

}
