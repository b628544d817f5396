package torrarel.gastos.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import torrarel.gastos.R;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Spinner of single-entry maps of id to name (the cards): each row shows the name.
 */
public class MyListAdapter extends SpinnerListAdapter<TreeMap<Integer, String>> {

    public MyListAdapter(ArrayList<TreeMap<Integer, String>> list, Context context) {
        super(list, context, R.layout.generic_list_row);
    }

    @Override
    protected void setRow(View row, TreeMap<Integer, String> item) {
        ((TextView) row).setText(item.firstEntry().getValue());
    }
}
