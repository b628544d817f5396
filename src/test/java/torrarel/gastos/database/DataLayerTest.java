/*
 * Checks the static queries of the data classes straight against the app's database under
 * Robolectric: totals by range, account and card, sums per category and subcategory, the year by
 * month, budget spending, cursor closing and restore with fixed ids. datos stores the shared
 * accounts, categories, subcategories and card before each test, and each test adds its own
 * records and budgets, so the ids in the assertions depend on that order. Account 0 and card 0 act
 * as no filter in the totals, while card -1 keeps only records without a card.
 */
package torrarel.gastos.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import torrarel.gastos.utils.Utils;

import static org.junit.Assert.*;

/**
 * The rules the screens rest on, on the app's own database. Accounts 1 and 2, categories Casa (1)
 * and Comida (2), subcategories Luz (1) and Agua (2) of Casa, card Visa (1).
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    SQLiteDatabase db;

    @Before
    public void datos() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The second argument is a colour; plain ints are enough here.
        new Proyecto("Personal", 1).add(db);
        new Proyecto("Empresa", 2).add(db);
        new Categoria(0, "Casa", 3).add(db);
        new Categoria(0, "Comida", 4).add(db);
        new Subcategoria("Luz", 1).add(db);
        new Subcategoria("Agua", 1).add(db);
        new Tarjeta("Visa").add(db);
    }

    /**
     * Stores and returns one record; fecha must be a full yyyy-MM-dd HH:mm:ss string, and gasto
     * sets exactly one of the expense and income flags.
     */
    private Registro registro(double cantidad, int proyecto, int cat, int subcat, int tarjeta, boolean gasto,
                              String fecha, String notas) {
        Registro r = new Registro();
        r.setCantidad(cantidad);
        r.setIdProyecto(proyecto);
        r.setIdCategoria(cat);
        r.setIdSubcategoria(subcat);
        r.setIdTarjeta(tarjeta);
        r.setGasto(gasto ? 1 : 0);
        r.setIngreso(gasto ? 0 : 1);
        r.setFecha(fecha);
        r.setNotas(notas);
        r.add(db);
        return r;
    }

    @Test
    public void totalesResumenYAnyo() {
        // Five records in March and one just past it: Casa/Luz 100 cash, Casa/Agua 40 by Visa late
        // on the 31st, 7 on account 2, 500 income, and 9 at midnight on 1 April.
        registro(100, 1, 1, 1, 0, true, "2026-03-01 00:00:00", "");
        registro(40, 1, 1, 2, 1, true, "2026-03-31 18:00:00", "");
        registro(7, 2, 2, 0, 0, true, "2026-03-15 10:00:00", "");
        registro(500, 1, 2, 0, 0, false, "2026-03-10 10:00:00", "");
        registro(9, 1, 1, 1, 0, true, "2026-04-01 00:00:00", "");

        // Range, account and card: the last day counts whole; -1 keeps cash only.
        assertEquals(147, Registro.getTotalGastos(db, "2026-03-01", "2026-03-31", 0, 0), 0.001);
        // Account 1 only: 147 - 7 = 140.
        assertEquals(140, Registro.getTotalGastos(db, "2026-03-01", "2026-03-31", 1, 0), 0.001);
        assertEquals(100, Registro.getTotalGastos(db, "2026-03-01", "2026-03-31", 1, -1), 0.001);
        assertEquals(40, Registro.getTotalGastos(db, "2026-03-01", "2026-03-31", 1, 1), 0.001);
        // The 500 income has no card, so the cash-only filter keeps it.
        assertEquals(500, Registro.getTotalIngresos(db, "2026-03-01", "2026-03-31", 0, -1), 0.001);

        // Summary: categories largest first, subcategories of one category apart.
        List<Categoria> cats = Categoria.getCategoriaGastosOIngresos(db, "2026-03-01", "2026-03-31", true, 0);
        assertEquals(2, cats.size());
        assertEquals("Casa", cats.get(0).getNombre());
        assertEquals(140, cats.get(0).getPrecio(), 0.001);
        assertEquals(7, cats.get(1).getPrecio(), 0.001);
        // Account 2 leaves only its 7, and the category carries that account's id.
        cats = Categoria.getCategoriaGastosOIngresos(db, "2026-03-01", "2026-03-31", true, 2);
        assertEquals(1, cats.size());
        assertEquals(2, cats.get(0).getIdProyecto());
        cats = Categoria.getCategoriaGastosOIngresos(db, "2026-03-01", "2026-03-31", false, 1);
        assertEquals("Comida", cats.get(0).getNombre());
        assertEquals(500, cats.get(0).getPrecio(), 0.001);
        // Subcategories of Casa on account 1, largest first: Luz 100, then Agua 40.
        ArrayList<Subcategoria> subs = Subcategoria.getSubcategoriasGastosOIngresos(db, 1, "2026-03-01", "2026-03-31", true, 1);
        assertEquals(2, subs.size());
        assertEquals("Luz", subs.get(0).getNombre());
        assertEquals(100, subs.get(0).getPrecio(), 0.001);
        assertEquals(40, subs.get(1).getPrecio(), 0.001);

        // The year by month.
        ArrayList<ArrayList<GastosIngresos>> anyo = GastosIngresos.getGastosAndIngresosByYear(db, 1, 2026);
        assertEquals(12, anyo.size());
        GastosIngresos marzo = anyo.get(2).get(0);
        assertEquals(140, marzo.getGastos(), 0.001);
        assertEquals(500, anyo.get(2).get(1).getIngresos(), 0.001);
        assertEquals(9, anyo.get(3).get(0).getGastos(), 0.001);
        assertEquals(0, anyo.get(0).get(0).getGastos(), 0.001);
    }

    private void presupuesto(int cat, int subcat, double cantidad) {
        Presupuesto p = new Presupuesto();
        p.setIdProyecto(1);
        p.setIdCategoria(cat);
        p.setIdSubcategoria(subcat);
        p.setMensual(1);
        p.setCantidad(cantidad);
        p.add(db);
    }

    @Test
    public void presupuestosMensuales() {
        // Today as the SQL date string the records use, so they fall in the current month.
        String hoy = Utils.calendarTo_sqlString(new java.util.Date());
        // Monthly budgets on account 1: Casa 300, Comida 50, Luz 80, Agua 60, and Gas 10, where
        // Gas is subcategory 3, of Comida, added just before its budget.
        presupuesto(1, 0, 300);
        presupuesto(2, 0, 50);
        presupuesto(1, 1, 80);
        presupuesto(1, 2, 60);
        new Subcategoria("Gas", 2).add(db);
        presupuesto(2, 3, 10);
        registro(30, 1, 1, 1, 0, true, hoy, "");
        registro(20, 1, 1, 2, 0, true, hoy, "");
        // Neither the 99 on account 2 nor the 99 of January 2025 counts toward account 1's current
        // month.
        registro(99, 2, 1, 1, 0, true, hoy, "");
        registro(99, 1, 1, 1, 0, true, "2025-01-01 00:00:00", "");

        // Category budgets: Casa spent 30 + 20 = 50 through its subcategories, Comida nothing.
        ArrayList<Presupuesto> porCategoria = Presupuesto.getAllByCategoria(db, 1, true);
        assertEquals(2, porCategoria.size());
        assertEquals("Casa", porCategoria.get(0).getNombreCategoria());
        assertEquals(50, porCategoria.get(0).getCantidadGastada(), 0.001);
        assertEquals("Comida", porCategoria.get(1).getNombreCategoria());
        assertEquals(0, porCategoria.get(1).getCantidadGastada(), 0.001);

        // Subcategory budgets carry the subcategory's name in getNombreCategoria; the first two,
        // Luz 30 and Agua 20, may come in either order.
        ArrayList<Presupuesto> porSub = Presupuesto.getAllBySubCategoria(db, 1, true);
        assertEquals(3, porSub.size());
        for (Presupuesto p : porSub.subList(0, 2)) {
            assertEquals(p.getNombreCategoria().equals("Luz") ? 30 : 20, p.getCantidadGastada(), 0.001);
        }
        // A budget with nothing spent comes last, still under its subcategory.
        assertEquals("Gas", porSub.get(2).getNombreCategoria());
        assertEquals(3, porSub.get(2).getIdSubcategoria());
        // These budgets set only the monthly flag, so the yearly list is empty.
        assertTrue(Presupuesto.getAllBySubCategoria(db, 1, false).isEmpty());
    }

    @Test
    public void cuentasYTarjetasCierranSusCursores() {
        final List<Cursor> cursores = new ArrayList<>();
        // A second connection to the same file whose factory records every cursor it creates, so
        // each query's cursor can be checked after the method returns.
        SQLiteDatabase vigilada = SQLiteDatabase.openDatabase(db.getPath(), new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase d, SQLiteCursorDriver driver, String tabla, SQLiteQuery query) {
                Cursor c = new SQLiteCursor(driver, tabla, query);
                cursores.add(c);
                return c;
            }
        }, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(2, Proyecto.getAll(vigilada).size());
        assertEquals(2, Proyecto.getCount(vigilada));
        assertEquals(1, Tarjeta.getAll(vigilada).size());
        // One cursor per call, two lists and a count, and each must be closed by the method that
        // opened it.
        assertEquals(3, cursores.size());
        for (Cursor c : cursores) {
            assertTrue(c.isClosed());
        }
        // Closes only the extra connection; db from datos stays open.
        vigilada.close();
    }

    @Test
    public void restoreConservaIds() {
        // restore writes each row with the id it already holds rather than a new one.
        Proyecto p = new Proyecto(40, "Viejo", 5);
        p.restore(db);
        new Tarjeta(41, "Master").restore(db);
        new Subcategoria(42, "Gas", 1).restore(db);
        Registro r = new Registro();
        r.setId(43);
        r.setIdProyecto(40);
        r.setIdCategoria(1);
        r.setFecha("2026-01-01 00:00:00");
        r.restore(db);
        Presupuesto pr = new Presupuesto();
        pr.setId(44);
        pr.restore(db);
        Repeticion rep = new Repeticion();
        rep.setId(45);
        rep.setIdRegistro(43);
        rep.restore(db);

        // getAll places account 40 third, after the two from datos, and card 41 is expected first
        // in its list.
        assertEquals(40, Proyecto.getAll(db).get(2).getId());
        assertEquals(41, Tarjeta.getAll(db).get(0).getId());
        // Each restored row keeps its links: subcategory 42 under category 1, record 43 on account
        // 40, repetition 45 on record 43.
        assertEquals(1, Subcategoria.get(db, 42).getIdCategoria());
        assertEquals(40, Registro.get(db, 43).getIdProyecto());
        assertNotNull(Presupuesto.get(db, 44));
        assertEquals(43, Repeticion.getAll(db).get(0).getIdRegistro());
    }
}
