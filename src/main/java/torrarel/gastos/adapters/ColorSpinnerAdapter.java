/*
 * Feeds a spinner a list of colour ints, drawing each entry as a plain full-width view filled with
 * that colour, both closed and in the dropdown.
 */
package torrarel.gastos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import torrarel.gastos.utils.Utils;

import java.util.ArrayList;

/**
 * Spinner of colors: each row is a bar painted in its color.
 */
public class ColorSpinnerAdapter extends ArrayAdapter<Integer> {

    public ColorSpinnerAdapter(Context context, ArrayList<Integer> colors) {
        super(context, 0, colors);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise a bare View is made, since no layout or text is
        // needed.
        View row = (convertView != null) ? convertView : new View(getContext());
        // The height is recomputed on every call from the constant 40 through
        // Utils.getDipsFromPixels.
        int height = Utils.getDipsFromPixels(40, getContext());
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        row.setBackgroundColor(getItem(position));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
