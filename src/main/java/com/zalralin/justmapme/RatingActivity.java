/*
 * Asks the user for a rating in two taps tracked by step. On the first OK tap, zero stars shows a
 * hint and returns before step is incremented; below four stars the screen switches to a feedback
 * prompt; four or more switches to a store-rating prompt. The first "no" tap always switches to
 * the feedback prompt. On a second tap, OK opens the store or an email, depending on which title
 * is shown; either button then stores the stop flag for the rating prompt and finishes. Example:
 * with 3 stars, OK shows the feedback title and the next OK opens email; with 5 stars it opens the
 * store page.
 */
package com.zalralin.justmapme;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zalralin.justmapme.common.Constants;
import com.zalralin.justmapme.common.Utility;

public class RatingActivity extends AppCompatActivity {

    Button okButton;
    Button nokButton;
    TextView titleView;
    RatingBar ratingBar;
    /**
     * Counts button taps that changed the screen: 0 means stars are still shown, 1 or more means
     * the follow-up prompt is shown.
     */
    private int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        okButton = (Button) findViewById(R.id.okButton);
        nokButton = (Button) findViewById(R.id.nokButton);
        titleView = (TextView) findViewById(R.id.lbl_titel);

        ratingBar = (RatingBar) findViewById(R.id.rating);
        ratingBar.setRating(0);

        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // Tints layer 2 of the rating drawable, the layer that draws the filled stars, with the
        // accent color.
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 0) {
                    // Returning here skips step++, so the user stays on the star screen.
                    if (ratingBar.getRating() == 0) {
                        Utility.showSnackbar(RatingActivity.this, R.string.rating_stars, Snackbar.LENGTH_LONG);
                        return;
                    } else if (ratingBar.getRating() < 4) {
                        titleView.setText(getString(R.string.rating_feedback));
                        okButton.setText(getString(R.string.rating_sure));
                        nokButton.setText(getString(R.string.rating_no_thanks));
                        ratingBar.setVisibility(View.GONE);
                    } else {
                        titleView.setText(getString(R.string.rating));
                        okButton.setText(getString(R.string.rating_sure));
                        nokButton.setText(getString(R.string.rating_no_thanks));
                    }
                    // Don't show rating bar
                    ratingBar.setVisibility(View.GONE);

                } else if (step >= 1) {
                    String appPackageName = getPackageName();
                    // The shown title records which prompt was chosen at step 0, so it decides
                    // between the store and email.
                    if (titleView.getText().equals(getString(R.string.rating))) {
                        try {
                            // Tries the store app first and falls back to the web store page if no
                            // app handles the market URI.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    } else {
                        // Open feedback via email
                        sendEmail(getString(R.string.rating_subject), getString(R.string.rating_body));
                    }
                    // Stores the stop value so the rating prompt is not shown again.
                    SettingsFragment.persistRatingCounter(RatingActivity.this, Constants.STOP_SHOWING_RATING_ACTIVITY);
                    finish();
                }
                step++;
            }
        });

        nokButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 0) {
                    titleView.setText(getString(R.string.rating_feedback));
                    okButton.setText(getString(R.string.rating_sure));
                    nokButton.setText(getString(R.string.rating_no_thanks));
                    // Don't show rating bar
                    ratingBar.setVisibility(View.GONE);
                } else if (step >= 1) {
                    SettingsFragment.persistRatingCounter(RatingActivity.this, Constants.STOP_SHOWING_RATING_ACTIVITY);
                    finish();
                }
                step++;
            }
        });
    }

    private void sendEmail(String subject, String text) {
        // A mailto URI with a fixed recipient limits the choice to email apps; the chooser lets
        // the user pick one.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "Send email..."));
    }
}
