/*
 * Robolectric tests that drive MainActivity as a user would. They cover a start that loads recipes
 * and categories, opening a category and going back, recreation with a category open, and the rate
 * prompt's schedule and buttons. start and clickCategory are shared with the other test classes.
 * Within one test each start builds a new activity but reads and writes the same preferences, so
 * the open counter carries over from start to start.
 */
package syvizo.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import syvizo.recipes.fragments.RateUs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs the lifecycle up to resumed. Idling the main looper then runs posted work such as
     * pending fragment transactions, the rate dialog included.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks through the list's own listener, with the category taken from the adapter position.
     * The recycler view can only be found after idle has committed the fragment.
     */
    static View clickCategory(MainActivity activity, int position) {
        ListView categories = activity.findViewById(R.id.categories);
        categories.performItemClick(categories.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void startLoadsRecipesAndShowsCategories() {
        MainActivity activity = start();
        // Fixed counts of the bundled data: 7 recipes and 13 categories.
        assertEquals(7, RecipeApplication.allRecipes.size());
        ListView categories = activity.findViewById(R.id.categories);
        assertEquals(13, categories.getCount());
        assertEquals("Супы и бульоны", categories.getItemAtPosition(0));
        assertEquals("Рецепты", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void categoryListsItsRecipesAndBackReturnsToCategories() {
        MainActivity activity = start();
        // Position 2 is the category whose three recipes the other test classes also use.
        RecyclerView list = (RecyclerView) clickCategory(activity, 2);
        assertEquals("Завтраки", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.categories).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Омлет с молоком", ((TextView) item.findViewById(R.id.recipe_name)).getText().toString());
        assertEquals("яйца, молоко, соль", ((TextView) item.findViewById(R.id.recipe_ingredients)).getText().toString());
        // The row's image is the mipmap named after the recipe's id.
        assertEquals(R.mipmap.omlet, shadowOf(((ImageView) item.findViewById(R.id.recipe_image)).getDrawable()).getCreatedFromResId());

        // Popping the only entry empties the stack, so the listener shows the list and restores
        // the app title.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categories).getVisibility());
        assertEquals("Рецепты", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void categoryStaysOpenWhenTheActivityIsRecreated() {
        // Runs setup without idling; clickCategory idles on its own.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        clickCategory(controller.get(), 2);
        // recreate passes saved state, which takes the path that keeps the fragment and skips the
        // counter.
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Завтраки", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.categories).getVisibility());
        // Still 1, because the recreation did not count as an open.
        assertEquals(1, rates().getInt(RateUs.OPEN_RECIPES, 0));
    }

    private static SharedPreferences rates() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(RateUs.RATE_KEY, Context.MODE_PRIVATE);
    }

    private static RateUs rateUs(MainActivity activity) {
        return (RateUs) activity.getSupportFragmentManager().findFragmentByTag("rate_us");
    }

    @Test
    public void ratePromptComesEveryThirdStartAndLaterPutsItOff() {
        // Opens 1 and 2 show nothing; the third reaches the threshold of 3.
        start();
        assertNull(rateUs(start()));
        RateUs prompt = rateUs(start());
        assertTrue(prompt.getDialog().isShowing());

        // Later raises the postpone count to 1, so the next prompt waits for open 6 and opens 4
        // and 5 stay quiet.
        prompt.getView().findViewById(R.id.later).performClick();
        assertEquals(1, rates().getInt(RateUs.RUNTIMES, 0));
        assertNull(rateUs(start()));
        assertNull(rateUs(start()));
        prompt = rateUs(start());
        // Cancelling also postpones: the count goes to 2, the next threshold to 9, and nothing is
        // marked rated.
        prompt.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rates().getInt(RateUs.RUNTIMES, 0));
        assertFalse(rates().getBoolean(RateUs.RATED, false));
    }

    @Test
    public void rateOpensStoreOrWebPageAndBackArrowStopsPrompts() {
        // Preset so that the next start is the third open.
        rates().edit().putInt(RateUs.OPEN_RECIPES, 2).apply();
        MainActivity activity = start();
        rateUs(activity).getView().findViewById(R.id.rate_app).performClick();
        assertTrue(rates().getBoolean(RateUs.RATED, false));
        assertEquals(Uri.parse("market://details?id=syvizo.recipes"), shadowOf(activity).getNextStartedActivity().getData());
        // Open 4 with no postpones would pass the threshold of 3, so the missing prompt shows the
        // rated flag at work.
        assertNull(rateUs(start()));

        // No store app: the web page opens instead.
        rates().edit().clear().putInt(RateUs.OPEN_RECIPES, 2).apply();
        // With activity checking on, starting an intent that nothing resolves fails. The store
        // intent therefore fails, and only the registered web intent can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=syvizo.recipes"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity = start();
        rateUs(activity).getView().findViewById(R.id.rate_app).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // The back arrow needs no store or browser and still sets the rated flag.
        rates().edit().clear().putInt(RateUs.OPEN_RECIPES, 2).apply();
        activity = start();
        rateUs(activity).getView().findViewById(R.id.back_arrow).performClick();
        assertTrue(rates().getBoolean(RateUs.RATED, false));
    }
}
