package torrarel.gastos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * What the spinner adapters share: the list, its positions and the row layout. Each sets its own row.
 */
public abstract class SpinnerListAdapter<T> extends BaseAdapter {

    protected ArrayList<T> list;
    private Context context;
    private int layout;

    protected SpinnerListAdapter(ArrayList<T> list, Context context, int layout) {
        this.list = list;
        this.context = context;
        this.layout = layout;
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
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        setRow(view, list.get(position));
        return view;
    }

    /**
     * Shows the item in the row.
     */
    protected abstract void setRow(View row, T item);
}
