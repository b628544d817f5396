/*
 * Lets the user create a project with a name and colour, or edit or delete an existing one; the
 * project id passed in the Intent picks the layout and the mode. The colour spinner, the custom
 * colour picker and the edit-mode setup all write the same hex string, colorChosen, which
 * guardarAllOK parses when the project is saved. In add mode, if more than one project already
 * exists and the stored pro flag is 0, saving first sets up billing and queries the purchase
 * inventory, and the project is saved only from that query's callback. Database handles opened in
 * onCreate are shared by every save and delete path and closed in onDestroy.
 */
package torrarel.gastos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import torrarel.gastos.adapters.ColorSpinnerAdapter;
import torrarel.gastos.billing.IabHelper;
import torrarel.gastos.billing.IabResult;
import torrarel.gastos.billing.Inventory;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.utils.ColorPickerDialog;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddProyecto extends Activity {
	
	private String nombreProyecto;
	private int colorProyecto;
	/**
	 * Set to true only when the Intent carries a project id greater than 0.
	 */
	private boolean isEdit;
	private int idProyecto;
	Button crearColorBt;
	/**
	 * Hex colour string that guardarAllOK parses with Color.parseColor, so every writer must store
	 * it in a form that parser accepts.
	 */
	String colorChosen;
	ArrayList<Integer> colors;
	DatabaseHandler db;
	Activity activity;
	SQLiteDatabase readableDB, writableDB;
	/**
	 * Created only in checkUserPremium, so it stays null unless that path ran, which is why
	 * onDestroy checks it first.
	 */
	IabHelper mHelper;
	String errorTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    activity = this;
	    errorTitle = getResources().getString(R.string.error);
	    
	    db = new DatabaseHandler(this);
	    readableDB = db.getReadableDatabase();
		writableDB = db.getWritableDatabase();
		
		//check if it is edit mode
		Intent intent = getIntent();
		// The default of 0 means no id was passed, which selects add mode below.
		idProyecto = intent.getIntExtra("torrarel.wipi.ProyectosFragment.PROYECTO_ID", 0);
		nombreProyecto = getIntent().getStringExtra("torrarel.wipi.ProyectosFragment.PROYECTO_NOMBRE");
		colorProyecto = getIntent().getIntExtra("torrarel.wipi.ProyectosFragment.PROYECTO_COLOR", 0);
		
		//change layout depending on add or edit
		if(idProyecto > 0) {
			isEdit = true;
			setContentView(R.layout.edit_proyecto);
			((EditText) findViewById(R.id.ET)).setText(nombreProyecto);
	    } else {
	    	setContentView(R.layout.add_proyecto);
	    }
       
	 // colors for spinner
	    final String[] spinnerColors = getResources().getStringArray(R.array.spinner_colors);
	    
	    colors = new ArrayList<Integer>();
	    // This button shows a custom colour picked through chooseColor; its background is reset
	    // when a spinner entry is chosen instead.
	    crearColorBt = (Button) findViewById(R.id.creaColor_BT);
	   
	    for (String color : spinnerColors) {
	       colors.add(Color.parseColor(color));
	    }
	    
	    Spinner spinner = (Spinner) findViewById(R.id.colors_SP);
        spinner.setAdapter(new ColorSpinnerAdapter(this, colors));
        spinner.setSelection(0, false);
        // Set to the first entry so that a save without any colour choice uses the colour the
        // spinner shows.
        colorChosen = spinnerColors[0];
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		// A spinner choice replaces any earlier custom colour.
        		colorChosen = spinnerColors[position];
        		crearColorBt.setBackgroundColor(Color.parseColor("#808080"));
            }

        	@Override
            public void onNothingSelected(AdapterView<?> parent) {
        		if(isEdit) {
        			colorChosen = Utils.convertIntColorToHex(colorProyecto);
        		} else {
        			colorChosen = spinnerColors[0];
        		}
            }
        });
    	
    	  //fill inputs if it is edit mode
	    if(isEdit) {
			// Editing starts from the stored colour, so a save with no changes keeps it, even a
			// custom one.
			colorChosen = Utils.convertIntColorToHex(colorProyecto);
			
			//search for the project color in the spinner list
			boolean colorSpinner = false;
			// There is no break, so if the list holds the same colour twice, the last matching
			// index is selected.
			for(int i=0; i<colors.size(); i++) {
				if(colors.get(i) == colorProyecto) {
					spinner.setSelection(i);
					colorSpinner = true;
				}
			}
			
			//if it is a custom color, show it in the color button
			if(colorSpinner == false)
				crearColorBt.setBackgroundColor(colorProyecto);
		}
	}
	
	@Override
	public void onDestroy() {
	   super.onDestroy();
	   
	   db.close();
	   if (mHelper != null)
		   mHelper.dispose();
	   mHelper = null;
	}
	
	public void cancelar(View v) {
		this.finish();
	}
	
	public void checkUserPremium() {
		mHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	       public void onIabSetupFinished(IabResult result) {

	          // The callback can arrive after onDestroy has cleared the helper; it stops here in
	          // that case.
	          if (mHelper == null) return;
	          
	          if (!result.isSuccess()) {
	        	  Utils.showDialog(errorTitle, result.getMessage(), activity);
	          } else {
	        	  queryUserPremium();
	          }
	       }
	    });
	}
	   
	private void queryUserPremium() {
	   List<String> additionalSkuList = new ArrayList<String>();
	   // The same SKU is checked in mQueryFinishedListener.
	   additionalSkuList.add("version_pro");
	   mHelper.queryInventoryAsync(true, additionalSkuList,
	                                     mQueryFinishedListener);
	}
	
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			
			if (result.isFailure()) {
				Utils.showDialog(errorTitle, result.getMessage(), activity);
				return;
			}
			
			if(inventory.hasPurchase("version_pro")) {
				// Storing the flag lets later saves pass the check in guardar without querying
				// billing again.
				Config.updateProUser(writableDB, 1);
				guardarAllOK();
			} else {
				showVersionCompletaDialog();
			}
		}
	};
	
	public void showVersionCompletaDialog() {
		String title = getResources().getString(R.string.funcion_pro_title);
		String msg = getResources().getString(R.string.solo_dos_cuentas);
		
		Utils.showDialog(title, msg, this);
	}
	
	public void guardar(View v) {

		// Edits are never gated. In add mode with 0 or 1 existing projects the save goes straight
		// through; with 2 or more, a user whose flag is 0 goes through checkUserPremium, and the
		// save then happens only in mQueryFinishedListener.
		if(isEdit == true) {
			guardarAllOK();
		} else {
			if(Proyecto.getCount(readableDB) > 1) {
				if(Config.getProUser(readableDB) == 0) {
					checkUserPremium();
				} else {
					guardarAllOK();
				}
			} else {
				guardarAllOK();
			}
		}
	}
	
	public void guardarAllOK() {
		
		EditText ET = (EditText) findViewById(R.id.ET);
		String nombre = ET.getText().toString();
		// An empty name shakes the field and keeps the activity open; a name of only spaces is not
		// empty and passes.
		if(nombre.equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			ET.startAnimation(shake);
		} else {
			int color = Color.parseColor(colorChosen);
			Proyecto proyecto = new Proyecto(nombre, color);
			if(isEdit) {
				// The new object gets the existing id so that updateProyecto targets that row.
				proyecto.setId(idProyecto);
	    		db.updateProyecto(proyecto);
			} else {
				db.addProyecto(proyecto);
			}
	    	Utils.datosGuardados(this);
    		finish();
		}
	}
	
	public void eliminar(View v) {
		// deleteProyecto runs only after the user confirms.
		Utils.confirmarEliminar(this, R.string.eliminar_cuenta, R.string.se_eliminaran_todos_registros_cuenta,
				new Runnable() {
					public void run() {
						deleteProyecto();
					}
				});
	}
	
	public void deleteProyecto() {
		
		Proyecto proyecto = new Proyecto(idProyecto);
		// The records are read before the transaction so each one can be deleted inside it.
		ArrayList<Registro> registros = Registro.getAll(readableDB, proyecto);
    	
		//ignore the orientation sensor to avoid reloading the activity on screen rotation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.espere_porfavor);
		alertDialog.setMessage(R.string.borrando_datos_espere);
		alertDialog.setIcon(R.drawable.ic_dialog_alert);
		AlertDialog progreso = alertDialog.show();
		
		// Records and project are removed in one transaction; if any delete throws, endTransaction
		// runs without the success mark and all of it is rolled back.
		writableDB.beginTransaction();
	    try {
		    for(Registro registro : registros) {
		    	registro.delete(writableDB);
		    }
		    proyecto.delete(writableDB);
		    writableDB.setTransactionSuccessful();
	    } finally {
	        writableDB.endTransaction();
	    }
	    progreso.dismiss();
	    Utils.datosEliminados(this);
    	this.finish();
	}

	public void chooseColor(View v) {
		
		// The picker always opens at white, not at the current colour.
		int initialColor = Color.WHITE;
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, 
				initialColor, new ColorPickerDialog.OnColorSelectedListener() {

					@Override
					public void onColorSelected(int color) {
						// The colour is stored as hex so that guardarAllOK parses it the same way
						// as spinner colours.
						colorChosen = Utils.convertIntColorToHex(color);
						crearColorBt.setBackgroundColor(Color.parseColor(colorChosen));

					}
				});

		colorPickerDialog.show();
	}

}
