package torrarel.gastos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import torrarel.gastos.R;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Spinner of single-entry maps of id to name (the cards): each row shows the name.
 */
public class MyListAdapter extends BaseAdapter {

    private ArrayList<TreeMap<Integer, String>> list;
    private Context context;

    public MyListAdapter(ArrayList<TreeMap<Integer, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The callers map positions to their own lists; a spinner also asks this for position 0 of
        // an empty list when they call setSelection(0, false).
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.generic_list_row, parent, false);
        }
        ((TextView) view).setText(list.get(position).firstEntry().getValue());
        return view;
    }
}
