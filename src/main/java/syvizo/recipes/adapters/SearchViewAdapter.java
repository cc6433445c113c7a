/*
 * Adapter for a name search over recipes. update() replaces the list and stores the search string
 * in lower case. Binding colours every occurrence of that string in the recipe name green through
 * highlightText. It uses the same row layout and the same tap behaviour as RecyclerViewAdapter,
 * which opens RecipeActivity with the recipe JSON, but shows no count badge.
 */
package syvizo.recipes.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import syvizo.recipes.R;
import syvizo.recipes.RecipeActivity;
import syvizo.recipes.models.Recipe;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SearchViewAdapter extends RecyclerView.Adapter<SearchViewAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Recipe> recipes = new ArrayList<>();
    /**
     * Starts empty, so names stay plain until update passes a search string.
     */
    private String searchString = "";

    public SearchViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given recipes into the adapter's own list. A null search keeps the previous
     * search string.
     */
    public void update(ArrayList<Recipe> recipes, String search) {
        if (this.recipes == null)
            this.recipes = new ArrayList<>();
        else
            this.recipes.clear();
        this.recipes.addAll(recipes);
        if (search != null)
            this.searchString = search.toLowerCase();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final Recipe curr = recipes.get(i);
        // An empty search skips building spans and sets the name as plain text.
        if (!searchString.isEmpty()) {
            viewHolder.name.setText(highlightText(curr.getName()));
        } else
            viewHolder.name.setText(curr.getName());
        viewHolder.ingredients.setText(curr.getIngredientsShort().toLowerCase());
        int resId = context.getResources().getIdentifier("mipmap/" + curr.getId(), "mipmap", context.getPackageName());
        viewHolder.image.setImageResource(resId);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                Intent i = new Intent(context, RecipeActivity.class);
                i.putExtra("recipe", gson.toJson(curr));
                context.startActivity(i);
            }
        });
        viewHolder.name.post(new Runnable() {
            @Override
            public void run() {
                // Same rule as in RecyclerViewAdapter: the name's line count is read after layout,
                // giving 3 ingredient lines for a one-line name and 2 otherwise.
                viewHolder.ingredients.setMaxLines(viewHolder.name.getLineCount() == 1 ? 3 : 2);
            }
        });
    }

    public Spannable highlightText(String name) {
        Spannable spanText = new SpannableString(name);
        if (this.searchString != null && this.searchString.length() > 0) {
            String lowerName = name.toLowerCase();
            int match = -1;
            // Searches the lowercased name so matching ignores case, while the spans go on the
            // original text. Restarting at match + 1 also finds overlapping hits, so "aa" in "Aaa"
            // colours 0–2 and 1–3.
            while ((match = lowerName.indexOf(this.searchString, match + 1)) != -1) {
                int end = match + this.searchString.length();
                // Each match needs its own span object, because setting the same span again would
                // move it. EXCLUSIVE_EXCLUSIVE keeps text inserted at the edges uncoloured.
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#00C705")), match, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanText;
    }

    /**
     * Holds the row's name, ingredient and image views, looked up once per inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, ingredients;
        ImageView image;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.recipe_name);
            ingredients = view.findViewById(R.id.recipe_ingredients);
            image = view.findViewById(R.id.recipe_image);
        }
    }
}
