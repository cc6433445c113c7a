/*
 * Shows one recipe that arrives as Gson JSON in the "recipe" intent extra, and lets the user mark
 * it as a favourite. Favourites live in the default shared preference "favourite" as one JSON
 * object. Its keys are recipe ids and its values are each recipe's own Gson JSON string. onCreate
 * reads that object to set the initial star icon, and the star's click handler rereads it, changes
 * it and writes it back. The recipe image is looked up as a mipmap resource named after the recipe
 * id, and opening the recipe is logged to Firebase Analytics.
 */
package syvizo.recipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import syvizo.recipes.models.Recipe;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeActivity extends AppCompatActivity {

    private ImageView image, fav;
    private TextView name, ingredients, cooking;
    /**
     * isFav tracks whether the recipe id is a key in the stored favourites. isVisible is true
     * between onResume and onStop.
     */
    private boolean isFav = false, isVisible = false, showRateUs = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);

        //views
        image = findViewById(R.id.recipe_image);
        name = findViewById(R.id.recipe_name);
        ingredients = findViewById(R.id.recipe_ingredients);
        cooking = findViewById(R.id.recipe_cooking);

        fav = findViewById(R.id.button_fav);

        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this screen and starts MainActivity with clear-task and new-task flags,
                // so a fresh MainActivity replaces the whole back stack. It also passes "restart"
                // as true.
                finish();
                Intent i = new Intent(RecipeActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("restart", true);
                startActivity(i);
            }
        });

        //set data
        final Gson gson = new Gson();
        // The caller must put the recipe's JSON under "recipe"; every later step reads fields from
        // this decoded object.
        final Recipe recipe = gson.fromJson(getIntent().getStringExtra("recipe"), Recipe.class);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The "{}" default gives an empty object when nothing has been saved yet, so the recipe
        // shows as not a favourite.
        String response = sp.getString("favourite", "{}");
        try {
            JSONObject object = new JSONObject(response);
            if (object.has(recipe.getId())) {
                isFav = true;
                fav.setImageResource(R.drawable.add_to_favorite_checked);
            } else {
                isFav = false;
                fav.setImageResource(R.drawable.add_to_favorite);
            }
        } catch (JSONException e) {
            // If the stored string is not valid JSON, isFav keeps its false default and the icon
            // stays as the layout set it.
            e.printStackTrace();
        }
        // The resource name is the recipe id itself. For example, id "r12" resolves to mipmap/r12,
        // and getIdentifier returns 0 when no such resource exists.
        int resId = getResources().getIdentifier("mipmap/" + recipe.getId(), "mipmap", getPackageName());
        image.setImageResource(resId);
        name.setText(recipe.getName());
        ingredients.setText(recipe.getIngredientsString());
        cooking.setText(recipe.getCooking());

        //click listeners
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the same image full size in a dialog; adjustViewBounds keeps its aspect
                // ratio inside the dialog.
                ImageView img = new ImageView(RecipeActivity.this);
                img.setAdjustViewBounds(true);
                img.setImageResource(getResources().getIdentifier("mipmap/" + recipe.getId(), "mipmap", getPackageName()));
                AlertDialog dialog = new AlertDialog.Builder(RecipeActivity.this)
                        .setView(img)
                        .create();
                dialog.show();
            }
        });

        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rereads the preference at click time rather than reusing the onCreate copy, so
                // favourites saved elsewhere since then are kept when the object is rewritten.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RecipeActivity.this);
                String response = sp.getString("favourite", "{}");
                SharedPreferences.Editor editor = sp.edit();
                try {
                    JSONObject object = new JSONObject(response);
                    if (!isFav) {
                        if (!object.has(recipe.getId())) {
                            // Stamps the time only for a new entry. If the id is already stored,
                            // the recipe keeps the timestamp it arrived with, and that value
                            // overwrites the stored one.
                            recipe.setTimestamp(System.currentTimeMillis());
                        }
                        object.put(recipe.getId(), gson.toJson(recipe));
                        fav.setImageResource(R.drawable.add_to_favorite_checked);
                    } else {
                        object.remove(recipe.getId());
                        fav.setImageResource(R.drawable.add_to_favorite);
                    }
                    // Writes back the whole object as one string; apply() saves in the background
                    // without blocking the click.
                    editor.putString("favourite", object.toString());
                    editor.apply();
                    // Flipped only after the write is queued, so a JSONException thrown above
                    // leaves isFav unchanged.
                    isFav = !isFav;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //firebase analytics
        Bundle params = new Bundle();
        // The recipe name, not its id, is sent as the analytics item id.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, recipe.getName());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        //anim
        overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Sends the toolbar up button through onBackPressed so it also plays the slide-out
            // animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the override applies to the closing transition that super starts.
        overridePendingTransition(R.anim.stable, R.anim.slide_out_right);
    }
}
