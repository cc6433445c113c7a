/*
 * Runs a search screen with two modes picked by a radio group. In name mode, each keystroke
 * filters the loaded recipes into a RecyclerView. In ingredient mode, keystrokes offer matching
 * ingredient names as suggestions; a picked suggestion becomes a tag, and the tags are sent on to
 * SearchResultActivity. A background task started in onCreateView parses the recipes and the
 * ingredient vocabulary from a raw JSON resource. Until it finishes, recipes is empty and
 * ingredientNames is null, so name search shows nothing and suggestions stay cleared. When the
 * task ends it applies the current query again, so text typed meanwhile still takes effect.
 */
package syvizo.recipes.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import syvizo.recipes.MainActivity;
import syvizo.recipes.R;
import syvizo.recipes.SearchResultActivity;
import syvizo.recipes.adapters.SearchViewAdapter;
import syvizo.recipes.helpers.TextHelper;
import syvizo.recipes.models.Recipe;
import syvizo.recipes.widgets.TagGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class FragmentSearch extends Fragment {

    private RecyclerView recyclerView;
    private RadioButton byName;
    private RadioButton byIngredients;
    /**
     * Suggestion adapter that receives a fresh MatrixCursor on every keystroke in ingredient mode.
     */
    private SimpleCursorAdapter mAdapter;
    private View buttonSearch;
    private TagGroup tagGroup;
    private View tagLayout;
    private TextView ingrsCount;
    /**
     * Lowercased, deduplicated ingredient names from all loaded recipes; populateAdapter treats
     * null as not yet loaded.
     */
    private String[] ingredientNames;
    /**
     * Recipes after deduplication by id; it starts empty so that updateData can run before loading
     * ends.
     */
    private ArrayList<Recipe> recipes = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_search, null);

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle("Поиск");
        }

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SearchViewAdapter searchViewAdapter = new SearchViewAdapter(getActivity());
        recyclerView.setAdapter(searchViewAdapter);
        // The same 5 dp spacing above the first row and below the last as in the category list.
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
        byName = view.findViewById(R.id.sort_by_name);
        byIngredients = view.findViewById(R.id.sort_by_ingredients);

        final SearchView search = view.findViewById(R.id.search);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Both calls run on every change, but each checks the current mode, so only one of
                // them has an effect.
                populateAdapter(query);
                updateData(query);
                return true;
            }
        });

        buttonSearch = view.findViewById(R.id.button_show_result);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tags collected in tagGroup are passed under the "ingrs" key; the receiving
                // activity has to read that key.
                Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("ingrs", tagGroup.getTags());
                startActivity(intent);
            }
        });

        tagGroup = view.findViewById(R.id.tag_group);
        tagGroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {
                // The count is read after the change, so after an append it is at least one. The
                // button shows with the first tag and hides again once the last tag is removed.
                if (tagGroup.getChildCount() != 0) {
                    buttonSearch.setVisibility(View.VISIBLE);
                }
                // ingrsCount is assigned further down, but this listener only fires on user
                // action, after onCreateView has returned.
                ingrsCount.setText("Ингредиентов: " + tagGroup.getChildCount());
            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {
                if (tagGroup.getChildCount() == 0) {
                    buttonSearch.setVisibility(View.GONE);
                }
                ingrsCount.setText("Ингредиентов: " + tagGroup.getChildCount());
            }
        });

        tagLayout = view.findViewById(R.id.tag_layout);

        ingrsCount = view.findViewById(R.id.ingrs_count);

        // Starts with no cursor and maps the "name" column to text1. CursorAdapter needs an "_id"
        // column, which is why populateAdapter adds one.
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{"name"}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        search.setSuggestionsAdapter(mAdapter);

        search.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                // Returning true stops the SearchView from rewriting the query while a suggestion
                // is only highlighted.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Column 1 is "name" in the cursor built by populateAdapter, read at the picked row.
                search.getSuggestionsAdapter().getCursor().moveToPosition(position);
                String selection = search.getSuggestionsAdapter().getCursor().getString(1);
                tagGroup.appendTag(selection);
                // Clearing the query fires onQueryTextChange with "". Every name contains "", and
                // indexOf returns 0 for all of them, so the next suggestion list holds all names
                // sorted by length.
                search.setQuery("", false);
                return true;
            }
        });

        // The plate behind the SearchView text is made transparent.
        final View searchPlate = search.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(Color.TRANSPARENT);

        final RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        // Each switch shows either the tag area or the results list, changes the hint, clears the
        // query and refreshes the data. In ingredient mode updateData does nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (byName.isChecked()) {
                    tagLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    try {
                        // findViewById returns null if the inner text view is absent; the catch
                        // then logs the failed setHint instead of crashing.
                        EditText edt = searchPlate.findViewById(R.id.search_src_text);
                        edt.setHint(R.string.search);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (byIngredients.isChecked()) {
                    tagLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    try {
                        EditText edt = searchPlate.findViewById(R.id.search_src_text);
                        edt.setHint(R.string.selection);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                search.setQuery("", false);
                updateData("");
            }
        });

        if (getArguments() != null && getArguments().getBoolean("isOpenWithIngredients")) {
            // check() fires the change listener at once, so the screen opens in ingredient mode
            // with the tag area already visible.
            radioGroup.check(R.id.sort_by_ingredients);
        }

        new AsyncTask<Void, Void, ArrayList<Recipe>>() {
            @Override
            protected ArrayList<Recipe> doInBackground(Void... params) {
                JSONArray array;
                try {
                    String json = TextHelper.readFromRaw(getActivity(), R.raw.all);
                    array = new JSONArray(json);
                } catch (Exception e) {
                    // A read or parse failure leaves an empty array, so the task returns an empty
                    // list instead of failing.
                    array = new JSONArray();
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                Type myType = new TypeToken<ArrayList<Recipe>>() {
                }.getType();
                ArrayList<Recipe> all = gson.fromJson(array.toString(), myType);

                ArrayList<Recipe> recipes = new ArrayList<>();
                // Keeps only the first recipe for each id, in file order; later duplicates are
                // dropped.
                HashSet<String> ids = new HashSet<>();

                for (Recipe recipe : all) {
                    if (!ids.contains(recipe.getId())) {
                        ids.add(recipe.getId());
                        recipes.add(recipe);
                    }
                }

                HashSet<String> names = new HashSet<>();

                for (Recipe recipe : recipes) {
                    // Splits on ", " or "/": "Salt, Pepper/Oil" yields "salt", "pepper" and "oil"
                    // after lowercasing, and the set drops repeats across recipes.
                    String[] parts = recipe.getIngredientsShort().split("(, )|/");
                    for (String s : parts) {
                        names.add(s.toLowerCase());
                    }
                }

                // Assigned inside doInBackground; from then on populateAdapter can build
                // suggestions.
                ingredientNames = names.toArray(new String[names.size()]);
                return recipes;
            }

            @Override
            protected void onPostExecute(ArrayList<Recipe> recipes) {
                super.onPostExecute(recipes);
                // Replaces the list and filters it by the query already typed.
                FragmentSearch.this.recipes = recipes;
                updateData(search.getQuery().toString());
            }
        }.execute();

        return view;
    }

    /**
     * Acts only in name mode. An empty query shows every recipe; otherwise a case-insensitive
     * substring match on the name is used, so "sou" keeps both "Soup" and "Sour cream". The
     * adapter gets a new list together with the query.
     */
    private void updateData(String query) {
        if (byName.isChecked()) {
            ArrayList<Recipe> recipes = new ArrayList<>();
            if (query.length() == 0) {
                recipes.addAll(FragmentSearch.this.recipes);
            } else {
                for (Recipe recipe : FragmentSearch.this.recipes) {
                    if (recipe.getName().toLowerCase().contains(query.toLowerCase())) {
                        recipes.add(recipe);
                    }
                }
            }
            ((SearchViewAdapter) recyclerView.getAdapter()).update(recipes, query);
        }
    }

    private void populateAdapter(final String s) {
        // Builds suggestions only in ingredient mode and only after loading has finished.
        if (byIngredients.isChecked() && ingredientNames != null) {
            final List<String> matchList = new ArrayList<>();
            for (String name : ingredientNames) {
                if (name.toLowerCase().contains(s.toLowerCase())) {
                    matchList.add(name);
                }
            }
            // Earlier match first, then shorter name first
            Collections.sort(matchList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    // The entries in ingredientNames are already lowercase, so only the query
                    // needs lowercasing. For the query "on", "onion" (index 0) comes before
                    // "lemon" (index 3), and equal positions order by length.
                    if (o1.indexOf(s.toLowerCase()) < o2.indexOf(s.toLowerCase())) {
                        return -1;
                    } else if (o1.indexOf(s.toLowerCase()) > o2.indexOf(s.toLowerCase())) {
                        return 1;
                    } else if (o1.length() < o2.length()) {
                        return -1;
                    } else if (o1.length() > o2.length()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // The row index serves as the _id value that CursorAdapter requires.
            String[] columns = {"_id", "name"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < matchList.size(); i++) {
                cursor.addRow(new Object[]{i, matchList.get(i)});
            }
            // changeCursor closes the previous cursor, so the cursors built on each keystroke do
            // not pile up.
            mAdapter.changeCursor(cursor);
        } else {
            // In name mode, or before loading ends, the suggestion dropdown is cleared.
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from SearchResultActivity; the cast assumes a
        // MainActivity host.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).updateCategoryTitle(false, "");
        }
    }
}
