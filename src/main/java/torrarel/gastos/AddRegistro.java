/*
 * Builds the screen where one income or expense record is entered and saved. onCreate opens the
 * database handler, creates an empty Registro and wires each widget so that its listener writes
 * the chosen amount, hours, date, project, category, subcategory, repetition or card straight into
 * that shared record. guardar checks the required fields, passes the record to its add method and,
 * when the start date is before today and a repetition is chosen, adds each missed occurrence up
 * to today. setNumberPickers must run before onCreate shows the amount picker, and the subcategory
 * spinner is rebuilt each time a category is selected.
 */
package torrarel.gastos;

import android.app.Activity;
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
 * Implements the date picker's listener so that the dialog opened from the date field reports the
 * chosen day back through onDateSet.
 */
public class AddRegistro extends FragmentActivity implements CalendarDatePickerDialog.OnDateSetListener {

    /**
     * Created in setNumberPickers. Shown once at the end of onCreate and again each time the
     * amount field is tapped.
     */
    NumberPickerBuilder cantidadPickerBuilder;
    /**
     * Only created when numHorasEnabled is true; otherwise it stays null and is never used.
     */
    NumberPickerBuilder horasPickerBuilder;

    /**
     * The currently chosen date. It seeds the date picker and receives its result; it starts at
     * the current moment, and only year, month and day are ever changed.
     */
    Calendar myCalendar;
    /**
     * The record under construction. Every listener on this screen writes into it, and guardar
     * saves it.
     */
    Registro registro;
    Spinner tarjetas_SP;
    TextView fechaRegistro_ET;
    Activity context;
    DatabaseHandler dbHandler;
    SQLiteDatabase writableDB;
    SQLiteDatabase readableDB;
    /**
     * The tag used to show the date picker dialog, and to find it again in setDateTimeField so
     * that a dialog restored by the fragment manager gets this activity back as its listener.
     */
    private static final String FRAG_TAG_DATE_PICKER = "torrarel.gastos.AddRegistro";
    EditText cantidad_ET;
    EditText horas_ET;
    ArrayList<Tarjeta> tarjetas;
    /**
     * Holds one single-entry map (card id to name) per card, in the same order as tarjetas, so a
     * spinner position indexes it and firstKey yields that card's id.
     */
    final ArrayList<TreeMap<Integer, String>> tarjetasSpinnerData = new ArrayList<TreeMap<Integer, String>>();
    /**
     * True only while the enabled card adapter is set. guardar clears the card id when this is
     * false.
     */
    boolean isTarjetasChecked;
    /**
     * True when Config.getHoras returns 1. It decides whether the hours row is visible and whether
     * the hours picker and the hours value exist at all.
     */
    boolean numHorasEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_registro);

        // Defaults to true when the extra is absent. When it is false, the screen switches to
        // income mode near the end of onCreate.
        boolean isGastos = getIntent().getBooleanExtra("isGastos", true);

        context = this;
        dbHandler = new DatabaseHandler(this);
        readableDB = dbHandler.getReadableDatabase();
        writableDB = dbHandler.getWritableDatabase();
        myCalendar = Calendar.getInstance();

        registro = new Registro();
        // Every record starts as an expense; setIngreso and setGasto switch the gasto and ingreso
        // flags together.
        registro.setGasto(1);
        tarjetas_SP = (Spinner)findViewById(R.id.tarjetas_SP);
        tarjetas = (ArrayList<Tarjeta>)Tarjeta.getAll(readableDB);
        numHorasEnabled = Config.getHoras(readableDB) == 1;
        // With hours turned off, the whole hours row is hidden and horas_ET is never looked up.
        if (!numHorasEnabled) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.horas_LL_wrapper);
            ll.setVisibility(LinearLayout.GONE);
        }

        // -------------------------------------- Methods --------------------------------
        setDivisa();
        // Runs first so that registro has a date before any listener fires.
        setDateTimeField();
        setProyectosSpinner();
        setCategoriasSpinner();
        setRepeticionSpinner();
        // The card data must be filled before the adapters below are built from it.
        setTarjetasSpinnerData();
        // Card choice starts switched off: the spinner is disabled and the card id is 0 until the
        // checkbox enables it.
        setTarjetasSpinnerDisableAdapter();
        setTarjetasSpinnerListener();
        setCheckBoxTarjetas();
        // Must run before the show call below, which uses the builder it creates.
        setNumberPickers();

        // Income mode reuses the income button's handler; its view argument is not read, so
        // passing the TextView is enough.
        if (!isGastos) {
            TextView ingreso_TV = (TextView) findViewById(R.id.ingreso);
            setIngreso(ingreso_TV);
        }
        // Opens the amount picker right away, so the amount is the first value the user enters.
        cantidadPickerBuilder.show();
    }


    private void setNumberPickers() {
        // The sign toggle is hidden, so the dialog offers no plus/minus switch.
        cantidadPickerBuilder = new NumberPickerBuilder()
                .setFragmentManager(getSupportFragmentManager())
                .setPlusMinusVisibility(View.INVISIBLE)
                .setStyleResId(R.style.BetterPickersDialogFragment_Light);

        NumberPickerDialogFragment.NumberPickerDialogHandler cantidadPickerHandler =
                new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                    @Override
                    public void onDialogNumberSet(int reference, int number, double decimal,
                                                  boolean isNegative, double fullNumber) {
                        // The value is written as String.valueOf of a double, so 12 becomes "12.0"
                        // and 12.5 becomes "12.5". guardar parses it back with Double.parseDouble.
                        cantidad_ET.setText(String.valueOf(fullNumber));
                    }
                };
        cantidadPickerBuilder.addNumberPickerDialogHandler(cantidadPickerHandler);

        // The handler above only reads cantidad_ET when the dialog returns, so it is fine that the
        // field is assigned after the handler is created.
        cantidad_ET = (EditText) findViewById(R.id.cantidad_ET);
        cantidad_ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cantidadPickerBuilder.show();
            }
        });



        // When hours are disabled, horasPickerBuilder and horas_ET stay null. guardar reads hours
        // only under the same flag.
        if (numHorasEnabled) {
            horasPickerBuilder = new NumberPickerBuilder()
                    .setFragmentManager(getSupportFragmentManager())
                    .setPlusMinusVisibility(View.INVISIBLE)
                    .setStyleResId(R.style.BetterPickersDialogFragment_Light);

            NumberPickerDialogFragment.NumberPickerDialogHandler horasPickerHandler =
                    new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                        @Override
                        public void onDialogNumberSet(int reference, int number, double decimal,
                                                      boolean isNegative, double fullNumber) {
                            // Uses the same text format as the amount, such as "1.5" for an hour
                            // and a half.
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
    }


    private void setDivisa() {
        // The currency text comes from Config and is only displayed; it is not stored in registro.
        String divisa = Config.getDivisa(readableDB);
        TextView divisa_ET = (TextView) findViewById(R.id.divisa);
        divisa_ET.setText(divisa);
    }


    private void setTarjetasSpinnerData() {
        // Building one map per card keeps each card id aligned with its spinner position.
        for(Tarjeta t : tarjetas) {
            TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
            treeMap.put(t.getId(), t.getNombre());
            tarjetasSpinnerData.add(treeMap);

        }
    }


    private void setCheckBoxTarjetas() {
        CheckBox tarjetas_CB = (CheckBox) findViewById(R.id.tarjetas_CB);

        // Checking the box enables card selection. If there are no cards, it shows a message and
        // leaves the spinner disabled with isTarjetasChecked still false, even though the box
        // stays checked. Unchecking always disables the spinner and clears the card id.
        tarjetas_CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            if (tarjetas.isEmpty()) {
                                String message = getResources().getString(R.string.debe_insertar_tarjeta);
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                setTarjetasSpinnerEnableAdapter();
                            }
                        } else {
                            setTarjetasSpinnerDisableAdapter();
                        }
                    }
                }
        );
    }


    /**
     * Pre: Tarjetas ArrayList es no empty
     */
    private void setTarjetasSpinnerEnableAdapter() {
        // getSelectedItemPosition returns -1 when nothing is selected, so Math.max turns -1 into
        // 0. This keeps the previous choice across the adapter swap, which would otherwise reset
        // it.
        int position = Math.max(tarjetas_SP.getSelectedItemPosition(), 0);
        tarjetas_SP.setAdapter(new MyListAdapter(tarjetasSpinnerData, this));
        // Restoring the selection may fire onItemSelected, which stores that card's id in
        // registro.
        tarjetas_SP.setSelection(position);
        tarjetas_SP.setEnabled(true);
        isTarjetasChecked = true;
    }


    private void setTarjetasSpinnerDisableAdapter() {
        // Same position handling as the enable case, so re-checking the box later returns to the
        // same card.
        int position = Math.max(tarjetas_SP.getSelectedItemPosition(), 0);
        tarjetas_SP.setAdapter(new MyDisableListAdapter(tarjetasSpinnerData, this));
        tarjetas_SP.setSelection(position);
        tarjetas_SP.setEnabled(false);
        // Clears the card id at once. A later selection callback may set it again, which is why
        // guardar checks isTarjetasChecked.
        registro.setIdTarjeta(0);
        isTarjetasChecked = false;
    }


    private void setTarjetasSpinnerListener() {
        tarjetas_SP.setOnItemSelectedListener(
                new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The position indexes tarjetasSpinnerData directly. This works because
                        // both card adapters are built from that same list.
                        TreeMap<Integer, String> treeMap = tarjetasSpinnerData.get(position);
                        registro.setIdTarjeta(treeMap.firstKey());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Nothing implemented
                    }
                }
        );
    }


    /**
     * The spinner position is stored unchanged as idRepeticion. Position 0 means no repetition is
     * added, and positions 1 to 8 select the cases in insertarRepeticionesSiFechaMenorToday, so
     * the order of the string array must match those cases.
     */
    private void setRepeticionSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.repeticion_SP);
        // Create an ArrayAdapter using the string array and the generic row layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.registro_repeticion,
                R.layout.generic_list_row);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(
                new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        registro.setIdRepeticion(position);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Nothing needs to be implemented.
                    }
                }
        );
    }


    private void setCategoriasSpinner() {
        // Categories are loaded once. Selecting one stores its id and rebuilds the subcategory
        // spinner for it.
        final ArrayList<Categoria> categorias =
                (ArrayList<Categoria>)Categoria.getAll(readableDB);
        Spinner categoriasSpinner = (Spinner)findViewById(R.id.categorias_SP);
        categoriasSpinner.setAdapter(
                new CategoriesListAdapter(categorias, this)
        );
        categoriasSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Categoria cat = categorias.get(position);
                        registro.setIdCategoria(cat.getId());
                        // Also runs on the spinner's first automatic selection, so the subcategory
                        // spinner is filled without the user touching anything.
                        setSubcategoriasSpinner();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Nothing needs to be implemented.
                    }
                }
        );
    }


    private void setSubcategoriasSpinner() {
        // Reloads the subcategories each time, filtered by the category id just stored in
        // registro.
        final ArrayList<Subcategoria> subCategorias =
                Subcategoria.getAll(readableDB, registro.getIdCategoria());
        Subcategoria emptySubCat = new Subcategoria();
        emptySubCat.setNombre(getResources().getString(R.string.sin_subcategoria));
        // The "no subcategory" entry sits at position 0, so position n maps to element n of this
        // extended list and not to the nth database row.
        subCategorias.add(0, emptySubCat);   // Empty subcategory
        Spinner subcategoriasSpinner = (Spinner)findViewById(R.id.subcategorias_SP);
        subcategoriasSpinner.setAdapter(
                new SubCategoriesListAdapter(subCategorias, context)
        );
        // Resets the choice so a subcategory id from the previously selected category does not
        // survive the switch.
        registro.setIdSubcategoria(0);
        subcategoriasSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Subcategoria subCat = subCategorias.get(position);
                        registro.setIdSubcategoria(subCat.getId());
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Nothing needs to be implemented.
                    }
                }
        );
    }


    private void setProyectosSpinner() {
        // Projects are loaded once. An idProyecto extra greater than 0 preselects that project and
        // stores it in registro before any selection event.
        final ArrayList<Proyecto> proyectos = (ArrayList<Proyecto>)Proyecto.getAll(readableDB);
        Spinner spinner = (Spinner)findViewById(R.id.proyectos_SP);
        spinner.setAdapter(
                new ProyectoListAdapter(proyectos, this)
        );

        int idProyecto = getIntent().getIntExtra("idProyecto", 0);
        if (idProyecto > 0) {
            registro.setIdProyecto(idProyecto);
            int proyectoPosition = 0;
            // The loop does not stop at a match, so the last match wins. If nothing matches,
            // position 0 stays selected.
            for (int i = 0; i < proyectos.size(); i++ ) {
                if (proyectos.get(i).getId() == idProyecto) {
                    proyectoPosition = i;
                }
            }
            // The selection is set before the listener is attached. Once the listener is attached,
            // the spinner's selection callback reports this position, and registro gets that
            // project's id.
            spinner.setSelection(proyectoPosition, false);
        }

        spinner.setOnItemSelectedListener(
                new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        Proyecto p = proyectos.get(position);
                        registro.setIdProyecto(p.getId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing.
                    }
                }
        );
    }


    /**
     * Leaves the screen without saving. The View parameter matches the signature of a click
     * handler.
     */
    public void cancelar(View view) {
        finish();
    }


    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, like Calendar.MONTH, so it is stored without adjustment.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The field shows dd/MM/yyyy, while registro keeps the SQL form of the same date.
        fechaRegistro_ET.setText(Utils.calendarTo_dd_MM_yyyy(myCalendar.getTime()));
        registro.setFecha(Utils.calendarTo_sqlString(myCalendar.getTime()));
    }


    /**
     * Called from onCreate; uses the date received in the intent, or today if none.
     */
    private void setDateTimeField() {
        // True when the caller passed a date string in dd/MM/yyyy form.
        boolean comingFromCalendar = false;

        String fecha = getIntent().getStringExtra("fecha");
        if (fecha == null) {
            fecha = Utils.todayDate_dd_MM_yyyy();
        } else {
            comingFromCalendar = true;
        }

        fechaRegistro_ET = (TextView) findViewById(R.id.fecha_registro);
        fechaRegistro_ET.setText(fecha);
        // registro gets a date here even if the user never opens the picker.
        registro.setFecha(Utils.string_dd_MM_yyyy_To_sqlString(fecha));

        CalendarDatePickerDialog calendarDatePickerDialog = (CalendarDatePickerDialog)
                getSupportFragmentManager().findFragmentByTag(FRAG_TAG_DATE_PICKER);
        // After the activity is recreated, a date picker that was still open would otherwise
        // report to the old, destroyed instance.
        if (calendarDatePickerDialog != null) {
            calendarDatePickerDialog.setOnDateSetListener(this);
        }

        // Only a passed-in date moves myCalendar. Otherwise it already holds today, so the picker
        // opens on the shown date in both cases.
        if (comingFromCalendar) {
            Calendar calSetDate = Calendar.getInstance();
            calSetDate.setTime(Utils.string_dd_MM_yyyy_ToDate(fecha));
            int day = calSetDate.get(Calendar.DAY_OF_MONTH);
            int month = calSetDate.get(Calendar.MONTH);
            int year = calSetDate.get(Calendar.YEAR);
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
        }

        fechaRegistro_ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get fragment manager
                FragmentManager fm = getSupportFragmentManager();

                // The picker opens on myCalendar's date, and its result comes back in onDateSet.
                CalendarDatePickerDialog
                        .newInstance(AddRegistro.this,
                                myCalendar.get(Calendar.YEAR),
                                myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)
                        )
                        .show(fm, FRAG_TAG_DATE_PICKER);
            }
        });

    }


    /**
     * Highlights the income button, greys out the expense button and sets ingreso to 1 and gasto
     * to 0. The two flags are always set together, so after either handler exactly one of them is
     * 1.
     */
    public void setIngreso(View view) {
        TextView ingreso_TV = (TextView) findViewById(R.id.ingreso);
        ingreso_TV.setBackgroundColor(getResources().getColor(R.color.color_ingreso));
        ingreso_TV.setTextColor(getResources().getColor(R.color.White));
        ingreso_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ingreso_white, 0, 0, 0);

        TextView gasto_TV = (TextView) findViewById(R.id.gasto);
        gasto_TV.setBackgroundColor(getResources().getColor(R.color.EEE));
        gasto_TV.setTextColor(getResources().getColor(R.color.TextColor));
        gasto_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gasto_gray, 0, 0, 0);

        this.registro.setIngreso(1);
        this.registro.setGasto(0);
    }


    /**
     * The mirror of setIngreso: it highlights expense and sets gasto to 1 and ingreso to 0.
     */
    public void setGasto(View view) {
        TextView ingreso_TV = (TextView) findViewById(R.id.ingreso);
        ingreso_TV.setBackgroundColor(getResources().getColor(R.color.EEE));
        ingreso_TV.setTextColor(getResources().getColor(R.color.TextColor));
        ingreso_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ingreso_gray, 0, 0, 0);

        TextView gasto_TV = (TextView) findViewById(R.id.gasto);
        gasto_TV.setBackgroundColor(getResources().getColor(R.color.color_gasto));
        gasto_TV.setTextColor(getResources().getColor(R.color.White));
        gasto_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gasto_white, 0, 0, 0);

        this.registro.setGasto(1);
        this.registro.setIngreso(0);
    }


    /**
     * Checks the amount, then the project, then the category, in that order. The first missing one
     * shows its message and the screen stays open. For example, an amount of "12.5" with project
     * id 0 shows only the account message and saves nothing.
     */
    public void guardar(View view) {
        // Check mandatory fields
        String cantidad = cantidad_ET.getText().toString();
        if (cantidad.isEmpty()) {
            String message = getResources().getString(R.string.debe_insertar_cantidad);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else if (this.registro.getIdProyecto() == 0) {
            String message = getResources().getString(R.string.debe_insertar_cuenta);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else if (this.registro.getIdCategoria() == 0) {
            String message = getResources().getString(R.string.debe_insertar_categoria);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else { // Data is ok - store entry in DB
            // The amount text comes from the picker in String.valueOf form, which
            // Double.parseDouble reads back.
            this.registro.setCantidad(Double.parseDouble(cantidad));

            if (numHorasEnabled) {
                String horas = ((EditText) findViewById(R.id.horas_ET)).getText().toString();
                // An empty hours field is stored as 0.0.
                double d = horas.isEmpty() ? 0.0 : Double.parseDouble(horas);
                registro.setNumHoras(d);
            }

            String notas = ((EditText) findViewById(R.id.notas_ET)).getText().toString();
            this.registro.setNotas(notas);

            // Spinner selection callbacks still run while the spinner is disabled, such as the
            // first selection after layout, so registro may hold a card id here. This resets it to
            // 0 whenever card use is off.
            if (!isTarjetasChecked) {
                this.registro.setIdTarjeta(0);
            }

            // The main record must be saved before the repetitions, because the next call
            // overwrites registro's date with each occurrence date.
            this.registro.add(this.writableDB);

            insertarRepeticionesSiFechaMenorToday();

            Utils.datosGuardados(this);
            finish();
        }
    }


    /**
     * Si la fecha del registro es anterior a hoy y tiene repeticion,
     * se añaden todas las repeticiones de los registros que han
     * pasado hasta hoy con la repeticion seleccionada.
     */
    private void insertarRepeticionesSiFechaMenorToday() {
        // Today at midnight, used only for the start-date test below. A record dated today adds no
        // repetitions.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        // Tomorrow at midnight is the cutoff. Each loop adds occurrences while the date is before
        // it, so today itself is included.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);

        // The record's date at midnight, so the comparison with today ignores the time of day.
        Calendar registroDate = Calendar.getInstance();
        registroDate.setTime(Utils.string_yyyy_MM_dd_ToDate(registro.getFecha()));
        registroDate.set(Calendar.HOUR_OF_DAY, 0);
        registroDate.set(Calendar.MINUTE, 0);
        registroDate.set(Calendar.SECOND, 0);


        // For a daily record dated three days ago, this adds rows for the two following days and
        // for today, three in all, then stops once the next date reaches tomorrow. Ids above 8
        // match no case and add nothing.
        if (registro.getIdRepeticion() > 0 && registroDate.before(today)) {
            Calendar fechaRepeticion = Calendar.getInstance();
            fechaRepeticion.setTime(Utils.sqlStringToDate(registro.getFecha()));
            fechaRepeticion.set(Calendar.SECOND, 1);
            // Month steps count from this date, so a day clamped in a short month comes back after it.
            Calendar fechaInicial = (Calendar) fechaRepeticion.clone();
            // Counts the month steps already applied. The month cases compute each next date as
            // fechaInicial plus veces times the step, rather than adding to the previous, possibly
            // clamped, date.
            int veces = 1;

            switch (registro.getIdRepeticion()) {
                case 1: // Diario
                    fechaRepeticion.add(Calendar.DAY_OF_MONTH, 1);
                    while (tomorrow.after(fechaRepeticion)) {
                        // The same registro object is reused for every occurrence: only its date
                        // changes before each addRepeticion call.
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    break;
                case 2: // Semanal
                    fechaRepeticion.add(Calendar.DAY_OF_MONTH, 7);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    break;
                // Fortnightly here means fixed 15-day steps. From 1 March this gives 16 March,
                // then 31 March.
                case 3: // Quincenal
                    fechaRepeticion.add(Calendar.DAY_OF_MONTH, 15);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.add(Calendar.DAY_OF_MONTH, 15);
                    }
                    break;
                case 4: // Mensual
                    // Calendar.add clamps the day to the month's length, and each step counts
                    // from the record's date. From 31 January with today 10 April (non-leap
                    // year), this gives 28 February and 31 March; 30 April is past tomorrow, so
                    // two rows are added.
                    fechaRepeticion.add(Calendar.MONTH, 1);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        fechaRepeticion.add(Calendar.MONTH, ++veces);
                    }
                    break;
                // Starting from 31 December, this gives 28 or 29 February (plus 2 months), then 30
                // April (plus 4 months), each clamped from the original day.
                case 5: // Bimensual
                    fechaRepeticion.add(Calendar.MONTH, 2);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        // veces becomes 2, 3, and so on, so the offsets are 4, 6, and so on months
                        // from the start.
                        fechaRepeticion.add(Calendar.MONTH, (++veces)*2);
                    }
                    break;
                // Same pattern with 3-month steps: offsets of 3, 6, 9 months from the record's
                // date.
                case 6: // Trimestral
                    fechaRepeticion.add(Calendar.MONTH, 3);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        fechaRepeticion.add(Calendar.MONTH, (++veces)*3);
                    }
                    break;
                // Same pattern with 4-month steps: offsets of 4, 8, 12 months.
                case 7: // Cuatrimestral
                    fechaRepeticion.add(Calendar.MONTH, 4);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        fechaRepeticion.add(Calendar.MONTH, (++veces)*4);
                    }
                    break;
                // Same pattern with 6-month steps: offsets of 6, 12, 18 months.
                case 8: // Semestral
                    fechaRepeticion.add(Calendar.MONTH, 6);
                    while (tomorrow.after(fechaRepeticion)) {
                        registro.setFecha(Utils.calendarTo_sqlString(fechaRepeticion.getTime()));
                        registro.addRepeticion(writableDB);
                        fechaRepeticion.setTime(fechaInicial.getTime());
                        fechaRepeticion.add(Calendar.MONTH, (++veces)*6);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handler that both readableDB and writableDB came from. Neither is used after
        // this point.
        dbHandler.close();
    }
}
