package syvizo.recipes.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One recipe as Gson reads it from res/raw/all.json. Its image is the mipmap named after its id.
 */
public class Recipe {

    private String id;
    private String name;
    private List<String> ingredients = new ArrayList<>();
    @SerializedName("ingredientsShot")
    private String ingredientsShort;
    private String cooking;
    private List<String> tags = new ArrayList<>();
    private long timestamp;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getIngredients() {
        return ingredients;
    }

    /**
     * The ingredients one a line, as the recipe screen shows them.
     */
    public String getIngredientsString() {
        return TextUtils.join("\n", ingredients);
    }

    /**
     * The short comma-separated ingredient text of the lists and the ingredient search.
     */
    public String getIngredientsShort() {
        return ingredientsShort;
    }

    public String getCooking() {
        return cooking;
    }

    public List<String> getTags() {
        return tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
