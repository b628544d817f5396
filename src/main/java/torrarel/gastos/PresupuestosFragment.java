/*
 * Shows the budgets of one selected project, merging category and subcategory budgets into a
 * single sorted list, in monthly or yearly mode. onStart reads the saved project id, builds the
 * project spinner (which fixes idProyecto), then loads and binds the list, so that order matters.
 * The selected id is saved in a private preferences file that MainActivity clears when another
 * section is opened. The mensual flag drives the queries, the menu icon, the title and the extra
 * passed to AddPresupuesto.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ListView;
import android.widget.Spinner;

import torrarel.gastos.adapters.PresupuestosListAdapter;
import torrarel.gastos.adapters.ProyectoSmallListAdapter;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Presupuesto;
import torrarel.gastos.database.Proyecto;

import java.util.ArrayList;
import java.util.Collections;

public class PresupuestosFragment extends Fragment {
    /**
     * MainActivity clears this file on navigation to any other section, so the saved project lasts
     * only while this section stays selected.
     */
    public static final String PREFS_FILE = "PresupuestosFragment.PREFS_FILE";

    /**
     * Saved value read in onStart; idProyecto holds the project actually shown.
     */
    int idProyectoPrefs;
    int idProyecto;

    SQLiteDatabase readableDB;
    DatabaseHandler dbHandler;
    SharedPreferences prefs;

    ArrayList<Presupuesto> presupuestos;
    /**
     * True for monthly, false for yearly; each new instance starts monthly.
     */
    boolean mensual = true;

    public static PresupuestosFragment newInstance() {
        PresupuestosFragment fragment = new PresupuestosFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.presupuestos, container, false);


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(7);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);

        // Kept so readableDB stays usable across reloads; closed in onDestroy.
        dbHandler = new DatabaseHandler(getActivity());
        readableDB = dbHandler.getReadableDatabase();
        prefs = getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public void onStart() {
        super.onStart();

        setPreferences();
        setProyectosSpinner(idProyectoPrefs);
        prepareListData();
        setListViewAdapter();
    }

    private void setPreferences() {
        // Defaults to 0 when nothing is saved; setProyectosSpinner then falls back to the first
        // project unless a project has that id.
        idProyectoPrefs = prefs.getInt("idProyecto", 0);
    }

    private void setProyectosSpinner(int idProyectoPrefs) {
        final Activity activity = getActivity();
        DatabaseHandler db = new DatabaseHandler(activity);
        final ArrayList<Proyecto> proyectos = (ArrayList<Proyecto>) db.getAllProyectos();
        db.close();

        Spinner spinner = (Spinner) activity.findViewById(R.id.proyectos_SP);
        ProyectoSmallListAdapter spinnerAdapter = new ProyectoSmallListAdapter(proyectos, activity);
        spinner.setAdapter(spinnerAdapter);

        // Keeps the last matching index, or 0 when no project has the saved id.
        int proyectoPosition = 0;
        for (int i = 0; i < proyectos.size(); i++) {
            if (proyectos.get(i).getId() == idProyectoPrefs) {
                proyectoPosition = i;
            }
        }
        // A match at index 0 takes the else branch, which yields the same id; only later positions
        // load the list here, and onStart loads it again afterwards.
        if (proyectoPosition > 0) {
            Proyecto p = proyectos.get(proyectoPosition);
            idProyecto = p.getId();
            prepareListData();
            setListViewAdapter();
        }
        else {
            idProyecto = proyectos.get(0).getId();
        }
        // Saving here means the first project is remembered even when nothing was saved before.
        prefs.edit().putInt("idProyecto", idProyecto).commit();
        spinner.setSelection(proyectoPosition, false);

        // Attached after the initial selection; each selection it receives reloads the list and
        // saves the new id.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Proyecto p = proyectos.get(position);
                idProyecto = p.getId();

                prepareListData();
                setListViewAdapter();
                prefs.edit().putInt("idProyecto", idProyecto).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void prepareListData() {
        // Both queries filter by the current project and mode; the merged list is ordered by
        // Presupuesto's own comparison.
        presupuestos = Presupuesto.getAllByCategoria(readableDB, idProyecto, mensual);
        ArrayList<Presupuesto> presupuestosSubCategoria = Presupuesto.getAllBySubCategoria(readableDB, idProyecto, mensual);

        presupuestos.addAll(presupuestosSubCategoria);
        Collections.sort(presupuestos);
    }

    private void setListViewAdapter() {
        PresupuestosListAdapter adapter = new PresupuestosListAdapter(presupuestos, getActivity());

        ListView listView = (ListView) getActivity().findViewById(R.id.presupuestos_LV);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_calendario, menu);
        inflater.inflate(R.menu.add_button, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // While monthly the year icon is shown, otherwise the calendar icon.
        if (mensual)
            menu.findItem(R.id.menu_ic_calendadar).setIcon(R.drawable.ic_calendar_year_white);
        else   menu.findItem(R.id.menu_ic_calendadar).setIcon(R.drawable.ic_calendar_white);
    }

    private void setTitle() {
        // The menu rebuild it requests also lets MainActivity show the title set just below
        // through restoreActionBar.
        getActivity().invalidateOptionsMenu();

        String s = mensual ? getResources().getString(R.string.mensual) : getResources().getString(R.string.anual);
        ((MainActivity) getActivity()).setActionBarTitle(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;

        switch (item.getItemId()) {
            case R.id.ic_add:
                Intent intent = new Intent(getActivity(), AddPresupuesto.class);
                intent.putExtra("idProyecto", idProyecto);
                // The extra is added only in monthly mode, so its absence tells AddPresupuesto the
                // view is yearly.
                if (mensual)
                    intent.putExtra("mensual", true);

                startActivity(intent);

                break;
            case R.id.menu_ic_calendadar:
                // Flip first so the title, the icon and the reloaded list all reflect the new
                // mode.
                mensual = !mensual;
                setTitle();

                prepareListData();
                setListViewAdapter();
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHandler.close();
    }
}
