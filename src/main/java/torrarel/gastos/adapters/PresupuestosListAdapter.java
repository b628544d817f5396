/*
 * Lists budgets, one row each, showing the category name, the budgeted amount, the amount spent,
 * the remaining balance and the percentage spent, with a bar in the budget's color. The currency
 * suffix is read once from the database at construction. The budget id is the row id and is also
 * passed to AddPresupuesto when a row is tapped.
 */
package torrarel.gastos.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import torrarel.gastos.AddPresupuesto;
import torrarel.gastos.R;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Presupuesto;
import torrarel.gastos.library.RoundCornerProgressBar;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;

public class PresupuestosListAdapter extends BaseAdapter implements ListAdapter {

	private ArrayList<Presupuesto> list;
	private Context context;
	private String divisa;

	public PresupuestosListAdapter(ArrayList<Presupuesto> list, Context context) {
		this.list = list;
		this.context = context;
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		// The leading space separates every amount from the currency when the two are joined
		// below.
		this.divisa = " " + Config.getDivisa(db);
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
		// Rows are identified by budget id rather than by position.
		return list.get(pos).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.presupuestos_row, null);
		}

		if (!list.isEmpty()) {
			final Presupuesto p = list.get(position);

			TextView nombreCategoriaTV = (TextView) view.findViewById(R.id.nombre_categoria);
			TextView saldoTV = (TextView) view.findViewById(R.id.saldo);
			TextView gastadoTV = (TextView) view.findViewById(R.id.gastado);
			TextView porcentajeTV = (TextView) view.findViewById(R.id.porcentaje);
			TextView cantidadPresupuestoTV = (TextView) view.findViewById(R.id.cantidad_presupuesto);

			// The balance goes negative when spending exceeds the budget: a budget of 100 with 120
			// spent gives a balance of -20 and 120.0%.
			double saldo = p.getCantidad() - p.getCantidadGastada();
			double porcentaje = (p.getCantidadGastada() * 100) / p.getCantidad();

			nombreCategoriaTV.setText(p.getNombreCategoria());
			saldoTV.setText(Utils.twoDecimal(saldo) + divisa);
			gastadoTV.setText(Utils.twoDecimal(p.getCantidadGastada()) + divisa);
			porcentajeTV.setText(Utils.oneDecimal(porcentaje) + "%");
			cantidadPresupuestoTV.setText(Utils.twoDecimal(p.getCantidad()) + divisa);

			// A balance of exactly zero counts as non-negative and gets the income color.
			if (saldo < 0) {
				saldoTV.setTextColor(context.getResources().getColor(R.color.color_gasto));
			} else {
				saldoTV.setTextColor(context.getResources().getColor(R.color.color_ingreso));
			}

			RoundCornerProgressBar progressBar = (RoundCornerProgressBar) view.findViewById(R.id.barra);
			progressBar.setBackgroundColor(context.getResources().getColor(R.color.progress_bar_bg));
			progressBar.setProgressColor(p.getColor());
			// The bar's max is the budget amount and its progress is the spent amount, so the fill
			// shows the share of the budget used.
			progressBar.setMax((float) p.getCantidad());
			progressBar.setProgress((float) p.getCantidadGastada());

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AddPresupuesto.class);
					// The extra key is a plain literal here, not one of the shared constants.
					intent.putExtra("idPresupuesto", p.getId());
					context.startActivity(intent);
				}
			});
		}

		return view;
	}

}
