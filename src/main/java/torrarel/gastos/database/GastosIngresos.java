/*
 * Builds a year's month-by-month expense and income totals by asking Registro for the sums over
 * each calendar month. getGastosAndIngresosByYear is the only builder: it fills the
 * package-private fields directly, and the getters expose them. Each entry also carries its month
 * name and the month's first and last day as yyyy-MM-dd.
 */
package torrarel.gastos.database;

import android.database.sqlite.SQLiteDatabase;

import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The expenses or the income of one month, for the reports.
 */
public class GastosIngresos {
    /**
     * Indexed by Calendar's month number, which starts at 0 for January, so MESES[mes] names the
     * month the loop is building.
     */
    static final String[] MESES = { "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre" };

    String mes;
    String firstDayOfMonth, lastDayOfMonth; // yyyy-MM-dd
    double gastos, ingresos;

    public String getMes() {
        return mes;
    }

    public String getFirstDayOfMonth() {
        return firstDayOfMonth;
    }

    public String getLastDayOfMonth() {
        return lastDayOfMonth;
    }

    public double getGastos() {
        return gastos;
    }

    public double getIngresos() {
        return ingresos;
    }

    /**
     * One list per month of the year (0 = January), each holding the expenses entry at index 0 and
     * the income entry at index 1. idProyecto 0 takes every account.
     */
    public static ArrayList<ArrayList<GastosIngresos>> getGastosAndIngresosByYear(SQLiteDatabase db, int idProyecto, int year) {
        ArrayList<ArrayList<GastosIngresos>> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (int mes = 0; mes < 12; mes++) {
            // clear() drops the current time of day and the fields left from the previous month,
            // so the date is midnight of day 1 and getActualMaximum is taken for this month;
            // February of a leap year gives 29, so hasta ends in -02-29.
            calendar.clear();
            calendar.set(year, mes, 1);
            String desde = Utils.dateTo_yyyy_MM_dd(calendar.getTime());
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            String hasta = Utils.dateTo_yyyy_MM_dd(calendar.getTime());

            GastosIngresos gastos = new GastosIngresos();
            GastosIngresos ingresos = new GastosIngresos();
            for (GastosIngresos gi : new GastosIngresos[] { gastos, ingresos }) {
                gi.mes = MESES[mes];
                gi.firstDayOfMonth = desde;
                gi.lastDayOfMonth = hasta;
            }
            // Each entry holds one total and its other field stays 0, so readers must take gastos
            // from index 0 and ingresos from index 1.
            gastos.gastos = Registro.getTotalGastos(db, desde, hasta, idProyecto, 0);
            ingresos.ingresos = Registro.getTotalIngresos(db, desde, hasta, idProyecto, 0);

            ArrayList<GastosIngresos> par = new ArrayList<>();
            par.add(gastos);
            par.add(ingresos);
            list.add(par);
        }
        return list;
    }
}
