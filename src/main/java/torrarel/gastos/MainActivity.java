/*
 * Hosts the navigation drawer and swaps a section fragment into the container for each drawer
 * position. On every resume it compares the date stored in Config with today; when they differ it
 * generates the recurring records that have fallen due since each repetition's base date. A
 * writable database handle is opened in onCreate and closed in onDestroy. Section fragments report
 * a 1-based section number through onSectionAttached, and restoreActionBar applies the resulting
 * title whenever the options menu is rebuilt. Leaving through back or the exit item clears
 * Config.appLaunched before finishing.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Repeticion;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends ActionBarActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Opened once in onCreate, used by onResume to record today's date on first run, and closed in
     * onDestroy.
     */
    SQLiteDatabase writableDB;

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in
     * {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        // Starts as the activity title; onSectionAttached replaces it once a section fragment
        // attaches.
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        DatabaseHandler db = new DatabaseHandler(this);
        writableDB = db.getWritableDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DatabaseHandler handler = new DatabaseHandler(this);
        SQLiteDatabase readableDB = handler.getReadableDatabase();
        String fechaConfig = Config.getFecha(readableDB);
        String fechaToday = Utils.todayDate_YYYY_mm_DD();

        // A non-empty stored date that differs from today triggers generation, which also stores
        // today, so later resumes on the same day do nothing; an empty stored date only gets today
        // recorded, with no records generated.
        if (!fechaConfig.equals("") && !fechaConfig.equals(fechaToday)) {
            insertRegistrosRepeticiones();
        } else if (fechaConfig.equals("")){
            Config.updateFechaToday(writableDB);
        }
        handler.close();
    }
    @Override
    public void onBackPressed() {

        Config.appLaunched = false;
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        writableDB.close();
    }

    /**
     * Stores today's date, then for each repetition walks candidate dates forward from its base
     * date and inserts a copy of its linked record for every candidate up to the end of today that
     * has no record yet.
     */
    public void insertRegistrosRepeticiones() {
        DatabaseHandler handler = new DatabaseHandler(this);
        SQLiteDatabase readableDB = handler.getReadableDatabase();
        SQLiteDatabase writableDB = handler.getWritableDatabase();

        // Today is stored before generating, so the next onResume on the same day takes neither
        // branch.
        Config.updateFechaToday(writableDB);

        ArrayList<Repeticion> repeticiones = Repeticion.getAll(readableDB);
        Calendar today = Calendar.getInstance();
        Calendar fechaRepeticion = Calendar.getInstance();
        // Pushing today to 23:59:59 lets a candidate dated any time today pass the today.after
        // check.
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);

        for (Repeticion repeticion : repeticiones) {
            fechaRepeticion.setTime(Utils.sqlStringToDate(repeticion.getFecha()));
            fechaRepeticion.set(Calendar.SECOND, 1);
            // Monthly-style cases recompute each candidate from this base instead of adding to the
            // previous one; Calendar clips to month length, so Jan 31 + 1 month is Feb 28, and
            // adding another month would give Mar 28, whereas base + 2 months gives Mar 31.
            Calendar fechaInicial = (Calendar) fechaRepeticion.clone();
            // Template whose fields are copied into each generated occurrence; only its date is
            // changed before each insert.
            Registro registro = Registro.get(readableDB, repeticion.getIdRegistro());

            // The stored counter gives how many periods past the base the first candidate lies; 0
            // or less is treated as 1. Example: daily, base Mar 1, counter 3, gives a first
            // candidate of Mar 4.
            int contador = 1;
            if (repeticion.getContador() > 0)
                contador = repeticion.getContador();

            // Codes 1 to 8 select the period named in the inline labels; any other code generates
            // nothing.
            switch (repeticion.getIdRepeticion()) {
                case 1:	// DIARIA
                    fechaRepeticion.add(Calendar.DAY_OF_MONTH, contador);

                    // Example: base Mar 1, counter 1, today Mar 3, gives candidates Mar 2 and Mar
                    // 3; Mar 4 fails the check and ends the loop.
                    while (today.after(fechaRepeticion)) {
                        String fecha = Utils.calendarTo_yyyy_MM_dd(fechaRepeticion.getTime());
                        // Looking up an existing record for this repetition and day keeps reruns
                        // from inserting duplicates.
                        Registro r = Registro.get(readableDB, repeticion.getId(), fecha);

                        if (r == null) {
                            registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                            registro.addRepeticion(writableDB);

                            // Raised once per inserted occurrence, which moves the starting point
                            // of the next run forward.
                            repeticion.updateContador(writableDB);
                        }

                        fechaRepeticion.add(Calendar.DAY_OF_MONTH, 1);
                    }

                    break;
                case 2:	// SEMANAL
                    fechaRepeticion.add(Calendar.DAY_OF_MONTH, contador*7);

                    while (today.after(fechaRepeticion)) {
                        String fecha = Utils.calendarTo_yyyy_MM_dd(fechaRepeticion.getTime());
                        Registro r = Registro.get(readableDB, repeticion.getId(), fecha);

                        if (r == null) {
                            registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                            registro.addRepeticion(writableDB);

                            repeticion.updateContador(writableDB);
                        }

                        fechaRepeticion.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    break;
                case 3:	// QUINCENA
                    // Steps are fixed 15-day intervals, not calendar half-months.
                    fechaRepeticion.add(Calendar.DAY_OF_MONTH, contador*15);

                    while (today.after(fechaRepeticion)) {
                        String fecha = Utils.calendarTo_yyyy_MM_dd(fechaRepeticion.getTime());
                        Registro r = Registro.get(readableDB, repeticion.getId(), fecha);

                        if (r == null) {
                            registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                            registro.addRepeticion(writableDB);

                            repeticion.updateContador(writableDB);
                        }

                        fechaRepeticion.add(Calendar.DAY_OF_MONTH, 15);
                    }
                    break;
                case 4:	// MENSUAL
                    fechaRepeticion.add(Calendar.MONTH, contador);

                    while (today.after(fechaRepeticion)) {
                        String fecha = Utils.calendarTo_yyyy_MM_dd(fechaRepeticion.getTime());
                        Registro r = Registro.get(readableDB, repeticion.getId(), fecha);

                        if (r == null) {
                            registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                            registro.addRepeticion(writableDB);

                            repeticion.updateContador(writableDB);
                        }

                        // Candidate n is base + n months, not the previous candidate + 1 month, so
                        // a base day of 31 is recovered in longer months.
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        fechaRepeticion.add(Calendar.MONTH, ++contador);
                    }
                    break;
                case 5:	// BIMENSUAL
                    fechaRepeticion.add(Calendar.MONTH, contador*2);

                    while (today.after(fechaRepeticion)) {
                        String fecha = Utils.calendarTo_yyyy_MM_dd(fechaRepeticion.getTime());
                        Registro r = Registro.get(readableDB, repeticion.getId(), fecha);

                        if (r == null) {
                            registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                            registro.addRepeticion(writableDB);

                            repeticion.updateContador(writableDB);
                        }

                        fechaRepeticion.setTime(fechaInicial.getTime());
                        // Example: base Jan 31, counter 1, gives Mar 31, then May 31, each
                        // computed from the base.
                        fechaRepeticion.add(Calendar.MONTH, (++contador)*2);
                    }
                    break;
                case 6:	// TRIMESTRAL
                    fechaRepeticion.add(Calendar.MONTH, contador*3);

                    while (today.after(fechaRepeticion)) {
                        String fecha = Utils.calendarTo_yyyy_MM_dd(fechaRepeticion.getTime());
                        Registro r = Registro.get(readableDB, repeticion.getId(), fecha);

                        if (r == null) {
                            registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                            registro.addRepeticion(writableDB);

                            repeticion.updateContador(writableDB);
                        }

                        fechaRepeticion.setTime(fechaInicial.getTime());
                        fechaRepeticion.add(Calendar.MONTH, (++contador)*3);
                    }
                    break;
                case 7:	// CUATRIMESTRAL
                    fechaRepeticion.add(Calendar.MONTH, contador*4);

                    while (today.after(fechaRepeticion)) {
                        String fecha = Utils.calendarTo_yyyy_MM_dd(fechaRepeticion.getTime());
                        Registro r = Registro.get(readableDB, repeticion.getId(), fecha);

                        if (r == null) {
                            registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                            registro.addRepeticion(writableDB);

                            repeticion.updateContador(writableDB);
                        }

                        fechaRepeticion.setTime(fechaInicial.getTime());
                        fechaRepeticion.add(Calendar.MONTH, (++contador)*4);
                    }
                    break;
                case 8:	// SEMESTRAL
                    fechaRepeticion.add(Calendar.MONTH, contador*6);

                    while (today.after(fechaRepeticion)) {
                        String fecha = Utils.calendarTo_yyyy_MM_dd(fechaRepeticion.getTime());
                        Registro r = Registro.get(readableDB, repeticion.getId(), fecha);

                        if (r == null) {
                            registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                            registro.addRepeticion(writableDB);

                            repeticion.updateContador(writableDB);
                        }

                        fechaRepeticion.setTime(fechaInicial.getTime());
                        fechaRepeticion.add(Calendar.MONTH, (++contador)*6);
                    }
                    break;
                default:
                    break;
            }
        }
        handler.close();
    }

    /**
     * Clears the saved filter preferences of every section except the one being opened, so a
     * section keeps its saved state only while it stays selected.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Borrar preferencias
        if (position != 0) {
            SharedPreferences settings = getSharedPreferences(ResumenFragment.PREFS_FILE, MODE_PRIVATE);
            settings.edit().clear().commit();
        }
        if (position != 1) {
            SharedPreferences settings = getSharedPreferences(RegistrosFragment.PREFS_FILE, MODE_PRIVATE);
            settings.edit().clear().commit();
        }
        if (position != 2) {
            SharedPreferences settings = getSharedPreferences(CalendarioFragment.PREFS_FILE, MODE_PRIVATE);
            settings.edit().clear().commit();
        }
        if (position != 6) {
            SharedPreferences settings = getSharedPreferences(PresupuestosFragment.PREFS_FILE, MODE_PRIVATE);
            settings.edit().clear().commit();
        }

        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Positions 0 to 8 each replace the container with a new fragment instance, position 9
        // exits like the back button, and any other position does nothing.
        if (position == 0) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, ResumenFragment.newInstance()).commit();
        }else if (position == 1) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, RegistrosFragment.newInstance()).commit();
        }else if (position == 2) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, CalendarioFragment.newInstance()).commit();
        }else if (position == 3) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, ProyectosFragment.newInstance()).commit();
        }else if (position == 4) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, CategoriasFragment.newInstance()).commit();
        }else if (position == 5) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, TarjetasFragment.newInstance()).commit();
        }else if (position == 6) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, PresupuestosFragment.newInstance()).commit();
        }else if (position == 7) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, InformesFragment.newInstance()).commit();
        }else if (position == 8) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, AjustesFragment.newInstance()).commit();
        }else if (position == 9) {	// Salir
            Config.appLaunched = false;
            finish();
        }
    }

    /**
     * Numbers are 1-based, one higher than the drawer position; PresupuestosFragment passes 7 and
     * gets the monthly title. Numbers outside 1 to 10 leave mTitle unchanged.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.resumen_gastos);
                break;
            case 2:
                mTitle = getString(R.string.registros);
                break;
            case 3:
                mTitle = getString(R.string.calendario);
                break;
            case 4:
                mTitle = getString(R.string.cuentas);
                break;
            case 5:
                mTitle = getString(R.string.categorias);
                break;
            case 6:
                mTitle = getString(R.string.tarjetas);
                break;
            case 7:
                mTitle = getString(R.string.mensual);
                break;
            case 8:
                mTitle = getString(R.string.informes);
                break;
            case 9:
                mTitle = getString(R.string.ajustes);
                break;
            case 10:
                mTitle = getString(R.string.salir);
                break;
        }
    }

    /**
     * Called from onCreateOptionsMenu, so a new title becomes visible each time the menu is
     * rebuilt, for example after invalidateOptionsMenu.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * Only stores the title; it is shown on the next menu rebuild through restoreActionBar.
     */
    public void setActionBarTitle(String title) {
        mTitle = title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Stored in the arguments so onAttach can read it and pass it to onSectionAttached for the
         * title.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }
}
