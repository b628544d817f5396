package torrarel.gastos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import torrarel.gastos.R;
import torrarel.gastos.database.Proyecto;

import java.util.ArrayList;

/**
 * Small spinner rows of the accounts: the account's colour and its name.
 */
public class ProyectoSmallListAdapter extends BaseAdapter implements ListAdapter {

    private ArrayList<Proyecto> list;
    private Context context;

    public ProyectoSmallListAdapter(ArrayList<Proyecto> list, Context context) {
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
        return list.get(pos).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.small_list_row, null);
        }

        Proyecto proyecto = list.get(position);
        View rowColor = view.findViewById(R.id.small_row_color);
        TextView rowNombre = (TextView) view.findViewById(R.id.small_row_TV);

        rowColor.setVisibility(View.VISIBLE);
        rowColor.setBackgroundColor(proyecto.getColor());
        rowNombre.setText(proyecto.getNombre());

        return view;
    }

}
