/*
 * Feeds an expandable list with one group row per category and one child row per subcategory, each
 * showing its amount, its percentage share and, if enabled, its hours. The constructor adds up
 * every category amount into totalGastos, which scales every group bar and group percentage. Each
 * child bar and percentage is scaled by its parent category's amount instead. The currency is read
 * once from the database at construction. Taps open VerRegistrosCategoria with the date range, the
 * expense flag and a category or subcategory id under the keys declared below.
 */
package torrarel.gastos.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import torrarel.gastos.R;
import torrarel.gastos.VerRegistrosCategoria;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.library.RoundCornerProgressBar;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableRegistrosResumenListAdapter extends BaseExpandableListAdapter {

	/**
	 * Keys for the Intent extras that the click handlers below attach; only their string values
	 * matter as keys.
	 */
	static public final String FECHA_DESDE = "torrarel.gastos.ExpandableRegistrosProgressListAdapter.FECHA_DESDE";
	static public final String FECHA_HASTA = "torrarel.gastos.ExpandableRegistrosProgressListAdapter.FECHA_HASTA";
	static public final String GASTO = "torrarel.gastos.ExpandableRegistrosProgressListAdapter.GASTO";
	static public final String CATEGORIA_ID = "torrarel.gastos.ExpandableRegistrosProgressListAdapter.CATEGORIA_ID";
	static public final String SUBCATEGORIA_ID = "torrarel.gastos.ExpandableRegistrosProgressListAdapter.SUBCATEGORIA_ID";
	static public final String PROYECTO_ID = "torrarel.gastos.ExpandableRegistrosProgressListAdapter.PROYECTO_ID";
	public static final int REQUEST_CODE = 1;

	private final Context context;
	private List<Categoria> listDataHeader; // categories shown as groups
	// subcategories of each category
	private HashMap<Categoria, ArrayList<Subcategoria>> listDataChild;
	/**
	 * Sum of all category amounts, computed once in the constructor and not recomputed if the
	 * lists change later; it is the max of every group bar and the denominator of every group
	 * percentage.
	 */
	private float totalGastos = 0;
	String fechaDesde, fechaHasta, divisa;
	/**
	 * Separators that join the caption parts: name, amount with currency, percentage, and hours
	 * when enabled.
	 */
	private String categoriaPrecioSep = "   ", cantidadHorasSep = "   -   ";
	boolean isGastos, numHorasEnabled;

	public ExpandableRegistrosResumenListAdapter(Context context, List<Categoria> listDataHeader,
			HashMap<Categoria, ArrayList<Subcategoria>> listChildData, String fechaDesde,
			String fechaHasta, boolean isGastos, boolean numHorasEnabled) {
		this.context = context;
		this.fechaDesde = fechaDesde;
		this.fechaHasta = fechaHasta;
		this.isGastos = isGastos;
		this.numHorasEnabled = numHorasEnabled;
		this.listDataChild = listChildData;
		this.listDataHeader = listDataHeader;

		// For example, categories of 30 and 70 give totalGastos 100, so the first group shows
		// 30.0%.
		for (Categoria c : listDataHeader) {
			totalGastos += c.getPrecio();
		}

		// The handler is opened only to read the currency and closed at once, so the adapter holds
		// no open connection.
		DatabaseHandler db = new DatabaseHandler(context);
		divisa = db.getDivisa();
		db.close();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child list is looked up with the category object as the key, so listDataChild needs
		// an entry for every header; a missing key makes get return null and this call throws
		// NullPointerException.
		return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new row is inflated only when none is recycled; on a reused row every field below is
		// set again.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.categories_row_progress, null);
		}

		final Categoria cat = (Categoria) getGroup(groupPosition);

		RoundCornerProgressBar progressBar = (RoundCornerProgressBar) convertView
				.findViewById(R.id.category_row_progress);
		progressBar.setBackgroundColor(this.context.getResources().getColor(R.color.progress_bar_bg));
		progressBar.setProgressColor(cat.getColor());
		// Every group bar shares the grand total as its max, so the bar lengths compare categories
		// with each other.
		progressBar.setMax(totalGastos);
		progressBar.setProgress((float) cat.getPrecio());

		ImageView verRegistrosCategoria = (ImageView) convertView
				.findViewById(R.id.ver_registros_categoria);
		// A category with no subcategories has nothing to expand, so the whole row opens its
		// records and the icon is hidden; otherwise only the icon opens them.
		if (getChildrenCount(groupPosition) == 0) {
			verRegistrosCategoria.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VerRegistrosCategoria.class);
					// Group taps send CATEGORIA_ID, while child rows send SUBCATEGORIA_ID in its
					// place.
					intent.putExtra(PROYECTO_ID, cat.getIdProyecto());
					intent.putExtra(CATEGORIA_ID, cat.getId());
					intent.putExtra(FECHA_DESDE, fechaDesde);
					intent.putExtra(FECHA_HASTA, fechaHasta);
					intent.putExtra(GASTO, isGastos);
					context.startActivity(intent);
				}
			});
		} else {
			// A recycled row may come from a category without subcategories.
			verRegistrosCategoria.setVisibility(View.VISIBLE);
			// setOnClickListener, even with null, leaves the view clickable, which is why
			// setClickable(false) follows so the row no longer takes clicks itself.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
			verRegistrosCategoria.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VerRegistrosCategoria.class);
					intent.putExtra(PROYECTO_ID, cat.getIdProyecto());
					intent.putExtra(CATEGORIA_ID, cat.getId());
					intent.putExtra(FECHA_DESDE, fechaDesde);
					intent.putExtra(FECHA_HASTA, fechaHasta);
					intent.putExtra(GASTO, isGastos);
					context.startActivity(intent);
				}
			});
		}

		// Example: a category of 25 out of a total of 200 gives 12.5%.
		double porcentaje = (cat.getPrecio() * 100) / totalGastos;
		TextView progressCaption = (TextView) convertView.findViewById(R.id.progress_row_nombre);
		// The caption is the name, the amount with two decimals and the currency, the percentage
		// with one decimal, and the hours when enabled, joined by the separators above.
		progressCaption
				.setText(cat.getNombre() + categoriaPrecioSep + Utils.twoDecimal(cat.getPrecio())
						+ " " + divisa + cantidadHorasSep + Utils.oneDecimal(porcentaje) + "%"
						+ (numHorasEnabled ? (cantidadHorasSep + Utils.oneDecimal(cat.getNumHoras()) + " h") : ""));
		progressCaption.setTextColor(cat.getColor());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		final Subcategoria subCat = (Subcategoria) getChild(groupPosition, childPosition);
		final Categoria cat = (Categoria) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.subcategories_row_progress, null);
		}

		RoundCornerProgressBar progressBar = (RoundCornerProgressBar) convertView
				.findViewById(R.id.category_row_progress);
		// Child bars use a transparent background and one fixed dark fill instead of the category
		// color.
		progressBar.setBackgroundColor(Color.parseColor("#00000000"));
		progressBar.setProgressColor(Color.parseColor("#333333"));
		// A child bar is scaled to its parent category, so a subcategory of 15 in a category of 60
		// fills a quarter of the bar and shows 25.0%.
		progressBar.setMax((float) cat.getPrecio());
		progressBar.setProgress(subCat.getPrecio());

		View separator = convertView.findViewById(R.id.separator);
		// Only the last child of a group shows the separator; both branches set visibility because
		// rows are recycled between positions.
		if (isLastChild) {
			separator.setVisibility(View.VISIBLE);
		} else {
			separator.setVisibility(View.GONE);
		}

		double porcentaje = (subCat.getPrecio() * 100) / cat.getPrecio();
		TextView progressCaption = (TextView) convertView.findViewById(R.id.progress_row_nombre);
		progressCaption.setText(subCat.getNombre() + categoriaPrecioSep
				+ Utils.twoDecimal(subCat.getPrecio()) + " " + divisa + cantidadHorasSep
				+ Utils.oneDecimal(porcentaje) + "%"
				+ (numHorasEnabled ? (cantidadHorasSep + Utils.oneDecimal(subCat.getNumHoras()) + " h") : ""));

		// The listener is rebound on every call so that a recycled row opens the subcategory now
		// shown in it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VerRegistrosCategoria.class);
				intent.putExtra(PROYECTO_ID, cat.getIdProyecto());
				intent.putExtra(SUBCATEGORIA_ID, subCat.getId());
				intent.putExtra(FECHA_DESDE, fechaDesde);
				intent.putExtra(FECHA_HASTA, fechaHasta);
				intent.putExtra(GASTO, isGastos);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
