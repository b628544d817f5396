/*
 * Maps one row of the subcategorias table to an object and back, with a category id tying each
 * subcategory to its parent category. Instance methods write the object's own fields to the table,
 * matching rows by id for update and delete. Static methods read rows back into new objects.
 * getSubcategoriasGastosOIngresos instead joins the registros table and fills the precio, numHoras
 * and idProyecto fields with totals per subcategory, which the plain reads leave at zero.
 */
package torrarel.gastos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Subcategoria
{
    static final String TABLE_NAME = "subcategorias";
    static final String ID = "id", NOMBRE = "nombre";
    static final String IDCATEGORIA = "idCategoria";
    /**
     * idProyecto, like numHoras and precio, is only set by getSubcategoriasGastosOIngresos; add,
     * restore and update never write it.
     */
    int id, idCategoria, idProyecto;
    float numHoras, precio; // número de horas e importe total de los registros de esta subcategoría
    String nombre;

    public Subcategoria() { }

    public Subcategoria(int id, String nombre, int idCat) {
        this.id = id;
        this.nombre = nombre;
        this.idCategoria = idCat;
    }

    public Subcategoria(String nombre, int idCat) {
        this.nombre = nombre;
        this.idCategoria = idCat;
    }

    public Subcategoria(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public float getPrecio() {
        return precio;
    }

    public void setPrecio(float precio) {
        this.precio = precio;
    }

    public float getNumHoras() {
        return numHoras;
    }

    public void setNumHoras(float numHoras) {
        this.numHoras = numHoras;
    }

    public int getIdProyecto() {
        return idProyecto;
    }

    public void setIdProyecto(int idProyecto) {
        this.idProyecto = idProyecto;
    }

    /**
     * The id is left out so the database assigns it; the new id is not copied back into this
     * object, so it stays at its old value.
     */
    public void add(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE, getNombre());
        values.put(IDCATEGORIA, getIdCategoria());

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Same as add but also writes the current id, so the row keeps a known key instead of
     * receiving a new one.
     */
    public void restore(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(ID, getId());
        values.put(NOMBRE, getNombre());
        values.put(IDCATEGORIA, getIdCategoria());

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Only the name is written; idCategoria is not changed here. The result is the number of rows
     * changed, so 0 means no row had this id.
     */
    public int update(SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put(NOMBRE, getNombre());

        return db.update(TABLE_NAME, values, ID + " = ?", new String[] { String.valueOf(getId()) });
    }

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, ID + " = ?", new String[] { String.valueOf(getId()) });
    }

    /**
     * When no row matches, the result is not null but an empty Subcategoria with id 0 and a null
     * name.
     */
    public static Subcategoria get(SQLiteDatabase db, int id) {

        Cursor cursor = db.query(TABLE_NAME, new String[] { ID, NOMBRE, IDCATEGORIA }, ID + "=?", new String[] {
                        String.valueOf(id)
                }, null, null, null, null);
        Subcategoria subcat = new Subcategoria();
        if (cursor.moveToFirst()) {
            subcat.setId(Integer.parseInt(cursor.getString(0)));
            subcat.setNombre(cursor.getString(1));
            subcat.setIdCategoria(Integer.parseInt(cursor.getString(2)));
        }
        cursor.close();
        return subcat;
    }

    public static ArrayList<Subcategoria> getAll(SQLiteDatabase db, int idCategoria)
    {
        ArrayList<Subcategoria> list = new ArrayList<>();

        // An idCategoria of 0 or less lists every subcategory. Either way names sort
        // case-insensitively.
        String selectQuery = idCategoria > 0 ? "SELECT * FROM " + TABLE_NAME + " WHERE idCategoria = " + idCategoria + " ORDER BY nombre Collate NOCASE" : "SELECT * FROM " + TABLE_NAME + " ORDER BY nombre Collate NOCASE";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Subcategoria item = new Subcategoria();
                // Columns are read by position from SELECT *, so this depends on the table's
                // columns being in the order id, nombre, idCategoria.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setNombre(cursor.getString(1));
                item.setIdCategoria(Integer.parseInt(cursor.getString(2)));
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * @param esGasto true para gastos, false para ingresos
     */
    public static ArrayList<Subcategoria> getSubcategoriasGastosOIngresos(SQLiteDatabase readableDB, int idCategoria, String fechaInicial,
                                                String fechaFinal, boolean esGasto, int idProyecto)
    {
        ArrayList<Subcategoria> subcategoriaList = new ArrayList<>();
        // A record counts as an expense or as income according to which of its two amounts is
        // positive.
        String gastoIngreso = esGasto ? "R.gasto > 0" : "R.ingreso > 0";
        // Rows are grouped per subcategory within the given category and ordered by the summed
        // cantidad, largest first. A project filter is added only for idProyecto above 0.
        // R.idProyecto is not aggregated, so without that filter it comes from a single row of
        // each group.
        String selectQuery = "SELECT SUB." + ID + ", R.idProyecto, SUB." + NOMBRE + ", SUM(R.cantidad) AS cantidad, SUM(R.numHoras)" +
                " FROM " + TABLE_NAME + " AS SUB JOIN registros AS R ON SUB." + ID + "=R.idSubcategoria WHERE R.idCategoria=" + idCategoria +
                " AND " + gastoIngreso + " AND R.fecha BETWEEN ? AND ?" +
                (idProyecto > 0 ? " AND R.idProyecto = " + idProyecto : "") + " GROUP BY SUB." + ID + " ORDER BY cantidad DESC";

        // The end date gets " 23:59:59" appended, so for an end date D the upper bound is "D
        // 23:59:59". This makes BETWEEN take in records with a time on that last day, which a bare
        // D would compare below.
        Cursor cursor = readableDB.rawQuery(selectQuery, new String[] { String.valueOf(fechaInicial), fechaFinal + " 23:59:59" });
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Subcategoria subcat = new Subcategoria();
                subcat.setId(Integer.parseInt(cursor.getString(0)));
                subcat.setIdProyecto(Integer.parseInt(cursor.getString(1)));
                subcat.setNombre(cursor.getString(2));
                subcat.setPrecio(Float.parseFloat(cursor.getString(3)));
                subcat.setNumHoras(Float.parseFloat(cursor.getString(4)));
                subcategoriaList.add(subcat);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return subcategoriaList;
    }

    /**
     * Returns an empty string, not null, when no subcategory has this id.
     */
    public static String getNombreSubCategoria(SQLiteDatabase readableDB, int idSubcategoria)
    {
        String nombreSubcategoria = "";
        String selectQuery = "SELECT " + NOMBRE + " FROM " + TABLE_NAME + " WHERE " + ID + " = " + idSubcategoria;
        Cursor cursor = readableDB.rawQuery(selectQuery, null);

        if (cursor.moveToFirst())
            nombreSubcategoria = cursor.getString(0);
        cursor.close();

        return nombreSubcategoria;
    }
}
