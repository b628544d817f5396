package torrarel.gastos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the "categorias" table. idProyecto, precio and numHoras are filled only by
 * getCategoriaGastosOIngresos and are never written to the table.
 */
public class Categoria {
    static final String TABLE_NAME = "categorias";
    static final String ID = "id", NOMBRE = "nombre", COLOR = "color";

    int id, color, idProyecto;
    double precio, numHoras; // importe total y número de horas de los registros de esta categoría
    String nombre;

    public Categoria(int id) {
        this.id = id;
    }

    public Categoria(int id, String nombre, int color) {
        this.id = id;
        this.nombre = nombre;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public int getColor() {
        return color;
    }

    public double getPrecio() {
        return precio;
    }

    public double getNumHoras() {
        return numHoras;
    }

    public int getIdProyecto() {
        return idProyecto;
    }

    public void add(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE, getNombre());
        values.put(COLOR, getColor());
        db.insert(TABLE_NAME, null, values);
    }

    public int update(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE, getNombre());
        values.put(COLOR, getColor());
        return db.update(TABLE_NAME, values, ID + " = ?", new String[] { String.valueOf(getId()) });
    }

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, ID + " = ?", new String[] { String.valueOf(getId()) });
    }

    /**
     * Ordered by name ignoring case. Columns are read by position as id, nombre, color.
     */
    public static List<Categoria> getAll(SQLiteDatabase db) {
        List<Categoria> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + NOMBRE + " Collate NOCASE";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(new Categoria(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * "" when no category has that id.
     */
    public static String getNombreCategoria(SQLiteDatabase readableDB, int idCategoria) {
        String nombreCategoria = "";
        Cursor cursor = readableDB.query(TABLE_NAME, new String[] { NOMBRE }, ID + " = ?",
                new String[] { String.valueOf(idCategoria) }, null, null, null);
        if (cursor.moveToFirst())
            nombreCategoria = cursor.getString(0);
        cursor.close();
        return nombreCategoria;
    }

    /**
     * The categories with records in the range, each with the summed amount (precio) and hours of
     * its expense records (esGasto) or income records, largest total first. idProyecto 0 takes
     * every account; it is kept on each category for the screens that list its records.
     */
    public static List<Categoria> getCategoriaGastosOIngresos(SQLiteDatabase readableDB, String fechaDesde,
                                                              String fechaHasta, boolean esGasto, int idProyecto) {
        List<Categoria> list = new ArrayList<>();
        String gastoIngreso = esGasto ? "R.gasto > 0" : "R.ingreso > 0";
        String selectQuery = "SELECT C." + ID + ", C." + NOMBRE + ", C." + COLOR + ", TOTAL(R.cantidad) AS cantidad, TOTAL(R.numHoras)" +
                " FROM " + TABLE_NAME + " AS C JOIN registros AS R ON C." + ID + " = R.idCategoria" +
                " WHERE " + gastoIngreso + " AND R.fecha BETWEEN ? AND ?" +
                (idProyecto > 0 ? " AND R.idProyecto = ?" : "") +
                " GROUP BY C." + ID + " ORDER BY cantidad DESC";
        String[] args = idProyecto > 0
                ? new String[] { fechaDesde, fechaHasta + " 23:59:59", String.valueOf(idProyecto) }
                : new String[] { fechaDesde, fechaHasta + " 23:59:59" };
        Cursor cursor = readableDB.rawQuery(selectQuery, args);
        if (cursor.moveToFirst()) {
            do {
                Categoria cat = new Categoria(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
                cat.precio = cursor.getDouble(3);
                cat.numHoras = cursor.getDouble(4);
                cat.idProyecto = idProyecto;
                list.add(cat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
