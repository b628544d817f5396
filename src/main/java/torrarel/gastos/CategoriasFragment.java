/*
 * Shows the categories as an expandable list, each parent category opening onto its subcategories.
 * The data is read from the database again on each onStart, so categories added through
 * AddCategory appear when the user returns. The add item in the options menu opens AddCategory. On
 * start the group arrow is placed near the right edge, with the method chosen by the platform
 * version.
 */
package torrarel.gastos;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import torrarel.gastos.adapters.ExpandableCategoriasListAdapter;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.DatabaseHandler;
import torrarel.gastos.database.Subcategoria;
import torrarel.gastos.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A categories fragment in the app. It lists each parent category with a child list
 * that contains the child categories.
 */
public class CategoriasFragment extends Fragment {

    /**
     * Parent categories in database order, and each one's subcategories keyed by that same
     * Categoria object.
     */
    List<Categoria> listDataHeader;
    HashMap<Categoria, ArrayList<Subcategoria>> listDataChild;

    public static CategoriasFragment newInstance() {
        CategoriasFragment fragment = new CategoriasFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.categorias, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Reports section 5 to the hosting activity; the cast requires the host to be a
        // MainActivity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true); // Set options menu so we can add a category with the add option in the menu
        super.onCreate(savedInstanceState);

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
                Intent intent = new Intent (getActivity(), AddCategory.class);
                startActivity(intent);
                return true;
        }

        // Items other than add go to the default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart() {
        super.onStart();
        ExpandableListView expListView = (ExpandableListView) getActivity().findViewById(R.id.categorias_ELV);

        // Both bounds are measured back from the screen's right edge: the arrow sits between 80
        // and 70 units from that edge, converted by getDipsFromPixels.
        int width = Utils.getScreenWidth(getActivity());
        int myLeft = width - Utils.getDipsFromPixels(80, getActivity());
        int myRight = width - Utils.getDipsFromPixels(70, getActivity());
        // Set the arrows position depen of the android's version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expListView.setIndicatorBounds(myLeft, myRight);
        }else {
            expListView.setIndicatorBoundsRelative(myLeft, myRight);
        }



        // preparing list data
        prepareListData();

        // Built after prepareListData so the headers and children are ready when the adapter is
        // created.
        ExpandableCategoriasListAdapter listAdapter = new ExpandableCategoriasListAdapter(
                                                                            getActivity(),
                                                                            listDataHeader,
                                                                            listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);
    }

    /**
     * Preparing the list data
     */
    private void prepareListData() {
        // One query reads all categories, then one query per category reads its subcategories; the
        // handler is closed once the map is filled.
        DatabaseHandler db = new DatabaseHandler(getActivity());
        listDataHeader = db.getAllCategories();
        listDataChild =  new HashMap<>();

        for (Categoria cat : listDataHeader){
            ArrayList<Subcategoria> subCat = db.getAllSubcategorias(cat.getId());
            listDataChild.put(cat, subCat);
        }
        db.close();
    }


}
