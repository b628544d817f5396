/*
 * Maps rows of the repeticion table, each linking a record (idRegistro) to an idRepeticion, a
 * fecha and a contador. Writes go through ContentValues. add returns the new row id, update is
 * keyed on idRegistro, and delete and updateContador are keyed on id. get and getAll rebuild
 * objects by column position.
 */
package torrarel.gastos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Repeticion {
    static final String     TABLE_NAME      = "repeticion";

    int     id,
            idRegistro,
            idRepeticion,
            contador;
    String  fecha;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdRegistro() {
        return idRegistro;
    }

    public void setIdRegistro(int idRegistro) {
        this.idRegistro = idRegistro;
    }

    public int getIdRepeticion() {
        return idRepeticion;
    }

    public void setIdRepeticion(int idRepeticion) {
        this.idRepeticion = idRepeticion;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getContador() {
        return contador;
    }

    public void setContador(int contador) {
        this.contador = contador;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. The id is
     * left out, so it does not come from this object.
     */
    public long add(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("idRegistro", getIdRegistro());
        values.put("idRepeticion", getIdRepeticion());
        values.put("fecha", getFecha());
        values.put("contador", getContador());
        // Inserting Row
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Inserts the id as well, so a saved row keeps its key.
     */
    public void restore(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("id",getId());
        values.put("idRegistro", getIdRegistro());
        values.put("idRepeticion", getIdRepeticion());
        values.put("fecha", getFecha());
        values.put("contador", getContador());
        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Matches on idRegistro rather than id, so every row for that record gets the same
     * idRepeticion, fecha and contador. The return value is the number of rows changed.
     */
    public int update(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("idRepeticion", getIdRepeticion());
        values.put("fecha", getFecha());
        values.put("contador", getContador());
        // updating row
        return db.update(TABLE_NAME, values, "idRegistro = ?", new String[] {String.valueOf(getIdRegistro())});
    }

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(getId())});
    }

    /**
     * Matches the passed value against the id column. idRegistro is not selected and stays 0. When
     * no row matches, it returns an object with all defaults rather than null.
     */
    public static Repeticion get(SQLiteDatabase db, int idRepeticion) {
        String selectQuery = "SELECT id, idRepeticion, fecha, contador FROM repeticion WHERE id = " + idRepeticion;
        Cursor cursor = db.rawQuery(selectQuery, null);
        Repeticion rep = new Repeticion();
        if (cursor.moveToFirst()) {
                rep.setId(cursor.getInt(0));
                rep.setIdRepeticion(cursor.getInt(1));
                rep.setFecha(cursor.getString(2));
                rep.setContador(cursor.getInt(3));
        }
        cursor.close();
        return rep;
    }

    public static ArrayList<Repeticion> getAll(SQLiteDatabase db) {
        ArrayList<Repeticion> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM repeticion";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Column positions assume the order id, idRegistro, idRepeticion, fecha, contador.
        if (cursor.moveToFirst()) {
            do {
                Repeticion repeticion = new Repeticion();
                repeticion.setId(cursor.getInt(0));
                repeticion.setIdRegistro(cursor.getInt(1));
                repeticion.setIdRepeticion(cursor.getInt(2));
                repeticion.setFecha(cursor.getString(3));
                repeticion.setContador(cursor.getInt(4));
                list.add(repeticion);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Stores contador plus one for this id but leaves the field unchanged. With contador 4, the
     * row becomes 5 while the object still holds 4, so a second call without reloading writes 5
     * again.
     */
    public void updateContador(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("contador", getContador()+1);
        db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(getId())});
    }
}
