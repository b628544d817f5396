/*
 * Shows the records of one category or subcategory of a project between two dates, read from
 * SQLite through Registro.getRegistrosFromResumenCategoria, as a list with their summed total.
 * onCreate reads the filter ids, record type and dates from the launching intent, opens the one
 * readable database kept in readableDB, sets the title and attaches a date picker to each date
 * label. onStart then loads the list and the total. Picking a date updates the matching Calendar,
 * label and yyyy-MM-dd string, then repeats the same two loading calls. The database stays open
 * until onDestroy closes it.
 */
package torrarel.gastos;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import torrarel.gastos.adapters.ExpandableRegistrosResumenListAdapter;
import torrarel.gastos.adapters.RegistrosListAdapter;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/*
 View the list of the Registros of a given category, between two dates
 */

public class VerRegistrosCategoria extends ActionBarActivity {
    TextView totalTV;
    /**
     * Both dates are held as yyyy-MM-dd strings, the form parsed by Utils.string_yyyy_MM_dd_ToDate
     * and passed to the query; the labels show them converted to dd-MM-yyyy.
     */
    String fechaDesde, fechaHasta;
    ListView listView;
    ArrayList<Registro> registros;
    /**
     * Opened once in onCreate and shared by every query in this activity, including the ones
     * re-run from the date pickers, so it must stay open until onDestroy.
     */
    SQLiteDatabase readableDB;
    Activity activity;
    boolean isGastos, numHorasEnabled;
    /**
     * A missing extra gives 0, and setTopTitle only treats ids above 0 as set.
     */
    int idProyecto, idCategoria, idSubcategoria;
    /**
     * Both date pickers are shown under this same fragment tag.
     */
    private static final String FRAG_TAG_DATE_PICKER = "torrarel.gastos.VerRegistrosCategoria";
    TextView fechaDesde_TV, fechaHasta_TV;
    /**
     * These calendars hold the currently chosen range and give each picker the year, month and day
     * it opens on.
     */
    Calendar calendarDesde, calendarHasta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ver_registros_categoria);
        activity = this;
        DatabaseHandler dbHandler = new DatabaseHandler(this);
        readableDB = dbHandler.getReadableDatabase();
        // Hours are shown in the list only when the stored setting equals 1.
        numHorasEnabled = (Config.getHoras(readableDB) == 1);

        idProyecto = getIntent().getIntExtra(ExpandableRegistrosResumenListAdapter.PROYECTO_ID, 0);
        idCategoria = getIntent().getIntExtra(ExpandableRegistrosResumenListAdapter.CATEGORIA_ID, 0);
        idSubcategoria = getIntent().getIntExtra(ExpandableRegistrosResumenListAdapter.SUBCATEGORIA_ID, 0);
        // These strings are parsed as yyyy-MM-dd just below, so the caller must send them in that
        // form.
        fechaDesde = getIntent().getStringExtra(ExpandableRegistrosResumenListAdapter.FECHA_DESDE);
        fechaHasta = getIntent().getStringExtra(ExpandableRegistrosResumenListAdapter.FECHA_HASTA);
        // Defaults to true, so without the extra the activity shows expenses.
        isGastos = getIntent().getBooleanExtra(ExpandableRegistrosResumenListAdapter.GASTO, true);

        // Set date labels
        fechaDesde_TV = (TextView) findViewById(R.id.fecha_desde);
        fechaDesde_TV.setText(Utils.stringYYYY_MM_dd_To_dd_MM_yyyy(fechaDesde));
        fechaHasta_TV = (TextView) findViewById(R.id.fecha_hasta);
        fechaHasta_TV.setText(Utils.stringYYYY_MM_dd_To_dd_MM_yyyy(fechaHasta));

        listView = (ListView) findViewById(R.id.registros_LV);

        // Save dates in a calendar
        calendarDesde = Calendar.getInstance();
        calendarHasta = Calendar.getInstance();
        // Seeds the calendars from the intent dates so the pickers open on the range currently
        // shown.
        calendarDesde.setTime(Utils.string_yyyy_MM_dd_ToDate(fechaDesde));
        calendarHasta.setTime(Utils.string_yyyy_MM_dd_ToDate(fechaHasta));
        setTopTitle();
        setFechaDesdeListener();
        setFechaHastaListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The total view is looked up before prepareListData writes to it. Since onStart runs
        // again whenever the activity comes back into view, the list is queried again each time
        // and reflects changes made elsewhere.
        totalTV = (TextView) findViewById(R.id.total_TV);
        prepareListData();
        setListViewAdapter();
    }

    // ***************************************************************************
    // Prepare data to be used in the ListView
    // ***************************************************************************
    private void prepareListData() {
        // Each call replaces registros with a fresh query result for the current dates and ids.
        registros = Registro.getRegistrosFromResumenCategoria(readableDB,fechaDesde,fechaHasta,isGastos,
                idProyecto,idCategoria,idSubcategoria);

        // Sum the amounts of all the registros
        double total = 0;
        // For example, amounts 10.5 and 4.25 give 14.75, and an empty result leaves the total at
        // 0.
        for (Registro r : registros) {
            total += r.getCantidad();
        }
        // Show the total amount
        totalTV.setText(getResources().getText(R.string.total) + ": " + Utils.twoDecimal(total));
    }

    // ***************************************************************************
    // Set Custom ListView Adapter
    // ***************************************************************************
    private void setListViewAdapter() {
        // A new adapter is built on every refresh because registros now points to a new list.
        RegistrosListAdapter adapter = new RegistrosListAdapter(registros, this, numHorasEnabled);

        listView.setAdapter(adapter);
    }

    // ***************************************************************************
    // Set the ActionBar title, showing the type and the category/subcategory name
    // ***************************************************************************
    private void setTopTitle() {
        String gastoIngreso, nombreCategoria = "", nombreSubCategoria = "";
        if (isGastos) {
            gastoIngreso = getResources().getString(R.string.gastos);
        } else {
            gastoIngreso = getResources().getString(R.string.ingresos);
        }
        // A category id takes precedence over a subcategory id. For example, idCategoria 0 and
        // idSubcategoria 7 give the type text followed by that subcategory's name. If neither id
        // is above 0, the title is just the type text and a space.
        if (idCategoria > 0) {
            nombreCategoria = Categoria.getNombreCategoria(readableDB,idCategoria);
        } else if (idSubcategoria > 0) {
            nombreSubCategoria = Subcategoria.getNombreSubCategoria(readableDB,idSubcategoria);
        }
        String title = gastoIngreso+" "+ (idCategoria>0?nombreCategoria:nombreSubCategoria);
        // Setting title on ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    // ***************************************************************************
    // Listener for the beginning date
    // ***************************************************************************
    private void setFechaDesdeListener() {
        fechaDesde_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                final CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog
                    .newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
                                     @Override
                                     public void onDateSet(CalendarDatePickerDialog dialog,
                                                           int year, int monthOfYear,
                                                           int dayOfMonth) {
                                         // The picker's month uses the same zero-based numbering
                                         // as Calendar.MONTH, so it is copied across without
                                         // adjustment.
                                         calendarDesde.set(Calendar.YEAR, year);
                                         calendarDesde.set(Calendar.MONTH, monthOfYear);
                                         calendarDesde.set(Calendar.DATE, dayOfMonth);
                                         fechaDesde_TV.setText(Utils.calendarTo_dd_MM_yyyy(calendarDesde.getTime()));
                                         // The query string is updated before the reload, because
                                         // prepareListData reads fechaDesde.
                                         fechaDesde = Utils.calendarTo_yyyy_MM_dd(calendarDesde.getTime());
                                         prepareListData();
                                         setListViewAdapter();
                                     }
                                 }, calendarDesde.get(Calendar.YEAR), calendarDesde.get(Calendar.MONTH),
                                calendarDesde.get(Calendar.DATE));
                // Each tap creates a new dialog, seeded with the current calendarDesde values.
                calendarDatePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
            }
        });
    }

    // ***************************************************************************
    // Listener for the ending date
    // ***************************************************************************
    private void setFechaHastaListener() {
        fechaHasta_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                final CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog
                    .newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
                                     @Override
                                     public void onDateSet(CalendarDatePickerDialog dialog,
                                                           int year, int monthOfYear,
                                                           int dayOfMonth) {
                                         // Works the same way as the start-date listener, but
                                         // updates calendarHasta, its label and fechaHasta.
                                         calendarHasta.set(Calendar.YEAR, year);
                                         calendarHasta.set(Calendar.MONTH, monthOfYear);
                                         calendarHasta.set(Calendar.DATE, dayOfMonth);
                                         fechaHasta_TV.setText(Utils.calendarTo_dd_MM_yyyy(calendarHasta.getTime()));
                                         fechaHasta = Utils.calendarTo_yyyy_MM_dd(calendarHasta.getTime());
                                         prepareListData();
                                         setListViewAdapter();
                                     }
                                 }, calendarHasta.get(Calendar.YEAR), calendarHasta.get(Calendar.MONTH),
                                calendarHasta.get(Calendar.DATE));
                calendarDatePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ver_registros_categoria, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here, so every selection falls through to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; no query may use readableDB after this.
        readableDB.close();
    }
}
