/*
 * Opens the app's SQLite database through SQLiteOpenHelper and builds all eight tables and the
 * single settings row the first time it is opened. It also passes the common reads and writes on
 * to each table's class. Each wrapper fetches the database from the helper, which opens it on
 * first use, so onCreate has run before any query reaches a table. The Config row inserted here
 * must exist before any Config getter or update, since those read the first row and update with no
 * where clause.
 */
package torrarel.gastos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the app's database. Column order in each table is the one the SELECT * readers of the
 * database classes read by position.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes the helper call onUpgrade on an existing database; onCreate only
     * runs for a database file that does not yet exist.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "gastos";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables declare no foreign keys, so rows that point at a deleted row by id are left
        // to whichever code does the deleting; AUTOINCREMENT keeps a deleted row's id from being
        // handed out again.
        db.execSQL("CREATE TABLE " + Proyecto.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, color INTEGER)");
        db.execSQL("CREATE TABLE " + Categoria.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, color INTEGER)");
        db.execSQL("CREATE TABLE " + Subcategoria.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, idCategoria INTEGER)");
        db.execSQL("CREATE TABLE " + Registro.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, cantidad REAL, idProyecto INTEGER, "
                + "idCategoria INTEGER, idSubcategoria INTEGER, idRepeticion INTEGER, registrosRepeticionId INTEGER, idTarjeta INTEGER, "
                + "ingreso INTEGER, gasto INTEGER, numHoras REAL, fecha TEXT, notas TEXT, foto TEXT, documento TEXT)");
        db.execSQL("CREATE TABLE " + Repeticion.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, idRegistro INTEGER, idRepeticion INTEGER, "
                + "fecha TEXT, contador INTEGER)");
        db.execSQL("CREATE TABLE " + Tarjeta.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)");
        db.execSQL("CREATE TABLE " + Presupuesto.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, idProyecto INTEGER, idCategoria INTEGER, "
                + "idSubcategoria INTEGER, mensual INTEGER, anual INTEGER, cantidad REAL)");
        // Config.id has no AUTOINCREMENT: the row is inserted with id 1 below, and Config's
        // queries and updates touch whatever rows exist, which is only this one.
        db.execSQL("CREATE TABLE " + Config.TABLE_NAME + " (id INTEGER PRIMARY KEY, fecha TEXT, divisa TEXT, horas INTEGER, pwd TEXT, proUser INTEGER)");

        // Config has a single row: no start date yet, euro, hours off, no password, free version.
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("fecha", "");
        values.put("divisa", "€");
        values.put("horas", 0);
        values.put("pwd", "");
        values.put("proUser", 0);
        db.insert(Config.TABLE_NAME, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * The helper keeps the opened database, so asking for it on every call does not reopen the
     * file.
     */
    public List<Proyecto> getAllProyectos() {
        return Proyecto.getAll(getReadableDatabase());
    }

    public void addProyecto(Proyecto proyecto) {
        proyecto.add(getWritableDatabase());
    }

    public int updateProyecto(Proyecto proyecto) {
        return proyecto.update(getWritableDatabase());
    }

    public List<Categoria> getAllCategories() {
        return Categoria.getAll(getReadableDatabase());
    }

    public void addCategory(Categoria categoria) {
        categoria.add(getWritableDatabase());
    }

    public int updateCategory(Categoria categoria) {
        return categoria.update(getWritableDatabase());
    }

    public ArrayList<Subcategoria> getAllSubcategorias(int idCategoria) {
        return Subcategoria.getAll(getReadableDatabase(), idCategoria);
    }

    /**
     * The currency stored in Config, which is the symbol inserted by onCreate until something
     * updates it.
     */
    public String getDivisa() {
        return Config.getDivisa(getReadableDatabase());
    }
}
