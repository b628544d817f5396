/*
 * Adapts accounts to the small row layout, filling its colour swatch with the account's colour and
 * its text with the name.
 */
package torrarel.gastos.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import torrarel.gastos.R;
import torrarel.gastos.database.Proyecto;

import java.util.ArrayList;

/**
 * Small spinner rows of the accounts: the account's colour and its name.
 */
public class ProyectoSmallListAdapter extends SpinnerListAdapter<Proyecto> {

    public ProyectoSmallListAdapter(ArrayList<Proyecto> list, Context context) {
        super(list, context, R.layout.small_list_row);
    }

    @Override
    protected void setRow(View row, Proyecto item) {
        View rowColor = row.findViewById(R.id.small_row_color);
        TextView rowNombre = (TextView) row.findViewById(R.id.small_row_TV);

        // The swatch is made visible on every bind rather than relying on the layout's default.
        rowColor.setVisibility(View.VISIBLE);
        rowColor.setBackgroundColor(item.getColor());
        rowNombre.setText(item.getNombre());
    }
}
