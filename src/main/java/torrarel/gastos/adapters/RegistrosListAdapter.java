/*
 * Shows one row per record with a colored initial badge, a title, date, notes, amount and
 * currency. The title comes from the subcategory or the category name, with hours added when
 * enabled. Income records are colored as income and all others as expenses, and icons mark records
 * linked to a card or a repetition. The currency is read once at construction and shown in its own
 * view. Tapping a row passes the whole Registro to EditRegistro.
 */
package torrarel.gastos.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import torrarel.gastos.EditRegistro;
import torrarel.gastos.R;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Registro;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;

public class RegistrosListAdapter extends BaseAdapter implements ListAdapter {

	private ArrayList<Registro> list;
	private Context context;
	private String divisa;
	boolean numHorasEnabled;

	public RegistrosListAdapter(ArrayList<Registro> list, Context context, boolean numHorasEnabled) {
		this.list = list;
		this.context = context;
		this.numHorasEnabled = numHorasEnabled;
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		// No leading space is added because the currency goes into its own TextView instead of
		// being joined to the amount.
		this.divisa = Config.getDivisa(db);
		dbHandler.close();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Rows are identified by record id.
		return list.get(pos).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.registros_row, null);
		}

		final Registro registro = list.get(position);
		TextView rowCircle = (TextView) view.findViewById(R.id.categoria_circle);
		TextView rowTitle = (TextView) view.findViewById(R.id.row_title_TV);
		TextView rowFecha = (TextView) view.findViewById(R.id.row_fecha_TV);
		TextView rowNotas = (TextView) view.findViewById(R.id.row_notas_TV);
		TextView rowPrice = (TextView) view.findViewById(R.id.row_price_TV);
		TextView rowDivisa = (TextView) view.findViewById(R.id.row_divisa_TV);
		ImageView rowTarjeta = (ImageView) view.findViewById(R.id.credit_card_IV);
		ImageView rowRepeticion = (ImageView) view.findViewById(R.id.loop_IV);

		String nombreRegistro;
		// A record without a subcategory name falls back to its category name.
		if (registro.getNombreSubcategoria() == null) {
			nombreRegistro = registro.getNombreCategoria();
		} else {
			nombreRegistro = registro.getNombreSubcategoria();
		}

		// With hours enabled, the title gains " - ", the hours with one decimal and "h".
		rowTitle.setText(nombreRegistro + (numHorasEnabled ? (" - " + Utils.oneDecimal(registro.getNumHoras()) + "h") : ""));
		rowFecha.setText(Utils.sqlStringTo_dd_MM_yyyy_HH_mm(registro.getFecha()));
		rowNotas.setText(registro.getNotas());
		rowPrice.setText(Utils.twoDecimal(registro.getCantidad()));
		rowDivisa.setText(divisa);

		// Only a positive income value counts as income; zero or below is colored as an expense.
		if (registro.getIngreso() > 0) {
			rowPrice.setTextColor(context.getResources().getColor(R.color.color_ingreso));
			rowDivisa.setTextColor(context.getResources().getColor(R.color.color_ingreso));
		} else {
			rowPrice.setTextColor(context.getResources().getColor(R.color.color_gasto));
			rowDivisa.setTextColor(context.getResources().getColor(R.color.color_gasto));
		}

		// GONE frees the icon's space instead of leaving a gap; both branches are needed because
		// rows are recycled.
		if (registro.getIdTarjeta() > 0) {
			rowTarjeta.setVisibility(View.VISIBLE);
		} else {
			rowTarjeta.setVisibility(View.GONE);
		}

		if (registro.getIdRepeticion() > 0) {
			rowRepeticion.setVisibility(View.VISIBLE);
		} else {
			rowRepeticion.setVisibility(View.GONE);
		}

		// The badge shows the first letter of the category name in upper case; an empty name makes
		// substring(0, 1) throw StringIndexOutOfBoundsException.
		rowCircle.setText(registro.getNombreCategoria().substring(0, 1).toUpperCase());

		// mutate() gives this row its own drawable state, so setting the color does not change the
		// background of other rows built from the same drawable resource.
		GradientDrawable bgShape = (GradientDrawable) rowCircle.getBackground().mutate();
		bgShape.setColor(registro.getColorCategoria());

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditRegistro.class);
				// The record object itself goes into the Intent, which compiles only because
				// Registro is Serializable or Parcelable.
				intent.putExtra("registro", registro);
				context.startActivity(intent);
			}
		});

		return view;
	}

}
