package syvizo.recipes;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: launches MainActivity and prints what its
 * first screen shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println(activity.getSupportActionBar().getTitle());
        ListView categories = activity.findViewById(R.id.categories);
        for (int i = 0; i < categories.getCount(); i++) {
            System.out.println("  " + categories.getItemAtPosition(i));
        }
    }
}
