/*
 * Maps rows of the proyectos table (id, nombre, color) to objects. Instance methods insert a row,
 * reinsert one with its id, or update or delete one row keyed by id. Static methods list all
 * projects sorted by name or count them.
 */
package torrarel.gastos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Proyecto {
    static final String TABLE_NAME = "proyectos";
    static final String ID = "id";
    static final String NOMBRE = "nombre";
    static final String COLOR = "color";

    int id;
    String nombre;
    int color;

    /**
     * Sets explicit defaults: id 0, an empty name and color 0.
     */
    public Proyecto() {
        this.id = 0;
        this.nombre = "";
        this.color = 0;
    }

    public Proyecto(int id, String nombre, int color) {
        this.id = id;
        this.nombre = nombre;
        this.color = color;
    }

    /**
     * Fields that are not passed keep Java defaults, so id stays 0.
     */
    public Proyecto(String nombre, int color) {
        this.nombre = nombre;
        this.color = color;
    }

    /**
     * Here nombre stays null and color stays 0.
     */
    public Proyecto(int id) {
        this.id = id;
    }

    public Proyecto(String nombre) {
        this.nombre= nombre;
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

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void add(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE, getNombre());
        values.put(COLOR, getColor());
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Unlike add, includes the id, so a project is reinserted under its earlier key.
     */
    public void restore(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(ID, getId());
        values.put(NOMBRE, getNombre());
        values.put(COLOR, getColor());
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Writes the name and color to the row with this id and returns how many rows changed.
     */
    public int update(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE, getNombre());
        values.put(COLOR, getColor());
        return db.update(TABLE_NAME, values, ID + " = ?", new String[]{String.valueOf(getId())});
    }

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, ID + " = ?", new String[]{String.valueOf(getId())});
    }

    public static List<Proyecto> getAll(SQLiteDatabase db) {
        List<Proyecto> proyectosList = new ArrayList<>();
        // Orders by name, ignoring letter case.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + NOMBRE + " Collate NOCASE";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Proyecto proyecto = new Proyecto();
                // Reads columns by position as text and parses id and color with Integer.parseInt,
                // so it expects the column order id, nombre, color.
                proyecto.setId(Integer.parseInt(cursor.getString(0)));
                proyecto.setNombre(cursor.getString(1));
                proyecto.setColor(Integer.parseInt(cursor.getString(2)));
                proyectosList.add(proyecto);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return proyectosList;
    }

    /**
     * Counts rows by running SELECT * and taking the cursor's row count; an empty table gives 0
     * through the moveToFirst check.
     */
    public static int getCount(SQLiteDatabase db) {
        String query = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

}
