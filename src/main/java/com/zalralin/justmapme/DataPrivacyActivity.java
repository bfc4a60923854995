/*
 * Shows an HTML page read from a raw resource in a web view, with a spinner visible until the page
 * is handed over. onCreate sets up the toolbar's up arrow, shows the progress bar and starts
 * LoadDataTask. The task reads the resource on a worker thread through loadStringFromResource, and
 * onPostExecute passes the text to the WebView on the main thread. The field _htmlData holds the
 * page to show, with a fixed fallback page when the resource could not be read. Pressing up closes
 * the screen with RESULT_OK.
 */
package com.zalralin.justmapme;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * DataPrivacyActivity displays html content.
 */
public class DataPrivacyActivity extends AppCompatActivity {

    private static final String TAG = "DataPrivacyActivity";
    private static final String _mimeType = "text/html";
    private static final String _encoding = "UTF-8";
    /**
     * Fallback page chosen whenever loadStringFromResource returns null.
     */
    private static final String DEFAULT_HTML_CONTENT = "<html><body>Sorry, loading of webview failed. Please try again later.</body></html>";
    private ProgressBar _progressBar;
    private WebView _webView;
    /**
     * Assigned only while still null, so whichever of doInBackground or onPostExecute reaches it
     * first fixes the page that is shown.
     */
    private String _htmlData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_privacy);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setNavigationIcon(R.drawable.ic_action_ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _webView = (WebView) findViewById(R.id.webview);
        _progressBar = (ProgressBar) findViewById(android.R.id.progress);
        // Stays visible until the runnable posted in onPostExecute hides it.
        _progressBar.setVisibility(View.VISIBLE);

        // AsyncTask runs doInBackground off the main thread and then onPostExecute on it, so the
        // WebView is only touched from the main thread.
        new LoadDataTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the up arrow enabled above; any other item is reported as not
        // handled.
        if (item.getItemId()==android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the whole resource into memory and decodes the bytes as ISO-8859-1, one char per byte.
     * Any exception is logged and gives null, which the task treats as a failed load.
     */
    private static String loadStringFromResource(int resourceId, Context context) {
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            byte[] data = new byte[1024 * 4];
            int len = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // read returns -1 at the end, and each pass copies only the len bytes it got; a
            // 10,000-byte file arrives as 4096, 4096 and 1808.
            while ((len = inputStream.read(data)) != -1) {
                out.write(data, 0, len);
            }
            out.close();
            inputStream.close();
            return out.toString("ISO8859_1");
        } catch (Exception e) {
            Log.e(TAG, "failed to load string from resource", e);
            return null;
        }
    }

    /**
     * This task loads the data privacy html from the raw resources
     * and shows it in the web view.
     */
    private class LoadDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String htmlData = loadStringFromResource(R.raw.datenschutz, DataPrivacyActivity.this);

            // create a default construct if loading of content failed
            if( _htmlData==null ) {
                // The fallback is set first and replaced only when the resource was read.
                _htmlData = DEFAULT_HTML_CONTENT;
                if( htmlData!=null) {
                    _htmlData = htmlData;
                }
            }

            // The raw result, possibly null, is passed on; since _htmlData is normally set by now,
            // the same check in onPostExecute changes nothing.
            return htmlData;
        }

        @Override
        protected void onPostExecute(final String htmlData) {
            try {

                // create a default construct if loading of content failed
                if (_htmlData == null) {
                    _htmlData = DEFAULT_HTML_CONTENT;
                    if (htmlData != null) {
                        _htmlData = htmlData;
                    }
                }
                _webView.loadDataWithBaseURL("file:///android_asset/",
                        _htmlData, _mimeType, _encoding, null);

                // Posting runs the swap on a later pass of the main thread's message queue, after
                // the load call has returned.
                _webView.post(new Runnable() {

                    @Override
                    public void run() {
                        _webView.setVisibility(View.VISIBLE);
                        _progressBar.setVisibility(View.GONE);
                    }
                });
            } catch( Exception e ) {
                // An exception here skips the posted swap, so the spinner stays visible.
                Log.e(TAG,"Exception loading webView", e);
            }
        }
    }
}
