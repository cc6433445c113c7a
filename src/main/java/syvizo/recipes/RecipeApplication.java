/*
 * Application subclass with one static, process-wide recipe list that starts empty and that
 * onCreate leaves untouched.
 */
package syvizo.recipes;

import android.app.Application;

import syvizo.recipes.models.Recipe;

import java.util.ArrayList;
import java.util.List;

public class RecipeApplication extends Application {

    public static List<Recipe> allRecipes = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
