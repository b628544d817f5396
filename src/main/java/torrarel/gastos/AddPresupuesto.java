/*
 * Creates or edits a Presupuesto linked to a Proyecto, a Categoria, an optional Subcategoria, an
 * amount and a monthly or yearly period. onCreate opens readable and writable databases and loads
 * the record when a positive idPresupuesto extra is given. It then wires three spinners and an
 * amount number picker, whose listeners write straight into the shared presupuesto object. guardar
 * validates the amount, project and category, then updates an existing record or, for a new one,
 * refuses one that repeats an entry of the same project. setMensual and setAnual toggle both the
 * period buttons and the record's flags.
 */
package torrarel.gastos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.numberpicker.NumberPickerBuilder;
import com.doomonafireball.betterpickers.numberpicker.NumberPickerDialogFragment;

import torrarel.gastos.adapters.CategoriesListAdapter;
import torrarel.gastos.adapters.ProyectoListAdapter;
import torrarel.gastos.adapters.SubCategoriesListAdapter;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Presupuesto;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;

public class AddPresupuesto extends FragmentActivity {	
    NumberPickerBuilder cantidadPickerBuilder;
    EditText cantidad_ET;
	/**
	 * Shared record that every spinner listener, the period toggles and guardar read and write; it
	 * is created empty for a new entry.
	 */
	Presupuesto presupuesto;
	boolean isEdit;
	/**
	 * Both handles come from one DatabaseHandler in onCreate: reads go through readableDB, while
	 * add, update and delete go through writableDB.
	 */
	SQLiteDatabase readableDB;
	SQLiteDatabase writableDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        DatabaseHandler dbHandler = new DatabaseHandler(this);
        readableDB = dbHandler.getReadableDatabase();
        writableDB = dbHandler.getWritableDatabase();
        Intent intent = getIntent();
        boolean mensual = intent.getBooleanExtra("mensual", false);
        int idPresupuesto = intent.getIntExtra("idPresupuesto", 0);
        if(idPresupuesto > 0)
        {
        	presupuesto = Presupuesto.get(readableDB, idPresupuesto);
        	isEdit = true;
           	setContentView(R.layout.edit_presupuesto);
        }
        else
        {
        	presupuesto = new Presupuesto();
           	setContentView(R.layout.add_presupuesto);         	
        }		
        // The period comes from the mensual extra for a new entry or from the stored flag when
        // editing; otherwise it defaults to yearly. This must follow the presupuesto assignment
        // because the toggles write its flags.
        if(mensual || (isEdit && presupuesto.getMensual() == 1))
        {
        	TextView mensual_TV = (TextView) findViewById(R.id.mensual);
    		setMensual(mensual_TV);
        }
        else			
        {
        	TextView anual_TV = (TextView) findViewById(R.id.anual);
    		setAnual(anual_TV);
        }
	        
        // Order matters here: the spinners read presupuesto, and setNumberPickers assigns
        // cantidad_ET, which is used just below.
        setProyectosSpinner();
    	setCategoriasSpinner();
        setNumberPickers();
        if(!isEdit)
        {
        	cantidadPickerBuilder.show();
        }
        else
        {
        	cantidad_ET.setText(String.valueOf(presupuesto.getCantidad()));
        }        
	}

	/**
	 * Builds the amount picker with the plus/minus control hidden. The chosen fullNumber is
	 * written as text, so 12.5 becomes "12.5" and 20 becomes "20.0". Tapping the field reopens the
	 * picker.
	 */
	private void setNumberPickers()
	{		
		// Cantidad NumberPicker
    	cantidadPickerBuilder = new NumberPickerBuilder()
        .setFragmentManager(getSupportFragmentManager())
        .setPlusMinusVisibility(View.INVISIBLE)
        .setStyleResId(R.style.BetterPickersDialogFragment_Light);
    	NumberPickerDialogFragment.NumberPickerDialogHandler cantidadPickerHandler = new NumberPickerDialogFragment.NumberPickerDialogHandler() {
			@Override
			public void onDialogNumberSet(int reference, int number, double decimal,
					boolean isNegative, double fullNumber) {
				cantidad_ET.setText(String.valueOf(fullNumber));
			}};
    	cantidadPickerBuilder.addNumberPickerDialogHandler(cantidadPickerHandler);
    	cantidad_ET = (EditText) findViewById(R.id.cantidad_ET);
    	cantidad_ET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cantidadPickerBuilder.show();
				
			}
		});		
	}

	/**
	 * Fills the category spinner. When editing, it selects the stored category's position without
	 * animation (the last matching index, or 0 if none matches) and builds the subcategory spinner
	 * for it. Each later selection stores the category id and rebuilds the subcategory list.
	 */
	private void setCategoriasSpinner() {
		final ArrayList<Categoria> categorias = (ArrayList<Categoria>) Categoria.getAll(readableDB);
		Spinner categoriasSpinner = (Spinner) findViewById(R.id.categorias_SP);
		categoriasSpinner.setAdapter(new CategoriesListAdapter(categorias, this));
		
		if(isEdit) {
			int idCategoria = presupuesto.getIdCategoria();
			int categoriasPosition = 0;
			for(int i=0; i<categorias.size(); i++)
			{
				if(categorias.get(i).getId() == idCategoria)
				{
					categoriasPosition = i;
				}
			}
			categoriasSpinner.setSelection(categoriasPosition, false);
			setSubcategoriasSpinner();
		}
		
		categoriasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Categoria cat = categorias.get(position);
				presupuesto.setIdCategoria(cat.getId());   
				setSubcategoriasSpinner();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Lists the subcategories of presupuesto's current category, with an entry labelled
	 * sin_subcategoria inserted at index 0. Editing reselects the stored subcategory or falls back
	 * to that entry. A new record resets the subcategory id to 0, so one chosen under the previous
	 * category does not carry over.
	 */
	private void setSubcategoriasSpinner() {
		final ArrayList<Subcategoria> subCategorias = Subcategoria.getAll(readableDB,presupuesto.getIdCategoria());
	    Subcategoria emptySubCat = new Subcategoria();
	    emptySubCat.setNombre(getResources().getString(R.string.sin_subcategoria));
	    subCategorias.add(0, emptySubCat);
		Spinner subcategoriasSpinner = (Spinner) findViewById(R.id.subcategorias_SP);
		subcategoriasSpinner.setAdapter(new SubCategoriesListAdapter(subCategorias, this));
		if(isEdit) {
			int idSubcategoria = presupuesto.getIdSubcategoria();
			int subcategoriasPosition = 0;
			for(int i=0; i<subCategorias.size(); i++)
			{
				if(subCategorias.get(i).getId() == idSubcategoria)
				{
					subcategoriasPosition = i;
				}
			}
			subcategoriasSpinner.setSelection(subcategoriasPosition, false);
		}
		else
		{
			presupuesto.setIdSubcategoria(0);
		}
	    
		subcategoriasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Subcategoria subCat = subCategorias.get(position);
				presupuesto.setIdSubcategoria(subCat.getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * When editing, the preselected project comes from the stored record; otherwise it comes from
	 * the idProyecto extra. A positive id is written to presupuesto at once and its spinner
	 * position is selected, falling back to position 0 if the id is not in the list.
	 */
	private void setProyectosSpinner()
	{
		final ArrayList<Proyecto> proyectos = (ArrayList<Proyecto>) Proyecto.getAll(readableDB);
		Spinner spinner = (Spinner) findViewById(R.id.proyectos_SP);
		spinner.setAdapter(new ProyectoListAdapter(proyectos, this));
		int idProyecto;
		if(isEdit)
		{
			idProyecto = presupuesto.getIdProyecto();
		}
		else
		{
	        Intent intent = getIntent();
			idProyecto = intent.getIntExtra(
					"idProyecto", 0);
		}
        if(idProyecto > 0)
        {
        	presupuesto.setIdProyecto(idProyecto);
			int proyectoPosition = 0;
			for(int i=0; i<proyectos.size(); i++)
			{
				if(proyectos.get(i).getId() == idProyecto)
				{
					proyectoPosition = i;
				}
			}
			spinner.setSelection(proyectoPosition, false);
        }
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Proyecto p = proyectos.get(position);
				presupuesto.setIdProyecto(p.getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	public void cancelar(View view)
	{
		finish();
	}
	
	public void setMensual(View view)
	{
		TextView mensual_TV = (TextView) findViewById(R.id.mensual);
		mensual_TV.setBackgroundColor(getResources().getColor(R.color.MainColor));
		mensual_TV.setTextColor(getResources().getColor(R.color.White));
		mensual_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar_white, 0, 0, 0);
		TextView anual_TV = (TextView) findViewById(R.id.anual);
		anual_TV.setBackgroundColor(getResources().getColor(R.color.EEE));
		anual_TV.setTextColor(getResources().getColor(R.color.TextColor));
		anual_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar_year, 0, 0, 0);
		// The two flags are kept opposite: this stores mensual 1 and anual 0, while setAnual
		// stores the reverse.
		presupuesto.setMensual(1);
		presupuesto.setAnual(0);
	}
	
	public void setAnual(View view)
	{
		TextView mensual_TV = (TextView) findViewById(R.id.mensual);
		mensual_TV.setBackgroundColor(getResources().getColor(R.color.EEE));
		mensual_TV.setTextColor(getResources().getColor(R.color.TextColor));
		mensual_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
		TextView anual_TV = (TextView) findViewById(R.id.anual);
		anual_TV.setBackgroundColor(getResources().getColor(R.color.MainColor));
		anual_TV.setTextColor(getResources().getColor(R.color.White));
		anual_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar_year_white, 0, 0, 0);
		presupuesto.setMensual(0);
		presupuesto.setAnual(1);
	}
	
	public void guardar(View view) 
	{
		String cantidad = cantidad_ET.getText().toString();
		// Checks run in order and stop at the first failure with a toast: an empty or zero amount
		// first, then project id 0, then category id 0.
		if(cantidad.isEmpty() || (Double.valueOf(cantidad) == 0)) 
		{
			String message = getResources().getString(R.string.debe_insertar_cantidad);
	        int duration = Toast.LENGTH_SHORT;
			
			Toast toast = Toast.makeText(this, message, duration);
			toast.show();
		}
		else if(presupuesto.getIdProyecto() == 0)
		{
			String message = getResources().getString(R.string.debe_insertar_cuenta);
	        int duration = Toast.LENGTH_SHORT;
			
			Toast toast = Toast.makeText(this, message, duration);
			toast.show();
		}
		else if(presupuesto.getIdCategoria() == 0)
		{
			String message = getResources().getString(R.string.debe_insertar_categoria);
	        int duration = Toast.LENGTH_SHORT;
			
			Toast toast = Toast.makeText(this, message, duration);
			toast.show();
		}
		else
		{
			presupuesto.setCantidad(Double.parseDouble(cantidad));				
			if(isEdit) 
			{
				presupuesto.update(writableDB);
			}
			else
			{
				// Looks for a repeat among this project's records that have the same mensual
				// value. A repeat is either the same positive subcategory id, or no subcategory on
				// both (id 0) with the same category. For example, with an existing monthly entry
				// for category 3 and no subcategory, a new monthly one for category 3 and no
				// subcategory is refused, while a yearly one is added.
				ArrayList<Presupuesto> checkRepetidos = Presupuesto.getAll(readableDB, presupuesto.getIdProyecto());
				boolean subcategoriaRepetida, categoriaRepetida;
				int idSubcategoria = presupuesto.getIdSubcategoria();
				int idCategoria = presupuesto.getIdCategoria();
				boolean found = false;
				for(Presupuesto presupuestoLista: checkRepetidos)
				{
					subcategoriaRepetida = (presupuesto.getMensual() ==  presupuestoLista.getMensual() && idSubcategoria > 0 && presupuestoLista.getIdSubcategoria() == idSubcategoria);
					categoriaRepetida = (presupuesto.getMensual() ==  presupuestoLista.getMensual() && 
							idSubcategoria ==  0 
							& (presupuestoLista.getIdSubcategoria() == 0)
							& (idCategoria ==  presupuestoLista.getIdCategoria())
							);
					if(subcategoriaRepetida) {
						found = true;
						continue;
					}
					if(categoriaRepetida) found = true;
				}
				if(!found)
				{
					presupuesto.add(writableDB);
				}
				else
				{
					String message = getResources().getString(R.string.presupuesto_ya_existe_warning);
					int duration = Toast.LENGTH_SHORT;
					
					Toast toast = Toast.makeText(this, message, duration);
					toast.show();
					// Returning here skips datosGuardados and finish, so the screen stays open for
					// the user to change the selection.
					return;
				}
			}
			Utils.datosGuardados(this);
			finish();			 
		}
	}
	
    public void eliminar(View view)
    {
    	 new AlertDialog.Builder(this)
         .setIcon(R.drawable.ic_dialog_alert)
         .setTitle(R.string.eliminar_presupuesto)
         .setMessage(R.string.esta_seguro)
         .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
         {
             // The record is deleted only from the positive button; the negative button just
             // closes the dialog.
             @Override
             public void onClick(DialogInterface dialog, int which) {
            	 presupuesto.delete(writableDB);
            	 finish();
             }

         })
         .setNegativeButton(R.string.no, null)
         .show();
 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		readableDB.close();
	}
}
