/*
 * Builds a list screen for one recipe category. The stored title first sets the action-bar title.
 * getCatByTitle then turns it into a tag code, and that code filters RecipeApplication.allRecipes
 * into a vertical RecyclerView. mCategory is the only state: setCategory writes it, and
 * onSaveInstanceState and onCreate carry it across recreation.
 */
package syvizo.recipes.fragments;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import syvizo.recipes.MainActivity;
import syvizo.recipes.R;
import syvizo.recipes.RecipeApplication;
import syvizo.recipes.adapters.RecyclerViewAdapter;
import syvizo.recipes.models.Recipe;

import java.util.ArrayList;

/**
 * Lists the recipes of one category. The category title must be set through setCategory before the
 * view is first created, and is kept in the saved state when the fragment is recreated. It is turned
 * into a tag code to filter the global recipe list.
 */
public class FragmentRecipes extends Fragment {

    /**
     * Holds the category title, not the tag code. It is null until setCategory runs or a saved
     * bundle restores it.
     */
    private String mCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle exists only when the fragment is being recreated; a new fragment keeps whatever
        // setCategory stored.
        if (savedInstanceState != null) {
            mCategory = savedInstanceState.getString("category");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same "category" key that onCreate reads back.
        outState.putString("category", mCategory);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final RecyclerView recyclerView;

        View view = inflater.inflate(R.layout.content_recipes, container, false);

        // The cast assumes the host is a MainActivity; the null checks cover a detached fragment
        // and a theme without an action bar.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(mCategory);
        }

        String category = getCatByTitle(mCategory);

        // A linear scan keeps the order of allRecipes and keeps each recipe whose tag list
        // contains the code. Because an unknown title falls back to the default code, it still
        // shows a populated list.
        ArrayList<Recipe> recipes = new ArrayList<>();
        for (Recipe recipe : RecipeApplication.allRecipes) {
            if (recipe.getTags().contains(category)) {
                recipes.add(recipe);
            }
        }

        recyclerView = view.findViewById(R.id.recycler_view);
        // The row count changing does not resize the RecyclerView itself, so the size flag lets it
        // skip a full relayout on adapter updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(getActivity(), recipes);
        recyclerView.setAdapter(adapter);
        // Adds 5 dp above the first row and below the last one; at density 3.0 that is (int) (5 *
        // 3.0) = 15 px. With a single row only the top gap is added, because the first branch
        // wins.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(rect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    rect.top = (int) (5 * Resources.getSystem().getDisplayMetrics().density);
                } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    rect.bottom = (int) (5 * Resources.getSystem().getDisplayMetrics().density);
                }
            }
        });

        return view;
    }

    /**
     * Exact, case-sensitive match of each of the thirteen known titles to its tag code; any other
     * title returns "sup", the same code as the first case.
     */
    public String getCatByTitle(String title) {
        switch (title) {
            case "Супы и бульоны":
                return "sup";
            case "Основные блюда":
                return "vb";
            case "Завтраки":
                return "zvt";
            case "Салаты":
                return "slt";
            case "Закуски":
                return "zk";
            case "Домашняя выпечка":
                return "vp";
            case "Десерты":
                return "des";
            case "Блюда из мяса":
                return "ms";
            case "Напитки":
                return "np";
            case "Пицца":
                return "pzz";
            case "Тесто":
                return "tst";
            case "В мультиварке":
                return "mltvr";
            case "Соусы":
                return "sousy";
            default:
                return "sup";
        }
    }

    /**
     * Must be called before the view is created, because onCreateView reads mCategory only once.
     */
    public void setCategory(String category) {
        mCategory = category;
    }
}
