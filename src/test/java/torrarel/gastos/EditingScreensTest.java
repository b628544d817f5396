/*
 * Runs each editing screen the way its caller would: it builds the same Intent extras, types into
 * the fields, clicks the buttons and answers the dialogs. It then checks the database through the
 * table classes and DatabaseHandler. Clicks made through click() and confirmCode idle the main
 * looper, so listeners, dialogs and finish calls have run before the assertions. The deletion
 * tests place one record under the item being deleted and one under the next id, which shows that
 * only the item's own records go. In each of them a wrong code deletes nothing.
 */
package torrarel.gastos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import torrarel.gastos.adapters.ExpandableCategoriasListAdapter;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Proyecto;
import torrarel.gastos.database.Registro;
import torrarel.gastos.database.Subcategoria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editing screens (accounts, categories, subcategories, currency, password, full version),
 * each started with the Intent its caller builds and used through its views.
 */
@RunWith(RobolectricTestRunner.class)
public class EditingScreensTest {
    /**
     * Opened before each test; the screens write to the same database, which these fields read
     * back.
     */
    DatabaseHandler handler;
    SQLiteDatabase db;

    @Before
    public void setUp() {
        handler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Opening the writable database runs onCreate, so the Config row exists before a screen
        // reads it.
        db = handler.getWritableDatabase();
    }

    private <T extends Activity> T launch(Class<T> clase, Intent intent) {
        if (intent == null)
            intent = new Intent(RuntimeEnvironment.getApplication(), clase);
        // setup() brings the activity to resumed and visible, so its views can be found and
        // clicked.
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /**
     * Only sets the text; nothing is saved until a button is clicked.
     */
    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as a dialog or a finish, before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the code into the open delete dialog and answers yes. */
    private void confirmCode(String code) {
        // The latest dialog is the one the delete button opened, and its view is the EditText that
        // confirmarEliminar adds.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addRegistro(int idProyecto, int idCategoria, int idSubcategoria) {
        Registro r = new Registro();
        r.setCantidad(10);
        r.setIdProyecto(idProyecto);
        r.setIdCategoria(idCategoria);
        r.setIdSubcategoria(idSubcategoria);
        // Marks the record as an expense; each record gets the same amount and date, so only the
        // ids differ.
        r.setGasto(1);
        r.setFecha("2026-12-01 10:00:00");
        r.add(db);
    }

    private Intent categoriaIntent(Class<?> clase, Categoria cat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clase);
        // With these three extras AddCategory opens in edit mode with the name filled in, as the
        // test below checks.
        intent.putExtra(ExpandableCategoriasListAdapter.CATEGORIA_ID, cat.getId());
        intent.putExtra(ExpandableCategoriasListAdapter.CATEGORIA_NOMBRE, cat.getNombre());
        intent.putExtra(ExpandableCategoriasListAdapter.CATEGORIA_COLOR, cat.getColor());
        return intent;
    }

    @Test
    public void categoryAddedRenamedAndDeletedWithItsSubcategoriesAndRecords() {
        AddCategory add = launch(AddCategory.class, null);
        click(add, R.id.guardar_BT); // no name: nothing saved
        assertTrue(Categoria.getAll(db).isEmpty());
        type(add, R.id.ET, "Comida");
        click(add, R.id.guardar_BT);
        assertTrue(add.isFinishing());
        Categoria cat = Categoria.getAll(db).get(0);
        assertEquals("Comida", cat.getNombre());
        // With the colour spinner untouched, a new category gets this colour.
        assertEquals(Color.parseColor("#1E88E5"), cat.getColor());

        AddCategory edit = launch(AddCategory.class, categoriaIntent(AddCategory.class, cat));
        assertEquals("Comida", ((EditText) edit.findViewById(R.id.ET)).getText().toString());
        type(edit, R.id.ET, "Casa");
        ((Spinner) edit.findViewById(R.id.colors_SP)).setSelection(2);
        // Idling lets the spinner's selection listener run before the save.
        shadowOf(Looper.getMainLooper()).idle();
        click(edit, R.id.guardar_BT);
        cat = Categoria.getAll(db).get(0);
        assertEquals("Casa", cat.getNombre());
        assertEquals(Color.parseColor("#43A047"), cat.getColor());

        new Subcategoria("Luz", cat.getId()).add(db);
        // One record in the category and one under the next category id, for which no row exists.
        addRegistro(1, cat.getId(), 0);
        addRegistro(1, cat.getId() + 1, 0);
        AddCategory del = launch(AddCategory.class, categoriaIntent(AddCategory.class, cat));
        click(del, R.id.eliminar_BT);
        // A wrong code shows the toast and leaves the category and both records.
        confirmCode("4321");
        assertEquals(del.getString(R.string.wrong_security_password), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Categoria.getAll(db).size());
        assertEquals(2, Registro.getAll(db).size());
        click(del, R.id.eliminar_BT);
        confirmCode("1234");
        assertTrue(del.isFinishing());
        assertTrue(Categoria.getAll(db).isEmpty());
        assertTrue(Subcategoria.getAll(db, 0).isEmpty());
        // The category, its subcategory and its record are gone; only the record under the other
        // category id survives.
        assertEquals(1, Registro.getAll(db).size());
    }

    @Test
    public void subcategoryAddedRenamedAndDeletedWithItsRecords() {
        handler.addCategory(new Categoria(0, "Casa", Color.RED));
        Categoria cat = Categoria.getAll(db).get(0);
        // the + on the category row
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSubCategory.class);
        intent.putExtra(ExpandableCategoriasListAdapter.CATEGORIA_ID, cat.getId());
        intent.putExtra(ExpandableCategoriasListAdapter.CATEGORIA_NOMBRE, cat.getNombre());
        AddSubCategory add = launch(AddSubCategory.class, intent);
        // Without SUBCATEGORIA_ID the screen adds a subcategory and hides its delete button.
        assertEquals(View.GONE, add.findViewById(R.id.eliminar_BT).getVisibility());
        type(add, R.id.ET, "Luz");
        click(add, R.id.guardar_BT);
        assertTrue(add.isFinishing());
        List<Subcategoria> subs = handler.getAllSubcategorias(cat.getId());
        assertEquals("Luz", subs.get(0).getNombre());

        // a subcategory row
        Subcategoria sub = subs.get(0);
        intent = new Intent(RuntimeEnvironment.getApplication(), AddSubCategory.class);
        intent.putExtra(ExpandableCategoriasListAdapter.SUBCATEGORIA_ID, sub.getId());
        intent.putExtra(ExpandableCategoriasListAdapter.SUBCATEGORIA_NOMBRE, sub.getNombre());
        intent.putExtra(ExpandableCategoriasListAdapter.CATEGORIA_ID, sub.getIdCategoria());
        intent.putExtra(ExpandableCategoriasListAdapter.CATEGORIA_NOMBRE, cat.getNombre());
        // With SUBCATEGORIA_ID the screen edits: saving renames the row, so the count stays at
        // one.
        AddSubCategory edit = launch(AddSubCategory.class, intent);
        assertEquals("Luz", ((EditText) edit.findViewById(R.id.ET)).getText().toString());
        type(edit, R.id.ET, "Agua");
        click(edit, R.id.guardar_BT);
        subs = handler.getAllSubcategorias(cat.getId());
        assertEquals(1, subs.size());
        assertEquals("Agua", subs.get(0).getNombre());

        // Gas is inserted after Luz, so AUTOINCREMENT gives it Luz's id plus one, which is the id
        // the second record points at.
        new Subcategoria("Gas", cat.getId()).add(db);
        addRegistro(1, cat.getId(), sub.getId());
        addRegistro(1, cat.getId(), sub.getId() + 1);
        // Relaunched with the edit intent, whose name extra still says Luz.
        AddSubCategory del = launch(AddSubCategory.class, intent);
        click(del, R.id.eliminar_BT);
        confirmCode("0000");
        assertEquals(2, handler.getAllSubcategorias(cat.getId()).size());
        assertEquals(2, Registro.getAll(db).size());
        click(del, R.id.eliminar_BT);
        confirmCode("1234");
        assertTrue(del.isFinishing());
        subs = handler.getAllSubcategorias(cat.getId());
        assertEquals(1, subs.size());
        assertEquals("Gas", subs.get(0).getNombre());
        // The surviving record is the one under Gas, and the category itself is not removed.
        assertEquals(sub.getId() + 1, Registro.getAll(db).get(0).getIdSubcategoria());
        assertEquals(1, Categoria.getAll(db).size());
    }

    private Intent proyectoIntent(Proyecto p) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddProyecto.class);
        // Literal keys that must match the ones AddProyecto reads.
        intent.putExtra("torrarel.wipi.ProyectosFragment.PROYECTO_ID", p.getId());
        intent.putExtra("torrarel.wipi.ProyectosFragment.PROYECTO_NOMBRE", p.getNombre());
        intent.putExtra("torrarel.wipi.ProyectosFragment.PROYECTO_COLOR", p.getColor());
        return intent;
    }

    @Test
    public void accountAddedEditedWithOwnColourAndDeletedWithItsRecords() {
        AddProyecto add = launch(AddProyecto.class, null);
        type(add, R.id.ET, "Banco");
        click(add, R.id.guardar_BT);
        assertTrue(add.isFinishing());
        Proyecto p = handler.getAllProyectos().get(0);
        assertEquals("Banco", p.getNombre());

        AddProyecto edit = launch(AddProyecto.class, proyectoIntent(p));
        type(edit, R.id.ET, "Caja");
        // This button opens ColorPickerDialog.
        click(edit, R.id.creaColor_BT);
        // the colour picker: hue 120, full saturation and value
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Child 0 is the preview; children 1 to 3 are the hue, saturation and value bars.
        ViewGroup bars = (ViewGroup) shadowOf(picker).getView();
        ((SeekBar) bars.getChildAt(1)).setProgress(120);
        ((SeekBar) bars.getChildAt(2)).setProgress(100);
        ((SeekBar) bars.getChildAt(3)).setProgress(100);
        // Hue 120 with saturation and value of 100/100 = 1.0 converts to 0xFF00FF00, which is
        // Color.GREEN.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(edit, R.id.guardar_BT);
        p = handler.getAllProyectos().get(0);
        assertEquals("Caja", p.getNombre());
        assertEquals(Color.GREEN, p.getColor());
        // a colour of one's own is kept when the account is saved again
        click(launch(AddProyecto.class, proyectoIntent(p)), R.id.guardar_BT);
        assertEquals(Color.GREEN, handler.getAllProyectos().get(0).getColor());

        // One record in this account and one under the next account id.
        addRegistro(p.getId(), 1, 0);
        addRegistro(p.getId() + 1, 1, 0);
        AddProyecto del = launch(AddProyecto.class, proyectoIntent(p));
        click(del, R.id.eliminar_BT);
        // Any text other than the code, even one that starts with it, deletes nothing.
        confirmCode("12345");
        assertEquals(1, handler.getAllProyectos().size());
        assertEquals(2, Registro.getAll(db).size());
        click(del, R.id.eliminar_BT);
        confirmCode("1234");
        assertTrue(del.isFinishing());
        assertTrue(handler.getAllProyectos().isEmpty());
        assertEquals(p.getId() + 1, Registro.getAll(db).get(0).getIdProyecto());
    }

    @Test
    public void thirdAccountNeedsTheFullVersion() {
        // Two accounts already exist, so saving a third hits the limit while proUser is 0.
        handler.addProyecto(new Proyecto("Uno", Color.RED));
        handler.addProyecto(new Proyecto("Dos", Color.BLUE));
        AddProyecto add = launch(AddProyecto.class, null);
        type(add, R.id.ET, "Tres");
        click(add, R.id.guardar_BT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.solo_dos_cuentas), shadowOf(dialog).getMessage().toString());
        // The screen stays open with the message shown, and no account is inserted.
        assertFalse(add.isFinishing());
        assertEquals(2, handler.getAllProyectos().size());
        assertEquals(0, Config.getProUser(db));

        // once the full version is recorded the account is saved
        Config.updateProUser(db, 1);
        // Same screen, no relaunch: the save reads proUser at the moment the button is pressed.
        click(add, R.id.guardar_BT);
        assertEquals(3, handler.getAllProyectos().size());
    }

    @Test
    public void currencySavedAndAnEmptyOneRefused() {
        EditDivisa divisa = launch(EditDivisa.class, null);
        // The field starts with the currency onCreate stored.
        assertEquals("€", ((EditText) divisa.findViewById(R.id.ET)).getText().toString());
        type(divisa, R.id.ET, "");
        // An empty currency is not saved, and the screen stays open.
        click(divisa, R.id.guardar_BT);
        assertFalse(divisa.isFinishing());
        assertEquals("€", Config.getDivisa(db));
        type(divisa, R.id.ET, "$");
        click(divisa, R.id.guardar_BT);
        assertTrue(divisa.isFinishing());
        assertEquals("$", Config.getDivisa(db));
    }

    @Test
    public void passwordSetMismatchShownAskedForAndCleared() {
        Password set = launch(Password.class, null);
        TextView msg = set.findViewById(R.id.msg);
        // The mismatch message stays hidden until a save with differing fields.
        assertEquals(View.GONE, msg.getVisibility());
        type(set, R.id.pwd_ET, "1234");
        type(set, R.id.repetir_pwd_ET, "4321");
        click(set, R.id.guardar_BT);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals("", Config.getPwd(db));
        type(set, R.id.repetir_pwd_ET, "1234");
        click(set, R.id.guardar_BT);
        assertTrue(set.isFinishing());
        assertEquals("1234", Config.getPwd(db));
        assertEquals(set.getString(R.string.pasword_saved), ShadowToast.getTextOfLatestToast());

        // with a password set the screen asks for it first: a wrong one closes it
        Password wrong = launch(Password.class, null);
        // With a password stored, the screen first asks for it in an AlertDialog holding an
        // EditText, so confirmCode can answer it too.
        confirmCode("9999");
        assertTrue(wrong.isFinishing());
        assertEquals("1234", Config.getPwd(db));

        Password clear = launch(Password.class, null);
        confirmCode("1234");
        assertFalse(clear.isFinishing());
        // Both fields are still empty here, and saving them clears the stored password.
        click(clear, R.id.guardar_BT);
        assertEquals("", Config.getPwd(db));
        assertEquals(clear.getString(R.string.password_deactivated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockEndsUnpaid() {
        // Under the test host the purchase does not complete: the screen shows the error dialog at
        // launch, and proUser stays 0.
        Desbloquear shop = launch(Desbloquear.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shop.getString(R.string.error_compra_no_realizada), shadowOf(dialog).getMessage().toString());
        assertEquals(0, Config.getProUser(db));
    }
}
