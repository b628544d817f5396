/*
 * Drives the record and budget forms through their real widgets, then reads the rows back from the
 * database. Amounts are typed on the number picker's keypad, dates are chosen in the calendar
 * picker, spinners are set by position and buttons are clicked. Each screen is built from an
 * Intent shaped like the one its caller builds, so the extras used here are what the screens
 * exchange. The main looper is idled after each step, because the pickers are fragments whose
 * transactions and callbacks only run then. cuenta and categoria each insert one row and return
 * the id the database gave it.
 */
package torrarel.gastos;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Presupuesto;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Repeticion;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.database.Tarjeta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * AddRegistro, EditRegistro and AddPresupuesto, each started with the Intent its caller builds,
 * filled through its pickers and spinners, its buttons clicked, the result read from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordEditingTest {
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHandler(app).getWritableDatabase();
    }

    /**
     * Runs all tasks posted to the main looper, including fragment commits and dialog dismissals.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the id back instead of assuming 1; get(0) is the new row, as each test adds at most
     * one account.
     */
    private int cuenta() {
        new Proyecto("Casa", 0xFF1E88E5).add(db);
        return Proyecto.getAll(db).get(0).getId();
    }

    /**
     * Likewise for the single category each test adds.
     */
    private int categoria() {
        new Categoria(0, "Comida", 0xFFE53935).add(db);
        return Categoria.getAll(db).get(0).getId();
    }

    /**
     * Idles after setup so fragments or dialogs posted during start-up are in place before the
     * screen is touched.
     */
    private <T extends FragmentActivity> T abrir(Class<T> clase, Intent intent) {
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        idle();
        return activity;
    }

    private static void teclear(FragmentActivity a, String digitos) {
        teclear(a, R.id.cantidad_ET, digitos);
    }

    /** Types the digits on the number picker's keypad and presses Set; a tap on the field opens it. */
    private static void teclear(FragmentActivity a, int campo, String digitos) {
        // The number picker is a fragment tagged number_dialog; it is reused while still added,
        // and otherwise a tap on the field opens a new one.
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("number_dialog");
        if (picker == null || !picker.isAdded()) {
            a.findViewById(campo).performClick();
            idle();
            picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("number_dialog");
        }
        // Each character is pressed on the keypad button with that exact label, so "125" presses
        // 1, 2 and 5; a missing key fails the assertion.
        for (char c : digitos.toCharArray()) {
            assertTrue(pulsar(picker.getView(), String.valueOf(c)));
        }
        // Set hands the typed number to the field; idle lets its callbacks run.
        picker.getView().findViewById(R.id.set_button).performClick();
        idle();
    }

    /**
     * Depth-first search from v for a Button whose text equals texto. It returns performClick's
     * result, which is false for a button without a listener, so a dead key also fails.
     */
    private static boolean pulsar(View v, String texto) {
        if (v instanceof Button && texto.contentEquals(((Button) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (pulsar(((ViewGroup) v).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }

    private static void click(FragmentActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Presses positive on the latest alert, such as a delete confirmation.
     */
    private static void confirmar() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Intent nuevoRegistro(boolean isGastos, int idProyecto) {
        // As ResumenFragment's + builds it
        return new Intent(app, AddRegistro.class).putExtra("isGastos", isGastos).putExtra("idProyecto", idProyecto);
    }

    /** The record as RegistrosFragment's list hands it to EditRegistro. */
    private Intent editar(int idRegistro) {
        // Reads records over a wide date range with both filters 0 and passes the one with this id
        // as a parcelable, the way the list hands it over; no match fails the test.
        for (Registro r : Registro.getRegistrosByDate(db, "2000-01-01", "2100-01-01", 0, 0)) {
            if (r.getId() == idRegistro) return new Intent(app, EditRegistro.class).putExtra("registro", r);
        }
        throw new AssertionError("registro " + idRegistro);
    }

    /**
     * Returns the last row from getAll rather than r, so the id and repetition id are the ones the
     * database assigned; this assumes the newest row comes last.
     */
    private Registro guardado(int idProyecto, int idCategoria, int idRepeticion, String fecha) {
        Registro r = new Registro();
        r.setCantidad(30);
        r.setIdProyecto(idProyecto);
        r.setIdCategoria(idCategoria);
        r.setIdRepeticion(idRepeticion);
        r.setGasto(1);
        r.setFecha(fecha);
        r.setNotas("luz");
        r.add(db);
        return Registro.getAll(db).get(Registro.getAll(db).size() - 1);
    }

    @Test
    public void addsAnExpenseAndAnIncome() {
        int idProyecto = cuenta();
        int idCategoria = categoria();
        // Pan is the category's only subcategory, picked at spinner position 1 below.
        new Subcategoria("Pan", idCategoria).add(db);
        new Tarjeta("Visa").add(db);
        // Hours on, so the hours field is shown and its value stored.
        Config.updateHoras(db, 1);

        // The intent passes account id 0, yet the saved record is expected to carry the only
        // account's id.
        AddRegistro gasto = abrir(AddRegistro.class, nuevoRegistro(true, 0));
        teclear(gasto, "125");
        // The hours field has its own picker, opened by tapping it.
        teclear(gasto, R.id.horas_ET, "3");
        ((Spinner) gasto.findViewById(R.id.subcategorias_SP)).setSelection(1);
        idle();
        ((EditText) gasto.findViewById(R.id.notas_ET)).setText("pan");
        click(gasto, R.id.guardar_BT);
        assertTrue(gasto.isFinishing());

        AddRegistro ingreso = abrir(AddRegistro.class, nuevoRegistro(false, idProyecto));
        teclear(ingreso, "1000");
        // Ticking the card box links the income to the only card; the expense, left unticked,
        // keeps card 0.
        click(ingreso, R.id.tarjetas_CB);
        click(ingreso, R.id.guardar_BT);

        ArrayList<Registro> registros = Registro.getAll(db);
        assertEquals(2, registros.size());
        Registro r = registros.get(0);
        assertEquals(125.0, r.getCantidad(), 0);
        assertEquals(1, r.getGasto());
        assertEquals(0, r.getIngreso());
        assertEquals(idProyecto, r.getIdProyecto());
        assertEquals(idCategoria, r.getIdCategoria());
        assertEquals("pan", r.getNotas());
        assertEquals(3.0, r.getNumHoras(), 0);
        assertEquals(Subcategoria.getAll(db, idCategoria).get(0).getId(), r.getIdSubcategoria());
        assertEquals(0, r.getIdTarjeta());
        // Today's date in the first ten characters; the rest is the time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), r.getFecha().substring(0, 10));
        assertEquals(1000.0, registros.get(1).getCantidad(), 0);
        assertEquals(1, registros.get(1).getIngreso());
        assertEquals(0, registros.get(1).getGasto());
        assertEquals(Tarjeta.getAll(db).get(0).getId(), registros.get(1).getIdTarjeta());
    }

    @Test
    public void refusesARecordWithoutAmountAccountOrCategory() {
        // The checks run in the order amount, account, category, and each refusal is a toast.
        AddRegistro a = abrir(AddRegistro.class, nuevoRegistro(true, 0));
        click(a, R.id.guardar_BT);
        assertEquals(app.getString(R.string.debe_insertar_cantidad), ShadowToast.getTextOfLatestToast());
        teclear(a, "5");
        click(a, R.id.guardar_BT);
        assertEquals(app.getString(R.string.debe_insertar_cuenta), ShadowToast.getTextOfLatestToast());

        // A new screen after adding an account, so the account check passes and only the missing
        // category is reported; nothing is saved and the screen stays open.
        cuenta();
        a = abrir(AddRegistro.class, nuevoRegistro(true, 0));
        teclear(a, "5");
        click(a, R.id.guardar_BT);
        assertEquals(app.getString(R.string.debe_insertar_categoria), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(Registro.getAll(db).isEmpty());
    }

    @Test
    public void aPastDailyRecordGetsItsRowsUpToToday() {
        int idProyecto = cuenta();
        categoria();
        Calendar hace3 = Calendar.getInstance();
        hace3.add(Calendar.DAY_OF_MONTH, -3);
        // As CalendarioFragment's + builds it
        Intent intent = new Intent(app, AddRegistro.class)
                .putExtra("fecha", new SimpleDateFormat("dd-MM-yyyy").format(hace3.getTime()))
                .putExtra("idProyecto", idProyecto);
        // The fecha extra, in dd-MM-yyyy, dates the record three days ago.
        AddRegistro a = abrir(AddRegistro.class, intent);
        teclear(a, "2");
        ((Spinner) a.findViewById(R.id.repeticion_SP)).setSelection(1); // Diaria
        idle();
        click(a, R.id.guardar_BT);

        ArrayList<Registro> registros = Registro.getAll(db);
        // Daily from three days ago to today: days -3, -2, -1 and 0 give 4 rows that share one
        // repetition id and a single Repeticion row.
        assertEquals(4, registros.size());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < 4; i++) {
            assertEquals(f.format(hace3.getTime()), registros.get(i).getFecha().substring(0, 10));
            assertEquals(registros.get(0).getRegistrosRepeticionId(), registros.get(i).getRegistrosRepeticionId());
            hace3.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(1, Repeticion.getAll(db).size());

        // A monthly record of the 31st is back on the 31st after a short month.
        a = abrir(AddRegistro.class, intent.putExtra("fecha", "31-01-2025"));
        // The same intent with fecha replaced, now a monthly record of the 31st of January.
        teclear(a, "2");
        ((Spinner) a.findViewById(R.id.repeticion_SP)).setSelection(4); // Mensual
        idle();
        click(a, R.id.guardar_BT);
        // Index 4 is the first row of this second record, after the four daily ones.
        int idRepeticion = Registro.getAll(db).get(4).getRegistrosRepeticionId();
        // The 31st becomes the 28th in February and the 31st again in March.
        assertNotNull(Registro.get(db, idRepeticion, "2025-02-28"));
        assertNotNull(Registro.get(db, idRepeticion, "2025-03-31"));
    }

    @Test
    public void editsARecordAndSavesIt() {
        int idProyecto = cuenta();
        int idCategoria = categoria();
        Registro r = guardado(idProyecto, idCategoria, 0, "2026-01-10 10:00:00");

        // The stored 30 is shown as Java prints a double, "30.0".
        EditRegistro e = abrir(EditRegistro.class, editar(r.getId()));
        assertEquals("30.0", ((EditText) e.findViewById(R.id.cantidad_ET)).getText().toString());
        // Typing replaces the amount with 45 rather than appending to it.
        teclear(e, "45");
        click(e, R.id.ingreso);
        // Opens the date picker, registered under the activity's class name.
        click(e, R.id.fecha_registro);
        CalendarDatePickerDialog fecha = (CalendarDatePickerDialog) e.getSupportFragmentManager()
                .findFragmentByTag("torrarel.gastos.EditRegistro");
        // Months are zero-based, so FEBRUARY with 3 is the 3rd of February.
        fecha.onDayOfMonthSelected(2026, Calendar.FEBRUARY, 3);
        fecha.getView().findViewById(R.id.done).performClick();
        idle();
        ((EditText) e.findViewById(R.id.notas_ET)).setText("agua");
        click(e, R.id.guardar_BT);

        assertTrue(e.isFinishing());
        Registro editado = Registro.get(db, r.getId());
        assertEquals(45.0, editado.getCantidad(), 0);
        assertEquals(1, editado.getIngreso());
        assertEquals(0, editado.getGasto());
        assertEquals("2026-02-03", editado.getFecha().substring(0, 10));
        assertEquals("agua", editado.getNotas());
        assertEquals(idCategoria, editado.getIdCategoria());
        // Saving updates the same row rather than adding one, and leaves the category as it was.
        assertEquals(1, Registro.getAll(db).size());

        // A monthly repetition given to a record of the 31st is back on the 31st after a short month.
        r = guardado(idProyecto, idCategoria, 0, "2025-01-31 10:00:00");
        // A record with no repetition is made monthly while editing, at spinner position 4.
        e = abrir(EditRegistro.class, editar(r.getId()));
        ((Spinner) e.findViewById(R.id.repeticion_SP)).setSelection(4); // Mensual
        idle();
        click(e, R.id.guardar_BT);
        // A single day with filter 0 finds one row each on the 28th of February and the 31st of
        // March.
        assertEquals(1, Registro.getRegistrosByDate(db, "2025-02-28", 0).size());
        assertEquals(1, Registro.getRegistrosByDate(db, "2025-03-31", 0).size());
    }

    @Test
    public void aRepeatingRecordIsNotEditedButIsDeletedWithItsRepetition() {
        // Both records are dated now, so the monthly one has no later rows yet and the table holds
        // just the two.
        String hoy = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        int idProyecto = cuenta(), idCategoria = categoria();
        Registro otro = guardado(idProyecto, idCategoria, 0, hoy);
        Registro r = guardado(idProyecto, idCategoria, 4, hoy);
        // Only the monthly one gets its repeticion row, linked both ways
        ArrayList<Repeticion> repeticiones = Repeticion.getAll(db);
        assertEquals(1, repeticiones.size());
        assertEquals(r.getId(), repeticiones.get(0).getIdRegistro());
        assertEquals(4, repeticiones.get(0).getIdRepeticion());
        assertEquals(repeticiones.get(0).getId(), r.getRegistrosRepeticionId());
        assertEquals(0, otro.getRegistrosRepeticionId());

        EditRegistro e = abrir(EditRegistro.class, editar(r.getId()));
        ((EditText) e.findViewById(R.id.notas_ET)).setText("gas");
        // Saving a record that has a repetition is refused with an alert; the notes in the
        // database stay "luz".
        click(e, R.id.guardar_BT);
        assertEquals(app.getString(R.string.no_se_puede_modificar_registro),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(e.isFinishing());
        assertEquals("luz", Registro.get(db, r.getId()).getNotas());

        // Delete asks for confirmation; confirming removes the record and its Repeticion row but
        // not the other record.
        click(e, R.id.eliminar_BT);
        confirmar();
        assertTrue(e.isFinishing());
        assertNull(Registro.get(db, r.getId()));
        assertEquals(otro.getId(), Registro.getAll(db).get(0).getId());
        assertEquals(1, Registro.getAll(db).size());
        assertTrue(Repeticion.getAll(db).isEmpty());
    }

    @Test
    public void addsABudgetRefusesItsDuplicateEditsAndDeletesIt() {
        int idProyecto = cuenta();
        int idCategoria = categoria();
        // As PresupuestosFragment's + builds it
        Intent nuevo = new Intent(app, AddPresupuesto.class).putExtra("idProyecto", idProyecto).putExtra("mensual", true);
        // A monthly budget for the account with no category chosen; the saved row is expected to
        // take the only category and subcategory 0.
        AddPresupuesto a = abrir(AddPresupuesto.class, nuevo);
        teclear(a, "200");
        click(a, R.id.guardar_BT);
        assertTrue(a.isFinishing());

        // The same intent again: a second monthly budget for that account and category is refused
        // with a toast, and the screen stays open.
        a = abrir(AddPresupuesto.class, nuevo);
        teclear(a, "300");
        click(a, R.id.guardar_BT);
        assertEquals(app.getString(R.string.presupuesto_ya_existe_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ArrayList<Presupuesto> presupuestos = Presupuesto.getAll(db);
        assertEquals(1, presupuestos.size());
        Presupuesto p = presupuestos.get(0);
        assertEquals(200.0, p.getCantidad(), 0);
        assertEquals(1, p.getMensual());
        assertEquals(idCategoria, p.getIdCategoria());
        assertEquals(0, p.getIdSubcategoria());

        // As a PresupuestosListAdapter row builds it
        Intent editar = new Intent(app, AddPresupuesto.class).putExtra("idPresupuesto", p.getId());
        // Opened with only the budget id, so the screen must load the rest from the database.
        a = abrir(AddPresupuesto.class, editar);
        teclear(a, "250");
        // Switching to annual clears the monthly flag and keeps the account.
        click(a, R.id.anual);
        click(a, R.id.guardar_BT);
        p = Presupuesto.get(db, p.getId());
        assertEquals(250.0, p.getCantidad(), 0);
        assertEquals(1, p.getAnual());
        assertEquals(0, p.getMensual());
        assertEquals(idProyecto, p.getIdProyecto());

        a = abrir(AddPresupuesto.class, editar);
        // Delete, once confirmed, removes the budget and finishes the screen.
        click(a, R.id.eliminar_BT);
        confirmar();
        assertTrue(a.isFinishing());
        assertTrue(Presupuesto.getAll(db).isEmpty());
    }
}
