/*
 * Creates a new expense category or edits an existing one, depending on whether the launching
 * Intent carries a positive category id. onCreate picks the layout and fills a color spinner from
 * the spinner_colors array; when editing, it also preloads the name and color. The spinner
 * listener and the custom color picker both write the shared colorChosen hex string. guardar
 * parses that string and inserts or updates the category. eliminar asks for confirmation, after
 * which deleteCategory removes the category with its subcategories and records in one transaction.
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
import torrarel.gastos.adapters.ExpandableCategoriasListAdapter;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.utils.ColorPickerDialog;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;

public class AddCategory extends Activity {
	Intent intent;
	Button crearColorBt;
	ArrayList<Integer> colors;
	/**
	 * True only when the Intent's category id is above 0; it selects the edit layout, the update
	 * path in guardar and the saved color as fallback.
	 */
	private boolean isEdit;
	/**
	 * Hex text of the color to save, set by the spinner, the color picker or the edited category,
	 * and turned back into an int by Color.parseColor in guardar.
	 */
	String colorChosen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		final int idCategoria = intent.getIntExtra(ExpandableCategoriasListAdapter.CATEGORIA_ID, 0);
		final int colorCategoria = intent.getIntExtra(ExpandableCategoriasListAdapter.CATEGORIA_COLOR, 0);   		
		if(idCategoria > 0)
		{
			isEdit=true;
		}
		  
		if(isEdit) {
			setContentView(R.layout.edit_category);
		}
		else {
			setContentView(R.layout.add_category);
		}
		final String[] spinnerColors = getResources().getStringArray(R.array.spinner_colors);
		
		// Parsed palette in the same order as spinnerColors, so one spinner position indexes both.
		colors = new ArrayList<Integer>();
		crearColorBt = (Button) findViewById(R.id.creaColor_BT);
        // Fill up the colors
        for (String colorHex : spinnerColors) 
        {
            colors.add(Color.parseColor(colorHex));
        }
		
		Spinner spinner = (Spinner) findViewById(R.id.colors_SP);
        spinner.setAdapter(new ColorSpinnerAdapter(this, colors));
        spinner.setSelection(0, false);
        // A new category starts on the first palette color, so there is a color to save before any
        // selection is made.
        colorChosen = spinnerColors[0];
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				colorChosen = spinnerColors[position];
				// Picking a palette color resets the custom color button to gray, showing that a
				// picked custom color no longer applies.
				crearColorBt.setBackgroundColor(Color.parseColor("#808080"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				colorChosen = (isEdit) ? Utils.convertIntColorToHex(colorCategoria) : (spinnerColors[0]);
			}
        	
		});
        
        if(isEdit) {
			final String nombreCategoria = intent.getStringExtra(ExpandableCategoriasListAdapter.CATEGORIA_NOMBRE);
			colorChosen = Utils.convertIntColorToHex(colorCategoria);
			EditText ET = (EditText) findViewById(R.id.ET);
			ET.setText(nombreCategoria);
			boolean colorSpinner = false;
			// Compares each palette color with the saved one by value. On a match the spinner
			// moves there; with no match, the saved custom color is shown on the create-color
			// button instead.
			for(int i=0; i<colors.size(); i++)
			{
				if(colors.get(i) == colorCategoria)
				{
					spinner.setSelection(i);
			        colorSpinner=true;
				}
			}
			if(!colorSpinner)
			{
				crearColorBt.setBackgroundColor(colorCategoria);
			}
		}
	}
	
	public void cancelar(View view)
	{
		finish();
	}
	
    public void eliminar(View view)
    {
		Utils.confirmarEliminar(this, R.string.eliminar_categoria, R.string.se_eliminaran_todos_registros_categoria,
				new Runnable() {
					public void run() {
						deleteCategory();
					}
				});
    }
    
	public void deleteCategory()
	{
        // The subcategories and records are loaded before the transaction, and the deletions below
        // work from these lists.
        final int idCategoria = intent.getIntExtra(ExpandableCategoriasListAdapter.CATEGORIA_ID, 0);
        DatabaseHandler dbHandler = new DatabaseHandler(this);
        SQLiteDatabase db = dbHandler.getWritableDatabase(); 
        final Categoria categoria = new Categoria(idCategoria);
        final ArrayList<Subcategoria> subCategorias = dbHandler.getAllSubcategorias(idCategoria);
        final ArrayList<Registro> registros = Registro.getAll(db, categoria);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		AlertDialog.Builder pdialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		pdialog.setTitle(R.string.espere_porfavor);
		// Setting Dialog Message
		pdialog.setMessage(R.string.borrando_datos_espere);
		 //Set the icon for the dialog
		pdialog.setIcon(R.drawable.ic_dialog_alert);
		AlertDialog progreso = pdialog.show();
		// The three kinds of deletions commit together. If any of them throws, endTransaction in
		// finally runs without setTransactionSuccessful and rolls all of them back.
		db.beginTransaction();
		try {
			categoria.delete(db);
			for(Subcategoria sub: subCategorias)
			{
				sub.delete(db);
			}
			for(Registro registro: registros)
			{
				registro.delete(db);
			}
		    db.setTransactionSuccessful();
		} finally {
		    db.endTransaction();
		}					
		progreso.dismiss();
		dbHandler.close();
		Utils.datosEliminados(this);
		this.finish();
	}
	
	public void guardar(View view)
	{
		EditText ET = (EditText) findViewById(R.id.ET);
		String nombre = ET.getText().toString();
		// An empty name shakes the field and saves nothing.
		if(nombre.equals(""))
		{
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			ET.startAnimation(shake);
		}
		else
		{
			int color = Color.parseColor(colorChosen);
	        // The id is 0 for a new category; isEdit, not this id, chooses between addCategory and
	        // updateCategory.
	        int idCategoria = intent.getIntExtra(ExpandableCategoriasListAdapter.CATEGORIA_ID, 0);
			Categoria cat = new Categoria(idCategoria, nombre, color);
			DatabaseHandler db = new DatabaseHandler(this);
			if(isEdit)
			{
				db.updateCategory(cat);
			}
			else
			{
				db.addCategory(cat);
			}			
			db.close();
			Utils.datosGuardados(this);
			this.finish();
		}
	}
	
	public void chooseColor(View view)
	{
		// The picker opens on white rather than the current color; the selected int is stored as
		// hex and painted on the button.
		int initialColor = Color.WHITE;
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, initialColor, new ColorPickerDialog.OnColorSelectedListener() {
			
			@Override
			public void onColorSelected(int color) {
				colorChosen = Utils.convertIntColorToHex(color);
				crearColorBt.setBackgroundColor(Color.parseColor(colorChosen));
			}
		});
		colorPickerDialog.show(); 
		
	}
	
}
