/*
 * Lets the user name a subcategory and save it to the database, either as a new row or as an
 * update of an existing one, and delete an existing one along with its records. onCreate reads the
 * category id, subcategory id and names from the launching Intent into the two fields that guardar
 * and deleteSubcategoria later use. A subcategory id of 0 means a new subcategory. Each database
 * action opens its own writable database and closes it before finishing the activity.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import torrarel.gastos.adapters.ExpandableCategoriasListAdapter;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;

/**
 * Creates a subcategory of the CATEGORIA_ID category, or edits one when the SUBCATEGORIA_ID extra
 * is above 0. The category's name is the title.
 */
public class AddSubCategory extends Activity {
	int idCategoria, idSubcategoria;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_subcategory);
		Intent intent = getIntent();
		idCategoria = intent.getIntExtra(ExpandableCategoriasListAdapter.CATEGORIA_ID, 0);
		// Both ids default to 0 when the extra is missing, which makes guardar insert rather than
		// update.
		idSubcategoria = intent.getIntExtra(ExpandableCategoriasListAdapter.SUBCATEGORIA_ID, 0);
		setTitle(intent.getStringExtra(ExpandableCategoriasListAdapter.CATEGORIA_NOMBRE));

		if(idSubcategoria > 0) {
			EditText ET = (EditText) findViewById(R.id.ET);
			ET.setText(intent.getStringExtra(ExpandableCategoriasListAdapter.SUBCATEGORIA_NOMBRE));
		} else {
			// Only an existing subcategory can be deleted.
			findViewById(R.id.eliminar_BT).setVisibility(View.GONE);
		}
	}

	public void cancelar(View view)
	{
		finish();
	}

	public void guardar(View view)
	{
		EditText ET = (EditText) findViewById(R.id.ET);
		String nombre = ET.getText().toString();
		// Only the exact empty string is refused: a name made of spaces passes and is saved as
		// typed.
		if(nombre.equals(""))
		{
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			ET.startAnimation(shake);
		}
		else
		{
			// With id 0 the object is inserted by add; with a positive id, update rewrites the row
			// of that id.
			Subcategoria subcategoria = new Subcategoria(idSubcategoria, nombre, idCategoria);
			SQLiteDatabase db = new DatabaseHandler(this).getWritableDatabase();
			if(idSubcategoria > 0)
			{
				subcategoria.update(db);
			}
			else
			{
				subcategoria.add(db);
			}
			db.close();
			Utils.datosGuardados(this);
			this.finish();
		}
	}

	public void eliminar(View view)
	{
		// The deletion is handed over as a Runnable, so nothing is removed here until
		// Utils.confirmarEliminar runs it.
		Utils.confirmarEliminar(this, R.string.eliminar_subcategoria, R.string.se_eliminaran_todos_registros_subcategoria,
				new Runnable() {
					public void run() {
						deleteSubcategoria();
					}
				});
	}

	/**
	 * Deletes the subcategory and its records in one transaction.
	 */
	public void deleteSubcategoria()
	{
		SQLiteDatabase db = new DatabaseHandler(this).getWritableDatabase();
		Subcategoria subcategoria = new Subcategoria(idSubcategoria);
		// The records are looked up by the subcategory's id before the subcategory row is deleted
		// inside the transaction.
		ArrayList<Registro> registros = Registro.getAll(db, subcategoria);
		db.beginTransaction();
		try {
			subcategoria.delete(db);
			for(Registro registro: registros)
			{
				registro.delete(db);
			}
			// Without this mark, endTransaction rolls back both the subcategory and the record
			// deletions, for example when a record delete throws.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
		Utils.datosEliminados(this);
		this.finish();
	}
}
