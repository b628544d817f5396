/*
 * Lets the user edit or delete one Registro received in the launching Intent under the key
 * "registro". onCreate reads projects, categories, subcategories, cards and settings from the
 * database, fills the form from the record and attaches listeners. Spinner and dialog listeners
 * write each choice straight into registro, while amount, hours and notes are read from their
 * EditTexts only in guardar. guardar validates, calls registro.update and then, for a record given
 * a repetition and dated before today, adds the past repetitions up to today. The database handler
 * opened in onCreate is closed in onDestroy.
 */
package torrarel.gastos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.numberpicker.NumberPickerBuilder;
import com.doomonafireball.betterpickers.numberpicker.NumberPickerDialogFragment;

import torrarel.gastos.adapters.CategoriesListAdapter;
import torrarel.gastos.adapters.MyDisableListAdapter;
import torrarel.gastos.adapters.MyListAdapter;
import torrarel.gastos.adapters.ProyectoListAdapter;
import torrarel.gastos.adapters.SubCategoriesListAdapter;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.database.Tarjeta;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * Registers itself as the date listener, so the calendar dialog hands the picked date back through
 * onDateSet.
 */
public class EditRegistro extends FragmentActivity implements CalendarDatePickerDialog.OnDateSetListener {

    /**
     * Tag under which the date picker fragment is shown; setDateTimeField uses it to find that
     * fragment again when the activity is rebuilt.
     */
    private static final String FRAG_TAG_DATE_PICKER = "torrarel.gastos.EditRegistro";

    DatabaseHandler dbHandler;
    SQLiteDatabase readableDB, writableDB;
    Activity context;
    Calendar myCalendar;
    TextView fechaRegistro_ET;
    Registro registro;
    ArrayList<Tarjeta> tarjetas;
    Spinner tarjetas_SP;
    /**
     * Repetition id as loaded, captured before the repetition spinner can change registro; guardar
     * refuses to save when this value is above 0.
     */
    int idRepeticionRegistroEdit;
    NumberPickerBuilder cantidadPickerBuilder, horasPickerBuilder;
    EditText cantidad_ET, horas_ET;
    /**
     * numHorasEnabled is true only when Config.getHoras returns 1. isTarjetasChecked is set by the
     * enable and disable adapter methods, and when it is false guardar stores 0 as the card.
     */
    boolean numHorasEnabled, isTarjetasChecked;

    /**
     * One single-entry map per card, id to name, in the order of tarjetas; spinner positions index
     * this list and firstKey gives back the card id.
     */
    final ArrayList<TreeMap<Integer, String>> tarjetasSpinnerData = new ArrayList<>();

    /**
     * True only until the first setSubcategoriasSpinner call finishes; it decides whether the
     * stored subcategory is selected or cleared.
     */
    boolean subCategoriaFirstTime = true;

    /**
     * Index in tarjetasSpinnerData of the record's card; stays 0 when no card id matches.
     */
    int tarjetasPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_registro);

        context = this;

        dbHandler = new DatabaseHandler(this);
        readableDB = dbHandler.getReadableDatabase();
        writableDB = dbHandler.getWritableDatabase();

        myCalendar = Calendar.getInstance();

        // Every set* method below reads this object, so it must be loaded before any of them run.
        registro = getIntent().getParcelableExtra("registro");
        idRepeticionRegistroEdit = registro.getIdRepeticion();

        tarjetas_SP = (Spinner) findViewById(R.id.tarjetas_SP);

        tarjetas = (ArrayList<Tarjeta>) Tarjeta.getAll(readableDB);
        numHorasEnabled = Config.getHoras(readableDB) == 1;
        // With hours off the row is hidden and horas_ET stays null, because setNumberPickers binds
        // that field only when hours are enabled.
        if (!numHorasEnabled) {
            LinearLayout horas_LL_wrapper = (LinearLayout) findViewById(R.id.horas_LL_wrapper);
            horas_LL_wrapper.setVisibility(View.GONE);
        }
        else {
            EditText horasET = (EditText) findViewById(R.id.horas_ET);
            horasET.setText(String.valueOf(registro.getNumHoras()));
        }

        setDivisa();
        setDateTimeField();
        setProyectosSpinner();
        setCategoriasSpinner();
        setSubcategoriasSpinner();
        setRepeticionSpinner();

        // Order matters: the card data must exist before setCheckBoxTarjetas installs an adapter
        // built on it, and setTarjetasSpinnerListener can only select tarjetasPosition once an
        // adapter is set.
        setTarjetasSpinnerData();
        setCheckBoxTarjetas();
        setTarjetasSpinnerListener();

        EditText cantidadET = (EditText) findViewById(R.id.cantidad_ET);
        cantidadET.setText(String.valueOf(registro.getCantidad()));

        EditText notasET = (EditText) findViewById(R.id.notas_ET);
        notasET.setText(registro.getNotas());

        // Only the income state is applied here; setIngreso also writes ingreso 1 and gasto 0 back
        // into registro.
        if (registro.getIngreso() > 0) {
            TextView ingresoTV = (TextView) findViewById(R.id.ingreso);
            setIngreso(ingresoTV);
        }

        setNumberPickers();
    }

    /**
     * Binds each amount field to a numeric picker dialog. The picked fullNumber is written with
     * String.valueOf(double), so 12 appears as "12.0" and 12.5 as "12.5", which guardar later
     * reads with Double.parseDouble.
     */
    private void setNumberPickers() {

        cantidadPickerBuilder = new NumberPickerBuilder()
                .setFragmentManager(getSupportFragmentManager())
                .setPlusMinusVisibility(View.INVISIBLE)
                .setStyleResId(R.style.BetterPickersDialogFragment_Light);

        // The hours picker and the horas_ET field exist only when hours are enabled.
        if (numHorasEnabled) {
            horasPickerBuilder = new NumberPickerBuilder()
                    .setFragmentManager(getSupportFragmentManager())
                    .setPlusMinusVisibility(View.INVISIBLE)
                    .setStyleResId(R.style.BetterPickersDialogFragment_Light);

            NumberPickerDialogFragment.NumberPickerDialogHandler horasPickerHandler = new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                @Override
                public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
                    horas_ET.setText(String.valueOf(fullNumber));
                }
            };

            horasPickerBuilder.addNumberPickerDialogHandler(horasPickerHandler);

            horas_ET = (EditText) findViewById(R.id.horas_ET);
            horas_ET.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    horasPickerBuilder.show();
                }
            });
        }

        NumberPickerDialogFragment.NumberPickerDialogHandler cantidadPickerHandler = new NumberPickerDialogFragment.NumberPickerDialogHandler() {
            @Override
            public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
                cantidad_ET.setText(String.valueOf(fullNumber));
            }
        };

        cantidadPickerBuilder.addNumberPickerDialogHandler(cantidadPickerHandler);

        cantidad_ET = (EditText) findViewById(R.id.cantidad_ET);
        cantidad_ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cantidadPickerBuilder.show();
            }
        });

    }

    /**
     * Shows the currency text stored in Config next to the amount.
     */
    private void setDivisa() {
        String divisa = Config.getDivisa(readableDB);
        TextView divisa_ET = (TextView) findViewById(R.id.divisa);
        divisa_ET.setText(divisa);
    }

    /**
     * Updates both myCalendar, which seeds the next dialog, and registro's date as an SQL string;
     * the new date reaches the database only when guardar calls update.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        fechaRegistro_ET.setText(Utils.calendarTo_dd_MM_yyyy(myCalendar.getTime()));
        registro.setFecha(Utils.calendarTo_sqlString(myCalendar.getTime()));
    }

    /**
     * Shows the record's date as dd-MM-yyyy and copies its year, month and day into myCalendar so
     * the picker opens on that date.
     */
    private void setDateTimeField() {

        fechaRegistro_ET = (TextView) findViewById(R.id.fecha_registro);
        fechaRegistro_ET.setText(Utils.stringYYYY_MM_dd_To_dd_MM_yyyy(registro.getFecha()));

        Calendar calSetDate = Calendar.getInstance();
        calSetDate.setTime(Utils.string_yyyy_MM_dd_ToDate(registro.getFecha()));
        int day = calSetDate.get(Calendar.DAY_OF_MONTH);
        int month = calSetDate.get(Calendar.MONTH);
        int year = calSetDate.get(Calendar.YEAR);
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, month);
        myCalendar.set(Calendar.DAY_OF_MONTH, day);

        CalendarDatePickerDialog calendarDatePickerDialog = (CalendarDatePickerDialog) getSupportFragmentManager()
                .findFragmentByTag(FRAG_TAG_DATE_PICKER);
        // After the activity is recreated the fragment manager restores a dialog that was showing,
        // still bound to the old listener, so this instance is registered again.
        if (calendarDatePickerDialog != null) {
            calendarDatePickerDialog.setOnDateSetListener(this);
        }

        fechaRegistro_ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(EditRegistro.this,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                calendarDatePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
            }
        });

    }

    /**
     * Selects the record's project by id, position 0 if no id matches, and writes the id of each
     * later choice into registro.
     */
    private void setProyectosSpinner() {

        final ArrayList<Proyecto> proyectos = (ArrayList<Proyecto>) Proyecto.getAll(readableDB);
        Spinner spinner = (Spinner) findViewById(R.id.proyectos_SP);
        spinner.setAdapter(new ProyectoListAdapter(proyectos, this));
        int proyectoPosition = 0;
        for (int i = 0; i < proyectos.size(); i++) {
            if (proyectos.get(i).getId() == registro.getIdProyecto())
                proyectoPosition = i;
        }
        // The position is set before the listener is attached, with animation off.
        spinner.setSelection(proyectoPosition, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Proyecto p = proyectos.get(position);
                registro.setIdProyecto(p.getId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Same pattern as the projects spinner; a category change also rebuilds the subcategory
     * spinner for the new category.
     */
    private void setCategoriasSpinner() {

        final ArrayList<Categoria> categorias = (ArrayList<Categoria>) Categoria.getAll(readableDB);
        Spinner categoriasSpinner = (Spinner) findViewById(R.id.categorias_SP);
        int categoriaPosition = 0;
        categoriasSpinner.setAdapter(new CategoriesListAdapter(categorias, this));
        for (int i = 0; i < categorias.size(); i++) {
            if (categorias.get(i).getId() == registro.getIdCategoria())
                categoriaPosition = i;
        }
        categoriasSpinner.setSelection(categoriaPosition, false);
        categoriasSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Categoria cat = categorias.get(position);
                registro.setIdCategoria(cat.getId());
                // setSubcategoriasSpinner reads registro.getIdCategoria, so the new id must be set
                // before it is called.
                setSubcategoriasSpinner();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Loads the subcategories of registro's current category and puts a "no subcategory" entry at
     * index 0, so each spinner position is one past that subcategory's index in the database list.
     */
    private void setSubcategoriasSpinner() {

        final ArrayList<Subcategoria> subCategorias = Subcategoria.getAll(readableDB, registro.getIdCategoria());

        Subcategoria emptySubCat = new Subcategoria();
        emptySubCat.setNombre(getResources().getString(R.string.sin_subcategoria));
        subCategorias.add(0, emptySubCat);

        int subCategoriaPosition = 0;

        Spinner subcategoriasSpinner = (Spinner) findViewById(R.id.subcategorias_SP);
        subcategoriasSpinner.setAdapter(new SubCategoriesListAdapter(subCategorias, this.context));

        // On the first call the stored subcategory is selected by id; on later calls the list was
        // just reloaded for another category, so the stored subcategory id is cleared to 0.
        if (subCategoriaFirstTime) {
            for (int i = 0; i < subCategorias.size(); i++) {
                if (subCategorias.get(i).getId() == registro.getIdSubcategoria())
                    subCategoriaPosition = i;
            }
            subcategoriasSpinner.setSelection(subCategoriaPosition, false);
        }
        else {
            registro.setIdSubcategoria(0);
        }

        subcategoriasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Subcategoria subCat = subCategorias.get(position);
                registro.setIdSubcategoria(subCat.getId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set after the first build so every later call, coming from the category listener, takes
        // the clearing branch.
        this.subCategoriaFirstTime = false;
    }

    /**
     * Spinner position and repetition id are the same number; the switch in
     * insertarRepeticionesSiFechaMenorToday reads ids 1 to 8 in the order of
     * R.array.registro_repeticion, so that array's order must stay in step with it.
     */
    private void setRepeticionSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.repeticion_SP);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.registro_repeticion, R.layout.generic_list_row);
        spinner.setAdapter(adapter);
        spinner.setSelection(registro.getIdRepeticion(), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                registro.setIdRepeticion(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds tarjetasSpinnerData in the order of tarjetas and records the index of the card whose
     * id equals registro's card id; with cards of ids 4, 7 and 9 and a stored card 7,
     * tarjetasPosition becomes 1.
     */
    private void setTarjetasSpinnerData() {
        int i=0;
        for (Tarjeta t : tarjetas) {
            final TreeMap<Integer, String> treeMap = new TreeMap<>();
            treeMap.put(t.getId(), t.getNombre());
            tarjetasSpinnerData.add(treeMap);
            if (registro.getIdTarjeta() == t.getId())
                tarjetasPosition = i;
            i++;
        }
    }
    /**
     * Selects the stored card without animation, then writes the id of each chosen entry into
     * registro; an id left here while the box is unchecked is replaced by 0 in guardar.
     */
    private void setTarjetasSpinnerListener () {
        
        tarjetas_SP.setSelection(tarjetasPosition, false);
        tarjetas_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TreeMap<Integer, String> treeMap = tarjetasSpinnerData.get(position);
                registro.setIdTarjeta(treeMap.firstKey());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The checkbox decides which adapter the card spinner uses. Checking it with no cards stored
     * only shows a message and leaves the adapter and isTarjetasChecked as they were; unchecking
     * installs the disabled adapter.
     */
    private void setCheckBoxTarjetas() {
        final CheckBox tarjetas_CB = (CheckBox) findViewById(R.id.tarjetas_CB);
        tarjetas_CB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    if (tarjetas.isEmpty()) {
                        String message = getResources().getString(R.string.debe_insertar_tarjeta);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        setTarjetasSpinnerEnableAdapter();
                    }

                }
                else {
                    setTarjetasSpinnerDisableAdapter();
                }
            }
        });

        // A stored card id above 0 checks the box; setChecked reaches the listener above only if
        // the box changes state, and the listener then installs the enabled adapter.
        // isTarjetasChecked is also set here directly.
        if (registro.getIdTarjeta() > 0) {
            tarjetas_CB.setChecked(true);
            isTarjetasChecked = true;
        }
        else {
            // With no stored card the spinner starts on the disabled adapter, and guardar will
            // store 0.
            setTarjetasSpinnerDisableAdapter();
        }

    }

    /**
     * getSelectedItemPosition returns -1 when nothing is selected, as before the first adapter is
     * set, so Math.max keeps the index at 0 or above; the same selection is then restored on the
     * new adapter.
     */
    private void setTarjetasSpinnerEnableAdapter() {
        int position = Math.max(tarjetas_SP.getSelectedItemPosition(), 0);
        tarjetas_SP.setAdapter(new MyListAdapter(tarjetasSpinnerData, this));
        tarjetas_SP.setSelection(position);
        tarjetas_SP.setEnabled(true);
        isTarjetasChecked = true;
    }
    /**
     * The disabled adapter keeps the same data, and the selected position is set again on it.
     * isTarjetasChecked false makes guardar store no card.
     */
    private void setTarjetasSpinnerDisableAdapter() {
        // Same -1 guard as in setTarjetasSpinnerEnableAdapter.
        int position = Math.max(tarjetas_SP.getSelectedItemPosition(), 0);
        tarjetas_SP.setAdapter(new MyDisableListAdapter(tarjetasSpinnerData, this));
        tarjetas_SP.setSelection(position);
        tarjetas_SP.setEnabled(false);
        isTarjetasChecked = false;
    }

    /**
     * Closes the screen without calling update, so changes held in registro are not written by
     * this handler.
     */
    public void cancelar (View view) {
        finish();
    }

    /**
     * Click handler for the income button, also called from onCreate with the view unused:
     * highlights income, greys expense and stores ingreso 1 and gasto 0.
     */
    public void setIngreso (View view) {

        TextView ingreso_TV = (TextView) findViewById(R.id.ingreso);
        ingreso_TV.setBackgroundColor(getResources().getColor(R.color.color_ingreso));
        ingreso_TV.setTextColor(getResources().getColor(R.color.White));
        ingreso_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ingreso_white, 0, 0, 0);

        TextView gasto_TV = (TextView) findViewById(R.id.gasto);
        gasto_TV.setBackgroundColor(getResources().getColor(R.color.EEE));
        gasto_TV.setTextColor(getResources().getColor(R.color.TextColor));
        gasto_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gasto_gray, 0, 0, 0);

        registro.setIngreso(1);
        registro.setGasto(0);
    }

    /**
     * Mirror of setIngreso: stores gasto 1 and ingreso 0, so after either handler the two flags
     * hold opposite values.
     */
    public void setGasto (View view) {

        TextView ingreso_TV = (TextView) findViewById(R.id.ingreso);
        ingreso_TV.setBackgroundColor(getResources().getColor(R.color.EEE));
        ingreso_TV.setTextColor(getResources().getColor(R.color.TextColor));
        ingreso_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ingreso_gray, 0, 0, 0);

        TextView gasto_TV = (TextView) findViewById(R.id.gasto);
        gasto_TV.setBackgroundColor(getResources().getColor(R.color.color_gasto));
        gasto_TV.setTextColor(getResources().getColor(R.color.White));
        gasto_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gasto_white, 0, 0, 0);

        registro.setGasto(1);
        registro.setIngreso(0);
    }

    /**
     * Checks run in order and the first failing one shows its message and returns without saving:
     * empty amount, project id 0, category id 0, then a record loaded with a repetition. Only when
     * all pass are the text fields copied into registro, the record updated, repetitions added and
     * the screen closed.
     */
    public void guardar(View view) {
        String cantidad = cantidad_ET.getText().toString();
        if (cantidad.isEmpty()) {
            String message = getResources().getString(R.string.debe_insertar_cantidad);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        else if (registro.getIdProyecto() == 0) {
            String message = getResources().getString(R.string.debe_insertar_cuenta);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        else if (registro.getIdCategoria() == 0) {
            String message = getResources().getString(R.string.debe_insertar_categoria);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        // no permitimos editar un registro con repeticion
        else if (idRepeticionRegistroEdit > 0) {
            // The check uses the repetition as loaded, so a record loaded with none can still be
            // given one on this screen and saved.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setIcon(R.drawable.ic_dialog_alert);
            alert.setTitle(getResources().getString(R.string.no_se_puede_modificar_registro));
            alert.setMessage(getResources().getString(R.string.registro_con_repeticion_no_editable));
            alert.setPositiveButton(getResources().getString(R.string.OK), null);
            alert.show();
        }
        else {

            // The amount comes from typing or from the picker, whose text such as "12.0" parses
            // directly.
            registro.setCantidad(Double.parseDouble(cantidad));

            if (numHorasEnabled) {
                EditText horasET = (EditText) findViewById(R.id.horas_ET);
                String horas = horasET.getText().toString();
                // An empty hours field is stored as 0.
                double d = horas.isEmpty() ? 0 : Double.parseDouble(horas);
                registro.setNumHoras(d);
            }

            EditText notasET = (EditText) findViewById(R.id.notas_ET);
            String notas = notasET.getText().toString();
            registro.setNotas(notas);

            if (!isTarjetasChecked)
                registro.setIdTarjeta(0); // 0 indica que la tarjeta es none

            // The record is updated before repetitions are generated, because the loop below
            // overwrites registro's date for each repetition.
            registro.update(writableDB);

            insertarRepeticionesSiFechaMenorToday();

            Utils.datosGuardados(this);
            finish();
        }
    }

    /**
     * Acts only when registro has a repetition and its date falls before the start of today. It
     * walks forward from the record's date by the chosen step and calls addRepeticion with
     * registro's date set to each step, stopping once a step is not before the start of tomorrow,
     * so steps up to and including today are added.
     */
    private void insertarRepeticionesSiFechaMenorToday() {
        Calendar today = Calendar.getInstance();
        // today and tomorrow have hours, minutes and seconds set to zero so the checks compare
        // against the start of each day.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);

        Calendar registroDate = Calendar.getInstance();
        registroDate.setTime(Utils.string_yyyy_MM_dd_ToDate(registro.getFecha()));
        registroDate.set(Calendar.HOUR_OF_DAY, 0);
        registroDate.set(Calendar.MINUTE, 0);
        registroDate.set(Calendar.SECOND, 0);

        if (registro.getIdRepeticion() > 0 && registroDate.before(today)) {
            Calendar calendarNow = Calendar.getInstance();
            Calendar fechaRepeticion = Calendar.getInstance();
            fechaRepeticion.setTime(Utils.sqlStringToDate(registro.getFecha()));
            // Each repetition gets the record's date with the current hour and minute and second
            // 1.
            fechaRepeticion.set(Calendar.HOUR_OF_DAY, calendarNow.get(Calendar.HOUR_OF_DAY));
            fechaRepeticion.set(Calendar.MINUTE, calendarNow.get(Calendar.MINUTE));
            fechaRepeticion.set(Calendar.SECOND, 1);
            // Month steps count from this date, so a day clamped in a short month comes back after it.
            Calendar fechaInicial = (Calendar) fechaRepeticion.clone();
            int veces = 1;
            switch (registro.getIdRepeticion()) {
                case 1: // diaria
                    fechaRepeticion.add(Calendar.DAY_OF_MONTH, 1);
                    // Example: a record dated three days ago with daily repetition adds two days
                    // ago, yesterday and today; the next step lands on tomorrow after midnight, so
                    // tomorrow.after is false and the loop ends.
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    break;
                case 2: // semanal
                    // Same loop with 7-day steps, each added to the previous date; day steps are
                    // never clamped, so no reset to fechaInicial is needed.
                    fechaRepeticion.add(Calendar.DAY_OF_MONTH, 7);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    break;
                case 3: // quincenal
                    // Steps of 15 days, so two steps cover 30 days rather than one calendar month.
                    fechaRepeticion.add(Calendar.DAY_OF_MONTH, 15);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.add(Calendar.DAY_OF_MONTH, 15);
                    }
                    break;
                case 4: // mensual
                    // Calendar.add on MONTH clamps the day of month, and each step counts from
                    // the record's date. Example: Jan 31 gives Feb 28 (or 29), then Mar 31. The
                    // same applies to the other month-based cases.
                    fechaRepeticion.add(Calendar.MONTH, 1);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        // veces counts the steps taken; each next date is fechaInicial plus veces
                        // months, so the third step adds 3 months to the original date.
                        fechaRepeticion.add(Calendar.MONTH, ++veces);
                    }
                    break;
                case 5: // bimestral
                    fechaRepeticion.add(Calendar.MONTH, 2);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        // Offset is veces times 2: steps 1, 2 and 3 add 2, 4 and 6 months to
                        // fechaInicial.
                        fechaRepeticion.add(Calendar.MONTH, (++veces)*2);
                    }
                    break;
                case 6: // trimestral
                    fechaRepeticion.add(Calendar.MONTH, 3);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        // Offset is veces times 3: steps 1, 2 and 3 add 3, 6 and 9 months.
                        fechaRepeticion.add(Calendar.MONTH, (++veces)*3);
                    }
                    break;
                case 7: // cuatrimestral
                    fechaRepeticion.add(Calendar.MONTH, 4);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        // Offset is veces times 4: steps 1, 2 and 3 add 4, 8 and 12 months.
                        fechaRepeticion.add(Calendar.MONTH, (++veces)*4);
                    }
                    break;
                case 8: // semestral
                    fechaRepeticion.add(Calendar.MONTH, 6);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        // Offset is veces times 6: steps 1 and 2 add 6 and 12 months.
                        fechaRepeticion.add(Calendar.MONTH, (++veces)*6);
                    }
                    break;
                // Ids above 8 add no repetitions.
                default:
                    break;
            }

        }

    }

    /**
     * Asks for confirmation; only the yes button deletes the record and closes the screen, the no
     * button just dismisses the dialog. Unlike guardar, deleting is allowed for a record with a
     * repetition.
     */
    public void eliminar(View view) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle(R.string.eliminar_registro)
                .setMessage(R.string.esta_seguro)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        registro.delete(writableDB);
                        finish();
                    }})
                .setNegativeButton(R.string.no, null).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handler that supplied readableDB and writableDB; neither is used after this.
        dbHandler.close();
    }
}
