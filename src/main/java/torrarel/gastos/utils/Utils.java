/*
 * Static helpers used across the screens: date conversion between the three text forms,
 * current-month and current-year bounds, number and colour formatting, and small dialogs and
 * toasts. Every date pattern goes through format and parse. These build a new SimpleDateFormat
 * with Locale.US on each call, so digits stay ASCII whatever the device language. The methods that
 * chain parse and format expect their input in the form their name gives.
 */
package torrarel.gastos.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import torrarel.gastos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions and small screen helpers. Dates are kept in the database as yyyy-MM-dd HH:mm:ss
 * (the "sql string"), passed between screens as yyyy-MM-dd and shown as dd-MM-yyyy.
 */
public class Utils {
    /**
     * The year comes first, so strings in this form and in SQL sort as text in date order.
     */
    static final String YYYY_MM_DD = "yyyy-MM-dd";
    static final String DD_MM_YYYY = "dd-MM-yyyy";
    static final String SQL = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new formatter per call means no SimpleDateFormat instance is shared between calls or
     * threads.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Reads the date at the start of the text; anything after it (such as a time) is ignored. Null
     * when the text does not start with such a date.
     */
    private static Date parse(String pattern, String fecha) {
        try {
            // The formatter is lenient by default, so an out-of-range day such as 32 rolls over
            // into the next month instead of failing.
            return new SimpleDateFormat(pattern, Locale.US).parse(fecha);
        } catch (ParseException e) {
            return null;
        }
    }

    // ------------------------------ Fechas ------------------------------

    public static String todayDate_YYYY_mm_DD() {
        return format(YYYY_MM_DD, new Date());
    }

    public static String todayDate_dd_MM_yyyy() {
        return format(DD_MM_YYYY, new Date());
    }

    public static String calendarTo_dd_MM_yyyy(Date date) {
        return format(DD_MM_YYYY, date);
    }

    public static String calendarTo_yyyy_MM_dd(Date date) {
        return format(YYYY_MM_DD, date);
    }

    public static String calendarTo_sqlString(Date date) {
        return format(SQL, date);
    }

    /**
     * Gives the same result as calendarTo_yyyy_MM_dd; GastosIngresos uses this one.
     */
    public static String dateTo_yyyy_MM_dd(Date date) {
        return format(YYYY_MM_DD, date);
    }

    public static Date string_dd_MM_yyyy_ToDate(String fecha) {
        return parse(DD_MM_YYYY, fecha);
    }

    public static Date string_yyyy_MM_dd_ToDate(String fecha) {
        return parse(YYYY_MM_DD, fecha);
    }

    public static Date sqlStringToDate(String fecha) {
        return parse(SQL, fecha);
    }

    /**
     * The day at 00:00:00.
     */
    public static String string_dd_MM_yyyy_To_sqlString(String fecha) {
        return format(SQL, parse(DD_MM_YYYY, fecha));
    }

    public static String stringYYYY_MM_dd_To_dd_MM_yyyy(String fecha) {
        return format(DD_MM_YYYY, parse(YYYY_MM_DD, fecha));
    }

    public static String sqlStringTo_dd_MM_yyyy_HH_mm(String fecha) {
        // Drops the seconds of the stored form: a stored time of 10:00:00 shows as the day
        // followed by 10:00.
        return format("dd-MM-yyyy HH:mm", parse(SQL, fecha));
    }

    /**
     * Only the day is changed, so the Date keeps the current hour, minute and second; the two
     * callers below format it without a time.
     */
    public static Date getFirstDateOfCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static String getFirstDayOfCurrentMonth() {
        return format(DD_MM_YYYY, getFirstDateOfCurrentMonth());
    }

    public static String getFirstDayOfCurrentMonthYYYYmmDD() {
        return format(YYYY_MM_DD, getFirstDateOfCurrentMonth());
    }

    public static String getLastDayOfCurrentMonthYYYYmmDD() {
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum gives 28 to 31 for the current month and year, e.g. 29 in February of a
        // leap year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(YYYY_MM_DD, calendar.getTime());
    }

    public static String getFirstDayCurrentYearYYYYmmDD() {
        // Built by concatenation instead of formatting: a year Y gives Y-01-01 here and Y-12-31
        // below.
        return Calendar.getInstance().get(Calendar.YEAR) + "-01-01";
    }

    public static String getLastDayCurrentYearYYYYmmDD() {
        return Calendar.getInstance().get(Calendar.YEAR) + "-12-31";
    }

    // ------------------------------ Números ------------------------------

    public static String twoDecimal(double number) {
        // Uses the device locale, so the separator may be a comma: 3.456 gives 3,46 under a
        // Spanish locale and 3.46 under an English one.
        return String.format(Locale.getDefault(), "%.2f", number);
    }

    public static String oneDecimal(double number) {
        return String.format(Locale.getDefault(), "%.1f", number);
    }

    /**
     * #RRGGBB, the form of the spinner_colors palette.
     */
    public static String convertIntColorToHex(int color) {
        // The mask drops the alpha byte, and %06X pads to six upper-case digits: 0xFF00ABCD gives
        // #00ABCD.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    // ------------------------------ Pantalla ------------------------------

    public static void showDialog(String title, String msg, Context activity) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Asks for the security code before a deletion: eliminar runs only when the typed text is
     * exactly "1234"; any other text shows a toast and deletes nothing.
     */
    public static void confirmarEliminar(final Context context, int titulo, int mensaje, final Runnable eliminar) {
        // This EditText is the dialog's only view, so code holding the dialog can reach it to read
        // or fill the code.
        final EditText input = new EditText(context);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setView(input)
                .setIcon(R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (input.getText().toString().equals("1234")) {
                            eliminar.run();
                        } else {
                            // Any other text, including an empty one, only shows this toast.
                            Toast.makeText(context.getApplicationContext(), R.string.wrong_security_password,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves eliminar unrun.
                        dialog.cancel();
                    }
                })
                .show();
    }

    public static void datosGuardados(Context context) {
        Toast.makeText(context, R.string.data_saved, Toast.LENGTH_SHORT).show();
    }

    public static void datosEliminados(Context context) {
        Toast.makeText(context, R.string.datos_eliminados, Toast.LENGTH_SHORT).show();
    }

    public static int getScreenWidth(Context context) {
        // Width in physical pixels for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The number of screen pixels that dips density-independent pixels take.
     */
    public static int getDipsFromPixels(float dips, Context context) {
        // applyDimension returns a float and the cast truncates it, so 15 dips at density 1.5 give
        // 22 rather than 23.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }
}
