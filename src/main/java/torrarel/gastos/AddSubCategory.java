package torrarel.gastos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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
		if(nombre.equals(""))
		{
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			ET.startAnimation(shake);
		}
		else
		{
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
			Utils.datosGuardados(this);
			this.finish();
		}
	}

	public void eliminar(View view)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.eliminar_subcategoria);
		alertDialog.setMessage(R.string.se_eliminaran_todos_registros_subcategoria);

		// The security code is typed here
		final EditText input = new EditText(this);
		input.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		alertDialog.setView(input);
		alertDialog.setIcon(R.drawable.ic_dialog_alert);

		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(input.getText().toString().equals("1234"))
				{
					deleteSubcategoria();
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.wrong_security_password, Toast.LENGTH_SHORT).show();
				}
			}
		});
		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Deletes the subcategory and its records in one transaction.
	 */
	public void deleteSubcategoria()
	{
		SQLiteDatabase db = new DatabaseHandler(this).getWritableDatabase();
		Subcategoria subcategoria = new Subcategoria(idSubcategoria);
		ArrayList<Registro> registros = Registro.getAll(db, subcategoria);
		db.beginTransaction();
		try {
			subcategoria.delete(db);
			for(Registro registro: registros)
			{
				registro.delete(db);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Utils.datosEliminados(this);
		this.finish();
	}
}
