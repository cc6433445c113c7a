/*
 * Binds Recipe objects to recipe_item_layout rows, and opening a row starts RecipeActivity with
 * the recipe as Gson JSON in "recipe". When built with search terms, it colours each matched term
 * green in the ingredient text. It also shows a "matched/total" badge coloured by the match ratio,
 * taking the match count from the recipe's timestamp field as SearchResultActivity sets it.
 * update() replaces the contents of the current list and redraws everything.
 */
package syvizo.recipes.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private Context context;
    /**
     * The constructors that take a list keep the caller's list object itself. Later clear() and
     * addAll() calls in update therefore change that same list.
     */
    private ArrayList<Recipe> recipes = new ArrayList<>();
    /**
     * Stays null with the first two constructors, which turns off highlighting and the count
     * badge.
     */
    private String[] ingrs;

    public RecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public RecyclerViewAdapter(Context context, ArrayList<Recipe> recipes) {
        this.recipes = recipes;
        this.context = context;
    }

    public RecyclerViewAdapter(Context context, ArrayList<Recipe> recipes, String[] ingrs) {
        this.recipes = recipes;
        this.context = context;
        this.ingrs = ingrs;
    }

    public void update(ArrayList<Recipe> recipes) {
        if (this.recipes == null)
            this.recipes = new ArrayList<>();
        else
            this.recipes.clear();
        // Copies the new items into the adapter's list rather than keeping the passed reference.
        this.recipes.addAll(recipes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recipe_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final Recipe curr = recipes.get(i);
        viewHolder.name.setText(curr.getName());
        if (ingrs != null && ingrs.length > 0) {
            // replace() wraps every occurrence of each term. For example, "egg" in "eggs, flour"
            // becomes "<font color='#00C705'>egg</font>s, flour", and Html.fromHtml renders that
            // as green text.
            String ingr = curr.getIngredientsShort().toLowerCase();
            for (String in : ingrs) {
                if (ingr.contains(in))
                    ingr = ingr.replace(in, "<font color='#00C705'>" + in + "</font>");
            }
            viewHolder.ingredients.setText(Html.fromHtml(ingr));
            // Same ratio the search sort uses. For example, 3/3 = 1 gives green, 2/4 = 0.5 gives
            // yellow and 1/3 gives the primary colour.
            float countRatio = (float)curr.getTimestamp() / curr.getIngredients().size();
            if (countRatio == 1f)
                viewHolder.countContainer.setBackgroundResource(R.color.colorGreen);
            else if (countRatio >= .5f)
                viewHolder.countContainer.setBackgroundResource(R.color.colorYellow);
            else
                viewHolder.countContainer.setBackgroundResource(R.color.colorPrimary);
            viewHolder.ingrsCount.setText(String.format("%d/%d", curr.getTimestamp(), curr.getIngredients().size()));
            // ingrs never changes after construction, so every row takes the same branch. A
            // recycled row therefore never carries a badge into a row without one.
            viewHolder.countContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ingredients.setText(curr.getIngredientsShort().toLowerCase());
        }
        // Resolves the row image by using the recipe id as the mipmap name, as RecipeActivity
        // does.
        int resId = context.getResources().getIdentifier("mipmap/" + curr.getId(), "mipmap", context.getPackageName());
        viewHolder.image.setImageResource(resId);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                Intent i = new Intent(context, RecipeActivity.class);
                // curr is final, so each listener sends the recipe that was bound when this row
                // was last bound.
                i.putExtra("recipe", gson.toJson(curr));
                context.startActivity(i);
            }
        });
        // Posted so the line count reflects the laid-out name. A one-line name leaves room for
        // three ingredient lines, a longer one for two, as in the item layout.
        viewHolder.name.post(new Runnable() {
            @Override
            public void run() {
                viewHolder.ingredients.setMaxLines(viewHolder.name.getLineCount() == 1 ? 3 : 2);
            }
        });
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, ingredients, ingrsCount;
        ImageView image;
        View countContainer;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.recipe_name);
            ingredients = view.findViewById(R.id.recipe_ingredients);
            image = view.findViewById(R.id.recipe_image);
            ingrsCount = view.findViewById(R.id.ingrs_count);
            countContainer = view.findViewById(R.id.ingrs_count_container);
        }
    }
}
