/*
 * Maps one row of the registros table to a Parcelable object and holds all the SQL for it.
 * Instance methods insert, restore, update and delete single rows, and static methods query by id,
 * project, category, subcategory, card, date or note text, or sum amounts. Lookups that use SELECT
 * * read rows through newRegistroStar. List queries that join categorias and subcategorias select
 * a fixed column list and read it through setRegistroList, which also fills the category name,
 * colour and subcategory name. Inserting a record that has a repetition id also creates a
 * Repeticion row and writes that row's id back into the record. writeToParcel and the Parcel
 * constructor must use one shared field order.
 */
package torrarel.gastos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import torrarel.gastos.utils.Utils;

import java.util.ArrayList;

public class Registro implements Parcelable {
    /**
     * Table and column names shared by every query below; renaming one here renames it in all
     * statements at once.
     */
    static final String TABLE_NAME = "registros" ;
    static final String ID = "id";
    static final String CANTIDAD = "cantidad";
    static final String ID_PROYECTO = "idProyecto";
    static final String ID_CATEGORIA = "idCategoria";
    static final String ID_SUBCATEGORIA = "idSubcategoria";
    static final String ID_REPETICION = "idRepeticion";
    static final String REGISTROS_REPETICION_ID = "registrosRepeticionId" ;
    static final String ID_TARJETA = "idTarjeta" ;
    static final String INGRESO = "ingreso" ;
    static final String GASTO = "gasto" ;
    static final String NUM_HORAS = "numHoras" ;
    static final String FECHA = "fecha" ;
    static final String NOTAS = "notas" ;
    static final String FOTO = "foto" ;
    static final String DOCUMENTO = "documento" ;
    int id ;
    double cantidad ;
    int idProyecto ;
    int idCategoria ;
    int idSubcategoria ;
    int idRepeticion ;
    int registrosRepeticionId ;
    int idTarjeta;
    /**
     * Used as a flag rather than a count: queries treat a record as income when this is above zero
     * and as an expense when gasto is above zero, and getFechasGastosIngresosRegistrosProyecto
     * sets them to 1.
     */
    int ingreso;
    int gasto;
    double numHoras ;
    /**
     * Kept as text; queries run SQLite date() and strftime on it and compare it as a string with
     * BETWEEN, so it must start with a year-month-day form those accept.
     */
    String fecha ;
    String notas ;
    String foto ;
    String documento ;
    /**
     * These three are not columns of registros: only the joined queries fill them, and add,
     * restore and update never write them.
     */
    String nombreCategoria ;
    int colorCategoria ;
    String nombreSubcategoria ;

    public Registro() {

    }

    /**
     * Inserts this record without an explicit id, so SQLite assigns a new one; when idRepeticion
     * is set it then creates the linked Repeticion row and stores that row's id in this record.
     */
    public void add(SQLiteDatabase db) {
        ContentValues values = new ContentValues() ;
        values.put(CANTIDAD, getCantidad()) ;
        values.put(ID_PROYECTO, getIdProyecto()) ;
        values.put(ID_CATEGORIA, getIdCategoria()) ;
        values.put(ID_SUBCATEGORIA, getIdSubcategoria()) ;
        values.put(ID_REPETICION, getIdRepeticion()) ;
        values.put(REGISTROS_REPETICION_ID, getRegistrosRepeticionId()) ;
        values.put(ID_TARJETA, getIdTarjeta()) ;
        values.put(INGRESO, getIngreso()) ;
        values.put(GASTO, getGasto()) ;
        values.put(NUM_HORAS, getNumHoras()) ;
        values.put(FECHA, getFecha()) ;
        values.put(NOTAS, getNotas()) ;
        values.put(FOTO, getFoto()) ;
        values.put(DOCUMENTO, getDocumento()) ;
        // The new row id has to be known before the repetition row can point back at this record,
        // so the insert comes first.
        int idRegistro = (int) db.insert(TABLE_NAME, null, values);

        // If it has repetition, we add it
        int idRepeticion = getIdRepeticion() ;
        // Zero or a negative value means the record does not repeat, so no Repeticion row is made.
        if (idRepeticion > 0) {
            Repeticion rep = new Repeticion() ;
            rep.setIdRegistro(idRegistro);
            rep.setIdRepeticion(idRepeticion);
            rep.setFecha(getFecha());
            // The repetition starts from this record's date with a counter of one, since this
            // record is its first occurrence.
            rep.setContador(1);
            long registrosRepeticionId = rep.add(db);

            // We change the field registrosRepeticionId from table Registros to the new repetition's id
            setRegistrosRepeticionId((int) registrosRepeticionId);
            // The insert above stored whatever registrosRepeticionId held before, so a second
            // write is needed once the repetition id is known; it changes only that one column of
            // the new row.
            ContentValues values1 = new ContentValues();
            values1.put(REGISTROS_REPETICION_ID, (int) registrosRepeticionId);
            db.update(TABLE_NAME, values1, ID + " = ?", new String[]{String.valueOf(idRegistro)}) ;
        }
    }

    /**
     * Unlike add, puts the stored id into the insert, so the row comes back under its earlier id,
     * and it creates no Repeticion row even when idRepeticion is set.
     */
    public void restore(SQLiteDatabase db) {
        ContentValues values = new ContentValues() ;
        values.put(ID, getId()) ;
        values.put(CANTIDAD, getCantidad()) ;
        values.put(ID_PROYECTO, getIdProyecto()) ;
        values.put(ID_CATEGORIA, getIdCategoria()) ;
        values.put(ID_SUBCATEGORIA, getIdSubcategoria()) ;
        values.put(ID_REPETICION, getIdRepeticion()) ;
        values.put(REGISTROS_REPETICION_ID, getRegistrosRepeticionId()) ;
        values.put(ID_TARJETA, getIdTarjeta()) ;
        values.put(INGRESO, getIngreso()) ;
        values.put(GASTO, getGasto()) ;
        values.put(NUM_HORAS, getNumHoras()) ;
        values.put(FECHA, getFecha()) ;
        values.put(NOTAS, getNotas()) ;
        values.put(FOTO, getFoto()) ;
        values.put(DOCUMENTO, getDocumento()) ;
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Inserts a copy of this record with a fresh id and keeps registrosRepeticionId as it stands,
     * so the new row joins an existing repetition instead of starting one as add would.
     */
    public void addRepeticion(SQLiteDatabase db) {
        ContentValues values = new ContentValues() ;
        values.put(CANTIDAD, getCantidad()) ;
        values.put(ID_PROYECTO, getIdProyecto()) ;
        values.put(ID_CATEGORIA, getIdCategoria()) ;
        values.put(ID_SUBCATEGORIA, getIdSubcategoria()) ;
        values.put(ID_REPETICION, getIdRepeticion()) ;
        values.put(REGISTROS_REPETICION_ID, getRegistrosRepeticionId()) ;
        values.put(ID_TARJETA, getIdTarjeta()) ;
        values.put(INGRESO, getIngreso()) ;
        values.put(GASTO, getGasto()) ;
        values.put(NUM_HORAS, getNumHoras()) ;
        values.put(FECHA, getFecha()) ;
        values.put(NOTAS, getNotas()) ;
        values.put(FOTO, getFoto()) ;
        values.put(DOCUMENTO, getDocumento()) ;
        db.insert(TABLE_NAME, null, values);
    }


    /**
     * Overwrites every stored column of the row whose id matches getId and returns how many rows
     * changed; 0 means no row had that id.
     */
    public int update(SQLiteDatabase db) {
        ContentValues values = new ContentValues() ;
        values.put(CANTIDAD, getCantidad()) ;
        values.put(ID_PROYECTO, getIdProyecto()) ;
        values.put(ID_CATEGORIA, getIdCategoria()) ;
        values.put(ID_SUBCATEGORIA, getIdSubcategoria()) ;
        values.put(ID_REPETICION, getIdRepeticion()) ;
        values.put(REGISTROS_REPETICION_ID, registrosRepeticionId) ;
        values.put(ID_TARJETA, getIdTarjeta()) ;
        values.put(INGRESO, getIngreso()) ;
        values.put(GASTO, getGasto()) ;
        values.put(NUM_HORAS, getNumHoras()) ;
        values.put(FECHA, getFecha()) ;
        values.put(NOTAS, getNotas()) ;
        values.put(FOTO, getFoto()) ;
        values.put(DOCUMENTO, getDocumento()) ;
        return db.update(TABLE_NAME, values, ID + " = ?", new String[] { String.valueOf(getId())}) ;
    }

    /**
     * Removes the linked repetition row first, when the lookup finds one with an id above zero,
     * and then removes this record by its id.
     */
    public void delete(SQLiteDatabase db) {
        Repeticion repeticion = Repeticion.get(db, getRegistrosRepeticionId()) ;
        if (repeticion.getId() > 0)
            db.delete(Repeticion.TABLE_NAME, "id = ?",
                new String[] { String.valueOf(repeticion.getId())});

        db.delete(TABLE_NAME, ID + " = ?",
                new String[] { String.valueOf(getId())});
    }

    /**
     * Returns the record with the given id, or null when no row matches.
     */
    public static Registro get(SQLiteDatabase db, int idRegistro) {
        Registro registro = null ;
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + ID + " = " + idRegistro ;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Only the first row is read; a cursor with no rows leaves the result null.
        if (cursor.moveToFirst())
            registro = newRegistroStar(cursor);
        cursor.close();

        return registro ;
    }

    /**
     * Returns true when at least one record falls on today's date; date() cuts any time part off
     * fecha, so the helper's string has to be in the same year-month-day form to match.
     */
    public static boolean checkTodayRegistros(SQLiteDatabase db) {
        boolean todayRegistros = false ;
        String fecha = Utils.todayDate_YYYY_mm_DD() ;

        String selectQuery = "SELECT * FROM " + TABLE_NAME +
                " WHERE date(" + FECHA + ") = '" + fecha + "'" ;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst())
            todayRegistros = true ;
        cursor.close();

        return todayRegistros ;
    }

    /**
     * Finds the record of a repetition that falls on one day, for example to see whether that
     * occurrence already exists; returns null when none does.
     */
    public static Registro get(SQLiteDatabase db, int registrosRepeticionId,
                               String fecha) {
        Registro registro = null ;
        // The extra "> 0" test means a registrosRepeticionId of 0, which marks records without a
        // repetition, never matches anything.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + REGISTROS_REPETICION_ID + " > 0 AND " + REGISTROS_REPETICION_ID + " = "
                + registrosRepeticionId + " AND date(" + FECHA + ") = '" + fecha + "'" ;

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst())
            registro = newRegistroStar(cursor);
        cursor.close();

        return registro ;
    }

    /**
     * Returns every record in table order, without joined names; an empty table gives an empty
     * list.
     */
    public static ArrayList<Registro> getAll(SQLiteDatabase db) {
        ArrayList<Registro> registros = new ArrayList<>() ;
        String selectQuery = "SELECT * FROM " + TABLE_NAME ;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Registro registro = newRegistroStar(cursor);
                registros.add(registro) ;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return registros ;
    }

    /**
     * Records of one project, oldest day first; only the date part of fecha is used for ordering,
     * so records on the same day come in no set order.
     */
    public static ArrayList<Registro> getAll(SQLiteDatabase db, Proyecto p) {
        ArrayList<Registro> registros = new ArrayList<>() ;
        String selectQuery = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + ID_PROYECTO + " = " + p.getId() +
                " ORDER BY date(" + FECHA + ") ASC" ;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Registro registro = newRegistroStar(cursor);
                registros.add(registro) ;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return registros ;
    }

    /**
     * Same as the project variant but filtered by the category's id.
     */
    public static ArrayList<Registro> getAll(SQLiteDatabase db, Categoria c) {
        ArrayList<Registro> registros = new ArrayList<>() ;
        String selectQuery = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + ID_CATEGORIA + " = " + c.getId() +
                " ORDER BY date(" + FECHA + ") ASC" ;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Registro registro = newRegistroStar(cursor);
                registros.add(registro) ;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return registros ;
    }

    /**
     * Same as the project variant but filtered by the subcategory's id.
     */
    public static ArrayList<Registro> getAll(SQLiteDatabase db, Subcategoria subCat) {
        ArrayList<Registro> registros = new ArrayList<>() ;
        String selectQuery = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + ID_SUBCATEGORIA + " = " + subCat.getId() +
                " ORDER BY date(" + FECHA + ") ASC" ;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Registro registro = newRegistroStar(cursor);
                registros.add(registro) ;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return registros ;
    }



    /**
     * Matches both the id and the day, so the list holds the record only when it falls on that
     * date and is empty otherwise.
     */
    public static ArrayList<Registro> getRegistrosByDate(SQLiteDatabase db,
                                      int idRegistro, String fecha) {
        ArrayList<Registro> registros = new ArrayList<>() ;
        String selectQuery = "SELECT * FROM " + TABLE_NAME +
                " WHERE date(" + FECHA + ") = '" + fecha + "'" +
                " AND " + ID + " = " + idRegistro ;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Registro registro= newRegistroStar(cursor);
                registros.add(registro) ;
            } while (cursor.moveToNext());
        }

        // Closing cursor
        cursor.close();

        return registros ;
    }

    /**
     * Records of one day, newest first, with category and subcategory names attached; an
     * idProyecto of 0 or less drops the project filter so every project is included.
     */
    public static ArrayList<Registro> getRegistrosByDate(SQLiteDatabase db, String fecha,
                                           int idProyecto) {
        ArrayList<Registro> registros = new ArrayList<>() ;
        // The column order of this select must match the indexes read in setRegistroList. The
        // inner join drops records whose category id has no row in categorias, while the left join
        // keeps records without a subcategory and leaves nombreSubcategoria null for them.
        String selectQuery = "SELECT R." + ID + ", R." + ID_PROYECTO + ", R."
                + ID_CATEGORIA + ", R." + ID_SUBCATEGORIA + ", R."
                + INGRESO + ", R." + GASTO + ", R." + NUM_HORAS + ", R."
                + CANTIDAD + ", R." + FECHA + ", R." + NOTAS + ", R."
                + ID_REPETICION + ", R." + REGISTROS_REPETICION_ID + ", R."
                + ID_TARJETA +
                ", C.nombre AS nombreCategoria, C.color, S.nombre AS nombreSubcategoria" +
                " FROM " + TABLE_NAME + " AS R" +
                " JOIN categorias AS C" +
                " ON R." + ID_CATEGORIA + " = C.id" +
                " LEFT JOIN subcategorias AS S" +
                " ON R." + ID_SUBCATEGORIA + " = S.id" +
                " WHERE" +
                // Condición
                ((idProyecto > 0) ? (" R." + ID_PROYECTO + " = " + idProyecto + " AND" ) : "") +
                " date(R." + FECHA + ") = '" + fecha + "'" +
                " ORDER BY " + FECHA + " DESC" ;
        // Each row is read by setRegistroList, so foto and documento stay null in these results.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Registro registro = setRegistroList(cursor);
                registros.add(registro) ;
            } while (cursor.moveToNext());
        }

        // Closing cursor
        cursor.close();

        return registros ;
    }

    /**
     * Records between two days, newest first, with joined names. idTarjeta selects the card
     * filter: -1 keeps only records with no card (0 or NULL), a positive value keeps that card,
     * and 0 or any other negative value applies no card filter.
     */
    public static ArrayList<Registro> getRegistrosByDate(SQLiteDatabase db,
                                                         String fechaInit, String fechaEnd,
                                                         int idProyecto, int idTarjeta) {
        ArrayList<Registro> registros = new ArrayList<>() ;
        // fechaEnd gets " 23:59:59" appended because BETWEEN compares strings: an end day D
        // becomes "D 23:59:59", so timestamps later in day D still count, while a bare D would
        // match only up to its very start.
        String selectQuery = "SELECT R." + ID + ", R." + ID_PROYECTO + ", R."
                + ID_CATEGORIA + ", R." + ID_SUBCATEGORIA + ", R."
                + INGRESO + ", R." + GASTO + ", R." + NUM_HORAS + ", R."
                + CANTIDAD + ", R." + FECHA + ", R." + NOTAS + ", R."
                + ID_REPETICION + ", R." + REGISTROS_REPETICION_ID + ", R."
                + ID_TARJETA +
                ", C.nombre AS nombreCategoria, C.color, S.nombre AS nombreSubcategoria" +
                " FROM " + TABLE_NAME + " AS R" +
                " JOIN categorias AS C" +
                " ON R." + ID_CATEGORIA + " = C.id" +
                " LEFT JOIN subcategorias AS S" +
                " ON R." + ID_SUBCATEGORIA + " = S.id" +
                " WHERE" +
                // Condiciones
                ((idProyecto > 0) ? (" R." + ID_PROYECTO + " = " + idProyecto + " AND" ) : "") +
                // Posibles tarjetas
                ((idTarjeta == -1) ? " (R." + ID_TARJETA + " = 0 OR R." + ID_TARJETA + " IS NULL) AND" : "") +
                ((idTarjeta > 0) ? " R." + ID_TARJETA + " = " + idTarjeta + " AND" : "") +
                // Fecha
                " R." + FECHA + " BETWEEN '" + fechaInit + "' AND '" + fechaEnd + " 23:59:59'" +
                " ORDER BY " + FECHA + " DESC" ;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Registro registro = setRegistroList(cursor);
                registros.add(registro) ;
            } while (cursor.moveToNext());
        }

        // Closing cursor
        cursor.close();

        return registros ;
    }

    /**
     * Builds a record from a row of the joined selects, reading by position in the exact order
     * those selects list their columns; position 14 is the category colour and 15 the subcategory
     * name.
     */
    private static Registro setRegistroList(Cursor cursor) {
        Registro registro = new Registro() ;
        registro.setId(cursor.getInt(0));
        registro.setIdProyecto(cursor.getInt(1));
        registro.setIdCategoria(cursor.getInt(2));
        registro.setIdSubcategoria(cursor.getInt(3));
        registro.setIngreso(cursor.getInt(4));
        registro.setGasto(cursor.getInt(5));
        registro.setNumHoras(cursor.getDouble(6));
        registro.setCantidad(cursor.getDouble(7));
        registro.setFecha(cursor.getString(8));
        registro.setNotas(cursor.getString(9));
        registro.setIdRepeticion(cursor.getInt(10));
        registro.setRegistrosRepeticionId(cursor.getInt(11));
        registro.setIdTarjeta(cursor.getInt(12));
        registro.setNombreCategoria(cursor.getString(13));
        registro.setColorCategoria(cursor.getInt(14));
        registro.setNombreSubcategoria(cursor.getString(15));
        return registro;
    }

    /**
     * Builds a record from a SELECT * row by position, so these indexes must follow the table's
     * own column order; the joined name fields are left empty.
     */
    private static Registro newRegistroStar(Cursor cursor) {
        Registro registro = new Registro();
        registro.setId(cursor.getInt(0));
        registro.setCantidad(cursor.getDouble(1));
        registro.setIdProyecto(cursor.getInt(2));
        registro.setIdCategoria(cursor.getInt(3));
        registro.setIdSubcategoria(cursor.getInt(4));
        registro.setIdRepeticion(cursor.getInt(5));
        registro.setRegistrosRepeticionId(cursor.getInt(6));
        registro.setIdTarjeta(cursor.getInt(7));
        registro.setIngreso(cursor.getInt(8));
        registro.setGasto(cursor.getInt(9));
        registro.setNumHoras(cursor.getDouble(10));
        registro.setFecha(cursor.getString(11));
        registro.setNotas(cursor.getString(12));
        registro.setFoto(cursor.getString(13));
        registro.setDocumento(cursor.getString(14));
        return registro;
    }

    /**
     * Records behind one entry of a category summary: between two days, either expenses or income,
     * and for either a category or a subcategory, newest first.
     */
    public static ArrayList<Registro> getRegistrosFromResumenCategoria(SQLiteDatabase db, String fechaDesde,
                                                                       String fechaHasta, boolean isGastos, int idProyecto,
                                                                       int idCategoria, int idSubcategoria) {
        ArrayList<Registro> registros = new ArrayList<>() ;
        // isGastos chooses which flag column must be above zero, so only one of the two kinds is
        // returned per call.
        String condicionGastoIngreso = ((isGastos) ? ("R." + GASTO + " > 0") :
                ("R." + INGRESO + " > 0"));

        // A category id above zero takes precedence; otherwise the filter falls to idSubcategoria,
        // and with 0 there too only records stored with subcategory 0 match.
        String condicionCategoriaSubCategoria = ((idCategoria > 0) ? ("R." + ID_CATEGORIA + " = " + idCategoria) :
                ("R." + ID_SUBCATEGORIA + " = " + idSubcategoria));

        String selectQuery = "SELECT R." + ID + ", R." + ID_PROYECTO + ", R."
                + ID_CATEGORIA + ", R." + ID_SUBCATEGORIA + ", R."
                + INGRESO + ", R." + GASTO + ", R." + NUM_HORAS + ", R."
                + CANTIDAD + ", R." + FECHA + ", R." + NOTAS + ", R."
                + ID_REPETICION + ", R." + REGISTROS_REPETICION_ID + ", R."
                + ID_TARJETA +
                ", C.nombre AS nombreCategoria, C.color, S.nombre AS nombreSubcategoria" +
                " FROM " + TABLE_NAME + " AS R" +
                " JOIN categorias AS C" +
                " ON R." + ID_CATEGORIA + " = C.id" +
                " LEFT JOIN subcategorias AS S" +
                " ON R." + ID_SUBCATEGORIA + " = S.id" +
                " WHERE " +
                // Condiciones
                // Proyecto (si lo hay)
                ((idProyecto > 0) ? ("R." + ID_PROYECTO + " = " + idProyecto + " AND ") : "") +
                // Categoria | Subcategoria
                condicionCategoriaSubCategoria + " AND " +
                // Gastos | Ingresos
                condicionGastoIngreso + " AND " +
                // Fecha
                "R." + FECHA + " BETWEEN '" + fechaDesde + "' AND '" + fechaHasta + " 23:59:59'" +
                " ORDER BY " + FECHA + " DESC" ;

        // The loop reads the same column positions as setRegistroList, so a change to the select
        // must be made in both places.
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Registro registro = new Registro() ;
                registro.setId(cursor.getInt(0));
                registro.setIdProyecto(cursor.getInt(1));
                registro.setIdCategoria(cursor.getInt(2));
                registro.setIdSubcategoria(cursor.getInt(3));
                registro.setIngreso(cursor.getInt(4));
                registro.setGasto(cursor.getInt(5));
                registro.setNumHoras(cursor.getDouble(6));
                registro.setCantidad(cursor.getDouble(7));
                registro.setFecha(cursor.getString(8));
                registro.setNotas(cursor.getString(9));
                registro.setIdRepeticion(cursor.getInt(10));
                registro.setRegistrosRepeticionId(cursor.getInt(11));
                registro.setIdTarjeta(cursor.getInt(12));
                registro.setNombreCategoria(cursor.getString(13));
                registro.setColorCategoria(cursor.getInt(14));
                registro.setNombreSubcategoria(cursor.getString(15));
                registros.add(registro) ;
            } while (cursor.moveToNext());
        }

        // Closing cursor
        cursor.close();

        return registros ;
    }

    /**
     * Sums the amounts of expense records between two days, using the same project and card
     * filters as the range query above.
     */
    public static double getTotalGastos(SQLiteDatabase db, String fechaDesde, String fechaHasta,
                              int idProyecto, int idTarjeta) {
        double sumaGastos = 0 ;
        // SUM over no matching rows still yields one row whose value is NULL.
        String selectQuery = "SELECT SUM(" + CANTIDAD + ")" +
                " FROM " + TABLE_NAME +
                " WHERE" +
                ((idProyecto > 0) ? (" " + ID_PROYECTO + " = " + idProyecto + " AND" ) : "" ) +
                // Posibles tarjetas
                ((idTarjeta == -1) ? " (" + ID_TARJETA + " == 0 OR " + ID_TARJETA + " IS NULL) AND" : "" ) +
                ((idTarjeta > 0) ? " " + ID_TARJETA + " = " + idTarjeta + " AND" : "" ) +
                // Gasto & Fecha
                " " + GASTO + " > 0 AND " +
                FECHA + " BETWEEN '" + fechaDesde + "' AND '" + fechaHasta + " 23:59:59'" ;

        Cursor cursor = db.rawQuery(selectQuery, null);
        // The aggregate returns a single row, so only its first column is read.
        if (cursor.moveToFirst()) {
            sumaGastos = cursor.getDouble(0) ;
        }
        cursor.close();
        return sumaGastos ;
    }

    /**
     * Same as getTotalGastos but sums records whose income flag is set.
     */
    public static double getTotalIngresos(SQLiteDatabase db, String fechaDesde, String fechaHasta,
                              int idProyecto, int idTarjeta) {
        double sumaIngresos = 0 ;
        String selectQuery = "SELECT SUM(" + CANTIDAD + ")" +
                " FROM " + TABLE_NAME +
                " WHERE" +
                ((idProyecto > 0) ? (" " + ID_PROYECTO + " = " + idProyecto + " AND" ) : "" ) +
                // Posibles tarjetas
                ((idTarjeta == -1) ? " (" + ID_TARJETA + " == 0 OR " + ID_TARJETA + " IS NULL) AND" : "" ) +
                ((idTarjeta > 0) ? " " + ID_TARJETA + " = " + idTarjeta + " AND" : "" ) +
                // Ingreso & Fecha
                " " + INGRESO + " > 0 AND " +
                FECHA + " BETWEEN '" + fechaDesde + "' AND '" + fechaHasta + " 23:59:59'" ;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            sumaIngresos = cursor.getDouble(0) ;
        }
        cursor.close();
        return sumaIngresos ;
    }

    /**
     * Lists the distinct days that have expenses or income, for one project or, with an idProyecto
     * of 0 or less, for all. Each entry carries only a date and flags: gasto=1 for days with
     * expenses only, ingreso=1 for days with income only, and id=1 on an expense day that also has
     * income.
     */
    public static ArrayList<Registro> getFechasGastosIngresosRegistrosProyecto(SQLiteDatabase db, int idProyecto) {
        ArrayList<Registro> list = new ArrayList<>() ;
        String query = "" ;
        Cursor cursor ;

        // Begins and ends with a space so it can sit between "> 0" and "GROUP BY" without the
        // words running together.
        String condicionProyecto = ((idProyecto > 0 ) ? " AND " + ID_PROYECTO + " = " + idProyecto + " " : " ") ;

        // Gastos
        query = "SELECT date(" + FECHA + ") from " + TABLE_NAME +
                " WHERE " + GASTO + " > 0" + condicionProyecto +
                "GROUP BY date(" + FECHA + ") ORDER BY date(" + FECHA + ") DESC";

        cursor = db.rawQuery(query, null);

        // Expense days are added first, most recent first, so the income pass can look them up.
        if(cursor.moveToFirst()){
            do {
                Registro r = new Registro() ;
                r.setFecha(cursor.getString(0));
                // Marks this day as having expenses; the other fields keep their defaults.
                r.setGasto(1);

                list.add(r) ;
            } while(cursor.moveToNext());
        }
        cursor.close();

        // Ingresos
        query = "SELECT date(" + FECHA + ") from " + TABLE_NAME +
                " WHERE " + INGRESO + " > 0" + condicionProyecto +
                "GROUP BY date(" + FECHA + ") ORDER BY date(" + FECHA + ") DESC";

        cursor = db.rawQuery(query, null);

        // Income days are merged into the list: a day already present from the expense pass is
        // flagged instead of added twice.
        if(cursor.moveToFirst()){
            do {
                Registro r = new Registro() ;
                r.setFecha(cursor.getString(0));
                boolean mismaFecha = false ;
                // Linear search by date string; with n expense days and m income days this costs
                // up to n times m comparisons.
                for (int i = 0 ; i < list.size() ; i++) {
                    Registro r1 = list.get(i) ;
                    if (r1.getFecha().equals(r.getFecha())) {
                        // id is reused as the marker for a day that has both kinds, for example
                        // day A with one expense and one income ends as a single entry with
                        // gasto=1 and id=1.
                        r1.setId(1);
                        mismaFecha = true ;
                        break; }
                }

                // Days with income only are appended after all the expense days, so the list is
                // not sorted by date as a whole.
                if (!mismaFecha) {
                    r.setIngreso(1);
                    list.add(r);
                }
            } while(cursor.moveToNext());
        }
        cursor.close();

        return list ;
    }

    /**
     * Returns each distinct year found in fecha as a four-character string, limited to one project
     * when idProyecto is above zero.
     */
    public static ArrayList<String> getAnyosRegistros(SQLiteDatabase db, int idProyecto) {
        ArrayList<String> anyos = new ArrayList<>() ;

        // strftime takes the year from fecha, and grouping by it leaves one row per year however
        // many records that year holds.
        String query = "SELECT strftime('%Y', " + FECHA + ") as anyo from " + TABLE_NAME +
                ((idProyecto > 0) ? " WHERE " + ID_PROYECTO + " = " + idProyecto : "") +
                " GROUP BY anyo";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do {
                String anyo = cursor.getString(0);
                anyos.add(anyo) ;
            } while(cursor.moveToNext());
        }
        cursor.close();

        return anyos ;
    }

    /**
     * Searches note text for the given words, ignoring case, and returns matches with joined
     * names.
     */
    public static ArrayList<Registro> getRegistroByText(SQLiteDatabase db, String text) {
        ArrayList<Registro> registros = new ArrayList<>() ;
        // An empty search returns an empty list without querying, since "%%" would match every
        // note.
        if (!text.isEmpty()) {
            // The pattern puts % on both sides, so the text may appear anywhere in the note; % or
            // _ typed by the user also act as LIKE wildcards.
            String selectQuery = "SELECT R." + ID + ", R." + ID_PROYECTO + ", R."
                    + ID_CATEGORIA + ", R." + ID_SUBCATEGORIA + ", R."
                    + INGRESO + ", R." + GASTO + ", R." + NUM_HORAS + ", R."
                    + CANTIDAD + ", R." + FECHA + ", R." + NOTAS + ", R."
                    + ID_REPETICION + ", R." + REGISTROS_REPETICION_ID + ", R."
                    + ID_TARJETA +
                    ", C.nombre AS nombreCategoria, C.color, S.nombre AS nombreSubcategoria" +
                    " FROM " + TABLE_NAME + " AS R" +
                    " JOIN categorias AS C" +
                    " ON R." + ID_CATEGORIA + " = C.id" +
                    " LEFT JOIN subcategorias AS S" +
                    " ON R." + ID_SUBCATEGORIA + " = S.id" +
                    " WHERE R." + NOTAS + " like ? COLLATE NOCASE";

            // The search text is passed as an argument so quotes in it can't break the query
            Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + text + "%" });

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Registro registro = setRegistroList(cursor);
                    registros.add(registro);
                } while (cursor.moveToNext());
            }

            // Closing cursor
            cursor.close();
        }
        return registros ;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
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

    public int getIdRepeticion() {
        return idRepeticion;
    }

    public void setIdRepeticion(int idRepeticion) {
        this.idRepeticion = idRepeticion;
    }

    public int getIdTarjeta() { return idTarjeta; }

    public void setIdTarjeta(int idTarjeta) { this.idTarjeta = idTarjeta; }

    public int getIngreso() {
        return ingreso;
    }

    public void setIngreso(int ingreso) {
        this.ingreso = ingreso;
    }

    public int getGasto() {
        return gasto;
    }

    public void setGasto(int gasto) {
        this.gasto = gasto;
    }

    public double getNumHoras() {
        return numHoras;
    }

    public void setNumHoras(double numHoras) {
        this.numHoras = numHoras;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getNotas() {
        return notas;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getDocumento() { return documento; }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public int getRegistrosRepeticionId() {
        return registrosRepeticionId;
    }

    public void setRegistrosRepeticionId(int registrosRepeticionId) {
        this.registrosRepeticionId = registrosRepeticionId;
    }

    public String getNombreCategoria() {
        return nombreCategoria;
    }

    public void setNombreCategoria(String nombreCategoria) {
        this.nombreCategoria = nombreCategoria;
    }

    public int getColorCategoria() {
        return colorCategoria;
    }

    public void setColorCategoria(int colorCategoria) {
        this.colorCategoria = colorCategoria;
    }

    public String getNombreSubcategoria() {
        return nombreSubcategoria;
    }

    public void setNombreSubcategoria(String nombreSubcategoria) {
        this.nombreSubcategoria = nombreSubcategoria;
    }

    // Parcelable
    public Registro(Parcel pc) {
        // Reads fields in exactly the order writeToParcel writes them; reading one out of order
        // would shift every later value into the wrong field. foto, documento and the joined names
        // are not carried and stay unset.
        this.setId(pc.readInt());
        this.setCantidad(pc.readDouble());
        this.setIdProyecto(pc.readInt());
        this.setIdCategoria(pc.readInt());
        this.setIdSubcategoria(pc.readInt());
        this.setIdRepeticion(pc.readInt());
        this.setRegistrosRepeticionId(pc.readInt());
        this.setIdTarjeta(pc.readInt());
        this.setIngreso(pc.readInt());
        this.setGasto(pc.readInt());
        this.setNumHoras(pc.readDouble());
        this.setFecha(pc.readString());
        this.setNotas(pc.readString());
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int i) {
        // Each write here pairs with the read at the same position in the Parcel constructor, so a
        // new field must be added to both at the same place.
        pc.writeInt(this.getId());
        pc.writeDouble(this.getCantidad());
        pc.writeInt(this.getIdProyecto());
        pc.writeInt(this.getIdCategoria());
        pc.writeInt(this.getIdSubcategoria());
        pc.writeInt(this.getIdRepeticion());
        pc.writeInt(this.getRegistrosRepeticionId());
        pc.writeInt(this.getIdTarjeta());
        pc.writeInt(this.getIngreso());
        pc.writeInt(this.getGasto());
        pc.writeDouble(this.getNumHoras());
        pc.writeString(this.getFecha());
        pc.writeString(this.getNotas());
    }

    // Parcelable.Creator
    public static final Parcelable.Creator<Registro> CREATOR = new Parcelable.Creator<Registro>() {

        /** Crea un objeto Registro a partir de un Parcel */
        @Override
        public Registro createFromParcel(Parcel parcel) {
            // Rebuilds the record through the Parcel constructor, which takes the fields in write
            // order.
            return new Registro(parcel);
        }

        /** Crea un array del tipo Registro */
        @Override
        public Registro[] newArray(int i) {
            // Returns an array of the requested length with every slot null.
            return new Registro[i];
        }
    };
}
