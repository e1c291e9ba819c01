/*
 * Options screen for a radio alarm and a sleep timer, edited on the intent that launched it and
 * handed back as the result. onCreate reads the extras ALARMA and DORMIR ("S" or "N"), HORA,
 * MINUTO, DIA and MINUTOS into fields, then fills the checkboxes, the minutes spinner and the
 * alarm-time label. The listeners change those shared fields: the alarm checkbox or button opens a
 * time picker through showDialog and onCreateDialog, and mTimeSetListener stores the picked time.
 * The accept button, which the back key also triggers, writes the same six keys onto the same
 * intent, sets RESULT_OK and finishes.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.GregorianCalendar;

public class RadioOptions extends Activity 
	{
    private CheckBox checkalarma;
    private ImageButton botonalarma;
    private CheckBox checksleep;
    private ImageButton botonaceptar;
    private Spinner cmbMinutos;
    /**
     * Sleep minutes; 0 until an extra or the spinner sets it, and 0 is not one of the spinner's
     * values.
     */
    private int minutosdormir = 0;
    private int horaalarma = 0;
    private int minutoalarma = 0;
    /**
     * Only the day of the month is kept, not the month or year.
     */
    private int diaalarma = 0;
    private TextView tvhoraalarma;
    /**
     * Shared key between showDialog in the alarm button's listener and onCreateDialog.
     */
    private static final int TIME_DIALOG_ID = 0;
    private boolean alarma = false;
    private boolean dormir = false;
    /**
     * Launching intent, reused as the result intent so the caller gets back its own extras,
     * overwritten.
     */
    private Intent intentpadre;
    
    /**
     * Runs when the user confirms the time picker; it sets hour, minute and day, shows a toast and
     * refreshes the label.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener()
       {
        @Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
        	{
        	horaalarma = hourOfDay;
        	minutoalarma = minute;
        	String shoraalarma;
        	String sminutoalarma;
        	GregorianCalendar calendariohoy = new GregorianCalendar();
			int diadehoy = calendariohoy.getTime().getDate();
			int horadehoy = calendariohoy.getTime().getHours();
			int minutodehoy = calendariohoy.getTime().getMinutes();
			
			diaalarma = diadehoy;
			// The alarm moves to the next day when the chosen time is earlier than the current
			// time. For example, at 14:30, picking 09:00 or 14:10 gives tomorrow's day of the
			// month, while picking 14:45 keeps today.
			if (horaalarma < horadehoy || (horaalarma == horadehoy && minutoalarma < minutodehoy)) {
				// Adding one DATE rolls over month ends, so on the 31st of a 31-day month the
				// alarm day becomes 1.
				calendariohoy.add(GregorianCalendar.DATE, 1);
				diaalarma = calendariohoy.getTime().getDate();
			}
			
			// Formateamos la hora y minuto seleccionados
			
			if (horaalarma > 9) shoraalarma = Integer.toString(horaalarma);
			else shoraalarma = "0" + Integer.toString(horaalarma);
			
			if (minutoalarma > 9) sminutoalarma = Integer.toString(minutoalarma);
			else sminutoalarma = "0" + Integer.toString(minutoalarma);	
			
			// Creamos el mensaje para el toast
			
			String salarma = getString(R.string.alarma_establecida) + " " + shoraalarma + ":" + sminutoalarma;
			
			Toast t = Toast.makeText(getApplicationContext(), salarma, Toast.LENGTH_SHORT);
			t.show();
			
			poneHora();			
        	}
       	};

    @Override
	public void onCreate(Bundle savedInstanceState) 
    	{
    	super.onCreate(savedInstanceState);
    	Window w = getWindow();
        // Window features must be requested before setContentView, so this order is required.
        w.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.radiooptions);
        setTitle(getString(R.string.app_name) + " - " + getString(R.string.opciones));
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		
        checkalarma = (CheckBox)findViewById(R.id.CheckBoxAlarma);        
        checksleep = (CheckBox)findViewById(R.id.CheckBoxSleep);
        cmbMinutos = (Spinner)findViewById(R.id.CmbMinutos);
        botonalarma = (ImageButton)findViewById(R.id.ButtonAlarma);
        botonaceptar = (ImageButton)findViewById(R.id.ButtonAceptar);
        tvhoraalarma = (TextView)findViewById(R.id.TextViewHoraAlarma);
        
        intentpadre = getIntent();
		if (intentpadre != null)
			{
			Bundle argumentos = intentpadre.getExtras();
			if (argumentos != null)
				{
				String al = argumentos.getString("ALARMA");
				String dor = argumentos.getString("DORMIR");
				// getInt returns 0 for a missing key, so absent values become 0 and are only used
				// when the matching flag is "S".
				int h = argumentos.getInt("HORA");
				int m = argumentos.getInt("MINUTO");
				int d = argumentos.getInt("DIA");
				int min = argumentos.getInt("MINUTOS");
				
				if (al != null)
					{
					// Only the exact string "S" turns the option on; "N" or any other value leaves
					// it off.
					if (al.equals("S")) 
						{
						alarma = true;
						horaalarma = h;
						minutoalarma = m;
						diaalarma = d;
						poneHora();
						}
					}
				if (dor != null)
					{
					if (dor.equals("S")) 
						{
						dormir = true;
						minutosdormir = min;
						}
					}
				}
			}
		
		final String tiempos[] =  	{	"5",
										"10",
										"15",
										"20",
										"30",
										"45",
										"60"
									};
		// Seleccionamos el número de minutos por defecto
		int posicion = 0; // Número de minutos por defecto (5 minutos)
		
		// Maps the stored minutes to the index of the same text in tiempos. Values not in the
		// list, such as 0 or 25, fall back to position 0, which shows 5.
		switch(minutosdormir)
			{
			case 5:
				posicion = 0;
				break;
			case 10:
				posicion = 1;
				break;
			case 15:
				posicion = 2;
				break;
			case 20:
				posicion = 3;
				break;
			case 30:
				posicion = 4;
				break;
			case 45:
				posicion = 5;
				break;
			case 60:
				posicion = 6;
				break;
			}
		
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tiempos);    
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbMinutos.setAdapter(adaptador);
		cmbMinutos.setSelection(posicion);		
		
		checkalarma.setChecked(alarma);
		checksleep.setChecked(dormir);
        
        // Asignamos los listeners necesarios
        
        cmbMinutos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        	{
		 	@Override
		 	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		 		{
			 	try
			 		{
				 	// The position indexes tiempos directly because the adapter was built from
				 	// that array, e.g. position 4 gives 30.
				 	minutosdormir = Integer.parseInt(tiempos[position]);
			 		}
			 	catch (Exception e)
			 		{
			 		}
		 		}
		 	
		 	@Override
		 	public void onNothingSelected(AdapterView<?> parent)
		 		{
		 		}
        	});
		
		// Checking the box resets the alarm to 12:00, picks today or tomorrow by the same rule as
		// the time listener, then opens the picker. Unchecking only clears the flag and disables
		// the button.
		checkalarma.setOnClickListener(new CheckBox.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				if (checkalarma.isChecked())
					{
					try
						{
						alarma = true;
						GregorianCalendar calendariohoy = new GregorianCalendar();
						int diadehoy = calendariohoy.getTime().getDate();
						int horadehoy = calendariohoy.getTime().getHours();
						int minutodehoy = calendariohoy.getTime().getMinutes();
						horaalarma = 12;
						minutoalarma = 0;							
						diaalarma = diadehoy;
						if (horaalarma < horadehoy || (horaalarma == horadehoy && minutoalarma < minutodehoy)) {
							calendariohoy.add(GregorianCalendar.DATE, 1);
							diaalarma = calendariohoy.getTime().getDate();
						}
						botonalarma.setEnabled(true);
						// The button's own listener runs here. The checkbox is already checked at
						// this point, so the time dialog opens.
						botonalarma.performClick();
						}
					catch (Exception e)
						{
						}
					}
				else
					{
					try
						{
						alarma = false;
						botonalarma.setEnabled(false);
						}
					catch (Exception e)
						{
						}
					}
				// Runs for both branches, so the label shows the time when checked and empties
				// when unchecked.
				poneHora();
				}
			});
		
		checksleep.setOnClickListener(new CheckBox.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				// The spinner's enabled state follows the checkbox. The minutes value itself is
				// kept either way.
				if (checksleep.isChecked())
					{
					try
						{
						dormir = true;
						cmbMinutos.setEnabled(true);
						}
					catch (Exception e)
						{
						}
					}
				else
					{
					try
						{
						dormir = false;
						cmbMinutos.setEnabled(false);
						}
					catch (Exception e)
						{
						}
					}
				}
			});
		
		botonalarma.setOnClickListener(new ImageButton.OnClickListener()
					{
					@Override
					public void onClick(View v)
						{
						// Opens the picker only while the alarm is on.
						if (checkalarma.isChecked()) showDialog(TIME_DIALOG_ID);
						}
					});

		botonaceptar.setOnClickListener(new ImageButton.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				// Booleans are encoded with the same "S"/"N" strings onCreate reads.
				String al = "N";
				String dor = "N";
				if (alarma) al = "S";
				if (dormir) dor = "S";
				
				// Without a launching intent no result is set, and finish returns the activity's
				// default result.
				if (intentpadre != null)
					{ 
					intentpadre.putExtra("ALARMA", al);
					intentpadre.putExtra("DORMIR", dor);
					intentpadre.putExtra("HORA", horaalarma);
					intentpadre.putExtra("MINUTO", minutoalarma);
					intentpadre.putExtra("DIA", diaalarma);
					intentpadre.putExtra("MINUTOS", minutosdormir);
					setResult (Activity.RESULT_OK, intentpadre);	
					}
				
				finish();
				}
			});
    	}

    /**
     * Shows the alarm time as two-digit HH:MM when the alarm is on, e.g. 7 and 5 become "07:05",
     * and clears the label otherwise.
     */
    private void poneHora()
    	{
    	String shoraalarma;
    	String sminutoalarma;
    	if (alarma)
    		{
    		if (horaalarma > 9) shoraalarma = Integer.toString(horaalarma);
    		else shoraalarma = "0" + Integer.toString(horaalarma);

    		if (minutoalarma > 9) sminutoalarma = Integer.toString(minutoalarma);
    		else sminutoalarma = "0" + Integer.toString(minutoalarma);    			
    		
    		tvhoraalarma.setText(shoraalarma + ":" + sminutoalarma);
    		}
    	else tvhoraalarma.setText("");
    	}
    
    @Override
	protected Dialog onCreateDialog(int id) 
    	{
        Dialog d = null;
        switch (id)
    		{
			case TIME_DIALOG_ID:
            	// The true flag selects 24-hour mode. Dialogs created here are managed by the
            	// activity and reused after the first showDialog, so these start values come from
            	// the fields at that first call.
            	d = new TimePickerDialog(this, mTimeSetListener, horaalarma, minutoalarma, true);
				break;
    		}
		return d;
    	}
    
    @Override
	public void onRestart()
    	{
    	super.onRestart();
    	}
	
    @Override
	public void onDestroy()
    	{
    	super.onDestroy();
    	destruyeObjetos();
    	}
    
    @Override
    public void onBackPressed()
    	{
    	// Back behaves like accept, so leaving by the back key also returns the current choices
    	// with RESULT_OK.
    	botonaceptar.performClick();
    	}
    
    @Override
    public void onConfigurationChanged(Configuration nuevaconfig)
    	{
    	super.onConfigurationChanged(nuevaconfig);
    	}

	public void destruyeObjetos()
		{
    	}
	}
