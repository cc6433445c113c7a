/*
 * Robolectric tests of RecipeActivity, each started from the intent the recipe list produces when
 * its first row in category position 2 is clicked. They check the shown name, ingredients, cooking
 * text and image, a single analytics log line, the image dialog, the logo's jump home and the back
 * arrow. A second test toggles the heart and checks both its icon and the favourites string kept
 * in the default preferences, including in a new activity.
 */
package syvizo.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

    /**
     * Opens "Завтраки" and clicks its first recipe, as a user does.
     */
    private static Intent openedRecipe() {
        // Robolectric records the started activity instead of launching it, so the intent is
        // captured here and each test builds the activity from it.
        MainActivity main = MainActivityTest.start();
        RecyclerView list = (RecyclerView) MainActivityTest.clickCategory(main, 2);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static int favIcon(RecipeActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.button_fav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recipeScreenShowsTheRecipeAndItsButtonsWork() {
        Intent intent = openedRecipe();
        assertEquals(RecipeActivity.class.getName(), intent.getComponent().getClassName());
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        assertEquals("Омлет с молоком", ((TextView) activity.findViewById(R.id.recipe_name)).getText().toString());
        // One ingredient a line, taken from the full list rather than the short text.
        assertEquals("Яйца — 3 шт.\nМолоко — 100 мл\nСоль — по вкусу",
                ((TextView) activity.findViewById(R.id.recipe_ingredients)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.recipe_cooking)).getText().toString().startsWith("Взбейте"));
        ImageView image = activity.findViewById(R.id.recipe_image);
        assertEquals(R.mipmap.omlet, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Exactly one event is logged on open; the analytics class writes each event to the log
        // under this tag.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());

        image.performClick();
        // Clicking the image opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.logo).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masks out all other flags, so the check is only that both task flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(activity.isFinishing());

        // A fresh activity, since the first one is finishing.
        activity = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        activity.findViewById(R.id.back_arrow).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heartTogglesTheRecipeInFavourites() {
        Intent intent = openedRecipe();
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        // Robolectric starts each test with empty preferences, so the recipe begins outside the
        // favourites.
        assertEquals(R.drawable.add_to_favorite, favIcon(activity));

        activity.findViewById(R.id.button_fav).performClick();
        assertEquals(R.drawable.add_to_favorite_checked, favIcon(activity));
        String favourites = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("favourite", "{}");
        // The recipe id in quotes marks it as stored.
        assertTrue(favourites.contains("\"omlet\""));

        // A new activity reads the stored state, so its icon starts checked.
        activity = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        assertEquals(R.drawable.add_to_favorite_checked, favIcon(activity));
        activity.findViewById(R.id.button_fav).performClick();
        assertEquals(R.drawable.add_to_favorite, favIcon(activity));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("favourite", "{}").contains("omlet"));
    }
}
