/*
 * Lists the recipes that contain any of the ingredient strings passed in the "ingrs" extra. An
 * AsyncTask reads every recipe from the raw resource "all" on a background thread. It keeps the
 * first recipe for each id and counts how many search strings appear in each recipe's short
 * ingredient text. It keeps recipes with at least one hit and sorts them by hits divided by
 * ingredient count. The hit count is stored in each recipe's timestamp field. onPostExecute then
 * hands the list and the search strings to RecyclerViewAdapter, which reads that count back for
 * its badge.
 */
package syvizo.recipes;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import syvizo.recipes.adapters.RecyclerViewAdapter;
import syvizo.recipes.helpers.TextHelper;
import syvizo.recipes.models.Recipe;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;

public class SearchResultActivity extends AppCompatActivity {

    /**
     * Filled only in doInBackground and read only in onPostExecute; AsyncTask runs onPostExecute
     * after doInBackground returns.
     */
    private ArrayList<Recipe> result = new ArrayList<>();
    /**
     * Each term is matched as given against lowercased ingredient text, so a term with capital
     * letters, such as "Egg", can never match.
     */
    private String[] ingrs;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ingrs = getIntent().getStringArrayExtra("ingrs");

        //load
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                JSONArray array;
                try {
                    array = new JSONArray(TextHelper.readFromRaw(SearchResultActivity.this, R.raw.all));
                } catch (Exception e) {
                    // Any read or parse failure falls back to an empty array, which ends in an
                    // empty result list instead of a crash.
                    array = new JSONArray();
                    e.printStackTrace();
                }
                // Goes through a JSON string so Gson can build a typed list of Recipe objects.
                ArrayList<Recipe> all = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<Recipe>>(){}.getType());

                //delete duplicates
                ArrayList<Recipe> recipes = new ArrayList<>();
                // The first recipe with a given id wins; later entries with the same id are
                // dropped even if their content differs.
                HashSet<String> idCheck = new HashSet<>();
                for (Recipe recipe : all) {
                    if (!idCheck.contains(recipe.getId())) {
                        idCheck.add(recipe.getId());
                        recipes.add(recipe);
                    }
                }

                //count how many of the searched ingredients each recipe contains
                for (Recipe recipe : recipes) {
                    int count = 0;
                    // Each term counts at most once per recipe, and matching is by substring. So
                    // "egg" scores a hit on "eggplant", and "egg" appearing three times still adds
                    // only 1.
                    for (String in : ingrs) {
                        if (recipe.getIngredientsShort().toLowerCase().contains(in)) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        // Reuses the timestamp field to carry the match count, which the adapter
                        // shows as "count/total".
                        recipe.setTimestamp(count);
                        result.add(recipe);
                    }
                }

                //sort by share of matched ingredients, highest first
                Collections.sort(result, new Comparator<Recipe>() {
                    @Override
                    public int compare(Recipe o1, Recipe o2) {
                        // The float cast avoids integer division. Without it, 2 of 4 and 1 of 3
                        // would both become 0 and tie. With it, 0.5 sorts ahead of 0.33, and the
                        // comparator puts larger ratios first.
                        if ((float)o1.getTimestamp() / o1.getIngredients().size() < (float)o2.getTimestamp() / o2.getIngredients().size())
                            return 1;
                        if ((float)o1.getTimestamp() / o1.getIngredients().size() > (float)o2.getTimestamp() / o2.getIngredients().size())
                            return -1;
                        // Collections.sort is stable, so recipes with equal ratios keep their
                        // order from the file.
                        return 0;
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread once the background work is done, so touching views here
                // is allowed.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                RecyclerView recyclerView = findViewById(R.id.recycler_view);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(SearchResultActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                RecyclerViewAdapter adapter = new RecyclerViewAdapter(SearchResultActivity.this, result, ingrs);
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Adds 5dp above the first row and below the last one. Density turns dp
                        // into pixels, so 5 × 3.0 gives 15 px. With a single row, only the top gap
                        // is applied because of the else-if.
                        if(parent.getChildAdapterPosition(view) == 0) {
                            outRect.top = (int) (5 * Resources.getSystem().getDisplayMetrics().density);
                        } else if(parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                            outRect.bottom = (int) (5 * Resources.getSystem().getDisplayMetrics().density);
                        }
                    }
                });
            }
        };
        // execute() returns at once, so the font and animation setup below runs while loading
        // continues.
        task.execute();

        //custom font
        Typeface myTypeface = Typeface.createFromAsset(getResources().getAssets(), "corbel-bold-italic.ttf");
        // Styles only the first TextView child of the toolbar, which is the title, and stops
        // there.
        for(int i = 0; i < toolbar.getChildCount(); i++){
            View view = toolbar.getChildAt(i);
            if(view != null && view instanceof TextView){
                TextView tv = (TextView) view;
                tv.setTypeface(myTypeface);
                break;
            }
        }

        // Same right-slide entrance as RecipeActivity; onBackPressed plays the exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Sends the up arrow through onBackPressed so the slide-out animation plays.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stable, R.anim.slide_out_right);
    }
}
