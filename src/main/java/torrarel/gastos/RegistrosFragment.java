/*
 * Shows a list of records filtered by a date range, an account (Proyecto) and a card (Tarjeta),
 * along with expense, income and balance totals for the same filters. onStart restores the saved
 * filters from SharedPreferences, builds both spinners and the two date labels, and loads the
 * list. Each later change to a spinner or date picker follows the same path: update the filter
 * field, run prepareListData, then setListViewAdapter, then save the new value. A readable
 * database opened in onCreate serves every query and is closed in onDestroy. Views are looked up
 * on the host activity, so they must exist before onStart runs.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import torrarel.gastos.adapters.ProyectoSmallListAdapter;
import torrarel.gastos.adapters.RegistrosListAdapter;
import torrarel.gastos.adapters.SpinnerSmallListAdapter;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Tarjeta;
import torrarel.gastos.utils.IntStringObj;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RegistrosFragment extends Fragment {

    // Constants
    public final static String PREFS_FILE =
            "RegistrosFragment.PREFS_FILE";

    /**
     * One tag is shared by both the "desde" and "hasta" date pickers.
     */
    private final static String FRAG_TAG_DATE_PICKER = "RegistrosFragment.FRAG_TAG_DATE_PICKER";

    // Values
    int idProyecto;
    /**
     * Saved account id read in setPreferences and used only to preselect the spinner. idProyecto
     * is the filter the queries use, and 0 is the prepended all-accounts row.
     */
    int idProyectoPrefs;
    /**
     * Saved card id used only to preselect the card spinner. idTarjeta holds the active filter: 0
     * for the first placeholder row, -1 for the solo_efectivo row, otherwise a card id.
     */
    int idTarjetaPrefs;
    int idTarjeta;
    Calendar calendarDesde;
    Calendar calendarHasta;
    /**
     * Date strings in the form produced by Utils.dateTo_yyyy_MM_dd. These are passed to the
     * Registro queries and stored in prefs, while the TextViews show a dd_MM_yyyy form.
     */
    String fechaDesde;
    String fechaHasta;
    /**
     * True only when Config.getHoras returns 1; passed to every RegistrosListAdapter built in
     * setListViewAdapter.
     */
    boolean numHorasEnabled;
    /**
     * Both totals are overwritten on each prepareListData call, so they always match the current
     * filters.
     */
    double totalGastos;
    double totalIngresos;

    ArrayList<Registro> registros;
    ArrayList<IntStringObj> tarjetasSpinnerData;

    SharedPreferences prefs;
    /**
     * Opened once in onCreate and reused by prepareListData, setTarjetasSpinner and the Config
     * lookup until onDestroy closes it.
     */
    SQLiteDatabase readableDB;

    // Views
    TextView fechaDesde_TV, fechaHasta_TV, totalGastosTV, totalIngresosTV, totalTV;

    public static RegistrosFragment newInstance() {
        RegistrosFragment fragment = new RegistrosFragment();
        return fragment;
    }

    public RegistrosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.registros, container, false);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {

        // The cast means the host must be a MainActivity, otherwise a ClassCastException is
        // thrown; the value 2 is passed as the section number.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below would never be called
        // for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // Database
        DatabaseHandler db = new DatabaseHandler(getActivity());
        // Only the database is kept, not the handler, and it stays open for the fragment's whole
        // life.
        readableDB = db.getReadableDatabase();

        // Preferences
        prefs = getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        // Horas
        numHorasEnabled = Config.getHoras(readableDB) == 1;
    }

    @Override
    public void onStart(){
        super.onStart();

        // These lookups go through the activity rather than rootView, which works because onStart
        // runs after onCreateView has inflated the layout into it.
        totalGastosTV = (TextView) getActivity().findViewById(R.id.total_gastos_TV);
        totalIngresosTV = (TextView) getActivity().findViewById(R.id.total_ingresos_TV);
        totalTV = (TextView) getActivity().findViewById(R.id.total_TV);

        // Fecha Calendars
        calendarDesde = Calendar.getInstance();
        // Both calendars must exist before setPreferences, which calls setTime on them.
        calendarHasta = Calendar.getInstance();

        // Shared Preferences
        setPreferences();

        // Proyectos Spinner
        setProyectosSpinner(idProyectoPrefs);

        // Tarjetas Spinner
        setTarjetasSpinner(idTarjetaPrefs);

        // Fecha Listener
        setFechaDesdeListener();
        setFechaHastaListener();

        // Lista Preparation
        prepareListData();
        // A final load after both spinners have set their ids. The spinner setup may already have
        // loaded once with only the account filter applied, and the tarjeta id still held its
        // previous value.
        setListViewAdapter();
    }

    /**
     * Fills the four filter fields from prefs. A missing date falls back to the first day of the
     * current month for "desde" and today for "hasta", so a first run shows the month so far.
     */
    private void setPreferences(){
        // Fecha Preferences
        String fechaDesdePrefs = prefs.getString("fechaDesde", null);
        String fechaHastaPrefs = prefs.getString("fechaHasta", null);

        // Proyecto Preferences
        idProyectoPrefs = prefs.getInt("idProyecto", 0);

        // Tarjeta Preferences
        idTarjetaPrefs = prefs.getInt("idTarjeta", 0);

        // Fecha Views
        fechaDesde_TV = (TextView) getActivity().findViewById(R.id.fecha_desde);
        fechaHasta_TV = (TextView) getActivity().findViewById(R.id.fecha_hasta);

        // A null value means the key was never saved, because the fallback passed to getString is
        // null.
        if(fechaDesdePrefs != null){
            fechaDesde_TV.setText(Utils.stringYYYY_MM_dd_To_dd_MM_yyyy(fechaDesdePrefs));
            fechaDesde = fechaDesdePrefs;
        }
        else{
            fechaDesde_TV.setText(Utils.getFirstDayOfCurrentMonth());
            fechaDesde = Utils.dateTo_yyyy_MM_dd(Utils.getFirstDateOfCurrentMonth());
        }

        if(fechaHastaPrefs != null){
            fechaHasta_TV.setText(Utils.stringYYYY_MM_dd_To_dd_MM_yyyy(fechaHastaPrefs));
            fechaHasta = fechaHastaPrefs;
        }
        else{
            fechaHasta_TV.setText(Utils.todayDate_dd_MM_yyyy());
            fechaHasta = Utils.dateTo_yyyy_MM_dd(new Date());
        }

        // Keeps the calendars in step with the strings, so each date picker opens on the date
        // currently shown.
        calendarDesde.setTime(Utils.string_yyyy_MM_dd_ToDate(fechaDesde));
        calendarHasta.setTime(Utils.string_yyyy_MM_dd_ToDate(fechaHasta));
    }

    /**
     * Lists every account, with an extra white all-accounts entry (id 0) added in front.
     */
    private void setProyectosSpinner(final int idProyectoPrefs){
        Activity activity = getActivity();
        DatabaseHandler db = new DatabaseHandler(activity);
        final ArrayList<Proyecto> proyectos = (ArrayList<Proyecto>) db.getAllProyectos();
        // Closes the connection of this local handler only; the readableDB field is untouched.
        db.close();

        Proyecto todosProyectos = new Proyecto();
        todosProyectos.setId(0);
        todosProyectos.setNombre(getActivity().getResources()
                .getString(R.string.todas_cuentas));
        todosProyectos.setColor(Color.WHITE);

        // Inserted at index 0 so that spinner position 0 and idProyecto 0 both mean all accounts.
        proyectos.add(0, todosProyectos);

        final Spinner spinner = (Spinner) activity.findViewById(R.id.proyectos_SP);
        spinner.setAdapter(new ProyectoSmallListAdapter(proyectos, activity));

        int proyectoPosition = 0;

        // Linear search; the last match wins. If the saved id no longer exists, for example a
        // deleted account, the position stays 0 and the filter falls back to all accounts. For
        // saved id 7 and ids [0, 3, 7], the position is 2.
        for (int i = 0; i < proyectos.size(); i++) {
            if (proyectos.get(i).getId() == idProyectoPrefs) {
                proyectoPosition = i;
            }
        }

        // A reload happens here only for a specific account; the all-accounts case is left to the
        // load at the end of onStart.
        if (proyectoPosition > 0) {
            // IdProyecto
            Proyecto p = proyectos.get(proyectoPosition);
            idProyecto = p.getId();
            prepareListData();
            setListViewAdapter();
        }
        else{
            idProyecto = proyectos.get(0).getId();
        }
        // Writes the resolved id back, so a saved id that no longer exists is reset to 0 in prefs.
        prefs.edit().putInt("idProyecto", idProyecto).commit();
        spinner.setSelection(proyectoPosition, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list given to the adapter, so position 0 yields id 0.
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

    /**
     * The spinner rows are the placeholder (id 0) at index 0, solo_efectivo (id -1) at index 1,
     * then the stored cards. Each row is copied into an IntStringObj pair for
     * SpinnerSmallListAdapter.
     */
    private void setTarjetasSpinner(final int idTarjetaPrefs){
        Activity activity = getActivity();
        ArrayList<Tarjeta> tarjetas = (ArrayList<Tarjeta>) Tarjeta.getAll(readableDB);

        Tarjeta filtro = new Tarjeta();
        filtro.setId(0);
        filtro.setNombre(getActivity().getResources().getString(R.string.filtro_por_tarjetas));
        tarjetas.add(0, filtro);

        Tarjeta soloEfectivo = new Tarjeta();
        soloEfectivo.setId(-1);
        soloEfectivo.setNombre(getActivity().getResources().getString(R.string.solo_efectivo));
        tarjetas.add(1, soloEfectivo);

        tarjetasSpinnerData = new ArrayList<>();

        for (Tarjeta t : tarjetas) {
            IntStringObj intStringObj = new IntStringObj(t.getId(), t.getNombre());
            tarjetasSpinnerData.add(intStringObj);
        }

        final Spinner spinner = (Spinner) activity.findViewById(R.id.tarjetas_SP);
        spinner.setAdapter(new SpinnerSmallListAdapter(tarjetasSpinnerData, activity));

        int tarjetasPosition = 0;

        // Same search as for accounts; a saved -1 resolves to position 1, and an unknown id
        // resolves to position 0.
        for (int i = 0; i < tarjetasSpinnerData.size(); i++) {
            if (tarjetasSpinnerData.get(i).getKey()== idTarjetaPrefs) {
                tarjetasPosition = i;
            }
        }

        // Position 1, the cash-only row, counts as a real filter and triggers an immediate reload.
        if (tarjetasPosition > 0) {
            // IdTarjeta
            idTarjeta = tarjetasSpinnerData.get(tarjetasPosition).getKey();
            prepareListData();
            setListViewAdapter();
        }
        else{
            // Resets the filter to the placeholder whenever no saved card matched.
            idTarjeta = 0;
        }
        prefs.edit().putInt("idTarjeta", idTarjeta).commit();
        spinner.setSelection(tarjetasPosition, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The key of the chosen pair becomes the filter, so selecting index 1 sets
                // idTarjeta to -1.
                idTarjeta = tarjetasSpinnerData.get(position).getKey();
                prepareListData();
                setListViewAdapter();
                prefs.edit().putInt("idTarjeta", idTarjeta ).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Opens a picker preset to calendarDesde. Choosing a date updates the calendar, the label and
     * the query string, reloads the list, and then saves the date.
     */
    private void setFechaDesdeListener(){
        fechaDesde_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                CalendarDatePickerDialog.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date fields change; the time of day left by getInstance or
                        // setTime is kept. monthOfYear goes straight into Calendar.MONTH, the same
                        // field read to open the picker.
                        calendarDesde.set(Calendar.YEAR, year);
                        calendarDesde.set(Calendar.MONTH, monthOfYear);
                        calendarDesde.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        fechaDesde_TV.setText(Utils.calendarTo_dd_MM_yyyy(calendarDesde.getTime()));
                        fechaDesde = Utils.calendarTo_yyyy_MM_dd(calendarDesde.getTime());
                        prepareListData();
                        setListViewAdapter();
                        // Saved only after a date has been picked, so cancelling the picker leaves
                        // the stored value unchanged.
                        prefs.edit().putString("fechaDesde", fechaDesde).commit();
                    }
                }, calendarDesde.get(Calendar.YEAR), calendarDesde.get(Calendar.MONTH), calendarDesde.get(Calendar.DAY_OF_MONTH)).show(fm, FRAG_TAG_DATE_PICKER);
            }
        });
    }

    /**
     * Mirrors setFechaDesdeListener for the end of the range, using calendarHasta and the
     * "fechaHasta" key.
     */
    private void setFechaHastaListener(){
        fechaHasta_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                CalendarDatePickerDialog.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        calendarHasta.set(Calendar.YEAR, year);
                        calendarHasta.set(Calendar.MONTH, monthOfYear);
                        calendarHasta.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        fechaHasta_TV.setText(Utils.calendarTo_dd_MM_yyyy(calendarHasta.getTime()));
                        fechaHasta = Utils.calendarTo_yyyy_MM_dd(calendarHasta.getTime());
                        prepareListData();
                        setListViewAdapter();
                        prefs.edit().putString("fechaHasta", fechaHasta).commit();
                    }
                }, calendarHasta.get(Calendar.YEAR), calendarHasta.get(Calendar.MONTH), calendarHasta.get(Calendar.DAY_OF_MONTH)).show(fm, FRAG_TAG_DATE_PICKER);
            }
        });
    }

    /**
     * All three queries share the same five filters, so the totals describe exactly the listed
     * records. The balance is income minus expenses, for example 1200.50 - 800.25 = 400.25, and it
     * is formatted by Utils.twoDecimal.
     */
    private void prepareListData(){
        registros = Registro.getRegistrosByDate(readableDB, fechaDesde, fechaHasta, idProyecto, idTarjeta);
        totalGastos = Registro.getTotalGastos(readableDB, fechaDesde, fechaHasta, idProyecto, idTarjeta);
        totalIngresos = Registro.getTotalIngresos(readableDB, fechaDesde, fechaHasta, idProyecto, idTarjeta);

        totalGastosTV.setText(getActivity().getResources().getText(R.string.gastos) + ": " + Utils.twoDecimal(totalGastos));
        totalIngresosTV.setText(getActivity().getResources().getText(R.string.ingresos) + ": " + Utils.twoDecimal(totalIngresos));
        totalTV.setText(getActivity().getResources().getText(R.string.saldo) + ": " + Utils.twoDecimal(totalIngresos-totalGastos));
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so the list always shows
     * the latest registros.
     */
    private void setListViewAdapter() {
        RegistrosListAdapter adapter = new RegistrosListAdapter(registros, getActivity(), numHorasEnabled);
        ListView listView = (ListView) getActivity().findViewById(R.id.registros_LV);

        listView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The three menus are inflated in order, so their items appear as eye, search, add.
        inflater.inflate(R.menu.eye_button, menu);
        inflater.inflate(R.menu.search_button, menu);
        inflater.inflate(R.menu.add_button, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the three items handled here; other items are left to the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.ic_eye:
                Spinner proyectosSP = (Spinner) getActivity().findViewById(R.id.proyectos_SP);
                Spinner tarjetasSP = (Spinner) getActivity().findViewById(R.id.tarjetas_SP);
                LinearLayout fechasLL = (LinearLayout) getActivity().findViewById(R.id.fechas_LL);
                // Only the account spinner's visibility is checked; the other two views are set to
                // match it, so all three show or hide together.
                if (proyectosSP.getVisibility() == View.VISIBLE) {
                    proyectosSP.setVisibility(View.GONE);
                    tarjetasSP.setVisibility(View.GONE);
                    fechasLL.setVisibility(View.GONE);
                } else {
                    proyectosSP.setVisibility(View.VISIBLE);
                    tarjetasSP.setVisibility(View.VISIBLE);
                    fechasLL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ic_search:
                Intent intent = new Intent(getActivity(), BuscarRegistro.class);
                startActivity(intent);
                break;
            case R.id.ic_add:
                Intent intentAdd = new Intent(getActivity(), AddRegistro.class);
                // Passes the current account filter, which is 0 when all accounts are selected.
                intentAdd.putExtra("idProyecto", idProyecto);
                startActivity(intentAdd);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database shared by all queries; no list reload may run after this point.
        readableDB.close();
    }
}
