/*
 * Shows the records whose text matches what the user types. The query runs again on every edit and
 * each time the activity becomes visible. One readable database is opened in onCreate, used by
 * every search and closed in onDestroy. Whether hours are shown is read once from Config when the
 * activity is created.
 */
package torrarel.gastos;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import torrarel.gastos.adapters.RegistrosListAdapter;
import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Registro;

import java.util.ArrayList;

/*
 Search the Registros whose notes contain the typed text
 */

public class BuscarRegistro extends ActionBarActivity {
    EditText buscarET;
    ListView listView;
    SQLiteDatabase readableDB;
    boolean numHorasEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscar_registro);
        DatabaseHandler dbHandler = new DatabaseHandler(this);
        readableDB = dbHandler.getReadableDatabase();
        numHorasEnabled = (Config.getHoras(readableDB) == 1);

        listView = (ListView) findViewById(R.id.registros_LV);
        buscarET = (EditText) findViewById(R.id.buscar_ET);
        // Each change of the text runs the search again
        buscarET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                buscar();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here shows the changes made in EditRegistro when coming back
        buscar();
    }

    /**
     * Each search builds a fresh adapter from the current field text rather than updating the list
     * of the old adapter.
     */
    private void buscar() {
        ArrayList<Registro> registros = Registro.getRegistroByText(readableDB, buscarET.getText().toString());
        listView.setAdapter(new RegistrosListAdapter(registros, this, numHorasEnabled));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        readableDB.close();
    }
}
