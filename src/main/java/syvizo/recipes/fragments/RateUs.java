/*
 * Shows a rate-the-app dialog and records the choice in the private "rate" preferences. The back
 * arrow and the rate button both set the RATED flag. "Later" and cancelling the dialog each add
 * one to the RUNTIME counter. Rating dismisses the dialog and opens the store page through the
 * market scheme, falling back to the web page when nothing handles it. Analytics events are logged
 * for the back arrow and for opening the store.
 */
package syvizo.recipes.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import syvizo.recipes.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class RateUs extends DialogFragment {

    /**
     * RATE_KEY names the preference file; within it, RATED is a boolean flag and RUNTIMES an int
     * counter stored under "RUNTIME".
     */
    public static final String RATE_KEY = "rate";
    public static final String RATED = "RATED";
    public static final String RUNTIMES = "RUNTIME";

    public static final String OPEN_RECIPES = "open_recipes";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content view is set, which is why it comes
        // at the start of onCreateView.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.rate_us, container, false);

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics.getInstance(getContext()).logEvent("rate_us_cancel", new Bundle(1));
                // The back arrow sets the same RATED flag as the rate button does.
                getContext().getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).edit().putBoolean(RATED, true).apply();
                dismiss();
            }
        });

        view.findViewById(R.id.rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).edit().putBoolean(RATED, true).apply();
                openPlay();
            }
        });
        view.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read, add one, write: the first "later" turns the default 0 into 1. dismiss()
                // does not trigger onCancel, so this tap is counted only once.
                int rateCount = getContext().getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).getInt(RUNTIMES, 0);
                rateCount = rateCount + 1;
                getContext().getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).edit().putInt(RUNTIMES, rateCount).apply();
                dismiss();

            }
        });

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel can run after the fragment has lost its context; in that case the count is
        // skipped.
        if (getContext() == null) {
            return;
        }
        int rateCount = getContext().getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).getInt(RUNTIMES, 0);
        rateCount = rateCount + 1;
        getContext().getSharedPreferences(RATE_KEY, Context.MODE_PRIVATE).edit().putInt(RUNTIMES, rateCount).apply();
    }

    private void openPlay() {
        dismiss();
        FirebaseAnalytics.getInstance(getContext()).logEvent("rate_us_open_play", new Bundle(1));
        // The market scheme targets the store app's page for this package.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Open the store page in its own task without keeping it in history
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older devices get only the
            // other two flags.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                // With no handler for market links, the same page opens as a web link; a failure
                // there is only logged.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + getContext().getPackageName())));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
