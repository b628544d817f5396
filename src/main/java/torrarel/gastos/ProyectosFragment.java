/*
 * Lists the accounts by name and opens AddProyecto, either blank from the add menu item or
 * prefilled for the tapped account. The list is rebuilt in onStart from a fresh query. The click
 * listener reads that same Proyecto list, so a row's position picks the account at that index. No
 * database handle is kept between calls.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Proyecto;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts section: lists the accounts. The add option opens AddProyecto, a row opens it in edit
 * mode with the account's id, name and colour.
 */
public class ProyectosFragment extends Fragment {

    public static ProyectosFragment newInstance() {
        ProyectosFragment fragment = new ProyectosFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.proyectos, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu is needed for onCreateOptionsMenu to be called and the add button to
        // appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add_button menu supplies the ic_add item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.add_button, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ic_add:
                Intent intent = new Intent(getActivity(), AddProyecto.class);
                startActivity(intent);
                return true;
        }

        // Items other than ic_add go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // Reloaded on every return, so an account added or edited in AddProyecto shows up.
    @Override
    public void onStart() {
        super.onStart();

        DatabaseHandler db = new DatabaseHandler(getActivity());
        // The list is final so the click listener below can index into it; the handler is closed
        // right after reading, since nothing else here queries.
        final List<Proyecto> proyectos = db.getAllProyectos();
        db.close();
        ArrayList<String> nombres = new ArrayList<>();
        // Names are added in the same order as proyectos, which keeps list positions and account
        // indexes aligned.
        for (Proyecto proyecto : proyectos) {
            nombres.add(proyecto.getNombre());
        }

        // The list view is found through the activity, which works here because the inflated view
        // is attached by onStart.
        ListView listView = (ListView) getActivity().findViewById(R.id.proyectos_LV);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, nombres));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Proyecto proyecto = proyectos.get(position);
                Intent intent = new Intent(getActivity(), AddProyecto.class);
                // With these extras AddProyecto starts in edit mode; the keys must match the ones
                // AddProyecto reads.
                intent.putExtra("torrarel.wipi.ProyectosFragment.PROYECTO_ID", proyecto.getId());
                intent.putExtra("torrarel.wipi.ProyectosFragment.PROYECTO_NOMBRE", proyecto.getNombre());
                intent.putExtra("torrarel.wipi.ProyectosFragment.PROYECTO_COLOR", proyecto.getColor());
                startActivity(intent);
            }
        });
    }
}
