package torrarel.gastos.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import torrarel.gastos.R;
import torrarel.gastos.database.Subcategoria;

import java.util.ArrayList;

/**
 * Spinner of subcategories, one name a row. Position 0 is the callers' "no subcategory" entry (id 0).
 */
public class SubCategoriesListAdapter extends SpinnerListAdapter<Subcategoria> {

    public SubCategoriesListAdapter(ArrayList<Subcategoria> list, Context context) {
        super(list, context, R.layout.generic_list_row);
    }

    @Override
    protected void setRow(View row, Subcategoria item) {
        ((TextView) row).setText(item.getNombre());
    }
}
