/*
 * Shows the cards by name and lets the user add, rename or delete them through one dialog. A
 * writable database is opened in onCreate, kept in a field for every query and write, and closed
 * in onDestroy. setListView reloads the cards into the tarjetas field and rebinds the list. It
 * runs in onStart and after each save or deletion, so the on-screen rows and the field stay in
 * step.
 */
package torrarel.gastos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Tarjeta;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards section: lists the cards. The add option asks for a new card's name; a row can be renamed
 * or deleted.
 */
public class TarjetasFragment extends Fragment {

    SQLiteDatabase writableDB;
    List<Tarjeta> tarjetas;

    public static TarjetasFragment newInstance() {
        TarjetasFragment fragment = new TarjetasFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tarjetas, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the add item appears.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        writableDB = new DatabaseHandler(getActivity()).getWritableDatabase();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_button, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ic_add:
                // showTarjetaDialog inserts any card whose id is not above 0, as here for an
                // unsaved card.
                showTarjetaDialog(new Tarjeta());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        setListView();
    }

    private void setListView() {
        // The field is replaced on each reload, and the click listener reads it at click time, so
        // it indexes the list that was last bound.
        tarjetas = Tarjeta.getAll(writableDB);
        ArrayList<String> nombres = new ArrayList<>();
        for (Tarjeta tarjeta : tarjetas) {
            nombres.add(tarjeta.getNombre());
        }

        ListView listView = (ListView) getActivity().findViewById(R.id.tarjetas_LV);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, nombres));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTarjetaDialog(tarjetas.get(position));
            }
        });
    }

    /**
     * A card with id 0 is added under the typed name; an existing one is renamed, or deleted with
     * the neutral button. An empty name saves nothing.
     */
    private void showTarjetaDialog(final Tarjeta tarjeta) {
        // The text field is built in code and set as the dialog's whole content, prefilled with
        // the card's current name.
        final EditText input = new EditText(getActivity());
        input.setText(tarjeta.getNombre());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.tarjetas);
        alertDialog.setView(input);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String nombre = input.getText().toString();
                // An empty name returns before the card is touched, so nothing is saved and the
                // list stays as it was; the dialog still closes.
                if (nombre.equals("")) {
                    return;
                }
                // The name is set on the same object held in tarjetas, so for an existing card the
                // in-memory entry changes before update runs.
                tarjeta.setNombre(nombre);
                if (tarjeta.getId() > 0) {
                    tarjeta.update(writableDB);
                } else {
                    tarjeta.add(writableDB);
                }
                Utils.datosGuardados(getActivity());
                // Reloading picks up the new card's row or the new name from the database.
                setListView();
            }
        });
        alertDialog.setNegativeButton(R.string.cancelar, null);
        // The delete button is added only for a card that already has an id above 0.
        if (tarjeta.getId() > 0) {
            alertDialog.setNeutralButton(R.string.eliminar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // After the delete, the list is reloaded so the removed row disappears.
                    tarjeta.delete(writableDB);
                    Utils.datosEliminados(getActivity());
                    setListView();
                }
            });
        }
        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        writableDB.close();
    }
}
