/*
 * Shows one row per month comparing expenses with income. Each list element is a pair: the first
 * entry gives the expense amount, the month name and its dates, and the second gives the income
 * amount. The percentages and both bars are computed against that month's combined total. The
 * currency suffix is read once from the database in the constructor. Tapping a row stores the
 * month's first and last day in the summary preferences, selects the first drawer item and puts a
 * new ResumenFragment in the container.
 */
package torrarel.gastos.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import torrarel.gastos.NavigationDrawerFragment;
import torrarel.gastos.R;
import torrarel.gastos.ResumenFragment;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.GastosIngresos;
import torrarel.gastos.library.RoundCornerProgressBar;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;

public class GastosIngresosListAdapter extends BaseAdapter implements ListAdapter {

	/**
	 * Every inner list needs at least two entries, expenses at index 0 and income at index 1; a
	 * shorter list makes getView throw IndexOutOfBoundsException.
	 */
	private ArrayList<ArrayList<GastosIngresos>> list;
	private Context context;
	private FragmentManager fm;
	private String divisa;
	SharedPreferences prefs;

	public GastosIngresosListAdapter(ArrayList<ArrayList<GastosIngresos>> list, Context context, FragmentManager fm) {
		this.list = list;
		this.context = context;
		this.fm = fm;

		// This uses the preferences file named by ResumenFragment.PREFS_FILE, which is where the
		// click handler writes the selected month's dates.
		prefs = context.getSharedPreferences(ResumenFragment.PREFS_FILE, Context.MODE_PRIVATE);

		DatabaseHandler dbHandler = new DatabaseHandler(context);
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		// The leading space lets the amounts below be joined to the currency without adding a
		// separator at each use.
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
		// Every row reports id 0, so these ids do not tell months apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.gastos_ingresos_row, null);
		}

		// Fill the month row; clicking it opens the summary for that month
		if (!list.isEmpty()) {
			final ArrayList<GastosIngresos> itemList = list.get(position);
			final GastosIngresos gastos = itemList.get(0);
			final GastosIngresos ingresos = itemList.get(1);

			TextView nombreMesTV = (TextView) convertView.findViewById(R.id.nombre_mes);
			TextView gastosTV = (TextView) convertView.findViewById(R.id.gastos);
			TextView gastosPorcentajeTV = (TextView) convertView.findViewById(R.id.gastos_porcentaje);
			TextView ingresosTV = (TextView) convertView.findViewById(R.id.ingresos);
			TextView ingresosPorcentajeTV = (TextView) convertView.findViewById(R.id.ingresos_porcentaje);

			// Example: expenses of 300 and income of 700 give a total of 1000, so the row shows
			// 30.0% and 70.0%.
			double total = gastos.getGastos() + ingresos.getIngresos();
			double porcentajeGastos = 0;
			// A month with no movements has a total of 0, and this guard keeps both percentages at
			// 0 instead of dividing by zero.
			if (total > 0) {
				porcentajeGastos = gastos.getGastos() * 100 / total;
			}
			double porcentajeIngresos = 0;
			if (total > 0) {
				porcentajeIngresos = ingresos.getIngresos() * 100 / total;
			}

			nombreMesTV.setText(gastos.getMes());
			gastosTV.setText(Utils.twoDecimal(gastos.getGastos()) + divisa);
			gastosPorcentajeTV.setText(Utils.oneDecimal(porcentajeGastos) + "%");
			ingresosTV.setText(Utils.twoDecimal(ingresos.getIngresos()) + divisa);
			ingresosPorcentajeTV.setText(Utils.oneDecimal(porcentajeIngresos) + "%");

			RoundCornerProgressBar barraGastos = (RoundCornerProgressBar) convertView.findViewById(R.id.barra_gasto);
			// Both bars share the month total as their max, so the two fills add up to one full
			// bar, for example 300 and 700 out of 1000.
			barraGastos.setMax((float) total);
			barraGastos.setProgress((float) gastos.getGastos());
			barraGastos.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			barraGastos.setProgressColor(context.getResources().getColor(R.color.color_gasto));

			RoundCornerProgressBar barraIngresos = (RoundCornerProgressBar) convertView.findViewById(R.id.barra_ingreso);
			barraIngresos.setMax((float) total);
			barraIngresos.setProgress((float) ingresos.getIngresos());
			barraIngresos.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			barraIngresos.setProgressColor(context.getResources().getColor(R.color.color_ingreso));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each commit writes synchronously, so both dates are stored before the
					// fragment is replaced below.
					prefs.edit().putString("fechaDesde", gastos.getFirstDayOfMonth()).commit();
					prefs.edit().putString("fechaHasta", gastos.getLastDayOfMonth()).commit();

					// This expects the drawer fragment to be present in this FragmentManager; a
					// null result makes the selectItem call throw.
					NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) fm
							.findFragmentById(R.id.navigation_drawer);
					navigationDrawerFragment.selectItem(0);
					fm.beginTransaction().replace(R.id.container, ResumenFragment.newInstance()).commit();
				}
			});
		}

		return convertView;
	}
}
