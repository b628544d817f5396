package torrarel.gastos.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import torrarel.gastos.R;
import torrarel.gastos.database.Categoria;

import java.util.ArrayList;

/**
 * Spinner of categories, one name a row. Positions follow the list, as the callers read them.
 */
public class CategoriesListAdapter extends SpinnerListAdapter<Categoria> {

    public CategoriesListAdapter(ArrayList<Categoria> list, Context context) {
        super(list, context, R.layout.generic_list_row);
    }

    @Override
    protected void setRow(View row, Categoria item) {
        ((TextView) row).setText(item.getNombre());
    }
}
