package syvizo.recipes.helpers;

import android.content.Context;

import java.util.Scanner;

public class TextHelper {

    /**
     * The whole text of a raw resource, read as UTF-8.
     */
    public static String readFromRaw(Context context, int resId) {
        Scanner scanner = new Scanner(context.getResources().openRawResource(resId), "UTF-8");
        String text = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
