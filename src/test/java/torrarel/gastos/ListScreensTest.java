/*
 * Drives the summary, the per-category record list and the search screen by clicking real views,
 * then checks the rows, totals and started intents for records inserted straight into the
 * database. The registro helper inserts each record with account 1 and a noon time. Its days are
 * counted back from the current date, so "40 days ago" is before the current month on whatever day
 * the run falls. Each started activity is read off the starting activity's shadow and built by
 * hand from that intent.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import torrarel.gastos.adapters.ExpandableRegistrosResumenListAdapter;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.database.Tarjeta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list screens, reached as a user reaches them, on data made through the app's own database
 * classes: account 1, categories Comida (1) and Casa (2), subcategory Luz (1, of Casa).
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Opaque colours: AZUL for the account and Casa, ROJO for Comida; the search test reads AZUL
     * back as a row's circle colour.
     */
    static final int ROJO = Color.rgb(200, 0, 0), AZUL = Color.rgb(0, 0, 200);
    SQLiteDatabase db;

    @Before
    public void datos() {
        // The inserts below assume an empty database, so the account and the categories get ids 1
        // and 2 in insertion order; registro and the search test hard-code those ids.
        db = new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase();
        new Proyecto("Personal", AZUL).add(db);
        new Categoria(0, "Comida", ROJO).add(db);
        new Categoria(0, "Casa", AZUL).add(db);
        // The 2 links Luz to Casa, the second category inserted.
        new Subcategoria("Luz", 2).add(db);
    }

    /**
     * Keeps the current time of day and moves only the date, so dia(0) is now and dia(45) is 45
     * days earlier, across month boundaries too.
     */
    private static Calendar dia(int diasAtras) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -diasAtras);
        return c;
    }

    /**
     * Locale.US keeps the digits ASCII whatever the default locale, since the result is stored as
     * a date string.
     */
    private static String fecha(int diasAtras) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dia(diasAtras).getTime());
    }

    /**
     * Gasto and ingreso are set as opposite 0/1 flags, so each record counts in just one of the
     * two totals; the noon time completes the yyyy-MM-dd HH:mm:ss form.
     */
    private Registro registro(int idCat, int idSub, double cantidad, boolean gasto, int diasAtras, String notas) {
        Registro r = new Registro();
        r.setIdProyecto(1);
        r.setIdCategoria(idCat);
        r.setIdSubcategoria(idSub);
        r.setCantidad(cantidad);
        r.setGasto(gasto ? 1 : 0);
        r.setIngreso(gasto ? 0 : 1);
        r.setFecha(fecha(diasAtras) + " 12:00:00");
        r.setNotas(notas);
        r.add(db);
        return r;
    }

    /**
     * Fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static String texto(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Removes and returns the oldest intent not yet read from the activity's shadow, so two clicks
     * need two calls; null when nothing was started.
     */
    private Intent siguiente(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void resumenAbreRegistrosDeCategoriaYSubcategoriaYRecargaAlCambiarFecha() {
        registro(1, 0, 40, true, 0, "");
        registro(1, 0, 15, true, 40, "");     // before this month: outside the summary's range
        registro(1, 0, 100, false, 0, "");    // income
        registro(2, 1, 45, true, 0, "");
        registro(2, 0, 15, true, 0, "");

        // The summary, drawer 0, where MainActivity opens
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter's views are built with no parent or recycled view and clicked while
        // detached; performClick still calls their listeners.
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.expandable_list_view))
                .getExpandableListAdapter();
        View casa = adapter.getGroupView(0, true, null, null);
        View comida = adapter.getGroupView(1, false, null, null);
        View luz = adapter.getChildView(0, 0, true, null, null);
        // This month's expenses are Comida 40 and Casa 45 in Luz + 15 without subcategory = 60.
        // The income of 100 and the 15 from 40 days ago stay out, so Casa is 60 / 100 = 60.0% and
        // is expected at group 0.
        assertEquals("Casa   60.00 €   -   60.0%", texto(casa, R.id.progress_row_nombre));
        assertEquals("Comida   40.00 €   -   40.0%", texto(comida, R.id.progress_row_nombre));
        // Comida has no subcategories, so its open-records icon is hidden and the whole row opens
        // them.
        assertEquals(View.INVISIBLE, comida.findViewById(R.id.ver_registros_categoria).getVisibility());

        // A category without subcategories opens its records from the whole row
        comida.performClick();
        VerRegistrosCategoria ver = Robolectric.buildActivity(VerRegistrosCategoria.class, siguiente(main))
                .setup().get();
        ListView lista = (ListView) ver.findViewById(R.id.registros_LV);
        assertEquals("Gastos Comida", ver.getSupportActionBar().getTitle().toString());
        // Only today's 40 falls in the default range; the older 15 and the income are left out.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Total: 40.00", texto(ver.getWindow().getDecorView(), R.id.total_TV));

        // An earlier beginning date, picked as the user does, reloads list and total
        ver.findViewById(R.id.fecha_desde).performClick();
        // Runs the pending fragment transaction so the date picker exists before it is looked up
        // by tag.
        ShadowLooper.idleMainLooper();
        // The picker is registered under the activity's class name as its tag.
        Fragment f = ver.getSupportFragmentManager().findFragmentByTag("torrarel.gastos.VerRegistrosCategoria");
        CalendarDatePickerDialog picker = (CalendarDatePickerDialog) f;
        Calendar c = dia(45);
        // The day is selected first and Done clicked after, as the dialog is used; the screen is
        // read only after Done.
        picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        picker.getDialog().findViewById(com.doomonafireball.betterpickers.R.id.done).performClick();
        // 45 days back now covers the record from 40 days ago: 40 + 15 = 55, still expenses only.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Total: 55.00", texto(ver.getWindow().getDecorView(), R.id.total_TV));
        // The field shows the chosen day as dd-MM-yyyy, unlike the stored yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime()),
                texto(ver.getWindow().getDecorView(), R.id.fecha_desde));

        // A category with subcategories opens them from its icon, a subcategory from its row
        casa.findViewById(R.id.ver_registros_categoria).performClick();
        // Casa's icon starts an activity carrying its id, 2; the default 0 makes a missing extra
        // fail. Reading the intent also removes it, so the next call gets Luz's.
        assertEquals(2, siguiente(main).getIntExtra(ExpandableRegistrosResumenListAdapter.CATEGORIA_ID, 0));
        luz.performClick();
        ver = Robolectric.buildActivity(VerRegistrosCategoria.class, siguiente(main)).setup().get();
        lista = (ListView) ver.findViewById(R.id.registros_LV);
        // Only the 45 filed under Luz counts; Casa's 15 without a subcategory is not in Luz's
        // list.
        assertEquals("Gastos Luz", ver.getSupportActionBar().getTitle().toString());
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Total: 45.00", texto(ver.getWindow().getDecorView(), R.id.total_TV));
    }

    @Test
    public void buscarEncuentraPorLasNotasYSusFilasMuestranElRegistroYAbrenEditRegistro() {
        // Hours on, so each row title ends in its hours, "name - 2.5h".
        Config.updateHoras(db, 1);
        // First card, id 1, matching setIdTarjeta(1) below.
        new Tarjeta("Visa").add(db);
        Registro r = new Registro();
        r.setIdProyecto(1);
        r.setIdCategoria(2);
        r.setIdSubcategoria(1);
        r.setIdTarjeta(1);
        r.setIngreso(1);
        r.setCantidad(1234.5);
        r.setNumHoras(2.5);
        r.setFecha(fecha(0) + " 09:30:00");
        r.setNotas("Factura luz");
        r.add(db);
        // Lowercase "factura" in the middle of the notes, so the search must ignore case and match
        // anywhere; Gasolina never matches.
        registro(1, 0, 20, true, 3, "la factura de comida");
        registro(1, 0, 50, true, 0, "Gasolina");

        // As RegistrosFragment's magnifier starts it
        BuscarRegistro buscar = Robolectric.buildActivity(BuscarRegistro.class,
                new Intent(RuntimeEnvironment.getApplication(), BuscarRegistro.class)).setup().get();
        ListView lista = (ListView) buscar.findViewById(R.id.registros_LV);
        EditText texto = (EditText) buscar.findViewById(R.id.buscar_ET);
        // An empty query lists nothing rather than every record, and clearing the field below
        // returns to that.
        assertEquals(0, lista.getAdapter().getCount());
        texto.setText("FACTURA");
        assertEquals(2, lista.getAdapter().getCount());
        texto.setText("");
        assertEquals(0, lista.getAdapter().getCount());
        texto.setText("factura");
        // The order of the two hits is not fixed, so the Luz record's position is found from the
        // first item's subcategory.
        int luz = ((Registro) lista.getAdapter().getItem(0)).getIdSubcategoria() == 1 ? 0 : 1;

        View fila = lista.getAdapter().getView(luz, null, lista);
        // The subcategory's name, not the category's, with its 2.5 hours.
        assertEquals("Luz - 2.5h", texto(fila, R.id.row_title_TV));
        // Two decimals, in the income colour checked below.
        assertEquals("1234.50", texto(fila, R.id.row_price_TV));
        assertEquals("€", texto(fila, R.id.row_divisa_TV));
        int verde = buscar.getResources().getColor(R.color.color_ingreso);
        assertEquals(verde, ((TextView) fila.findViewById(R.id.row_price_TV)).getCurrentTextColor());
        TextView circulo = (TextView) fila.findViewById(R.id.categoria_circle);
        assertEquals("C", circulo.getText().toString());
        // The circle's background is Casa's colour AZUL, though the row is titled Luz.
        assertEquals(AZUL, ((GradientDrawable) circulo.getBackground()).getColor().getDefaultColor());
        // The card icon shows for a record with a card; the loop icon is gone for one with no
        // repetition.
        assertEquals(View.VISIBLE, fila.findViewById(R.id.credit_card_IV).getVisibility());
        assertEquals(View.GONE, fila.findViewById(R.id.loop_IV).getVisibility());

        // Without a subcategory the row takes the category's name; an expense its colour
        View otra = lista.getAdapter().getView(1 - luz, null, lista);
        // With hours on, a record with none still shows 0.0h.
        assertEquals("Comida - 0.0h", texto(otra, R.id.row_title_TV));
        int rojo = buscar.getResources().getColor(R.color.color_gasto);
        assertEquals(rojo, ((TextView) otra.findViewById(R.id.row_price_TV)).getCurrentTextColor());
        assertEquals(View.GONE, otra.findViewById(R.id.credit_card_IV).getVisibility());

        fila.performClick();
        Intent intent = siguiente(buscar);
        assertEquals(EditRegistro.class.getName(), intent.getComponent().getClassName());
        // The whole Registro travels as a parcelable under "registro"; its amount and subcategory
        // identify the opened record.
        Registro abierto = intent.getParcelableExtra("registro");
        assertEquals(1234.5, abierto.getCantidad(), 0.001);
        assertEquals(1, abierto.getIdSubcategoria());
    }
}
