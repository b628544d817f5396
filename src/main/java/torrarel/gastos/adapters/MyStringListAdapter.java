package torrarel.gastos.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import torrarel.gastos.R;

import java.util.ArrayList;

/**
 * Spinner rows of plain strings; small rows take a smaller text.
 */
public class MyStringListAdapter extends BaseAdapter implements ListAdapter {

    private ArrayList<String> list;
    private Context context;
    boolean small;

    public MyStringListAdapter(ArrayList<String> list, Context context, boolean small) {
        this.list = list;
        this.context = context;
        this.small = small;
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
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.small_list_row, null);
        }

        view.findViewById(R.id.small_row_color).setVisibility(View.GONE);
        TextView rowTexto = (TextView) view.findViewById(R.id.small_row_TV);
        rowTexto.setTextSize(TypedValue.COMPLEX_UNIT_SP, small ? 14 : 18);
        rowTexto.setText(list.get(position));

        return view;
    }

}
