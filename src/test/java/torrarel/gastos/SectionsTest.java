/*
 * Drives MainActivity under Robolectric against a database filled before each test, opening each
 * screen through the drawer's list or the action bar menu. Each test then checks the figures,
 * rows, colours and started intents that screen shows. datos writes the records straight into the
 * app's database before the activity is built, so the activity starts with them already stored.
 * Every user action is followed by idle, because the assertions read views only after the main
 * looper has run what that action queued.
 */
package torrarel.gastos;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import hirondelle.date4j.DateTime;
import torrarel.gastos.adapters.GastosIngresosListAdapter;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.GastosIngresos;
import torrarel.gastos.database.Presupuesto;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.database.Tarjeta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's sections reached through the drawer, on account Casa (1), categories Comida (1,
 * subcategory Super) and Sueldo (2), card Visa (1). Today: Comida/Super 30 by card, Comida 20
 * cash, Sueldo 100 income; 400 days ago (always an earlier year) Comida 7.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    /**
     * Writable connection to the app's database, used to seed records and budgets and, in the
     * report test, to query a year directly.
     */
    SQLiteDatabase db;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Taken when the test object is built; the calendar and report tests compare the screens
     * against its day, month and year.
     */
    Calendar hoy = Calendar.getInstance();

    @Before
    public void datos() {
        // The records must be stored before buildActivity, since setup takes the activity through
        // create, start and resume, and the tests expect the first screen to show them without any
        // refresh.
        db = new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase();
        new Proyecto("Casa", Color.BLUE).add(db);
        new Categoria(0, "Comida", Color.RED).add(db);
        new Categoria(0, "Sueldo", Color.GREEN).add(db);
        new Subcategoria("Super", 1).add(db);
        new Tarjeta("Visa").add(db);
        // The ids passed rely on the order of the adds above; 0 as subcategory means none, 0 as
        // card means cash.
        registro(1, 1, 1, 30, true, 0);
        registro(1, 0, 0, 20, true, 0);
        registro(2, 0, 0, 100, false, 0);
        // 400 days back always lands in an earlier year, so this 7 only colours a calendar day;
        // every total below comes from the three records of today.
        registro(1, 0, 0, 7, true, 400);
        // setup runs create, start, postCreate, resume and visible in turn.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Stores one record on account 1 dated diasAtras days before today; gasto sets exactly one of
     * the expense and income flags.
     */
    private void registro(int idCat, int idSub, int idTarjeta, double cantidad, boolean gasto, int diasAtras) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -diasAtras);
        Registro r = new Registro();
        r.setIdProyecto(1);
        r.setIdCategoria(idCat);
        r.setIdSubcategoria(idSub);
        r.setIdTarjeta(idTarjeta);
        r.setCantidad(cantidad);
        r.setGasto(gasto ? 1 : 0);
        r.setIngreso(gasto ? 0 : 1);
        // Stored as yyyy-MM-dd HH:mm:ss text, formatted with Locale.US so the digits do not depend
        // on the device locale.
        r.setFecha(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " 12:00:00");
        r.add(db);
    }

    private static void idle() {
        // Runs every task already queued on the main looper; fragment commits started by a click
        // are posted there, so assertions made before this would still see the old screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer's list row, as a user does. */
    private void seccion(int posicion) {
        // The drawer's root view is its ListView; clicking a row's real view, with its position as
        // both position and id, mimics a tap, and idle then lets the new section replace the
        // container's fragment.
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        ListView lista = (ListView) drawer.getView();
        lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
        idle();
    }

    /**
     * The fragment currently filling R.id.container, i.e. the section on screen.
     */
    private Fragment seccionActual() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        // clickMenuItem returns false when no enabled item has that id, so the assert fails on a
        // menu item the current section does not offer.
        assertTrue(shadowOf(activity).clickMenuItem(id));
        idle();
    }

    /**
     * Each label is compared with its prefix, so values are passed already formatted with two
     * decimals, e.g. saldo 100 - 50 gives "50.00".
     */
    private void totales(String gastos, String ingresos, String saldo) {
        assertEquals("Gastos: " + gastos, texto(R.id.total_gastos_TV));
        assertEquals("Ingresos: " + ingresos, texto(R.id.total_ingresos_TV));
        assertEquals("Saldo: " + saldo, texto(R.id.total_TV));
    }

    @Test
    public void resumenMuestraCategoriasYCambiaAIngresos() {
        // The summary is the section shown at start; its default range leaves out the 7 of 400
        // days ago.
        assertTrue(seccionActual() instanceof ResumenFragment);
        ExpandableListView lista = (ExpandableListView) activity.findViewById(R.id.expandable_list_view);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        // Comida is 30 + 20 = 50, the only expense category, hence 100.0%; its child Super is 30
        // of 50 = 60.0%.
        assertEquals("Comida   50.00 €   -   100.0%",
                texto(adapter.getGroupView(0, true, null, lista), R.id.progress_row_nombre));
        assertEquals("Super   30.00 €   -   60.0%",
                texto(adapter.getChildView(0, 0, true, null, lista), R.id.progress_row_nombre));
        totales("50.00", "100.00", "50.00");

        // Switching to income swaps the list's adapter, so it is read again; the expense adapter
        // is kept to test view reuse.
        menu(R.id.menu_ic_gastos_ingresos);
        ExpandableListAdapter gastos = adapter;
        adapter = lista.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        View fila = adapter.getGroupView(0, false, null, lista);
        assertEquals("Sueldo   100.00 €   -   100.0%", texto(fila, R.id.progress_row_nombre));
        assertEquals(0, adapter.getChildrenCount(0));
        // The row of a category without subcategories, reused for one with them, expands again.
        gastos.getGroupView(0, false, fila, lista);
        // fila is the convertView, so whatever the Sueldo row left set must be reset by the
        // expense adapter's getGroupView.
        assertEquals(View.VISIBLE, fila.findViewById(R.id.ver_registros_categoria).getVisibility());
        assertFalse(fila.isClickable());
        // The action bar title names the type now shown.
        assertEquals("Ingresos", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void registrosMuestraTotalesYFiltraPorTarjeta() {
        // Drawer position 1 is the records list.
        seccion(1);
        assertTrue(seccionActual() instanceof RegistrosFragment);
        ListView lista = (ListView) activity.findViewById(R.id.registros_LV);
        // Three records of today; the one 400 days ago falls outside the shown dates.
        assertEquals(3, lista.getAdapter().getCount());
        totales("50.00", "100.00", "50.00");

        Spinner tarjetas = (Spinner) activity.findViewById(R.id.tarjetas_SP);
        tarjetas.setSelection(2);   // Visa, after "all cards" and "cash only"
        idle();
        // Only the 30 paid by Visa stays; with no income, saldo is 0 - 30 = -30.00.
        assertEquals(1, lista.getAdapter().getCount());
        totales("30.00", "0.00", "-30.00");

        tarjetas.setSelection(1);   // cash only
        idle();
        // Cash only keeps the 20 expense and the 100 income, which has card 0: 100 - 20 = 80.00.
        assertEquals(2, lista.getAdapter().getCount());
        totales("20.00", "100.00", "80.00");

        // The filter stays when the screen comes back (e.g. from AddRegistro)
        controller.pause().stop().restart().start().resume();
        idle();
        // Position 1, cash only, survives the stop and restart, and the totals still match that
        // filter rather than all records.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.tarjetas_SP)).getSelectedItemPosition());
        totales("20.00", "100.00", "80.00");

        // The eye item hides the filter controls: the card spinner and the date range.
        menu(R.id.ic_eye);
        assertEquals(View.GONE, activity.findViewById(R.id.tarjetas_SP).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fechas_LL).getVisibility());
    }

    @Test
    public void calendarioColoreaDiasYListaElDiaTocado() {
        // Drawer position 2 is the calendar.
        seccion(2);
        assertTrue(seccionActual() instanceof CalendarioFragment);
        FragmentManager fm = activity.getSupportFragmentManager();
        CaldroidFragment caldroid = (CaldroidFragment) fm.findFragmentById(R.id.calendario_view);
        DateTime hoyDT = CalendarHelper.convertDateToDateTime(new Date());
        // Today holds both expenses and income, so its cell takes the mixed colour; 400 days ago
        // has only an expense.
        assertEquals(activity.getResources().getColor(R.color.color_ingreso_gasto),
                ((ColorDrawable) caldroid.getBackgroundForDateTimeMap().get(hoyDT)).getColor());
        assertEquals(activity.getResources().getColor(R.color.color_gasto),
                ((ColorDrawable) caldroid.getBackgroundForDateTimeMap().get(hoyDT.minusDays(400))).getColor());

        // Tap today's cell on this month's page (its 1st in the first row): the pages of the months
        // beside it may show the same day in their first or last row
        DateTime primero = hoyDT.minusDays(hoyDT.getDay() - 1);
        // Counts the pages tapped; it must end at 1, else the page picked is ambiguous or missing.
        int tocados = 0;
        for (DateGridFragment pagina : caldroid.getFragments()) {
            List<DateTime> dias = pagina.getGridAdapter().getDatetimeList();
            int i = dias.indexOf(hoyDT);
            // A page whose first row, indices 0 to 6, holds the 1st of this month is this month's
            // page; the previous month's page shows that 1st only in a later row, and the next
            // month's page not at all.
            if (dias.indexOf(primero) >= 0 && dias.indexOf(primero) < 7) {
                GridView grid = pagina.getGridView();
                // The grid has children only for visible cells, so index i is shifted by the first
                // visible position to reach the cell's view.
                assertTrue(grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i));
                tocados++;
            }
        }
        assertEquals(1, tocados);
        // The tap fills the list with today's three records and shows 50.00€ for the day.
        assertEquals(3, ((ListView) activity.findViewById(R.id.registros_LV)).getAdapter().getCount());
        assertEquals("50.00€", texto(R.id.selected_day_amount_TV));
        // The day's name ends with today's day of the month.
        assertTrue(texto(R.id.selected_day_name_TV).endsWith(" " + hoy.get(Calendar.DAY_OF_MONTH)));

        // Choosing the calendar again, with a day remembered, opens it again
        seccion(2);
        // With the calendar opened again, the eye item hides the calendar view itself.
        menu(R.id.ic_eye);
        assertEquals(View.GONE, activity.findViewById(R.id.calendario_view).getVisibility());
    }

    @Test
    public void categoriasListaSusSubcategorias() {
        // Drawer position 4 lists all categories: Comida with its subcategory Super, Sueldo with
        // none.
        seccion(4);
        ExpandableListView lista = (ExpandableListView) activity.findViewById(R.id.categorias_ELV);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        View comida = adapter.getGroupView(0, false, null, lista);
        View sueldo = adapter.getGroupView(1, false, null, lista);
        assertEquals("Comida", texto(comida, R.id.categoria_TV));
        assertEquals("Sueldo", texto(sueldo, R.id.categoria_TV));
        // each circle keeps its own category's colour
        assertEquals(Color.RED, colorCirculo(comida));
        assertEquals(Color.GREEN, colorCirculo(sueldo));
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("Super", texto(adapter.getChildView(0, 0, true, null, lista), R.id.subcategoria_TV));
        assertEquals(0, adapter.getChildrenCount(1));
    }

    private int colorCirculo(View fila) {
        // The circle's background is a GradientDrawable; the default colour of its ColorStateList
        // is the one compared with the category colour.
        return ((GradientDrawable) fila.findViewById(R.id.categoria_circle).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Stores a budget on account 1 for a category, or for one of its subcategories when idSub is
     * non-zero; mensual sets exactly one of the monthly and annual flags.
     */
    private void presupuesto(int idCat, int idSub, boolean mensual, double cantidad) {
        Presupuesto p = new Presupuesto();
        p.setIdProyecto(1);
        p.setIdCategoria(idCat);
        p.setIdSubcategoria(idSub);
        p.setMensual(mensual ? 1 : 0);
        p.setAnual(mensual ? 0 : 1);
        p.setCantidad(cantidad);
        p.add(db);
    }

    @Test
    public void presupuestosMensualesYAnuales() {
        // A monthly budget of 40 on all of Comida and a yearly one of 500 on Super, so each list
        // has one row.
        presupuesto(1, 0, true, 40);
        presupuesto(1, 1, false, 500);
        seccion(6);
        ListView lista = (ListView) activity.findViewById(R.id.presupuestos_LV);
        // The monthly list is shown first and holds only the Comida budget.
        assertEquals(1, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Comida", texto(fila, R.id.nombre_categoria));
        assertEquals("50.00 €", texto(fila, R.id.gastado));
        assertEquals("40.00 €", texto(fila, R.id.cantidad_presupuesto));
        // Spent 30 + 20 = 50 against 40 leaves 40 - 50 = -10.00 and 50 / 40 = 125.0%; the negative
        // balance takes the expense colour.
        assertEquals("-10.00 €", texto(fila, R.id.saldo));
        assertEquals("125.0%", texto(fila, R.id.porcentaje));
        assertEquals(activity.getResources().getColor(R.color.color_gasto),
                ((TextView) fila.findViewById(R.id.saldo)).getCurrentTextColor());
        int idPresupuesto = ((Presupuesto) lista.getAdapter().getItem(0)).getId();
        // Tapping a row starts AddPresupuesto with that budget's id in the extra idPresupuesto.
        fila.performClick();
        Intent editar = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPresupuesto.class.getName(), editar.getComponent().getClassName());
        assertEquals(idPresupuesto, editar.getIntExtra("idPresupuesto", 0));

        // The calendar menu item switches the same ListView to yearly budgets.
        menu(R.id.menu_ic_calendadar);
        assertEquals(1, lista.getAdapter().getCount());
        fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Super", texto(fila, R.id.nombre_categoria));
        assertEquals("30.00 €", texto(fila, R.id.gastado));
        assertEquals("470.00 €", texto(fila, R.id.saldo));
        // Only Super's 30 counts: 500 - 30 = 470.00 left, 30 / 500 = 6.0%, and the positive
        // balance takes the income colour.
        assertEquals("6.0%", texto(fila, R.id.porcentaje));
        assertEquals(activity.getResources().getColor(R.color.color_ingreso),
                ((TextView) fila.findViewById(R.id.saldo)).getCurrentTextColor());
        assertEquals("Anual", activity.getSupportActionBar().getTitle().toString());
    }

    private View fila(String nombre) {
        // Report views have ids built from a name and a month index 0 to 11, so they are resolved
        // by resource name at run time.
        return activity.findViewById(activity.getResources().getIdentifier(nombre, "id", activity.getPackageName()));
    }

    /**
     * Asserts the summary is on screen with its range set to the whole month, e.g. month index 1
     * of a leap year gives 01-02-yyyy to 29-02-yyyy.
     */
    private void abreResumenDelMes(int anyo, int mes) {
        assertTrue(seccionActual() instanceof ResumenFragment);
        Calendar c = Calendar.getInstance();
        // Year, month and day are set together with day 1, so the month cannot roll over before
        // its maximum is read.
        c.set(anyo, mes, 1);
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        assertEquals(f.format(c.getTime()), texto(R.id.fecha_desde));
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(f.format(c.getTime()), texto(R.id.fecha_hasta));
    }

    @Test
    public void informesMuestraLosMesesYUnMesAbreElResumen() {
        // Drawer position 7 is the yearly report, one row per month of this year.
        seccion(7);
        int anyo = hoy.get(Calendar.YEAR), mes = hoy.get(Calendar.MONTH);
        assertEquals("50.00 €", ((TextView) fila("gastos_" + mes)).getText().toString());
        assertEquals("100.00 €", ((TextView) fila("ingresos_" + mes)).getText().toString());
        // Shares of the 150 moved this month: 50 / 150 = 33.3% and 100 / 150 = 66.7%.
        assertEquals("33.3%", ((TextView) fila("gastos_porcentaje_" + mes)).getText().toString());
        assertEquals("66.7%", ((TextView) fila("ingresos_porcentaje_" + mes)).getText().toString());
        // The next month, wrapped with % 12 so a December run reads January, shows no income.
        assertEquals("0.00 €", ((TextView) fila("ingresos_" + (mes + 1) % 12)).getText().toString());
        totales("50.00", "100.00", "50.00");

        // Tapping a month's row opens the summary for that month.
        assertTrue(fila("wrapper_" + mes).performClick());
        idle();
        abreResumenDelMes(anyo, mes);

        // The month list rows do the same
        GastosIngresosListAdapter meses = new GastosIngresosListAdapter(
                GastosIngresos.getGastosAndIngresosByYear(db, 0, anyo), activity, activity.getSupportFragmentManager());
        // Built here from this year's data for account 0, so rows can be made and tapped outside
        // the report; position equals month index.
        View enero = meses.getView(0, null, null);
        assertEquals("Enero", texto(enero, R.id.nombre_mes));
        View actual = meses.getView(mes, null, null);
        assertEquals("50.00 €", texto(actual, R.id.gastos));
        assertEquals("100.00 €", texto(actual, R.id.ingresos));
        // Tapping January opens its summary, just as the month rows above do.
        assertTrue(enero.performClick());
        idle();
        abreResumenDelMes(anyo, 0);
    }
}
