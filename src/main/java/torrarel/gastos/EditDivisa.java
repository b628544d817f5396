/*
 * Lets the user edit the currency symbol stored in Config. On creation the current symbol is
 * loaded into the text field; guardar rejects empty text with a shake animation, otherwise saves
 * it, shows a confirmation and closes, while cancelar closes without saving.
 */
package torrarel.gastos;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;

public class EditDivisa extends Activity {

    DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_divisa);
        db = new DatabaseHandler(this);
        EditText ET = (EditText) findViewById(R.id.ET);
        // get the divisa set in the config table to set in the edittext
        SQLiteDatabase readableDB = db.getReadableDatabase();
        String divisa = Config.getDivisa(readableDB);
        ET.setText(divisa);
    }

    public void cancelar(View view){
        finish();
    }

    public void guardar(View view){
        EditText ET = (EditText) findViewById(R.id.ET);

        // Only completely empty text is rejected; text with just spaces is saved.
        if (ET.getText().toString().equals("")){
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            ET.startAnimation(shake);
            return;
        }
        SQLiteDatabase writableDB = db.getWritableDatabase();
        Config.updateDivisa(writableDB, ET.getText().toString());

        String saved = getResources().getString(R.string.data_saved);
        Toast.makeText(this, saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handler that opened both the readable and the writable database.
        db.close();
    }
}
