/*
 * Shows a summary of expense or income records for a chosen account and date range, grouped into
 * an expandable list of categories and subcategories, with totals for expenses, income and
 * balance. On start it may ask for a numeric password, then restores the last mode, account and
 * dates from its own preferences file, fills the account spinner and wires the two date pickers.
 * Every change (account, either date, or the expense/income toggle) follows the same path:
 * prepareListData queries the database into the shared header/child fields and totals,
 * setExpandableListView builds a fresh adapter from them, and the new choice is written back to
 * preferences.
 */
package torrarel.gastos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import torrarel.gastos.adapters.ExpandableRegistrosResumenListAdapter;
import torrarel.gastos.adapters.ProyectoSmallListAdapter;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ResumenFragment extends Fragment {

    /**
     * Name of the private preferences file that keeps the last account id, both dates and the
     * expense/income mode between launches.
     */
    public static final String PREFS_FILE = "ResumenFragment.PREFS_FILE";
    SharedPreferences prefs;
    DatabaseHandler db;
    /**
     * Opened once in onCreate and used by every query here; the handler that owns it is closed in
     * onDestroy.
     */
    SQLiteDatabase readableDB;

    /**
     * Rebuilt together with listDataHeader on each prepareListData call; each category in the
     * header list maps to its subcategories for the same range, mode and account.
     */
    HashMap<Categoria, ArrayList<Subcategoria>> listDataChild;
    List<Categoria> listDataHeader;
    /**
     * True shows expenses, false shows income; it picks the query, the title and the toolbar icon.
     */
    boolean isGastos = true;
    double totalGastos, totalIngresos;
    TextView totalGastosTV;
    TextView totalIngresosTV;
    TextView totalTV;
    TextView fechaDesde_TV;
    TextView fechaHasta_TV;
    /**
     * Dates in the form passed to the queries and stored in preferences; the two TextViews show a
     * converted display form.
     */
    String fechaDesde, fechaHasta;
    /**
     * Account id 0 means the "all accounts" entry that setProyectosSpinner puts at the top of the
     * spinner.
     */
    int idProyecto, idProyectoPrefs;
    /**
     * Read once in onCreate and handed to every adapter, so a config change shows only after the
     * fragment is created again.
     */
    boolean numHorasEnabled;

    Calendar calendarDesde, calendarHasta;
    /**
     * Both date pickers share this tag, which works because only one of them is shown at a time.
     */
    private static final String FRAG_TAG_DATE_PICKER = "ResumenFragment.FRAG_TAG_DATE_PICKER";

    public static ResumenFragment newInstance() {
        ResumenFragment fragment = new ResumenFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.resumen, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be MainActivity; section 1 is the number this screen
        // reports to it.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fragment's menu items are added to the host's options
        // menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        prefs = getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        db = new DatabaseHandler(getActivity());
        readableDB = db.getReadableDatabase();
        numHorasEnabled = Config.getHoras(readableDB) == 1;
    }

    /**
     * Shows the prompt only when a password is stored; an empty stored value skips it entirely.
     */
    private void showPasswordPicker() {
        final String pwdDB = Config.getPwd(readableDB);
        if (!pwdDB.isEmpty()) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        alertDialog.setTitle(R.string.password);
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        // Number class with password variation gives a numeric keypad and masked input.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        alertDialog.setView(input);
        alertDialog.setIcon(R.drawable.ic_dialog_alert);

        // Not cancelable, so the dialog can only be left through OK or the back key handled below.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String password = input.getText().toString();
                        // A wrong entry closes the host activity; a correct one sets the static
                        // Config.appLaunched flag so later onStart calls skip the prompt.
                        if (!password.equals(pwdDB)) {
                            Toast.makeText(getActivity(), R.string.wrong_security_password, Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else {
                            Config.appLaunched = true;
                        }
                    }
                });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                         @Override
                                         public boolean onKey(DialogInterface dialog, int keyCode,
                                                              KeyEvent event) {
                                             // Back finishes the activity instead of dismissing
                                             // the dialog, so it can't be used to get past the
                                             // prompt; returning false leaves the key event
                                             // unconsumed.
                                             if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                 getActivity().finish();
                                             }
                                             return false;
                                         }
                                     });

        alertDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!Config.appLaunched) {
            showPasswordPicker();
        }

        // The total views must be found before setProyectosSpinner runs, because it can call
        // prepareListData, which writes into them.
        totalGastosTV = (TextView) getActivity().findViewById(R.id.total_gastos_TV);
        totalIngresosTV = (TextView) getActivity().findViewById(R.id.total_ingresos_TV);
        totalTV = (TextView) getActivity().findViewById(R.id.total_TV);

        // Fresh calendars are needed before setPreferences, which sets their dates from the stored
        // or default range.
        calendarDesde = Calendar.getInstance();
        calendarHasta = Calendar.getInstance();

        setPreferences();
        setProyectosSpinner(idProyectoPrefs);
        setFechaDesdeListener();
        setFechaHastaListener();

        // create adapter and listView...
        prepareListData();
        setExpandableListView();
    }

    private void setTitle() {
        // Invalidating the menu makes onPrepareOptionsMenu run again and swap the toggle icon to
        // match isGastos.
        getActivity().invalidateOptionsMenu();
        String s = isGastos ? getResources().getString(R.string.gastos) : getResources().getString(R.string.ingresos);
        ((MainActivity)getActivity()).setActionBarTitle(s);
    }

    private void setPreferences() {
        String fechaDesdePrefs = prefs.getString("fechaDesde", null);
        String fechaHastaPrefs = prefs.getString("fechaHasta", null);
        // A missing id falls back to 0, the "all accounts" entry; a missing mode falls back to
        // expenses.
        idProyectoPrefs = prefs.getInt("idProyecto", 0);
        isGastos = prefs.getBoolean("isGastos", true);
        setTitle();

        fechaDesde_TV = (TextView) getActivity().findViewById(R.id.fecha_desde);
        fechaHasta_TV = (TextView) getActivity().findViewById(R.id.fecha_hasta);
        // With nothing stored, the range defaults to the first day of the current month through
        // today.
        if (fechaDesdePrefs != null) {
            fechaDesde_TV.setText(Utils.stringYYYY_MM_dd_To_dd_MM_yyyy(fechaDesdePrefs));
            fechaDesde = fechaDesdePrefs;
        } else {
            fechaDesde_TV.setText(Utils.getFirstDayOfCurrentMonth());
            fechaDesde = Utils.dateTo_yyyy_MM_dd(Utils.getFirstDateOfCurrentMonth());
        }
        if(fechaHastaPrefs != null) {
            fechaHasta_TV.setText(Utils.stringYYYY_MM_dd_To_dd_MM_yyyy(fechaHastaPrefs));
            fechaHasta = fechaHastaPrefs;
        }
        else {
            fechaHasta_TV.setText(Utils.todayDate_dd_MM_yyyy());
            fechaHasta = Utils.dateTo_yyyy_MM_dd(new Date());
        }

        // Keeps the calendars in step with the strings so each picker opens on the date being
        // shown.
        calendarDesde.setTime(Utils.string_yyyy_MM_dd_ToDate(fechaDesde));
        calendarHasta.setTime(Utils.string_yyyy_MM_dd_ToDate(fechaHasta));
    }

    private void setProyectosSpinner(int idProyectoPrefs) {
        Activity activity = getActivity();
        final ArrayList<Proyecto> proyectos = (ArrayList<Proyecto>) db.getAllProyectos();
        // With no accounts at all, import and export folders are created on external storage under
        // the app name with spaces turned into underscores, and the screen for adding an account
        // is opened; the spinner is then left without an adapter.
        if (proyectos.isEmpty()) {
            String appName = getResources().getString(R.string.app_name).replaceAll(" ", "_");
            File sdImport = new File(Environment.getExternalStorageDirectory(), appName + "/imports");
            File sdExport = new File(Environment.getExternalStorageDirectory(), appName + "/exports");

            if (!sdImport.exists()) {
                sdImport.mkdirs();
            }
            if (!sdExport.exists()) {
                sdExport.mkdirs();
            }

            Intent intent = new Intent(getActivity(), AddProyecto.class);
            getActivity().startActivity(intent);
        } else {

            // A pseudo account with id 0 is inserted at position 0 so the spinner offers "all
            // accounts" first, which is why spinner positions match list indexes.
            Proyecto todosProyectos = new Proyecto();
            todosProyectos.setId(0);
            todosProyectos.setNombre(getActivity().getResources().getString(R.string.todas_cuentas));
            todosProyectos.setColor(Color.WHITE);
            proyectos.add(0, todosProyectos);
            Spinner spinner = (Spinner) activity.findViewById(R.id.proyectos_SP);

            spinner.setAdapter(new ProyectoSmallListAdapter(proyectos, activity));

            int proyectoPosition = 0;
            // Finds the position of the stored id; if no account matches, the position stays 0 and
            // the view falls back to all accounts.
            for (int i = 0; i < proyectos.size(); i++) {
                if (proyectos.get(i).getId() == idProyectoPrefs)
                    proyectoPosition = i;
            }
            // A restored real account reloads the list at once with that id; for position 0 the id
            // is taken from the pseudo entry, which is 0.
            if (proyectoPosition > 0) {
                Proyecto p = proyectos.get(proyectoPosition);
                idProyecto = p.getId();
                prepareListData();
                setExpandableListView();
            } else {
                idProyecto = proyectos.get(0).getId();
            }
            // Writes the id back so a stored id that no longer matches is replaced by the one
            // actually in use.
            prefs.edit().putInt("idProyecto", idProyecto).commit();

            // Passing false for animate sets the restored position without an animation before the
            // listener is attached.
            spinner.setSelection(proyectoPosition, false);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list given to the adapter, pseudo entry
                    // included.
                    Proyecto p = proyectos.get(position);

                    idProyecto = p.getId();
                    prepareListData();
                    setExpandableListView();
                    prefs.edit().putInt("idProyecto", idProyecto).commit();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }

    private void setFechaDesdeListener() {
        fechaDesde_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(
                        new CalendarDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                // Only year, month and day are replaced; the time of day already
                                // in the calendar is left as it is.
                                calendarDesde.set(Calendar.YEAR, year);
                                calendarDesde.set(Calendar.MONTH, monthOfYear);
                                calendarDesde.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                fechaDesde_TV.setText(Utils.calendarTo_dd_MM_yyyy(calendarDesde.getTime()));
                                fechaDesde = Utils.calendarTo_yyyy_MM_dd(calendarDesde.getTime());
                                // The list is reloaded before the new start date is saved; the end
                                // date in use is left unchanged.
                                prepareListData();
                                setExpandableListView();
                                prefs.edit().putString("fechaDesde", fechaDesde).commit();
                            }
                        },
                        calendarDesde.get(Calendar.YEAR),
                        calendarDesde.get(Calendar.MONTH),
                        calendarDesde.get(Calendar.DAY_OF_MONTH));
                calendarDatePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
            }
        });
    }

    private void setFechaHastaListener() {
        fechaHasta_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(
                        new CalendarDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                // Same flow as the start date, applied to the end of the range.
                                calendarHasta.set(Calendar.YEAR, year);
                                calendarHasta.set(Calendar.MONTH, monthOfYear);
                                calendarHasta.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                fechaHasta_TV.setText(Utils.calendarTo_dd_MM_yyyy(calendarHasta.getTime()));
                                fechaHasta = Utils.calendarTo_yyyy_MM_dd(calendarHasta.getTime());
                                prepareListData();
                                setExpandableListView();
                                prefs.edit().putString("fechaHasta", fechaHasta).commit();
                            }
                        },
                        calendarHasta.get(Calendar.YEAR),
                        calendarHasta.get(Calendar.MONTH),
                        calendarHasta.get(Calendar.DAY_OF_MONTH));
                calendarDatePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
            }
        });
    }

    /**
     * Loads the categories that have records of the current mode in the range and account, then
     * asks separately for each category's subcategories under the same filters.
     */
    private void prepareListData() {
        listDataHeader = Categoria.getCategoriaGastosOIngresos(readableDB, fechaDesde, fechaHasta, isGastos, idProyecto);

        listDataChild = new HashMap<Categoria, ArrayList<Subcategoria>>();

        for (Categoria cat : listDataHeader) {
            ArrayList<Subcategoria> subCat = Subcategoria.getSubcategoriasGastosOIngresos(readableDB, cat.getId(), fechaDesde, fechaHasta, isGastos, idProyecto);
            listDataChild.put(cat, subCat);
        }

        // Account filter idTarjeta is fixed at 0 here; both totals are always computed whatever
        // the mode, so the footer shows expenses, income and balance together.
        int idTarjeta = 0;
        totalGastos = Registro.getTotalGastos(readableDB, fechaDesde, fechaHasta, idProyecto, idTarjeta);
        totalIngresos = Registro.getTotalIngresos(readableDB, fechaDesde, fechaHasta, idProyecto, idTarjeta);
        totalGastosTV.setText(getActivity().getResources().getText(R.string.gastos) + ": " + Utils.twoDecimal(totalGastos));
        totalIngresosTV.setText(getActivity().getResources().getText(R.string.ingresos) + ": " + Utils.twoDecimal(totalIngresos));
        // Balance is income minus expenses; for example income 1200.5 and expenses 800.25 give
        // 400.25, formatted by Utils.twoDecimal.
        totalTV.setText(getActivity().getResources().getText(R.string.saldo) + ": " + Utils.twoDecimal(totalIngresos - totalGastos));
    }

    private void setExpandableListView() {
        // A new adapter is built on every refresh from the fields prepareListData just filled, so
        // this must run after it.
        ExpandableRegistrosResumenListAdapter listAdapter = new ExpandableRegistrosResumenListAdapter(getActivity(), listDataHeader, listDataChild, fechaDesde, fechaHasta,isGastos, numHorasEnabled);
        ExpandableListView expListView = (ExpandableListView) getActivity().findViewById(R.id.expandable_list_view);

        // Null removes the list's default expand/collapse arrow.
        expListView.setGroupIndicator(null);
        expListView.setAdapter(listAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Three menu resources are merged: the show/hide toggle for filters, the add button and
        // the expense/income switch.
        inflater.inflate(R.menu.eye_button, menu);
        inflater.inflate(R.menu.add_button, menu);
        inflater.inflate(R.menu.menu_gastos_ingresos_btn, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        // The icon shows the mode the switch would change to: income while expenses are shown,
        // expenses while income is shown.
        if(isGastos)
            menu.findItem(R.id.menu_ic_gastos_ingresos).setIcon(R.drawable.ic_ingreso_white);
        else
            menu.findItem(R.id.menu_ic_gastos_ingresos).setIcon(R.drawable.ic_gasto_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.ic_add:
                // The new-record screen gets the current mode and account so it can start from
                // them.
                Intent intent = new Intent(getActivity(), AddRegistro.class);
                intent.putExtra("isGastos", isGastos);
                intent.putExtra("idProyecto", idProyecto);
                startActivity(intent);
                break;

            case R.id.menu_ic_gastos_ingresos:
                // Flipping the mode reloads the data, retitles the screen and updates the icon
                // through setTitle, then saves the new mode.
                isGastos = !isGastos;

                setTitle();
                prepareListData();
                setExpandableListView();
                prefs.edit().putBoolean("isGastos", isGastos).commit();
                break;

            case R.id.ic_eye:
                Spinner proyectosSP = (Spinner) getActivity().findViewById(R.id.proyectos_SP);
                LinearLayout fechasLL = (LinearLayout) getActivity().findViewById(R.id.fechas_LL);
                // The spinner's visibility decides the new state, and the date row is shown or
                // hidden with it.
                if (proyectosSP.getVisibility() == View.VISIBLE) {
                    proyectosSP.setVisibility(View.GONE);
                    fechasLL.setVisibility(View.GONE);
                } else {
                    proyectosSP.setVisibility(View.VISIBLE);
                    fechasLL.setVisibility(View.VISIBLE);
                }
                break;

            default:
                // Unknown items go to the default handling, and its result is returned as is.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database handler opened in onCreate, which also ends use of readableDB.
        db.close();
    }
}
