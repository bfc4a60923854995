/*
 * Shows the terms from a raw HTML resource in a WebView and records the user's choice. An
 * AsyncTask reads the resource off the main thread and then loads it into the WebView. A posted
 * runnable then shows the page, enables both buttons and hides the spinner. Accept and decline
 * persist the choice, set RESULT_OK or RESULT_CANCELED for the caller and finish, but are ignored
 * while the spinner is still shown.
 */
package com.zalralin.justmapme;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SkySoftwareAGBActivity extends AppCompatActivity {
    private static final String TAG = "SkySoftwareAGBActivity";

    /*
     * for loading html data
     */
    private static final String _encoding = "UTF-8";
    private static final String _mimeType = "text/html";
    /**
     * Page content, set once by the loading task; it falls back to a fixed minimal page when
     * reading returns null.
     */
    private String _htmlData;

    /*
     * main widgets
     */
    private Button _acceptButton;
    private Button _declineButton;
    private WebView _webView;

    /*
     * progress spinner
     */
    private ProgressBar _progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skysoftware_agbs);

        _webView = findViewById(R.id.webview_agbs);
        _progressBar = findViewById(android.R.id.progress);
        // Visible from the start; both button handlers check it to ignore clicks until loading is
        // done.
        _progressBar.setVisibility(View.VISIBLE);

        _acceptButton = findViewById(R.id.button_accept_agbs);
        _acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_progressBar.isShown()) {
                    SettingsFragment.persistAGBAccepted(SkySoftwareAGBActivity.this, SettingsFragment.AGBs.ACCEPT);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        _declineButton = findViewById(R.id.button_decline_agbs);
        _declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_progressBar.isShown()) {
                    SettingsFragment.persistAGBAccepted(SkySoftwareAGBActivity.this, SettingsFragment.AGBs.DECLINE);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        (new LoadDataTask()).execute();
    }

    /**
     * Copies the raw resource into memory in 4 KB chunks and decodes the bytes as ISO-8859-1;
     * returns null if anything throws.
     */
    private static String loadStringFromResource(int resourceId, Context context) {
        String res = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            byte[] buffer = new byte[1024 * 4];
            int read = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((read = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            baos.close();
            inputStream.close();
            res = baos.toString("ISO8859_1");
        } catch (Exception e) {
            Log.e(TAG, "failed to load string from resource", e);
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Read data from the raw resource as a String
     */
    private class LoadDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... data) {
            String dataStr = loadStringFromResource(R.raw.agbs, SkySoftwareAGBActivity.this);
            // Sets the page only once, keeping any content already assigned.
            if (_htmlData == null) {
                _htmlData = "<html><body>boo</body></html>";
                if (dataStr != null) {
                    _htmlData = dataStr;
                }
            }
            return dataStr;
        }

        @Override
        protected void onPostExecute(String dataStr) {
            try {
                // Applies the same fallback on the main thread if the field is still unset after
                // the background step.
                if (_htmlData == null) {
                    _htmlData = "<html><body>boo</body></html>";
                    if (dataStr != null) {
                        _htmlData = dataStr;
                    }
                }
                _webView.loadData(_htmlData, _mimeType, _encoding);
                // Posting queues the reveal on the view's message queue, so it runs after loadData
                // has been called rather than inside it.
                _webView.post(new Runnable() {
                    @Override
                    public void run() {
                        _webView.setVisibility(View.VISIBLE);
                        _acceptButton.setEnabled(true);
                        _declineButton.setEnabled(true);
                        _progressBar.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
