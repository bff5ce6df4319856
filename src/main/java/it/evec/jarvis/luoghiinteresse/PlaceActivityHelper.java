/*
 * Keeps a three-way travel-mode choice (car, public transport, on foot) for a place screen, using
 * views the given activity already holds. The constructor looks up the views and wires each image
 * button to setSelection. setSelection clears every mode, highlights the chosen button and shows
 * the station hint, checkbox and field only for public transport. The station checkbox enables or
 * disables the field as it is toggled. getType and hasAdditionalData then read the mode flags that
 * the last setSelection left behind.
 */
package it.evec.jarvis.luoghiinteresse;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import it.evec.jarvis.R;
import it.evec.jarvis.utility.LuoghiInteresse;
import it.evec.jarvis.v2.Scout;

public class PlaceActivityHelper {
	private ImageButton car;
	private ImageButton train;
	private ImageButton foot;
	private View trainInfoView;
	private EditText stationField;
	private CheckBox stationCheckBox;
	/**
	 * With one of the three modes, setSelection leaves exactly one flag true; before the first
	 * call, car is reported.
	 */
	private boolean bCar = true;
	private boolean bTrain = false;
	private boolean bFoot = false;
	
	public PlaceActivityHelper(PlaceActivity act) {
		car = (ImageButton) act.findViewById(R.id.ImageButton01);
		train = (ImageButton) act.findViewById(R.id.ImageButton02);
		foot = (ImageButton) act.findViewById(R.id.ImageButton03);

		car.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelection(LuoghiInteresse.TipoPercorso.AUTO);
			}
		});

		train.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelection(LuoghiInteresse.TipoPercorso.PUBBLICI);
			}

		});

		foot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelection(LuoghiInteresse.TipoPercorso.PIEDI);
			}
		});

		trainInfoView = act.findViewById(R.id.textView4);
		stationField = (EditText) act.findViewById(R.id.atv_station);
		stationCheckBox = (CheckBox) act.findViewById(R.id.checkBox1);
		stationCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						stationField.setEnabled(isChecked);
					}
				});

	}

	/**
	 * Everything is reset first, so switching from public transport to car hides the station views
	 * again. A mode outside the three, such as null, leaves all flags false and no button
	 * highlighted.
	 */
	public void setSelection(LuoghiInteresse.TipoPercorso sel) {
		bTrain = false;
		bFoot = false;
		bCar = false;
		
		car.setBackgroundColor(Scout.getContext().getResources().getColor(android.R.color.transparent));
		foot.setBackgroundColor(Scout.getContext().getResources().getColor(android.R.color.transparent));
		train.setBackgroundColor(Scout.getContext().getResources().getColor(android.R.color.transparent));
		trainInfoView.setVisibility(View.GONE);
		stationCheckBox.setVisibility(View.GONE);
		stationField.setVisibility(View.GONE);
		
		if(sel == LuoghiInteresse.TipoPercorso.AUTO) {
			bCar=true;
			car.setBackgroundColor(Scout.getContext().getResources().getColor(R.color.holo_light_selected));
		}
		
		if(sel == LuoghiInteresse.TipoPercorso.PIEDI) {
			bFoot=true;
			foot.setBackgroundColor(Scout.getContext().getResources().getColor(R.color.holo_light_selected));
		}
		
		if(sel == LuoghiInteresse.TipoPercorso.PUBBLICI) {
			bTrain=true;
			train.setBackgroundColor(Scout.getContext().getResources().getColor(R.color.holo_light_selected));
			trainInfoView.setVisibility(View.VISIBLE);
			stationCheckBox.setVisibility(View.VISIBLE);
			stationField.setVisibility(View.VISIBLE);
		}
	}
	
	public void setChecked(boolean val) {
		stationCheckBox.setChecked(val);
		stationField.setEnabled(true);
	}
	
	/**
	 * Car is checked before public transport, and on foot is the fallback, so all-false flags also
	 * yield PIEDI.
	 */
	public LuoghiInteresse.TipoPercorso getType() {
		return bCar ? LuoghiInteresse.TipoPercorso.AUTO : (bTrain ? LuoghiInteresse.TipoPercorso.PUBBLICI : LuoghiInteresse.TipoPercorso.PIEDI); 
	}
	
	/**
	 * The mode is checked first, so the station text is read only in public-transport mode with
	 * the box ticked; an empty field gives false.
	 */
	public boolean hasAdditionalData() {
		return bTrain && stationCheckBox.isChecked() && stationField.getEditableText()!=null && stationField.getEditableText().toString() != null && (!stationField.getEditableText().toString().isEmpty());
	}

}
