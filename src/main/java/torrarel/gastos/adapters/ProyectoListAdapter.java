package torrarel.gastos.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import torrarel.gastos.R;
import torrarel.gastos.database.Proyecto;

import java.util.ArrayList;

/**
 * Spinner of accounts, one name a row. Positions follow the list, as the callers read them.
 */
public class ProyectoListAdapter extends SpinnerListAdapter<Proyecto> {

    public ProyectoListAdapter(ArrayList<Proyecto> list, Context context) {
        super(list, context, R.layout.generic_list_row);
    }

    @Override
    protected void setRow(View row, Proyecto item) {
        ((TextView) row).setText(item.getNombre());
    }
}
