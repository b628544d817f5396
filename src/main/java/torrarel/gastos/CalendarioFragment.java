/*
 * Shows a month calendar whose days are coloured by the records of the chosen project, plus a list
 * and day balance for the day the user taps. onCreate builds and attaches the calendar, opens the
 * preferences and a readable database, so it must run before onStart and the listener, which rely
 * on them. onStart looks up the views, fills the project spinner (restoring the project saved in
 * preferences) and moves the calendar to the last saved date. Picking a project recolours the
 * calendar and empties the list; tapping a day loads that day's records into the list, sums their
 * balance, highlights the cell and saves the date. The fields idProyecto, registros, oldView and
 * oldDrawable are shared state between these paths, and readableDB stays open until onDestroy.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import torrarel.gastos.adapters.ProyectoSmallListAdapter;
import torrarel.gastos.adapters.RegistrosListAdapter;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The calendar view (fragment) is composed of a caldroidFragment and a listView
 * that shows the registers for the selected day.
 */
public class CalendarioFragment extends Fragment {

    /**
     * Receives the calendar's events; only date selection and view creation do any work, the month
     * change and long click handlers are empty.
     */
    private final CaldroidListener listener = new CaldroidListener() {


        @Override
        public void onSelectDate(Date date, View view) {
            // The records must be loaded for the current idProyecto before the adapter is rebuilt,
            // because setListViewAdapter reads the registros field.
            prepareListData(date);       // prepare listData with an arraylist of registros
            setListViewAdapter();        // Set the adapter of the listview

            // Change the selected cell drawable.
            if(oldView != null){
                // Puts back the background the previous cell had before it was highlighted, so
                // only one cell looks selected; oldView is null after onStart or a project change,
                // and then nothing is restored.
                oldView.setBackground(oldDrawable);
            }
            dateSelected = date;
            oldView = view;   // set the view as a selected day
            // Saved before the highlight replaces it, so it holds the colour set by
            // setIngresosGastosCalendar for this day.
            oldDrawable = view.getBackground();

            Drawable cell_selected = getResources().getDrawable(R.drawable.cell_selected);
            //noinspection deprecation
            view.setBackground(cell_selected);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Stored as dd-MM-yyyy so onStart can parse it back with string_dd_MM_yyyy_ToDate and
            // reopen the calendar on that month; commit writes synchronously.
            editor.putString("fecha", Utils.calendarTo_dd_MM_yyyy(cal.getTime())).commit();
        }

        @Override
        public void onChangeMonth(int month, int year) {
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }

        @Override
        public void onCaldroidViewCreated() {

            // Shrinks the month title once the calendar has built its views.
            TextView monthTitle = caldroidFragment.getMonthTitleTextView();
            monthTitle.setTextSize(15);
        }

    };
    ListView registrosListView;
    /**
     * The previously highlighted cell and its original background, used to undo the highlight on
     * the next tap.
     */
    View oldView;
    Drawable oldDrawable;
    TextView nombreDia;
    TextView saldoDia;
    ArrayList<Registro> registros;
    CaldroidFragment caldroidFragment;
    SQLiteDatabase readableDB;
    /**
     * Id of the project shown; 0 is the all-projects entry that setProyectosSpinner puts at the
     * top of the spinner.
     */
    int idProyecto;
    /**
     * True when Config.getHoras returns 1; passed to every RegistrosListAdapter.
     */
    boolean numHorasEnabled;
    /**
     * Stays null until a day is tapped; the add action then falls back to the current date.
     */
    Date dateSelected;


    /**
     * The fragment SharedPreferences.
     */
    static String PREFS_FILE = "CalendarioFragment.PREFS_FILE";
    /**
     * Holds the keys "idProyecto" and "fecha"; both are opened in onCreate.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public static CalendarioFragment newInstance(){
        CalendarioFragment fragment = new CalendarioFragment();
        return fragment;
    }

    /**
     * Reads all projects, puts a synthetic all-projects entry with id 0 at position 0, binds them
     * to the spinner and reselects the project whose id was saved in preferences.
     */
    private void setProyectosSpinner(int idProyectoPrefs){

        final Activity activity = getActivity();
        DatabaseHandler db = new DatabaseHandler(activity);
        // add all proyectos in an arraylist to be displayed in the spinner
        final ArrayList<Proyecto> proyectos = (ArrayList<Proyecto>) db.getAllProyectos();
        // The database is only needed to read the list, so it is closed right away.
        db.close();
        //add "Todos proyectos" at first position
        Proyecto todosProyectos = new Proyecto();
        todosProyectos.setId(0);
        todosProyectos.setNombre(getActivity().getResources().getString(R.string.todas_cuentas));
        todosProyectos.setColor(Color.WHITE);
        // Spinner positions therefore match list indexes, with position 0 always the all-projects
        // entry.
        proyectos.add(0, todosProyectos);

        Spinner spinner = (Spinner) activity.findViewById(R.id.proyectos_SP);
        ProyectoSmallListAdapter proyectoAdapter = new ProyectoSmallListAdapter(proyectos, activity);
        spinner.setAdapter(proyectoAdapter);
        // Reselect the proyecto after configuration has been changed
        if(idProyectoPrefs > 0) {
            // Only a saved id above 0 is searched; if no project has that id the position stays 0,
            // and with duplicate ids the last match wins.
            int proyectoPosition = 0;
            for(int i = 0; i < proyectos.size(); i++){
                if(proyectos.get(i).getId() == idProyectoPrefs){
                    proyectoPosition = i;
                }
            }
            // If a project has been selected
            if (proyectoPosition>0){
                Proyecto p = proyectos.get(proyectoPosition);
                // The saved project still exists: colour the calendar for it and show an empty
                // list until a day is tapped.
                idProyecto = p.getId();
                setIngresosGastosCalendar();
                registros = new ArrayList<>();  // so the list wont show any register
                setListViewAdapter();
            }else{
                // The saved id was not found, so the all-projects id 0 is used and written back to
                // preferences.
                idProyecto = proyectos.get(0).getId();
                editor.putInt("idProyecto", idProyecto).commit();
            }
                spinner.setSelection(proyectoPosition, false);
        }


        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The position indexes the same list, so position 0 selects id 0 and every
                        // records query covers all projects.
                        Proyecto p = proyectos.get(i);
                            idProyecto = p.getId();
                            setIngresosGastosCalendar();

                        registros = new ArrayList<>();  // so the list wont show any register
                        setListViewAdapter();
                        nombreDia.setText("");
                        saldoDia.setText("");
                        // Clearing oldView keeps the next tap from restoring a background drawn
                        // for the previous project.
                        oldView = null; //here we force to select the day because the register list has changed
                        editor.putInt("idProyecto", idProyecto).commit();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );
    }

    /**
     * Set the background color of the days in the calendar, with this we know which dates have
     * registros
     */
    public void setIngresosGastosCalendar(){

        // Each entry summarises one date; as the comment below says, id above 0 marks a transfer,
        // gasto above 0 an expense, and anything else an income.
        ArrayList<Registro> fechasRegistros = Registro.getFechasGastosIngresosRegistrosProyecto(readableDB, idProyecto);
        HashMap<Date, Drawable> calendarIngresosGastos = new HashMap<>();
        SimpleDateFormat dateFormatter  = new SimpleDateFormat("yyyy-MM-dd");
        String today = Utils.todayDate_YYYY_mm_DD();
        boolean todayFound = false;
        for (int i = 0; i < fechasRegistros.size(); i++) {
            int idBackground;
            Registro r = fechasRegistros.get(i);
            // if it is a transaction id > 0, if it is a gasto gasto > 0, if ingreso id = 0 and gasto = 0
            if (r.getId() > 0){
                idBackground = R.color.color_ingreso_gasto;
            }else if (r.getGasto() > 0){
                idBackground = R.color.color_gasto;
            }else{
                idBackground = R.color.color_ingreso;
            }
            Date date;
            try {
                 // Dates are stored as yyyy-MM-dd; an unparsable value falls back to the current
                 // moment.
                 date = dateFormatter.parse(r.getFecha());
            } catch (ParseException e) {
                date = new Date();
            }
            // Compared as strings, which works because today's date uses the same yyyy-MM-dd form.
            if(r.getFecha().equals(today)){
                todayFound = true;
            }

            // Entries parsed to the same day give equal keys, so a later entry replaces the colour
            // of an earlier one.
            calendarIngresosGastos.put(date, getResources().getDrawable(idBackground));
        }
        //if no ingresos or gastos have been found, or none for today, we set today selected.
        if (calendarIngresosGastos.isEmpty() || !todayFound){
            Date date = new Date();
            calendarIngresosGastos.put(date, getResources().getDrawable(R.color.MainColor));
        }

        // Replaces the day backgrounds and redraws; without refreshView the new colours are not
        // shown.
        caldroidFragment.setBackgroundDrawableForDates(calendarIngresosGastos);
        caldroidFragment.refreshView();

    }

    /**
     * Preparing the list data for a given date.
     */
    private void prepareListData(Date date) {
        // The date is formatted as yyyy-MM-dd to match the stored records and filtered by the
        // current idProyecto.
        registros = Registro.getRegistrosByDate(readableDB, Utils.dateTo_yyyy_MM_dd(date), idProyecto);


        String divisa = Config.getDivisa(readableDB);
        double saldo = 0;
        // Expenses subtract and all other records add: an income of 50 and an expense of 20 give a
        // balance of 30.
        for (Registro r : registros){
            if (r.getGasto() > 0){
                saldo = saldo - r.getCantidad();
            }else{
                saldo = saldo + r.getCantidad();
            }

        }
        // The weekday name in the device language, shown in upper case followed by the day of the
        // month.
        String nombreDiaStr = new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dia = c.get(Calendar.DAY_OF_MONTH);
        nombreDia.setText(nombreDiaStr.toUpperCase()+" "+dia);
        // Rounded to two decimals with the currency symbol from Config appended directly after it.
        saldoDia.setText(Utils.twoDecimal(saldo)+divisa);
    }

    /**
     * Set the listview registros adapter with registros for a selected day
     */
    private void setListViewAdapter(){
        // A new adapter is built on each call from whatever list registros holds, so callers set
        // registros first.
        RegistrosListAdapter adapter = new RegistrosListAdapter(registros, getActivity(), numHorasEnabled);
        registrosListView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calendario, container, false);
        return rootView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(3);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both menus go into the same menu: an add action and a toggle that hides the calendar.
        inflater.inflate(R.menu.add_button, menu);
        inflater.inflate(R.menu.eye_button, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ic_add:
                // If date selected is not set, it will be used today
                if(dateSelected == null){
                    dateSelected = new Date();
                }
                Calendar calDate = Calendar.getInstance();
                calDate.setTime(dateSelected);
                //Add a new registro passing the day, month and year selected
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

                String fecha = df.format(calDate.getTime());
                Intent intent = new Intent(getActivity(), AddRegistro.class);
                intent.putExtra("fecha", fecha);
                intent.putExtra("idProyecto", idProyecto);
                startActivity(intent);
                return true;
            case R.id.ic_eye:
                // Toggles the container that holds the calendar between VISIBLE and GONE; the day
                // list stays visible.
                LinearLayout calendarioView = (LinearLayout) getActivity().findViewById(R.id.calendario_view);
                if (calendarioView.getVisibility() == View.VISIBLE){
                    calendarioView.setVisibility(View.GONE);
                }else{
                    calendarioView.setVisibility(View.VISIBLE);

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Creates caldroidFragment, which the next line needs in order to paint today.
        setUpCalendar();

        //Paint today as selected day
        caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.MainColor), new Date());
        // Prefs and editor must exist before onStart and before the listener saves a date.
        prefs = getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        editor = prefs.edit();

        DatabaseHandler db = new DatabaseHandler(getActivity());
        readableDB = db.getReadableDatabase();
        // Read once per creation, so a change to the hours setting applies the next time the
        // fragment is created.
        numHorasEnabled = Config.getHoras(readableDB) == 1;
    }

    @Override
    public  void onStart(){
        super.onStart();
        // Each start begins with no day selected and no highlight to restore.
        oldView = null;  // no selected date

        dateSelected = null;
        // The views are looked up through the activity after the layout is inflated and refreshed
        // each start, since the view can be rebuilt.
        registrosListView = (ListView) getActivity().findViewById(R.id.registros_LV);
        nombreDia = (TextView) getActivity().findViewById(R.id.selected_day_name_TV);
        saldoDia = (TextView) getActivity().findViewById(R.id.selected_day_amount_TV);
        nombreDia.setText("");
        saldoDia.setText("");

        // A missing key gives 0, so nothing is reselected.
        setProyectosSpinner(prefs.getInt("idProyecto", 0));

        String fecha = prefs.getString("fecha", "");

        // Moves only when a date was saved and the calendar fragment is attached, because its view
        // is needed to move.
        if (!fecha.equals("") && caldroidFragment.isAdded()){
            Date dateCal = Utils.string_dd_MM_yyyy_ToDate(fecha);
            caldroidFragment.moveToDate(dateCal);
        }

        caldroidFragment.refreshView();
    }

    /**
     * Transaction with the caldroidFragment with the calendar and selecting the arguments.
     * The caldroidFragment selecting Monday as first day of the week.
     */
    private void setUpCalendar(){

        // Builds the calendar for the current month with weeks starting on Monday, no forced sixth
        // week row and no navigation arrows.
        caldroidFragment = new CaldroidFragment();

        // Setup arguments
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 month number passed to the
        // calendar.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
        args.putBoolean(CaldroidFragment.SHOW_NAVIGATION_ARROWS, false);

        caldroidFragment.setArguments(args);
        FragmentTransaction t = getFragmentManager().beginTransaction();
        // The calendar goes into the calendario_view container, the same layout the eye action
        // shows and hides; commit runs asynchronously.
        t.replace(R.id.calendario_view, caldroidFragment);
        t.commit();

        // Set after the commit; the listener is the one defined above and handles day taps.
        caldroidFragment.setCaldroidListener(listener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate and used by every query in this fragment.
        readableDB.close();
    }
}
