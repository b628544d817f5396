package torrarel.gastos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The same rows as MyListAdapter, shown greyed out: the spinner while no card is chosen.
 */
public class MyDisableListAdapter extends MyListAdapter {

    public MyDisableListAdapter(ArrayList<TreeMap<Integer, String>> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setEnabled(false);
        return view;
    }
}
