/*
 * Starts MainActivity as the launcher would, then walks its start-up checks and drawer sections by
 * tapping the drawer list, menu items, buttons and dialog buttons. Each test stores its accounts
 * and settings before arrancar, because start-up reads them on create. With no account start-up
 * sends the user to AddProyecto, a stored password raises a dialog, and due repetitions are added.
 * Config.appLaunched is a static flag shared with the app: it is reset in setUp and read back
 * after the password and Salir steps. The helpers idle the main looper after each tap, so fragment
 * transactions and dialog handlers run before any assertion.
 */
package torrarel.gastos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Tarjeta;
import torrarel.gastos.utils.Utils;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    SQLiteDatabase db;
    /**
     * Replaced by each arrancar, so assertions always refer to the most recently started activity.
     */
    MainActivity activity;

    @Before
    public void setUp() {
        // Static, so without this reset a value left by an earlier test could carry into this one.
        Config.appLaunched = false;
        db = new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * setup() runs create, start and resume and makes the activity visible, so the start-up checks
     * have run when this returns.
     */
    private ActivityController<MainActivity> arrancar() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    private void addProyecto(String nombre) {
        // An opaque colour; only the name matters in these tests.
        new Proyecto(nombre, 0xFF1E88E5).add(db);
    }

    /** Opens the drawer and taps the section, as a user does; returns the section shown. */
    private Fragment abrirSeccion(int posicion) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // The drawer fragment's root view is its ListView: positions 0 to 9, with 9 as Salir.
        ListView lista = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        shadowOf(lista).performItemClick(posicion);
        // Lets the section's fragment transaction commit so the container holds the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Null when nothing was started since the last read; a returned intent is removed from the
     * shadow's queue.
     */
    private Class<?> siguienteActividad() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intentClass(intent);
    }

    /**
     * Turns the component name back into a class so assertions compare classes; an unknown name
     * fails the test.
     */
    private static Class<?> intentClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Joins each item's string form with a trailing ';': two accounts give "Banco;Casa;", an empty
     * list gives "".
     */
    private static String textos(ListView lista) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            sb.append(lista.getAdapter().getItem(i)).append(';');
        }
        return sb.toString();
    }

    /**
     * The latest alert dialog from any activity, so it must be read right after the step that
     * shows it.
     */
    private static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles afterwards so the button's handler and any database write it makes have run.
     */
    private static void pulsar(AlertDialog dialog, int boton) {
        dialog.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSinCuentaAbreAddProyectoYConCuentaElResumen() {
        arrancar();
        // With no account stored, start-up forwards to AddProyecto.
        assertEquals(AddProyecto.class, siguienteActividad());

        addProyecto("Casa");
        // A new activity with one account stays on the summary and starts nothing.
        arrancar();
        assertNull(siguienteActividad());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResumenFragment);
        ListView drawer = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // Ten drawer entries, the summary checked at 0 and "Salir" last at 9.
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals(0, drawer.getCheckedItemPosition());
        assertEquals("Salir", drawer.getAdapter().getItem(9));
    }

    @Test
    public void repeticionDiariaDebidaSeAnadeUnaVezEnUnDiaNuevo() {
        addProyecto("Casa");
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DAY_OF_MONTH, -1);
        Registro registro = new Registro();
        registro.setCantidad(5);
        registro.setIdProyecto(1);
        registro.setIdCategoria(1);
        registro.setGasto(1);
        registro.setIdRepeticion(1);
        registro.setFecha(Utils.calendarTo_sqlString(ayer.getTime()));
        registro.add(db);
        // Setting Config's date to yesterday makes this start a new day for the repetition check.
        db.execSQL("UPDATE config SET fecha = ?", new Object[]{Utils.dateTo_yyyy_MM_dd(ayer.getTime())});

        ActivityController<MainActivity> controller = arrancar();
        List<Registro> registros = Registro.getAll(db);
        // The daily record of yesterday gains one row for today, listed second, and the config
        // date moves to today.
        assertEquals(2, registros.size());
        assertTrue(registros.get(1).getFecha().startsWith(Utils.todayDate_YYYY_mm_DD()));
        assertEquals(Utils.todayDate_YYYY_mm_DD(), Config.getFecha(db));

        // The config date is now today, so resuming again adds nothing.
        controller.pause().resume();
        assertEquals(2, Registro.getAll(db).size());

        // A monthly record of the 31st is back on the 31st after a short month.
        registro.setIdRepeticion(4);
        // The same object is added again as a second, monthly record; add is expected to set the
        // repetition id that the lookups below use.
        registro.setFecha("2025-01-31 00:00:00");
        registro.add(db);
        // A config date of the 1st of the next month makes start-up add the monthly rows: the 31st
        // falls back to the 28th in the short month, then returns to the 31st.
        db.execSQL("UPDATE config SET fecha = ?", new Object[]{"2025-02-01"});
        arrancar();
        assertNotNull(Registro.get(db, registro.getRegistrosRepeticionId(), "2025-02-28"));
        assertNotNull(Registro.get(db, registro.getRegistrosRepeticionId(), "2025-03-31"));
    }

    @Test
    public void contrasenaSePideYUnaErroneaCierraLaApp() {
        addProyecto("Casa");
        Config.updatePwd(db, "1234");

        arrancar();
        AlertDialog dialog = dialogo();
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText("9999");
        pulsar(dialog, AlertDialog.BUTTON_POSITIVE);
        // A wrong password finishes the activity.
        assertTrue(activity.isFinishing());

        arrancar();
        dialog = dialogo();
        ((EditText) shadowOf(dialog).getView()).setText("1234");
        pulsar(dialog, AlertDialog.BUTTON_POSITIVE);
        // The right one keeps the activity open and sets the static launched flag.
        assertFalse(activity.isFinishing());
        assertTrue(Config.appLaunched);
    }

    @Test
    public void cuentasListaYAbreAddProyecto() {
        addProyecto("Casa");
        addProyecto("Banco");
        ActivityController<MainActivity> controller = arrancar();
        // Position 3 is the accounts section, titled Cuentas.
        assertTrue(abrirSeccion(3) instanceof ProyectosFragment);
        assertEquals("Cuentas", activity.getSupportActionBar().getTitle());
        ListView lista = (ListView) activity.findViewById(R.id.proyectos_LV);
        // Banco is listed first though Casa was inserted first.
        assertEquals("Banco;Casa;", textos(lista));

        shadowOf(activity).clickMenuItem(R.id.ic_add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProyecto.class, intentClass(add));
        // A new account is started without the account-id extra; the row click below opens the
        // same screen with Casa's name filled in.
        assertFalse(add.hasExtra("torrarel.wipi.ProyectosFragment.PROYECTO_ID"));

        shadowOf(lista).performItemClick(1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        AddProyecto addProyecto = Robolectric.buildActivity(AddProyecto.class, edit).setup().get();
        EditText nombre = (EditText) addProyecto.findViewById(R.id.ET);
        assertEquals("Casa", nombre.getText().toString());
        nombre.setText("Hogar");
        addProyecto.findViewById(R.id.guardar_BT).performClick();
        assertTrue(addProyecto.isFinishing());

        // A full stop and restart cycle on the same activity, after which the same list view shows
        // the renamed account.
        controller.pause().stop().restart().start().resume();
        assertEquals("Banco;Hogar;", textos(lista));
    }

    @Test
    public void tarjetasSeAnadenRenombranYEliminan() {
        addProyecto("Casa");
        arrancar();
        // Position 5 is the cards section.
        assertTrue(abrirSeccion(5) instanceof TarjetasFragment);
        assertEquals("Tarjetas", activity.getSupportActionBar().getTitle());
        ListView lista = (ListView) activity.findViewById(R.id.tarjetas_LV);

        shadowOf(activity).clickMenuItem(R.id.ic_add);
        ((EditText) shadowOf(dialogo()).getView()).setText("Visa");
        // The add dialog's view is its name field; the positive button saves it.
        pulsar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Visa;", textos(lista));

        // Tapping a card reopens the dialog with its current name; positive renames it in place,
        // keeping one row.
        shadowOf(lista).performItemClick(0);
        EditText nombre = (EditText) shadowOf(dialogo()).getView();
        assertEquals("Visa", nombre.getText().toString());
        nombre.setText("Master");
        pulsar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        List<Tarjeta> tarjetas = Tarjeta.getAll(db);
        assertEquals(1, tarjetas.size());
        assertEquals("Master", tarjetas.get(0).getNombre());
        assertEquals("Master;", textos(lista));

        shadowOf(lista).performItemClick(0);
        // The neutral button deletes the card, emptying both the table and the list.
        pulsar(dialogo(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(Tarjeta.getAll(db).isEmpty());
        assertEquals("", textos(lista));
    }

    @Test
    public void ajustesAbrenSusPantallasYLasHorasSeMuestranEnAddRegistro() {
        addProyecto("Casa");
        arrancar();
        // Position 8 is the settings section; each of its three buttons starts its own screen.
        assertTrue(abrirSeccion(8) instanceof AjustesFragment);
        assertEquals("Ajustes", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.divisa_BT).performClick();
        assertEquals(EditDivisa.class, siguienteActividad());
        activity.findViewById(R.id.password_BT).performClick();
        assertEquals(Password.class, siguienteActividad());
        activity.findViewById(R.id.desbloquear_BT).performClick();
        assertEquals(Desbloquear.class, siguienteActividad());

        // The hours switch starts off on a new database; a click stores 1 in config.
        Switch horas = (Switch) activity.findViewById(R.id.horas_SW);
        assertFalse(horas.isChecked());
        horas.performClick();
        assertEquals(1, Config.getHoras(db));

        assertTrue(abrirSeccion(0) instanceof ResumenFragment);
        // The summary's add item builds the AddRegistro intent; with hours on, the hours field
        // wrapper is visible.
        shadowOf(activity).clickMenuItem(R.id.ic_add);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AddRegistro addRegistro = Robolectric.buildActivity(AddRegistro.class, intent).setup().get();
        assertEquals(View.VISIBLE, addRegistro.findViewById(R.id.horas_LL_wrapper).getVisibility());
    }

    @Test
    public void salirCierraLaApp() {
        addProyecto("Casa");
        arrancar();
        // Set by hand so that the Salir entry's clearing of it shows.
        Config.appLaunched = true;
        // Position 9 is Salir: it finishes the activity and clears the launched flag.
        abrirSeccion(9);
        assertTrue(activity.isFinishing());
        assertFalse(Config.appLaunched);
    }
}
