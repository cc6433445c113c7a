/*
 * Loads every recipe from the raw JSON resource into the application-wide list, then shows the
 * category list. A category click or either search menu entry replaces the container with a
 * fragment and pushes it on the back stack, which hides the list. When the stack empties again, a
 * listener shows the list and puts the app name back as the title. Each fresh start, but not a
 * recreation, raises a stored open counter and may show the rate prompt.
 */
package syvizo.recipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import syvizo.recipes.fragments.FragmentRecipes;
import syvizo.recipes.fragments.FragmentSearch;
import syvizo.recipes.fragments.RateUs;
import syvizo.recipes.helpers.TextHelper;
import syvizo.recipes.models.Recipe;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Launcher: the category list, with the fragments of a category and of the search opened over it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Menu item ids set in onCreateOptionsMenu and matched in onOptionsItemSelected: 1 searches by
     * name, 2 by ingredients.
     */
    private static final int SEARCH_BY_NAME = 1, SEARCH_BY_INGREDIENTS = 2;
    /**
     * Starts before the first rate prompt; each "later" or cancel adds as many before the next.
     */
    private static final int RATE_STEP = 3;

    /**
     * Assigned in onCreate before any path that calls updateCategoryTitle, which reads it.
     */
    private ListView categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Runs on every creation, recreation included, and replaces the static list with a fresh
        // parse of the whole resource.
        RecipeApplication.allRecipes = new Gson().fromJson(TextHelper.readFromRaw(this, R.raw.all),
                new TypeToken<ArrayList<Recipe>>(){}.getType());

        categories = findViewById(R.id.categories);
        categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentRecipes fragment = new FragmentRecipes();
                // The adapter's item at the clicked row is the category string the fragment is
                // built for.
                fragment.setCategory((String) parent.getItemAtPosition(position));
                // An empty title hides the list and leaves the toolbar with the title the fragment
                // sets.
                updateCategoryTitle(false, "");
                open(fragment);
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Fires only when the last fragment is popped; without it the list would stay
                // hidden after back.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    updateCategoryTitle(true, getString(R.string.app_name));
                }
            }
        });

        if (savedInstanceState != null) {
            // Recreated: the fragments are back over the list, and this is no new open.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Hides the list under the restored fragments; nothing else on this path does.
                updateCategoryTitle(false, "");
            }
            return;
        }
        SharedPreferences sp = getSharedPreferences(RateUs.RATE_KEY, Context.MODE_PRIVATE);
        // Counts starts, so the first one ever gives 1. The new value is stored before the check.
        int opens = sp.getInt(RateUs.OPEN_RECIPES, 0) + 1;
        sp.edit().putInt(RateUs.OPEN_RECIPES, opens).apply();
        // The threshold is 3 times (postpones + 1). With no postpones the third start shows the
        // prompt, after one postpone the sixth, after two the ninth. A stored rated flag stops it
        // for good.
        if (!sp.getBoolean(RateUs.RATED, false) && opens >= RATE_STEP * (sp.getInt(RateUs.RUNTIMES, 0) + 1)) {
            // The tag lets the dialog be found again through the fragment manager.
            new RateUs().show(getSupportFragmentManager(), "rate_us");
        }
    }

    /**
     * Shows the category list, or hides it under an opened fragment. A non-empty title replaces
     * the toolbar's; an empty one keeps the title the fragment has set.
     */
    public void updateCategoryTitle(boolean showCategories, String title) {
        // GONE rather than INVISIBLE, so the hidden list leaves no space under the container.
        categories.setVisibility(showCategories ? View.VISIBLE : View.GONE);
        // Guards against an activity without a toolbar, where the support action bar is null.
        if (!title.isEmpty() && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, SEARCH_BY_NAME, Menu.NONE, R.string.search);
        menu.add(Menu.NONE, SEARCH_BY_INGREDIENTS, Menu.NONE, R.string.selection);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SEARCH_BY_NAME || item.getItemId() == SEARCH_BY_INGREDIENTS) {
            Bundle args = new Bundle();
            // True only for the ingredients entry; the same fragment class serves both searches.
            args.putBoolean("isOpenWithIngredients", item.getItemId() == SEARCH_BY_INGREDIENTS);
            FragmentSearch fragment = new FragmentSearch();
            fragment.setArguments(args);
            open(fragment);
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void open(Fragment fragment) {
        // Replaces with an unnamed back-stack entry, so back pops one fragment, and popping the
        // last one brings the count to 0 for the listener.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
