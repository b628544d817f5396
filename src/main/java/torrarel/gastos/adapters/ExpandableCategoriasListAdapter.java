/*
 * Backs an expandable list in which each Categoria is a group and its Subcategoria entries are the
 * children, taken from the caller's list and map. A group row shows the name, a coloured circle
 * with its first letter and an arrow that reflects whether the group has children and is expanded.
 * Tapping the name opens AddCategory for that category, tapping the add icon opens AddSubCategory
 * with only the parent's data, and tapping a child opens AddSubCategory with that subcategory's
 * data. The extras are put under the public key constants declared here. Every header needs an
 * entry in the map, even an empty list, because child lookups dereference it directly.
 */
package torrarel.gastos.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import torrarel.gastos.AddCategory;
import torrarel.gastos.AddSubCategory;
import torrarel.gastos.R;
import torrarel.gastos.database.Categoria;
import torrarel.gastos.database.Subcategoria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableCategoriasListAdapter extends BaseExpandableListAdapter {
    // CATEGORY constants to be used in the intent
    public static final String CATEGORIA_ID = "torrarel.wipi.ExpandableCategoriasListAdapter.CATEGORIA_ID";
    public static final String CATEGORIA_NOMBRE = "torrarel.wipi.ExpandableCategoriasListAdapter.CATEGORIA_NOMBRE";
    public static final String CATEGORIA_COLOR = "torrarel.wipi.ExpandableCategoriasListAdapter.CATEGORIA_COLOR";
    // SUBCATEGORY constants to be used in the intent
    public static final String SUBCATEGORIA_ID = "torrarel.wipi.ExpandableCategoriasListAdapter.SUBCATEGORIA_ID";
    public static final String SUBCATEGORIA_NOMBRE = "torrarel.wipi.ExpandableCategoriasListAdapter.SUBCATEGORIA_NOMBRE";

    /**
     * Used to inflate rows and load drawables.
     */
    private final Context _context;
    /**
     * The order of this list defines group positions, and its elements are also the keys into
     * _listDataChild.
     */
    private List<Categoria> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<Categoria, ArrayList<Subcategoria>> _listDataChild;

    // constructor
    public ExpandableCategoriasListAdapter(Context context, List<Categoria> listDataHeader,
            HashMap<Categoria, ArrayList<Subcategoria>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the header at groupPosition and then its child list, so the lookup depends on
        // Categoria's equals and hashCode matching the keys stored in the map.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Position-based ids shift whenever the data changes, so they cannot be reported as
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;

        final Categoria cat = (Categoria) getGroup(groupPosition);

        // A recycled row is reused as it is. Everything below is set again on each bind, so the
        // row shows the new category.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.list_view_row_categories, null);
        }

        TextView nombreCategoria = (TextView) row.findViewById(R.id.categoria_TV);
        TextView categoriaCircle = (TextView) row.findViewById(R.id.categoria_circle);
        TextView categoriaAddIcon = (TextView) row.findViewById(R.id.categoria_add_icon);
        TextView categoriaExpandIcon = (TextView) row.findViewById(R.id.categoria_expand_icon);

        // Set text
        nombreCategoria.setTypeface(null, Typeface.BOLD);
        nombreCategoria.setText(cat.getNombre());
        // Takes the first letter of the name, uppercased; an empty name makes substring throw.
        categoriaCircle.setText(cat.getNombre().substring(0, 1).toUpperCase());

        // Assign intent to TextView
        nombreCategoria.setTag(cat);
        // The category is read from the view's tag at click time, so a recycled row opens the
        // category it currently shows.
        nombreCategoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddCategory.class);
                Categoria cat = (Categoria) v.getTag();
                intent.putExtra(CATEGORIA_ID, cat.getId());
                intent.putExtra(CATEGORIA_NOMBRE, cat.getNombre());
                intent.putExtra(CATEGORIA_COLOR, cat.getColor());
                v.getContext().startActivity(intent);
            }
        });

        // Assign intent to add subcategory icon button
        categoriaAddIcon.setTag(cat);
        // No SUBCATEGORIA_ID is put here, unlike the child-row click, so AddSubCategory receives
        // only the parent category.
        categoriaAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddSubCategory.class);
                Categoria cat = (Categoria) v.getTag();
                intent.putExtra(CATEGORIA_ID, cat.getId());
                intent.putExtra(CATEGORIA_NOMBRE, cat.getNombre());
                v.getContext().startActivity(intent);
            }
        });

        // Set icon for this category
        boolean tieneSubCategorias = getChildrenCount(groupPosition) > 0;
        // There are three cases: with children and collapsed shows the down arrow, with children
        // and expanded shows the up arrow, and without children shows a transparent background.
        if (tieneSubCategorias && !isExpanded) { // Categoría colapsada, tiene subcategorías
            categoriaExpandIcon.setBackground(_context.getResources().getDrawable(R.drawable.ic_expander));
        } else if (tieneSubCategorias && isExpanded) { // Categoría expandida, tiene subcategorías
            categoriaExpandIcon.setBackground(_context.getResources().getDrawable(R.drawable.ic_expander_up));
        } else if (!tieneSubCategorias) { // Categoría sin subcategorías
            categoriaExpandIcon.setBackground(_context.getResources().getDrawable(R.color.transparent));
        }

        // Set color for this category
        GradientDrawable bgShape = (GradientDrawable) categoriaCircle.getBackground().mutate();
        bgShape.setColor(cat.getColor());

        return row;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean
                                isLastChild, View contentView, ViewGroup parent) {
        // Both lookups run on every bind, so the map entry must exist for this group.
        final Subcategoria subCat = (Subcategoria) getChild(groupPosition, childPosition);
        final Categoria cat = (Categoria) getGroup(groupPosition);

        if (contentView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            contentView = inflater.inflate(R.layout.list_view_row_subcategories, null);
        }

        TextView txtListChild = (TextView) contentView.findViewById(R.id.subcategoria_TV);
        // The listener captures subCat and cat as finals and is replaced on each bind, so a
        // recycled child row opens the subcategory it now shows.
        txtListChild.setText(subCat.getNombre());

        // Assign intent to TextView
        txtListChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddSubCategory.class);
                intent.putExtra(SUBCATEGORIA_ID, subCat.getId());
                intent.putExtra(SUBCATEGORIA_NOMBRE, subCat.getNombre());
                // The category id comes from the subcategory itself, while the name comes from the
                // group being shown.
                intent.putExtra(CATEGORIA_ID, subCat.getIdCategoria());
                intent.putExtra(CATEGORIA_NOMBRE, cat.getNombre());
                v.getContext().startActivity(intent);
            }
        });
        return contentView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are reported as selectable, while the actual navigation is done by the click
        // listener on the child's text view.
        return true;
    }
}
