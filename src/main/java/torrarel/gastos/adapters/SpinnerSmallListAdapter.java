/*
 * Adapts IntStringObj pairs to the small row layout, showing only each pair's value as text.
 */
package torrarel.gastos.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import torrarel.gastos.R;
import torrarel.gastos.utils.IntStringObj;

import java.util.ArrayList;

/**
 * Small spinner rows showing the value of each key/value pair.
 */
public class SpinnerSmallListAdapter extends SpinnerListAdapter<IntStringObj> {

    public SpinnerSmallListAdapter(ArrayList<IntStringObj> list, Context context) {
        super(list, context, R.layout.small_list_row);
    }

    @Override
    protected void setRow(View row, IntStringObj item) {
        // The colour swatch is hidden because these pairs carry no colour, and the key is not
        // displayed.
        row.findViewById(R.id.small_row_color).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.small_row_TV)).setText(item.getValue());
    }
}
