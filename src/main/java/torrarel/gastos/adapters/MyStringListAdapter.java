/*
 * Adapts a list of strings to the shared small row layout, showing only text at one of two sizes.
 */
package torrarel.gastos.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import torrarel.gastos.R;

import java.util.ArrayList;

/**
 * Spinner rows of plain strings; small rows take a smaller text.
 */
public class MyStringListAdapter extends SpinnerListAdapter<String> {

    boolean small;

    public MyStringListAdapter(ArrayList<String> list, Context context, boolean small) {
        super(list, context, R.layout.small_list_row);
        this.small = small;
    }

    @Override
    protected void setRow(View row, String item) {
        // The layout's colour swatch is hidden because plain strings carry no colour.
        row.findViewById(R.id.small_row_color).setVisibility(View.GONE);
        TextView rowTexto = (TextView) row.findViewById(R.id.small_row_TV);
        // The text is 14sp when small was set at construction and 18sp otherwise.
        rowTexto.setTextSize(TypedValue.COMPLEX_UNIT_SP, small ? 14 : 18);
        rowTexto.setText(item);
    }
}
