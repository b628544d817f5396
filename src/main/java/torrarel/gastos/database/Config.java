package torrarel.gastos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import torrarel.gastos.utils.Utils;

/**
 * The settings, kept in the single row of the "config" table that DatabaseHandler creates.
 */
public class Config {
    static final String TABLE_NAME = "config";

    /**
     * True once the password has been given (or set) in this run of the app.
     */
    public static boolean appLaunched = false;

    private static String getString(SQLiteDatabase db, String columna) {
        String valor = "";
        Cursor cursor = db.query(TABLE_NAME, new String[] { columna }, null, null, null, null, null);
        if (cursor.moveToFirst() && !cursor.isNull(0))
            valor = cursor.getString(0);
        cursor.close();
        return valor;
    }

    private static int getInt(SQLiteDatabase db, String columna) {
        int valor = 0;
        Cursor cursor = db.query(TABLE_NAME, new String[] { columna }, null, null, null, null, null);
        if (cursor.moveToFirst())
            valor = cursor.getInt(0);
        cursor.close();
        return valor;
    }

    private static void update(SQLiteDatabase db, ContentValues values) {
        db.update(TABLE_NAME, values, null, null);
    }

    /**
     * The day of the last start (yyyy-MM-dd), "" before the first one.
     */
    public static String getFecha(SQLiteDatabase db) {
        return getString(db, "fecha");
    }

    public static void updateFechaToday(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("fecha", Utils.todayDate_YYYY_mm_DD());
        update(db, values);
    }

    public static String getDivisa(SQLiteDatabase db) {
        return getString(db, "divisa");
    }

    public static void updateDivisa(SQLiteDatabase db, String divisa) {
        ContentValues values = new ContentValues();
        values.put("divisa", divisa);
        update(db, values);
    }

    /**
     * 1 when records take hours, 0 otherwise.
     */
    public static int getHoras(SQLiteDatabase db) {
        return getInt(db, "horas");
    }

    public static void updateHoras(SQLiteDatabase db, int horas) {
        ContentValues values = new ContentValues();
        values.put("horas", horas);
        update(db, values);
    }

    /**
     * "" when no password is set.
     */
    public static String getPwd(SQLiteDatabase db) {
        return getString(db, "pwd");
    }

    public static void updatePwd(SQLiteDatabase db, String pwd) {
        ContentValues values = new ContentValues();
        values.put("pwd", pwd);
        update(db, values);
    }

    /**
     * 1 when the full version has been bought, 0 otherwise.
     */
    public static int getProUser(SQLiteDatabase db) {
        return getInt(db, "proUser");
    }

    public static void updateProUser(SQLiteDatabase db, int proUser) {
        ContentValues values = new ContentValues();
        values.put("proUser", proUser);
        update(db, values);
    }
}
