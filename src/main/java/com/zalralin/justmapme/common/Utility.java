package com.zalralin.justmapme.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.zalralin.justmapme.R;
import com.zalralin.justmapme.firestore.model.LocationUpdate;
import com.zalralin.justmapme.picasso_transformation.RoundedCornerTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Contains useful functions
 */
public abstract class Utility {
    /**
     * These are shared instances. DecimalFormat is not thread-safe, so use them from one thread at
     * a time.
     */
    public static final DecimalFormat DF0 = new DecimalFormat("0");
    public static final DecimalFormat DF1 = new DecimalFormat("0.0");
    public static final DecimalFormat DF2 = new DecimalFormat("0.00");

    /**
     * Same values as Snackbar.LENGTH_LONG and Snackbar.LENGTH_SHORT.
     */
    public static final int LENGTH_LONG = 0;
    public static final int LENGTH_SHORT = -1;



    /**
     * Send message to activity
     *
     * @param context
     * @param message
     */
    public static void showMessage(Context context, int message) {
        // The resource-id overload shows the toast for the long duration, and the String overload
        // for the short one.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Send message to activity
     *
     * @param context
     * @param message
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }




    public static void showSnackbar(final Activity activity, String message, int duration) {

        // Anchored to the activity's content root, so the activity's layout must already be set.
        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, duration);
        View v = snackbar.getView();
        v.setBackgroundColor(ContextCompat.getColor(activity, R.color.White));
        // The message view is recoloured black so it stays readable on the white background.
        TextView text = (TextView) v.findViewById(R.id.snackbar_text);
        text.setTextColor(ContextCompat.getColor(activity, R.color.Black));
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });

        snackbar.show();
    }

    public static void showSnackbar(Activity activity, int message, int duration) {
        showSnackbar(activity, activity.getString(message), duration);
    }


    /**
     * Returns a Date representing yesterday
     *
     * @return a Date representing yesterday
     */
    public static Date yesterday() {
        // Same time of day one day earlier in the default time zone; Calendar.add rolls over
        // months and years.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, -1);
        return now.getTime();
    }


    /**
     * Return string containing a full status line of the given iMap
     *
     * @param context
     * @param locationUpdate the user to treat
     * @return a status like &quot;Online (date time)&quot;
     */
    public static String getOnlineStatusText(Context context, LocationUpdate locationUpdate) {
        return getOnlineStatusText(context, locationUpdate.getTime(), locationUpdate.isOnline());
    }


    /**
     * Return string containing a full status line of the given iMap
     *
     * @param context
     * @param dateTime dateTime of the online trigger
     * @param online   online flag
     * @return a status like &quot;Online (date time)&quot;
     */
    public static String getOnlineStatusText(Context context, long dateTime, boolean online) {
        String dateTimeText = "";
        // Zero or a negative time means no known time, so no date is shown.
        if (dateTime > 0) {
            dateTimeText = android.text.format.DateUtils.formatDateTime(context, dateTime,
                    android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME
                            | android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_NUMERIC_DATE);
        }

        String statusText = context.getString(R.string.offline);
        // The online text always carries parentheses, even when dateTimeText is empty. Offline
        // adds them only when a time exists.
        if (isOnline(online, dateTime)) {
            statusText = context.getString(R.string.online) + " (" + dateTimeText + ")";
        } else if (!dateTimeText.isEmpty()) {
            statusText += " (" + dateTimeText + ")";
        }
        return statusText;
    }

    public static boolean isOnline(LocationUpdate locationUpdate) {
        return isOnline(locationUpdate.isOnline(), locationUpdate.getTime());
    }


    /**
     * Returns true if the iMap is really online.
     * iMap: online flag set and time is today or later
     */
    public static boolean isOnline(boolean pOnline, long pDateTime) {
        // DateUtils here is resolved in this package, not android.text.format.DateUtils, which is
        // always written out in full. A set flag on an earlier day still reads as offline.
        return pOnline && DateUtils.isTodayOrFuture(pDateTime);
    }


    /**
     * This is to format the distance display in the UI
     *
     * @return in meters or kilometers. Return empty if unavailable
     */
    public static String formatDistanceFromMeterForUI(Double pDistanceMeter, Units units) {
        // Null or negative gives an empty string, which callers treat as "no distance".
        if (pDistanceMeter == null || pDistanceMeter < 0) {
            return "";
        } else {
            // DF0 rounds, so 999.6 shows as "1000" in metres; 1234 shows as "1.2" in km.
            if (pDistanceMeter < 1000)
                return DF0.format(pDistanceMeter) + units.unit_meter;
            else
                return DF1.format(pDistanceMeter / 1000) + units.unit_km;
        }
    }

    public static String formatDateTime(Context context, long pDateTime) {
        return android.text.format.DateUtils.formatDateTime(context, pDateTime,
                android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY
                        | android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_SHOW_DATE
                        | android.text.format.DateUtils.FORMAT_NUMERIC_DATE);
    }

    /**
     * Produce a text containing a distance (meters or km) followed by the "away" suffix
     *
     * @param pDistanceMeter
     * @param pContext
     * @return text "<i>distance</i> away" or null for a negative distance
     */
    public static String formatDistance(double pDistanceMeter, Context pContext) {
        // Written as !(x >= 0) so NaN is rejected along with negatives.
        if (!(pDistanceMeter >= 0))
            return null;

        Units units = new Units(pContext);
        String text = formatDistanceFromMeterForUI(pDistanceMeter, units);
        // Returns null rather than empty when there is no distance text.
        if (!text.isEmpty()) {
            return text + ' ' + pContext.getString(R.string.away);
        }
        return null;
    }

    public static String getJson(Object o) {
        // A new Gson is built on each call.
        return new Gson().toJson(o);
    }

    public static boolean isNetworkAvailable(Context context) {
        // Starts true, so any exception while querying leaves the network reported as available.
        boolean isInternetAvailable = true;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            isInternetAvailable = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            // network state unknown, assume available
        }
        return isInternetAvailable;
    }

    public static Intent getDefaultShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_body));
        return intent;
    }

    public static void loadImageIntoView(Context pContext, String pImageURL, ImageView imageView) {
        RoundedCornerTransformation roundedCornerTransformation = new RoundedCornerTransformation();
        roundedCornerTransformation.setContext(pContext);
        roundedCornerTransformation.setImageUrl(pImageURL);

        // Picasso starts no request for a null path but still sets the placeholder, so the view
        // gets the default person icon.
        if (pImageURL != null) {
            // No placeholder when an image URL is set
            Picasso.get().load(pImageURL)
                    .transform(roundedCornerTransformation)
                    .error(R.drawable.ic_person_white_48dp)
                    .into(imageView);
        } else {
            Picasso.get().load(pImageURL)
                    .transform(roundedCornerTransformation)
                    .placeholder(R.drawable.ic_person_white_48dp)
                    .error(R.drawable.ic_person_white_48dp)
                    .into(imageView);
        }
    }

    /**
     * Loads the image bypassing the memory and network caches
     *
     * @param pContext
     * @param pImageURL
     * @param imageView
     */
    public static void loadImageIntoViewWithoutCache(Context pContext, String pImageURL, ImageView imageView) {
        RoundedCornerTransformation roundedCornerTransformation = new RoundedCornerTransformation();
        roundedCornerTransformation.setContext(pContext);

        // No memory or disk cache is read or written, so the image is fetched again on every call.
        Picasso.get().load(pImageURL)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .transform(roundedCornerTransformation)
                .placeholder(R.drawable.ic_person_white_24dp)
                .error(R.drawable.ic_person_white_24dp)
                .into(imageView);
    }

    public static boolean verifyEMail(Context pContext, EditText mEmailField) {
        // Only emptiness and an "@" are checked. A valid entry clears any earlier error.
        if (TextUtils.isEmpty(mEmailField.getText()) || !mEmailField.getText().toString().contains("@")) {
            mEmailField.setError(pContext.getString(R.string.required));
            return false;
        } else {
            mEmailField.setError(null);
            return true;
        }
    }

    /**
     * Check whether the edit text or field for the password has something filled out.
     *
     * @param pContext
     * @param mPasswordField
     * @return true if has something filled out and false otherwise
     */
    public static boolean verifyPassword(Context pContext, EditText mPasswordField) {
        // TextUtils.isEmpty only rejects null or zero length, so whitespace counts as filled.
        if (TextUtils.isEmpty(mPasswordField.getText())) {
            mPasswordField.setError(pContext.getString(R.string.required));
            return false;
        }
        return true;
    }

    public static void changeStatusBarColor(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only with this flag set; both calls need API 21 or
            // later.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Replace the content of the list with the given Firebase Cloud Messaging Token.
     * Clear the previous one since only one is supported.
     *
     * @param pContext                Context to get resource string
     * @param pReceivingFCMTokenArray
     * @param newFCMToken             the token to keep
     * @return the list containing only the new token
     */
    public static List<String> addFCMToken(Context pContext, List<String> pReceivingFCMTokenArray, String newFCMToken) {
        // A null list is replaced, so callers must use the returned list.
        if (pReceivingFCMTokenArray == null) {
            pReceivingFCMTokenArray = new ArrayList<>();
        }
        // The list is changed in place and always ends with exactly the one new token.
        pReceivingFCMTokenArray.clear();
        pReceivingFCMTokenArray.add(newFCMToken);

        return pReceivingFCMTokenArray;
    }

}
