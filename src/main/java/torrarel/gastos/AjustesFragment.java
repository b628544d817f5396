/*
 * Builds the settings screen: three buttons that each start another activity, and a switch that
 * stores the hours setting through Config as 1 or 0. A writable database is opened with each view
 * in onCreateView and shared with the switch listener. It is closed in onDestroyView, so each
 * re-creation of the view opens a new one.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;

/**
 * Settings section: currency (EditDivisa), password (Password), hours on records on or off, and
 * the full version (Desbloquear).
 */
public class AjustesFragment extends Fragment {
    SQLiteDatabase writableDB;

    public static AjustesFragment newInstance() {
        AjustesFragment fragment = new AjustesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ajustes, container, false);

        rootView.findViewById(R.id.divisa_BT).setOnClickListener(new Abrir(EditDivisa.class));
        rootView.findViewById(R.id.password_BT).setOnClickListener(new Abrir(Password.class));
        rootView.findViewById(R.id.desbloquear_BT).setOnClickListener(new Abrir(Desbloquear.class));

        writableDB = new DatabaseHandler(getActivity()).getWritableDatabase();
        Switch horasSW = (Switch) rootView.findViewById(R.id.horas_SW);
        // The initial state is set before the listener is attached, so showing the stored value
        // does not write it back.
        horasSW.setChecked(Config.getHoras(writableDB) == 1);
        horasSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written at once; there is no separate save step.
                Config.updateHoras(writableDB, isChecked ? 1 : 0);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        writableDB.close();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(9);
    }

    /**
     * One listener class serves all three buttons, and each instance holds the activity class it
     * starts.
     */
    private class Abrir implements View.OnClickListener {
        private final Class<? extends Activity> activityClass;

        Abrir(Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
        }

        @Override
        public void onClick(View v) {
            // getActivity() supplies the context, so this needs the fragment to be attached when
            // the button is clicked.
            startActivity(new Intent(getActivity(), activityClass));
        }
    }
}
