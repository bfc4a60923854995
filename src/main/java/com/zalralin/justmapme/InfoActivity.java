/*
 * Shows a help screen whose HTML is read from the raw help resource off the main thread. onCreate
 * sets up the toolbar and shows a progress bar, then starts LoadDataTask. The task reads the
 * resource through loadStringFromResource, falls back to a fixed error page when reading fails,
 * hands the text to the WebView, and then swaps the progress bar for the WebView. The toolbar's up
 * arrow closes the screen, and its menu opens AboutActivity.
 */
package com.zalralin.justmapme;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class InfoActivity extends AppCompatActivity {

    private static final String TAG = "InfoActivity";
    private WebView _webView;
    private ProgressBar _progressBar;
    private static final String _encoding = "UTF-8";
    private static final String _mimeType = "text/html";
    /**
     * Page shown when the raw help resource cannot be read.
     */
    private static final String DEFAULT_HTML_CONTENT = "<html><body>Sorry, loading of webview failed. Please try again later.</body></html>";
    /**
     * Set only while it is null, so the first value chosen by the task, whether loaded HTML or the
     * fallback, is kept.
     */
    private String _htmlData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        // Use the layout's toolbar as the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top_help);
        toolbar.setNavigationIcon(R.drawable.ic_action_ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this._webView = (WebView) findViewById(R.id.webview_help);
        this._progressBar = (ProgressBar) findViewById(android.R.id.progress);
        _progressBar.setVisibility(View.VISIBLE);
        // callback to onPostExecute(String)
        new LoadDataTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.help_actionbar, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home:
                // RESULT_OK is returned to any caller that started this screen for a result.
                setResult(RESULT_OK);
                finish();
                return true;
            case R.id.menu_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the whole resource into memory in 4096-byte chunks and decodes the bytes as
     * ISO-8859-1, one char per byte. Any exception is logged and null is returned, which the task
     * treats as the signal to use the fallback page.
     */
    private static String loadStringFromResource(int id, Context ctx) {
        try {
            InputStream inputStream = ctx.getResources().openRawResource(id);
            byte buffer[] = new byte[4096];

            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            do {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bout.write(buffer, 0, read);
            } while (true);
            bout.close();
            inputStream.close();

            return bout.toString("ISO8859_1");
        }
        catch (Exception e) {
            Log.e(TAG, "failed to load string from resource", e);
            return null;
        }
    }

    private class LoadDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The fallback choice is made here on the background thread and repeated in
            // onPostExecute; whichever step first finds _htmlData null sets it.
            String htmlContent = loadStringFromResource(R.raw.help, InfoActivity.this);
            if (_htmlData == null) {
                _htmlData = DEFAULT_HTML_CONTENT;
                if (htmlContent != null) {
                    _htmlData = htmlContent;
                }
            }
            return htmlContent;
        }

        @Override
        protected void onPostExecute(String htmlContent) {
            try {
                if (_htmlData == null) {
                    _htmlData = DEFAULT_HTML_CONTENT;
                    if (htmlContent != null) {
                        _htmlData = htmlContent;
                    }
                }
                // The asset base URL lets relative links and images in the HTML resolve against
                // the app's assets folder.
                _webView.loadDataWithBaseURL("file:///android_asset/", _htmlData, _mimeType, _encoding, null);
                // Posting defers the visibility swap to the WebView's message queue, so it runs
                // after the load call above.
                _webView.post(new Runnable() {
                    @Override
                    public void run() {
                        _webView.setVisibility(View.VISIBLE);
                        _progressBar.setVisibility(View.GONE);
                    }
                });
            }
            catch (Exception e) {
                Log.e(TAG, "Error loading webView", e);
            }
        }
    }
}
