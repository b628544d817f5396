/*
 * Maps rows of the presupuestos table to objects and back, and builds spending summaries for a
 * project's budgets. The instance methods add, restore, update and delete write the stored fields
 * through ContentValues. The static get and getAll methods rebuild objects through fillStarObject,
 * which reads columns by position. getAllByCategoria and getAllBySubCategoria each run two
 * queries: one totals current-period expense records for each budget, and the other lists every
 * budget of the same kind so that budgets with no records are appended with zero spent. The fields
 * cantidadGastada, nombreCategoria and color are filled only by those two summary methods.
 */
package torrarel.gastos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import torrarel.gastos.utils.Utils;

import java.util.ArrayList;

/**
 * Instances sort by nombreCategoria, so sorting gives a name order for lists from the two summary
 * methods, which are the only code here that sets that name.
 */
public class Presupuesto implements Comparable<Presupuesto> {
    static final String     TABLE_NAME          = "presupuestos";

    /**
     * Stored columns. The summary queries test mensual and anual with = 1 to pick a monthly or a
     * yearly budget. An idSubcategoria of 0 marks a budget on a whole category, and a positive
     * value marks one on a subcategory.
     */
    int     id,
            idProyecto,
            idCategoria,
            idSubcategoria,
            mensual,
            anual;
    /**
     * Budgeted amount, stored in the cantidad column.
     */
    double  cantidad;
    /**
     * Total spent in the current month or year. It is not stored; only the summary queries fill
     * it, and they set 0 for budgets with no matching records.
     */
    private double cantidadGastada;
    /**
     * Display name taken from categorias, or from subcategorias in getAllBySubCategoria; it stays
     * null on objects built by get or getAll.
     */
    private String nombreCategoria;
    /**
     * Color of the category, taken from categorias even for subcategory budgets.
     */
    private int color;

    @Override
    public int compareTo(Presupuesto another) {
        return nombreCategoria.compareTo(another.nombreCategoria);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdProyecto() {
        return idProyecto;
    }

    public void setIdProyecto(int idProyecto) {
        this.idProyecto = idProyecto;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public int getIdSubcategoria() {
        return idSubcategoria;
    }

    public void setIdSubcategoria(int idSubcategoria) {
        this.idSubcategoria = idSubcategoria;
    }

    public int getMensual() {
        return mensual;
    }

    public void setMensual(int mensual) {
        this.mensual = mensual;
    }

    public int getAnual() {
        return anual;
    }

    public void setAnual(int anual) {
        this.anual = anual;
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public double getCantidadGastada() {
        return cantidadGastada;
    }

    public void setCantidadGastada(double cantidadGastada) {
        this.cantidadGastada = cantidadGastada;
    }

    public String getNombreCategoria() {
        return nombreCategoria;
    }

    public void setNombreCategoria(String nombreCategoria) {
        this.nombreCategoria = nombreCategoria;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Reads positions 0 to 6 of a SELECT * row, so it depends on the table's column order being
     * id, idProyecto, idCategoria, idSubcategoria, mensual, anual, cantidad; the summary-only
     * fields keep their defaults.
     */
    private static Presupuesto fillStarObject(Cursor c) {
        Presupuesto presupuesto = new Presupuesto();
        presupuesto.setId(c.getInt(0));
        presupuesto.setIdProyecto(c.getInt(1));
        presupuesto.setIdCategoria(c.getInt(2));
        presupuesto.setIdSubcategoria(c.getInt(3));
        presupuesto.setMensual(c.getInt(4));
        presupuesto.setAnual(c.getInt(5));
        presupuesto.setCantidad(c.getDouble(6));
        return presupuesto;
    }

    /**
     * Inserts without the id column, unlike restore, so the stored id does not come from this
     * object.
     */
    public void add(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("idProyecto", getIdProyecto());
        values.put("idCategoria", getIdCategoria());
        values.put("idSubcategoria", getIdSubcategoria());
        values.put("mensual", getMensual());
        values.put("anual", getAnual());
        values.put("cantidad", getCantidad());
        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Also inserts the current id, so a saved budget can be put back under the same key.
     */
    public void restore(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("id",getId());
        values.put("idProyecto", getIdProyecto());
        values.put("idCategoria", getIdCategoria());
        values.put("idSubcategoria", getIdSubcategoria());
        values.put("mensual", getMensual());
        values.put("anual", getAnual());
        values.put("cantidad", getCantidad());
        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Rewrites every stored column except id on the row whose id matches this object, and returns
     * the number of rows changed, which is 0 if no row has that id.
     */
    public int update(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("idProyecto", getIdProyecto());
        values.put("idCategoria", getIdCategoria());
        values.put("idSubcategoria", getIdSubcategoria());
        values.put("mensual", getMensual());
        values.put("anual", getAnual());
        values.put("cantidad", getCantidad());
        // updating row
        return db.update(TABLE_NAME, values, "id = ?", new String[] {String.valueOf(getId())});
    }

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, "id = ?", new String[] { String.valueOf(getId()) });
    }

    /**
     * Returns null when no row has this id; otherwise it returns a budget with only the stored
     * columns set.
     */
    public static Presupuesto get(SQLiteDatabase db, int id) {
        String selectQuery = "SELECT * FROM presupuestos WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        Presupuesto presupuesto = null;
        if (cursor.moveToFirst())
            presupuesto = fillStarObject(cursor);
        cursor.close();
        return presupuesto;
    }


    public static ArrayList<Presupuesto> getAll(SQLiteDatabase db) {
        ArrayList<Presupuesto> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM presupuestos";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(fillStarObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Same as getAll, but limited to the budgets of one project.
     */
    public static ArrayList<Presupuesto> getAll(SQLiteDatabase db, int idProyecto) {
        ArrayList<Presupuesto> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM presupuestos WHERE idProyecto = " + idProyecto;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(fillStarObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Builds the category-level budget summary for a project in two passes. The first pass gets
     * the budgets that have expense records in the current period, with their totals. The second
     * pass adds every other budget of the same kind after them, with zero spent. For example, with
     * budgets 3 and 5 and expenses only under budget 3's category, the result is budget 3 with its
     * summed amount, then budget 5 with 0. The mensual flag chooses both the budget flag tested
     * and whether the period is the current month or the current year.
     */
    public static ArrayList<Presupuesto> getAllByCategoria(SQLiteDatabase db, int idProyecto, boolean mensual) {
        ArrayList<Presupuesto> list = new ArrayList<>();
        String firstDayCurrentMonth = Utils.getFirstDayOfCurrentMonthYYYYmmDD();
        String lastDayCurrentMonth = Utils.getLastDayOfCurrentMonthYYYYmmDD();
        String firstDayCurrentYear = Utils.getFirstDayCurrentYearYYYYmmDD();
        String lastDayCurrentYear = Utils.getLastDayCurrentYearYYYYmmDD();

        String mensualAnualCond = "";
        // The upper bound gets 23:59:59 appended so that a fecha carrying a time of day on the
        // last day still compares, as text, at or below the bound and is counted.
        if (mensual)
            mensualAnualCond = "P.mensual = 1 AND R.fecha BETWEEN '"+firstDayCurrentMonth+"' AND '"+lastDayCurrentMonth+" 23:59:59'";
        else
            mensualAnualCond = "P.anual = 1 AND R.fecha BETWEEN '"+firstDayCurrentYear+"' AND '"+lastDayCurrentYear+" 23:59:59'";


        // 1. SQL Sum de Categorias Presupuestadas
        String selectQuery = "SELECT P.id, P.idCategoria, C.nombre, TOTAL(R.cantidad), C.color, P.cantidad " +
                "FROM presupuestos P " +
                "JOIN categorias C ON P.idCategoria = C.id " +
                "JOIN registros R ON R.idCategoria = P.idCategoria " +
                "WHERE R.idProyecto = " + idProyecto + " " +
                "AND P.idProyecto = " + idProyecto + " " +
                "AND R.gasto = 1 " +
                "AND " + mensualAnualCond + " " +
                "AND P.idSubcategoria = 0" + " " +
                "GROUP BY R.idCategoria";
        // Joins each category budget with its category and with the project's expense records
        // (gasto = 1) in the period, and sums them per category with TOTAL, which returns a
        // floating value. A budget whose category has no such record produces no row here.
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Rows are read only when a first row exists and its P.id is above zero. Column 3 holds
        // the spent total and column 5 holds the budgeted amount.
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            do {
                Presupuesto presupuesto = new Presupuesto();
                presupuesto.setId(cursor.getInt(0));
                presupuesto.setIdCategoria(cursor.getInt(1));
                presupuesto.setNombreCategoria(cursor.getString(2));
                presupuesto.setCantidadGastada(cursor.getDouble(3));
                presupuesto.setColor(cursor.getInt(4));
                presupuesto.setCantidad(cursor.getDouble(5));
                list.add(presupuesto);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // 2. SQL Categorias presupuestadas pero sin registros
        if (mensual) {
            mensualAnualCond = "P.mensual = 1";
        }
        else {
            mensualAnualCond = "P.anual = 1";
        }
        // This second query drops the record join and the date range, so it returns every monthly
        // or yearly category budget of the project, with or without spending.
        selectQuery = "SELECT P.id, P.idCategoria, C.nombre, C.color, P.cantidad " +
                "FROM presupuestos P " +
                "JOIN categorias C ON P.idCategoria = C.id " +
                "WHERE P.idProyecto = " + idProyecto + " " +
                "AND " + mensualAnualCond + " " +
                "AND P.idSubcategoria = 0";
        ArrayList<Presupuesto> allPresupuestos = new ArrayList<>();
        cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Presupuesto presupuesto = new Presupuesto();
                presupuesto.setId(cursor.getInt(0));
                presupuesto.setIdCategoria(cursor.getInt(1));
                presupuesto.setNombreCategoria(cursor.getString(2));
                // Spending starts at 0 here. Budgets that had records keep their first-pass
                // totals, because only ids missing from list are added below.
                presupuesto.setCantidadGastada(0);
                presupuesto.setColor(cursor.getInt(3));
                presupuesto.setCantidad(cursor.getDouble(4));
                allPresupuestos.add(presupuesto);
            } while (cursor.moveToNext());
        }
        cursor.close();
        ArrayList<Presupuesto> presupuestosNoRecords = new ArrayList<>();
        // Keeps a budget from the second query only if no entry in list has the same id, so no
        // budget appears twice. The scan is nested, with one pass over list for each budget.
        for (Presupuesto allP : allPresupuestos) {
            int idPresupuesto = allP.getId();
            boolean found = false;
            for (Presupuesto listP : list) {
                if (listP.getId() == idPresupuesto) {
                    found = true;
                }
            }
            if (!found) {
                presupuestosNoRecords.add(allP);
            }
        }
        if (!presupuestosNoRecords.isEmpty()) {
            list.addAll(presupuestosNoRecords);
        }
        return list;
    }

    /**
     * Same two-pass summary as getAllByCategoria, but per subcategory: it takes only budgets with
     * idSubcategoria above 0, matches records on idSubcategoria and groups totals by subcategory.
     */
    public static ArrayList<Presupuesto> getAllBySubCategoria(SQLiteDatabase db, int idProyecto, boolean mensual) {
        ArrayList<Presupuesto> list = new ArrayList<>();
        String firstDayCurrentMonth = Utils.getFirstDayOfCurrentMonthYYYYmmDD();
        String lastDayCurrentMonth = Utils.getLastDayOfCurrentMonthYYYYmmDD();
        String firstDayCurrentYear = Utils.getFirstDayCurrentYearYYYYmmDD();
        String lastDayCurrentYear = Utils.getLastDayCurrentYearYYYYmmDD();

        String mensualAnualCond = "";
        if (mensual)
            mensualAnualCond = "P.mensual = 1 AND R.fecha BETWEEN '"+firstDayCurrentMonth+"' AND '"+lastDayCurrentMonth+" 23:59:59'";
        else
            mensualAnualCond = "P.anual = 1 AND R.fecha BETWEEN '"+firstDayCurrentYear+"' AND '"+lastDayCurrentYear+" 23:59:59'";


        // 1. SQL Sum de Subcategorias Presupuestadas
        String selectQuery = "SELECT P.id, P.idSubcategoria, S.nombre, TOTAL(R.cantidad), C.color, P.cantidad " +
                "FROM presupuestos P " +
                "JOIN subcategorias S ON P.idSubcategoria = S.id " +
                "JOIN categorias C ON S.idCategoria = C.id " +
                "JOIN registros R ON R.idSubcategoria = P.idSubcategoria " +
                "WHERE R.idProyecto = " + idProyecto + " " +
                "AND P.idProyecto = " + idProyecto + " " +
                "AND R.gasto = 1 " +
                "AND " + mensualAnualCond + " " +
                "AND P.idSubcategoria > 0" + " " +
                "GROUP BY R.idSubcategoria";
        // The subcategory name goes into nombreCategoria, and the color comes from the parent
        // category through S.idCategoria; idCategoria stays 0 on these objects.
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            do {
                Presupuesto presupuesto = new Presupuesto();
                presupuesto.setId(cursor.getInt(0));
                presupuesto.setIdSubcategoria(cursor.getInt(1));
                presupuesto.setNombreCategoria(cursor.getString(2));
                presupuesto.setCantidadGastada(cursor.getDouble(3));
                presupuesto.setColor(cursor.getInt(4));
                presupuesto.setCantidad(cursor.getDouble(5));
                list.add(presupuesto);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // 2. SQL Subcategorias presupuestadas pero sin registros
        if (mensual) {
            mensualAnualCond = "P.mensual = 1";
        }
        else {
            mensualAnualCond = "P.anual = 1";
        }
        // Lists all monthly or yearly subcategory budgets of the project regardless of records, to
        // catch those missing from the first pass.
        selectQuery = "SELECT P.id, P.idSubcategoria, S.nombre, C.color, P.cantidad " +
                "FROM presupuestos P " +
                "JOIN subcategorias S ON P.idSubcategoria = S.id " +
                "JOIN categorias C ON S.idCategoria = C.id " +
                "WHERE P.idProyecto = " + idProyecto + " " +
                "AND " + mensualAnualCond + " " +
                "AND P.idSubcategoria > 0";
        ArrayList<Presupuesto> allPresupuestos = new ArrayList<>();
        cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Presupuesto presupuesto = new Presupuesto();
                presupuesto.setId(cursor.getInt(0));
                presupuesto.setIdSubcategoria(cursor.getInt(1));
                presupuesto.setNombreCategoria(cursor.getString(2));
                presupuesto.setCantidadGastada(0);
                presupuesto.setColor(cursor.getInt(3));
                presupuesto.setCantidad(cursor.getDouble(4));
                allPresupuestos.add(presupuesto);
            } while (cursor.moveToNext());
        }
        cursor.close();
        ArrayList<Presupuesto> presupuestosNoRecords = new ArrayList<>();
        // Same id-based merge as in getAllByCategoria: budgets already summed are skipped, and the
        // rest follow with 0 spent.
        for (Presupuesto allP : allPresupuestos) {
            int idPresupuesto = allP.getId();
            boolean found = false;
            for (Presupuesto listP : list) {
                if (listP.getId() == idPresupuesto) {
                    found = true;
                }
            }
            if (!found) {
                presupuestosNoRecords.add(allP);
            }
        }
        if (!presupuestosNoRecords.isEmpty()) {
            list.addAll(presupuestosNoRecords);
        }
        return list;
    }
}
