package torrarel.gastos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import torrarel.gastos.R;
import torrarel.gastos.utils.IntStringObj;

import java.util.ArrayList;

/**
 * Small spinner rows showing the value of each key/value pair. The key is the item id.
 */
public class SpinnerSmallListAdapter extends BaseAdapter implements ListAdapter {

    private ArrayList<IntStringObj> list;
    private Context context;

    public SpinnerSmallListAdapter(ArrayList<IntStringObj> list, Context context) {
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
        return list.get(pos).getKey();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.small_list_row, null);
        }

        view.findViewById(R.id.small_row_color).setVisibility(View.GONE);
        TextView rowNombre = (TextView) view.findViewById(R.id.small_row_TV);
        rowNombre.setText(list.get(position).getValue());

        return view;
    }

}
