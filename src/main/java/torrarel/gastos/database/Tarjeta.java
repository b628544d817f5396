/*
 * Maps rows of the tarjetas table, which hold only an id and a name, to Tarjeta objects and back.
 * Instance methods insert, update or delete this object's own row, matching by id. The static
 * getAll reads every row into new objects, sorted by name without regard to case.
 */
package torrarel.gastos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Tarjeta
{
    static final String TABLE_NAME = "tarjetas";
    static final String ID = "id", NOMBRE = "nombre";
    int id;
    String nombre;

    /**
     * Unlike the one-argument constructors, this one sets the name to an empty string instead of
     * leaving it null.
     */
    public Tarjeta() {
        id = 0;
        nombre = "";
    }

    public Tarjeta(int id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public Tarjeta(int id) {
        this.id = id;
    }

    public Tarjeta(String nombre) {
        this.nombre = nombre;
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

    /**
     * Only the name is inserted, so the database picks the id; this object's id is not updated
     * afterwards.
     */
    public void add(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE, getNombre());

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }

    // Inserta conservando el id existente
    public void restore(SQLiteDatabase db) {
        // Writing the id along with the name keeps the row's key unchanged.
        ContentValues values = new ContentValues();
        values.put(ID, getId());
        values.put(NOMBRE, getNombre());

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Renames the row with this id and returns how many rows changed, which is 0 if none matched.
     */
    public int update(SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put(NOMBRE, getNombre());

        return db.update(TABLE_NAME, values, ID + " = ?", new String[] { String.valueOf(getId()) });
    }

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, ID + " = ?", new String[] { String.valueOf(getId()) });
    }

    public static List<Tarjeta> getAll(SQLiteDatabase db)
    {
        List<Tarjeta> list = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY nombre Collate NOCASE";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Tarjeta item = new Tarjeta();
                // Columns are read by position from SELECT *, so id must be the first column and
                // nombre the second.
                item.setId(cursor.getInt(0));
                item.setNombre(cursor.getString(1));
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
