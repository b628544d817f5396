/*
 * Shows a yearly report of expenses and income for each of the twelve months, for one account or
 * for all accounts together. onCreate opens a readable database, reads the currency suffix and
 * starts with the current calendar year. onStart looks up twelve rows of views into parallel lists
 * indexed 0 to 11, then builds the account spinner and the year spinner. Each selection reloads
 * `list` through prepareListData and redraws every row and the totals in setListViewAdapter.
 * Tapping a month row stores that month's date range for the summary screen and swaps that screen
 * in.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Spinner;
import android.widget.TextView;

import torrarel.gastos.adapters.MyStringListAdapter;
import torrarel.gastos.adapters.ProyectoSmallListAdapter;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.GastosIngresos;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.library.RoundCornerProgressBar;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class InformesFragment extends Fragment {

    /**
     * Created in onCreate and closed in onDestroy, so readableDB, which it hands out, must not be
     * queried after the fragment is destroyed.
     */
    DatabaseHandler dbHandler;
    SQLiteDatabase readableDB;

    /**
     * Expense bars for months 0 to 11. They are only reached through barraGastosList, so each
     * index must match the month index of `list`.
     */
    RoundCornerProgressBar
        barraGastos0,
        barraGastos1,
        barraGastos2,
        barraGastos3,
        barraGastos4,
        barraGastos5,
        barraGastos6,
        barraGastos7,
        barraGastos8,
        barraGastos9,
        barraGastos10,
        barraGastos11;
    /**
     * Filled in onStart in month order; setListViewAdapter reads it by index 0 to 11, so it must
     * hold exactly twelve bars.
     */
    ArrayList<RoundCornerProgressBar> barraGastosList;


    /**
     * Income bars for months 0 to 11, paired by index with the expense bars; both use the same
     * maximum in setListViewAdapter.
     */
    RoundCornerProgressBar
            barraIngresos0,
            barraIngresos1,
            barraIngresos2,
            barraIngresos3,
            barraIngresos4,
            barraIngresos5,
            barraIngresos6,
            barraIngresos7,
            barraIngresos8,
            barraIngresos9,
            barraIngresos10,
            barraIngresos11;
    ArrayList<RoundCornerProgressBar> barraIngresosList;

    /**
     * Per-month expense amount labels, shown as the amount followed by the currency suffix.
     */
    TextView gastos0;
    TextView gastos1;
    TextView gastos2;
    TextView gastos3;
    TextView gastos4;
    TextView gastos5;
    TextView gastos6;
    TextView gastos7;
    TextView gastos8;
    TextView gastos9;
    TextView gastos10;
    TextView gastos11;
    ArrayList<TextView> gastosList;

    /**
     * Per-month income amount labels, filled the same way as the expense labels.
     */
    TextView ingresos0;
    TextView ingresos1;
    TextView ingresos2;
    TextView ingresos3;
    TextView ingresos4;
    TextView ingresos5;
    TextView ingresos6;
    TextView ingresos7;
    TextView ingresos8;
    TextView ingresos9;
    TextView ingresos10;
    TextView ingresos11;
    ArrayList<TextView> ingresosList;

    /**
     * Per-month share of expenses in that month's combined expenses plus income, shown with one
     * decimal and a percent sign.
     */
    TextView gastosPercentaje0;
    TextView gastosPercentaje1;
    TextView gastosPercentaje2;
    TextView gastosPercentaje3;
    TextView gastosPercentaje4;
    TextView gastosPercentaje5;
    TextView gastosPercentaje6;
    TextView gastosPercentaje7;
    TextView gastosPercentaje8;
    TextView gastosPercentaje9;
    TextView gastosPercentaje10;
    TextView gastosPercentaje11;
    ArrayList<TextView> gastosPercentajeList;

    /**
     * Per-month share of income, the complement of the expense share when the month has any
     * movement.
     */
    TextView ingresosPercentaje0;
    TextView ingresosPercentaje1;
    TextView ingresosPercentaje2;
    TextView ingresosPercentaje3;
    TextView ingresosPercentaje4;
    TextView ingresosPercentaje5;
    TextView ingresosPercentaje6;
    TextView ingresosPercentaje7;
    TextView ingresosPercentaje8;
    TextView ingresosPercentaje9;
    TextView ingresosPercentaje10;
    TextView ingresosPercentaje11;
    ArrayList<TextView> ingresosPercentajeList;

    /**
     * Year totals and balance. Unlike the month labels, these texts carry no currency suffix.
     */
    TextView totalGastosTV;
    TextView totalIngresosTV;
    TextView saldoTV;

    /**
     * Clickable containers, one per month row, whose click handlers open the summary for that
     * month.
     */
    LinearLayout wrapper0;
    LinearLayout wrapper1;
    LinearLayout wrapper2;
    LinearLayout wrapper3;
    LinearLayout wrapper4;
    LinearLayout wrapper5;
    LinearLayout wrapper6;
    LinearLayout wrapper7;
    LinearLayout wrapper8;
    LinearLayout wrapper9;
    LinearLayout wrapper10;
    LinearLayout wrapper11;
    ArrayList<LinearLayout> wrapperList;


    /**
     * Account filter passed to every query. It starts at 0, which is also the id given to the "all
     * accounts" entry in setProyectosSpinner, so both agree before any selection.
     */
    int idProyecto;
    /**
     * Year being reported. It is set to the calendar year in onCreate and may be replaced in
     * setAnyoSpinner or when the user picks a year.
     */
    int year;

    /**
     * Result of the last query: index 0 to 11 is a month, and within it index 0 holds expenses and
     * index 1 holds income.
     */
    ArrayList<ArrayList<GastosIngresos>> list;
    /**
     * The currency from Config with a leading space, so it can be appended directly after a
     * formatted amount.
     */
    String divisa;

    /**
     * Preferences file owned by the summary screen. Writing to it is how this screen hands that
     * screen a date range.
     */
    SharedPreferences resumenFragmentPrefs;


    /**
     * Takes no arguments; all state is rebuilt from the database and the current date in onCreate
     * and onStart.
     */
    public static InformesFragment newInstance() {
        InformesFragment fragment = new InformesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up later in onStart through the activity,
        // which works because the layout is attached by then.
        View rootView = inflater.inflate(
                R.layout.informes, container, false);


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast means this fragment can only be hosted by MainActivity. It is told the section
        // number 8.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Menu participation is enabled, but the menu callbacks below only delegate to the
        // superclass.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // The keys "fechaDesde" and "fechaHasta" must match the ones the summary screen reads its
        // date range from.
        resumenFragmentPrefs = getActivity().getSharedPreferences(ResumenFragment.PREFS_FILE, Context.MODE_PRIVATE);

        dbHandler = new DatabaseHandler(getActivity());
        // The same readable handle is reused by every query in this fragment until onDestroy.
        readableDB = dbHandler.getReadableDatabase();

        Calendar calendar = Calendar.getInstance();
        // Default year before the year spinner adjusts it to a year that actually has records.
        year = calendar.get(Calendar.YEAR);

        // Read once; a currency changed elsewhere shows here only when the fragment is created
        // again.
        divisa = " " + Config.getDivisa(readableDB);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every lookup below searches the activity's whole view tree, so the ids must be unique
        // across whatever else the activity shows.
        final Activity activity = getActivity();

        totalGastosTV = (TextView)activity.findViewById(R.id.total_gastos_TV);
        totalIngresosTV= (TextView)activity.findViewById(R.id.total_ingresos_TV);
        saldoTV = (TextView)activity.findViewById(R.id.total_TV);

        wrapper0 = (LinearLayout) activity.findViewById(R.id.wrapper_0);
        wrapper1 = (LinearLayout) activity.findViewById(R.id.wrapper_1);
        wrapper2= (LinearLayout) activity.findViewById(R.id.wrapper_2);
        wrapper3= (LinearLayout) activity.findViewById(R.id.wrapper_3);
        wrapper4= (LinearLayout) activity.findViewById(R.id.wrapper_4);
        wrapper5= (LinearLayout) activity.findViewById(R.id.wrapper_5);
        wrapper6= (LinearLayout) activity.findViewById(R.id.wrapper_6);
        wrapper7= (LinearLayout) activity.findViewById(R.id.wrapper_7);
        wrapper8= (LinearLayout) activity.findViewById(R.id.wrapper_8);
        wrapper9= (LinearLayout) activity.findViewById(R.id.wrapper_9);
        wrapper10= (LinearLayout) activity.findViewById(R.id.wrapper_10);
        wrapper11= (LinearLayout) activity.findViewById(R.id.wrapper_11);
        // The list order defines the month index used everywhere, so an element added out of order
        // would draw one month's data in another month's row.
        wrapperList = new ArrayList<LinearLayout>();
        wrapperList.add(wrapper0);
        wrapperList.add(wrapper1);
        wrapperList.add(wrapper2);
        wrapperList.add(wrapper3);
        wrapperList.add(wrapper4);
        wrapperList.add(wrapper5);
        wrapperList.add(wrapper6);
        wrapperList.add(wrapper7);
        wrapperList.add(wrapper8);
        wrapperList.add(wrapper9);
        wrapperList.add(wrapper10);
        wrapperList.add(wrapper11);

        gastos0 = (TextView)activity.findViewById(R.id.gastos_0);
        gastos1 = (TextView)activity.findViewById(R.id.gastos_1);
        gastos2= (TextView)activity.findViewById(R.id.gastos_2);
        gastos3= (TextView)activity.findViewById(R.id.gastos_3);
        gastos4= (TextView)activity.findViewById(R.id.gastos_4);
        gastos5= (TextView)activity.findViewById(R.id.gastos_5);
        gastos6= (TextView)activity.findViewById(R.id.gastos_6);
        gastos7= (TextView)activity.findViewById(R.id.gastos_7);
        gastos8= (TextView)activity.findViewById(R.id.gastos_8);
        gastos9= (TextView)activity.findViewById(R.id.gastos_9);
        gastos10= (TextView)activity.findViewById(R.id.gastos_10);
        gastos11= (TextView)activity.findViewById(R.id.gastos_11);
        gastosList = new ArrayList<TextView>();
        gastosList.add(gastos0);
        gastosList.add(gastos1);
        gastosList.add(gastos2);
        gastosList.add(gastos3);
        gastosList.add(gastos4);
        gastosList.add(gastos5);
        gastosList.add(gastos6);
        gastosList.add(gastos7);
        gastosList.add(gastos8);
        gastosList.add(gastos9);
        gastosList.add(gastos10);
        gastosList.add(gastos11);


        ingresos0 = (TextView)activity.findViewById(R.id.ingresos_0);
        ingresos1 = (TextView)activity.findViewById(R.id.ingresos_1);
        ingresos2 = (TextView)activity.findViewById(R.id.ingresos_2);
        ingresos3 = (TextView)activity.findViewById(R.id.ingresos_3);
        ingresos4 = (TextView)activity.findViewById(R.id.ingresos_4);
        ingresos5 = (TextView)activity.findViewById(R.id.ingresos_5);
        ingresos6 = (TextView)activity.findViewById(R.id.ingresos_6);
        ingresos7 = (TextView)activity.findViewById(R.id.ingresos_7);
        ingresos8 = (TextView)activity.findViewById(R.id.ingresos_8);
        ingresos9 = (TextView)activity.findViewById(R.id.ingresos_9);
        ingresos10 = (TextView)activity.findViewById(R.id.ingresos_10);
        ingresos11 = (TextView)activity.findViewById(R.id.ingresos_11);
        ingresosList = new ArrayList<TextView>();
        ingresosList.add(ingresos0);
        ingresosList.add(ingresos1);
        ingresosList.add(ingresos2);
        ingresosList.add(ingresos3);
        ingresosList.add(ingresos4);
        ingresosList.add(ingresos5);
        ingresosList.add(ingresos6);
        ingresosList.add(ingresos7);
        ingresosList.add(ingresos8);
        ingresosList.add(ingresos9);
        ingresosList.add(ingresos10);
        ingresosList.add(ingresos11);

        gastosPercentaje0= (TextView)activity.findViewById(R.id.gastos_porcentaje_0);
        gastosPercentaje1= (TextView)activity.findViewById(R.id.gastos_porcentaje_1);
        gastosPercentaje2= (TextView)activity.findViewById(R.id.gastos_porcentaje_2);
        gastosPercentaje3= (TextView)activity.findViewById(R.id.gastos_porcentaje_3);
        gastosPercentaje4= (TextView)activity.findViewById(R.id.gastos_porcentaje_4);
        gastosPercentaje5= (TextView)activity.findViewById(R.id.gastos_porcentaje_5);
        gastosPercentaje6= (TextView)activity.findViewById(R.id.gastos_porcentaje_6);
        gastosPercentaje7= (TextView)activity.findViewById(R.id.gastos_porcentaje_7);
        gastosPercentaje8= (TextView)activity.findViewById(R.id.gastos_porcentaje_8);
        gastosPercentaje9= (TextView)activity.findViewById(R.id.gastos_porcentaje_9);
        gastosPercentaje10= (TextView)activity.findViewById(R.id.gastos_porcentaje_10);
        gastosPercentaje11= (TextView)activity.findViewById(R.id.gastos_porcentaje_11);
        gastosPercentajeList = new ArrayList<TextView>();
        gastosPercentajeList.add(gastosPercentaje0);
        gastosPercentajeList.add(gastosPercentaje1);
        gastosPercentajeList.add(gastosPercentaje2);
        gastosPercentajeList.add(gastosPercentaje3);
        gastosPercentajeList.add(gastosPercentaje4);
        gastosPercentajeList.add(gastosPercentaje5);
        gastosPercentajeList.add(gastosPercentaje6);
        gastosPercentajeList.add(gastosPercentaje7);
        gastosPercentajeList.add(gastosPercentaje8);
        gastosPercentajeList.add(gastosPercentaje9);
        gastosPercentajeList.add(gastosPercentaje10);
        gastosPercentajeList.add(gastosPercentaje11);


        ingresosPercentaje0= (TextView)activity.findViewById(R.id.ingresos_porcentaje_0);
        ingresosPercentaje1= (TextView)activity.findViewById(R.id.ingresos_porcentaje_1);
        ingresosPercentaje2= (TextView)activity.findViewById(R.id.ingresos_porcentaje_2);
        ingresosPercentaje3= (TextView)activity.findViewById(R.id.ingresos_porcentaje_3);
        ingresosPercentaje4= (TextView)activity.findViewById(R.id.ingresos_porcentaje_4);
        ingresosPercentaje5= (TextView)activity.findViewById(R.id.ingresos_porcentaje_5);
        ingresosPercentaje6= (TextView)activity.findViewById(R.id.ingresos_porcentaje_6);
        ingresosPercentaje7= (TextView)activity.findViewById(R.id.ingresos_porcentaje_7);
        ingresosPercentaje8= (TextView)activity.findViewById(R.id.ingresos_porcentaje_8);
        ingresosPercentaje9= (TextView)activity.findViewById(R.id.ingresos_porcentaje_9);
        ingresosPercentaje10= (TextView)activity.findViewById(R.id.ingresos_porcentaje_10);
        ingresosPercentaje11= (TextView)activity.findViewById(R.id.ingresos_porcentaje_11);
        ingresosPercentajeList = new ArrayList<TextView>();
        ingresosPercentajeList.add(ingresosPercentaje0);
        ingresosPercentajeList.add(ingresosPercentaje1);
        ingresosPercentajeList.add(ingresosPercentaje2);
        ingresosPercentajeList.add(ingresosPercentaje3);
        ingresosPercentajeList.add(ingresosPercentaje4);
        ingresosPercentajeList.add(ingresosPercentaje5);
        ingresosPercentajeList.add(ingresosPercentaje6);
        ingresosPercentajeList.add(ingresosPercentaje7);
        ingresosPercentajeList.add(ingresosPercentaje8);
        ingresosPercentajeList.add(ingresosPercentaje9);
        ingresosPercentajeList.add(ingresosPercentaje10);
        ingresosPercentajeList.add(ingresosPercentaje11);

        barraGastos0 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_0);
        barraGastos1 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_1);
        barraGastos2 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_2);
        barraGastos3 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_3);
        barraGastos4 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_4);
        barraGastos5 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_5);
        barraGastos6 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_6);
        barraGastos7 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_7);
        barraGastos8 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_8);
        barraGastos9 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_9);
        barraGastos10 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_10);
        barraGastos11 = (RoundCornerProgressBar)activity.findViewById(R.id.gastos_barra_11);
        barraGastosList = new ArrayList<RoundCornerProgressBar>();
        barraGastosList.add(barraGastos0);
        barraGastosList.add(barraGastos1);
        barraGastosList.add(barraGastos2);
        barraGastosList.add(barraGastos3);
        barraGastosList.add(barraGastos4);
        barraGastosList.add(barraGastos5);
        barraGastosList.add(barraGastos6);
        barraGastosList.add(barraGastos7);
        barraGastosList.add(barraGastos8);
        barraGastosList.add(barraGastos9);
        barraGastosList.add(barraGastos10);
        barraGastosList.add(barraGastos11);

        barraIngresos0 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_0);
        barraIngresos1 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_1);
        barraIngresos2 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_2);
        barraIngresos3 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_3);
        barraIngresos4 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_4);
        barraIngresos5 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_5);
        barraIngresos6 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_6);
        barraIngresos7 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_7);
        barraIngresos8 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_8);
        barraIngresos9 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_9);
        barraIngresos10 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_10);
        barraIngresos11 = (RoundCornerProgressBar)activity.findViewById(R.id.ingresos_barra_11);
        barraIngresosList = new ArrayList<RoundCornerProgressBar>();
        barraIngresosList.add(barraIngresos0);
        barraIngresosList.add(barraIngresos1);
        barraIngresosList.add(barraIngresos2);
        barraIngresosList.add(barraIngresos3);
        barraIngresosList.add(barraIngresos4);
        barraIngresosList.add(barraIngresos5);
        barraIngresosList.add(barraIngresos6);
        barraIngresosList.add(barraIngresos7);
        barraIngresosList.add(barraIngresos8);
        barraIngresosList.add(barraIngresos9);
        barraIngresosList.add(barraIngresos10);
        barraIngresosList.add(barraIngresos11);

        // The account spinner comes first. The year list is then built from idProyecto as it
        // stands at this moment, which is 0 on a fresh start, so it lists years for all accounts.
        setProyectosSpinner();
        setAnyoSpinner();
    }

    private void setAnyoSpinner() {
        Activity activity = getActivity();

        // Years that have records for the current account, as strings. Each one must parse as an
        // integer because selections are parsed with Integer.parseInt.
        final ArrayList<String> anyos = Registro.getAnyosRegistros(readableDB, idProyecto);
        Spinner anyosSP = (Spinner) activity.findViewById(R.id.anyo_SP);
        // Flag passed to the adapter for the compact row style.
        boolean small = true;
        anyosSP.setAdapter(new MyStringListAdapter(anyos, activity, small));

        int anyoPosition = 0;
        // Looks for the current year and keeps the last matching index. If it is missing, the
        // position stays 0.
        for (int i = 0 ; i < anyos.size(); i++) {
            if (anyos.get(i).equals(String.valueOf(year))) {
                anyoPosition = i;
            }
        }
        // Passing false skips the selection animation; the selection is applied before the
        // listener is attached.
        anyosSP.setSelection(anyoPosition, false);

        anyosSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A year picked by the user replaces the field, then the data are reloaded and all
                // twelve rows redrawn.
                year = Integer.parseInt(anyos.get(position));
                prepareListData();
                setListViewAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Covers the case where the current year had no records. For example, with years
        // ["2013","2014"] and a current year of 2015 the loop finds nothing, the position stays 0,
        // and the report switches to 2013 so it matches what the spinner shows. When the current
        // year itself is at index 0 this reassigns the same value. With an empty list the year is
        // left unchanged and the spinner shows nothing.
        if (anyoPosition == 0 && !anyos.isEmpty()) {
            year = Integer.parseInt(anyos.get(0));
        }

        // Draws the report once right away, without waiting for a selection callback, so the rows
        // are filled as soon as the screen starts.
        prepareListData();
        setListViewAdapter();
    }

    private void setProyectosSpinner() {
        Activity activity = getActivity();

        // The cast assumes getAllProyectos returns an ArrayList; a synthetic entry is then
        // inserted at its front.
        final ArrayList<Proyecto> proyectos = (ArrayList<Proyecto>) dbHandler.getAllProyectos();

        // Synthetic "all accounts" entry with id 0. Position 0 of the spinner therefore always
        // maps to idProyecto 0.
        Proyecto todosProyectos = new Proyecto();
        todosProyectos.setId(0);
        todosProyectos.setNombre(getActivity().getResources().getString(R.string.todas_cuentas));
        todosProyectos.setColor(Color.WHITE);
        proyectos.add(0, todosProyectos);

        //Spinner
        final Spinner proyectosSP = (Spinner) activity.findViewById(R.id.proyectos_SP);
        // Each position in the spinner matches the same index in `proyectos`, including the
        // synthetic entry at 0.
        proyectosSP.setAdapter(new ProyectoSmallListAdapter(proyectos, activity));
        proyectosSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching accounts reloads and redraws for the same year. The year spinner's
                // list is not rebuilt here, so it still shows the years found when it was set up.
                Proyecto p = proyectos.get(position);
                idProyecto = p.getId();
                prepareListData();
                setListViewAdapter();

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Replaces `list` wholesale. setListViewAdapter relies on the result having twelve month
     * entries, each holding an expense entry followed by an income entry.
     */
    private void prepareListData() {
        list = GastosIngresos.getGastosAndIngresosByYear(readableDB, idProyecto, year);
    }

    private void setListViewAdapter() {
        // Captured once per redraw so the click handlers can reach the fragment manager later.
        final FragmentManager fm = getFragmentManager();
        double totalIngresos = 0.0;
        double totalGastos = 0.0;
        // Fixed at twelve to match the twelve row view lists and the month entries of `list`.
        for (int i = 0; i < 12; i++) {
            ArrayList<GastosIngresos> gastosIngresosList = list.get(i);
            // Both objects are final so the click handler below can capture this month's expense
            // entry. A later redraw installs a new handler with fresh data.
            final GastosIngresos gastos = gastosIngresosList.get(0);
            final GastosIngresos ingresos = gastosIngresosList.get(1);

            wrapperList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects drawer item 0 first, then stores the month's first and last day
                    // under the keys the summary screen reads before replacing the content with
                    // that screen. The keys must be written before the new fragment reads them.
                    NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) fm.findFragmentById(R.id.navigation_drawer);
                    navigationDrawerFragment.selectItem(0);
                    resumenFragmentPrefs.edit().putString("fechaDesde", gastos.getFirstDayOfMonth()).commit();
                    resumenFragmentPrefs.edit().putString("fechaHasta", gastos.getLastDayOfMonth()).commit();

                    fm.beginTransaction()
                            .replace(R.id.container, ResumenFragment.newInstance())
                            .commit();
                }
            });

            //Calcular porcentajes
            double total = gastos.getGastos() + ingresos.getIngresos();
            double porcentajeGastos = 0.0;
            // Guards against dividing by zero. A month with no movement shows 0.0% on both sides
            // instead of NaN. For example, expenses 30 and income 90 give a total of 120, so
            // expenses show 25.0% and income 75.0%.
            if (total > 0) {
                porcentajeGastos = (gastos.getGastos() * 100 / total);
            }

            double porcentajeIngresos = 0.0;
            if (total > 0) {
                porcentajeIngresos = (ingresos.getIngresos() * 100 / total);
            }

            // Year totals accumulate from the same per-month values shown in the rows, so they
            // always add up to the displayed months.
            totalIngresos += ingresos.getIngresos();
            totalGastos += gastos.getGastos();

            gastosList.get(i).setText(Utils.twoDecimal(gastos.getGastos()) + divisa);
            gastosPercentajeList.get(i).setText(Utils.oneDecimal(porcentajeGastos) + "%");
            ingresosList.get(i).setText(Utils.twoDecimal(ingresos.getIngresos()) + divisa);
            ingresosPercentajeList.get(i).setText(Utils.oneDecimal(porcentajeIngresos) + "%");

            RoundCornerProgressBar barraGastos = barraGastosList.get(i);
            // Both bars share the month total as their maximum, so each bar's length is that
            // side's share of the month. With 30 and 90 the expense bar fills a quarter and the
            // income bar three quarters. With a total of 0 both maximums and both progress values
            // are 0.
            barraGastos.setMax((float)total);
            barraGastos.setProgress((float)gastos.getGastos());
            // Colors are applied on every redraw rather than once at setup.
            barraGastos.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
            barraGastos.setProgressColor(getActivity().getResources().getColor(R.color.color_gasto));

            RoundCornerProgressBar barraIngresos = barraIngresosList.get(i);
            barraIngresos.setMax((float)total);
            barraIngresos.setProgress((float) ingresos.getIngresos());
            barraIngresos.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
            barraIngresos.setProgressColor(getActivity().getResources().getColor(R.color.color_ingreso));

        }

        // The balance is income minus expenses over the whole year. For example, 1000 income and
        // 750 expenses show 250.
        totalIngresosTV.setText(getResources().getText(R.string.ingresos) + ": " + Utils.twoDecimal(totalIngresos));
        totalGastosTV.setText(getResources().getText(R.string.gastos) + ": " + Utils.twoDecimal(totalGastos));
        saldoTV.setText(getResources().getText(R.string.saldo) + ": " + Utils.twoDecimal(totalIngresos - totalGastos));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the handler after the superclass teardown. Any later query through readableDB,
        // such as from a spinner callback, would run against a closed database.
        dbHandler.close();
    }
}
