/*
 * Robolectric tests of the search fragment in both modes and of the result screen. By name, typing
 * filters the list and colours the matched part of each name. By ingredients, picked suggestions
 * become tags whose count and show button follow every change, and the button passes the tags to
 * SearchResultActivity. The result test feeds an ingredient array straight in and checks order,
 * match counts and badge colours. AsyncTask work runs inline, so each result is ready after one
 * idle.
 */
package syvizo.recipes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import syvizo.recipes.widgets.TagGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void runTasksInline() {
        // Runs AsyncTask work on the calling thread, so results exist as soon as the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * menuItem is one of MainActivity's item ids: 1 searches by name, 2 by ingredients.
     */
    private static MainActivity openSearch(int menuItem) {
        MainActivity activity = MainActivityTest.start();
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
        return activity;
    }

    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text without submitting and idles so the suggestions filter. It then calls the
     * field's item listener directly with a position only, passing null for the parent and view,
     * so it relies on the listener reading the position alone.
     */
    private static void pickSuggestion(SearchView search, String query, int position) {
        search.setQuery(query, false);
        idle();
        AutoCompleteTextView field = search.findViewById(R.id.search_src_text);
        field.getOnItemClickListener().onItemClick(null, null, position, position);
        idle();
    }

    @Test
    public void searchByNameFiltersAndColoursTheMatch() {
        MainActivity activity = openSearch(1);
        assertEquals("Поиск", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.categories).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Before any query, all 7 recipes are listed.
        assertEquals(7, list.getAdapter().getItemCount());

        ((SearchView) activity.findViewById(R.id.search)).setQuery("бл", false);
        idle();
        // Only one name contains the query.
        assertEquals(1, list.getAdapter().getItemCount());
        Spanned name = (Spanned) ((TextView) item(list, 0).findViewById(R.id.recipe_name)).getText();
        assertEquals("Блины", name.toString());
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The single span covers 2 characters, the length of the query.
        assertEquals(2, name.getSpanEnd(spans[0]) - name.getSpanStart(spans[0]));
    }

    @Test
    public void searchByIngredientsCollectsPickedTags() {
        MainActivity activity = openSearch(2);
        // Opening from the ingredients entry preselects that mode and shows the tag area.
        assertTrue(((RadioButton) activity.findViewById(R.id.sort_by_ingredients)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tag_layout).getVisibility());
        SearchView search = activity.findViewById(R.id.search);
        assertEquals("Поиск по ингредиентам",
                ((TextView) search.findViewById(R.id.search_src_text)).getHint().toString());
        TagGroup tags = activity.findViewById(R.id.tag_group);
        View button = activity.findViewById(R.id.button_show_result);

        // "ка" suggests "капуста", then "картофель": the second is picked.
        pickSuggestion(search, "ка", 1);
        pickSuggestion(search, "мол", 0);
        // Tags keep the order they were picked in.
        assertArrayEquals(new String[]{"картофель", "молоко"}, tags.getTags());
        assertEquals("Ингредиентов: 2", text(activity.findViewById(R.id.tag_layout), R.id.ingrs_count));
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        // The extra holds the tags in the same order.
        assertArrayEquals(new String[]{"картофель", "молоко"}, intent.getStringArrayExtra("ingrs"));

        // Removing one of two tags keeps the button; removing the last one hides it.
        tags.getChildAt(0).performClick();
        assertEquals("Ингредиентов: 1", text(activity.findViewById(R.id.tag_layout), R.id.ingrs_count));
        assertEquals(View.VISIBLE, button.getVisibility());
        tags.getChildAt(0).performClick();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void resultsRankByShareOfMatchedIngredients() {
        // Passed in directly instead of going through the search screen.
        Intent intent = new Intent().putExtra("ingrs", new String[]{"яйца", "молоко", "соль"});
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        idle();
        // The progress bar is gone once the inline task has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(5, list.getAdapter().getItemCount());
        String[] names = {"Омлет с молоком", "Блины", "Сырники"};
        // Each count is matched over total ingredients, so the shares 1, 0.5 and 0.25 give the
        // order and the badge colours.
        String[] counts = {"3/3", "2/4", "1/4"};
        int[] colours = {R.color.colorGreen, R.color.colorYellow, R.color.colorPrimary};
        for (int i = 0; i < names.length; i++) {
            View item = item(list, i);
            assertEquals(names[i], text(item, R.id.recipe_name));
            assertEquals(counts[i], text(item, R.id.ingrs_count));
            View badge = item.findViewById(R.id.ingrs_count_container);
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(activity.getResources().getColor(colours[i]), ((ColorDrawable) badge.getBackground()).getColor());
        }
        Spanned ingredients = (Spanned) ((TextView) item(list, 0).findViewById(R.id.recipe_ingredients)).getText();
        // All three matched ingredients of the first row are coloured.
        assertEquals(3, ingredients.getSpans(0, ingredients.length(), ForegroundColorSpan.class).length);
    }
}
