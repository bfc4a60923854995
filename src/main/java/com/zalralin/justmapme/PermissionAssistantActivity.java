/*
 * Shows a one-step assistant that asks for location permission before sign-in. The Next button
 * checks fine and coarse location through HelperPermission; if that returns true, the assistant is
 * switched off in settings and sign-in starts. Otherwise the flow continues only when
 * onRequestPermissionsResult receives the location request code, which disables the assistant and
 * opens sign-in whether or not permission was granted. Skip closes the screen with
 * RESULT_CANCELED, and a disabled assistant goes straight to sign-in from onCreate.
 */
package com.zalralin.justmapme;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalralin.justmapme.common.Activities;
import com.zalralin.justmapme.common.HelperPermission;
import com.zalralin.justmapme.common.Utility;

public class PermissionAssistantActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the layout draw under the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_permission_assistant);
        Utility.changeStatusBarColor(getWindow());

        // Fills the shared text views with the location texts and wires the Next button.
        checkLocationPermission();

        Button skipButton = (Button) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(RESULT_CANCELED);
            }
        });

        // Check if showing activity is enabled
        if (!SettingsFragment.getShowPermissionAssistent(this)) {
            // onCreate has already set up the views, but sign-in opens and this screen closes with
            // RESULT_OK.
            startSignInActivity();
        }
    }

    /**
     * Open sign in activity and close this one
     */
    private void startSignInActivity() {
        Intent myIntent = new Intent(this, SignInActivity.class);
        // Tells the sign-in screen where it was opened from.
        myIntent.putExtra("PARAM_SIGNIN_SOURCE", PermissionAssistantActivity.class.getSimpleName());
        startActivity(myIntent);
        closeActivity(RESULT_OK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Activities.REQUEST_FINE_LOCATION: {
                // grantResults is not checked, so a denial also turns off the assistant and
                // proceeds.
                SettingsFragment.persistShowPermissionAssistent(this, false);
                startSignInActivity();
                break;
            }
            case Activities.REQUEST_READ_CONTACT: {
                // A contacts result shows the location step again; as the last case it needs no
                // break.
                checkLocationPermission();
            }
        }
    }

    private void checkLocationPermission() {
        ((TextView) findViewById(R.id.title1_permission_read_contacts)).setText(R.string.accessPermissionLocationTitle);
        ((TextView) findViewById(R.id.text_permission_read_contacts)).setText(R.string.accessPermissionLocation);
        Button nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] currentPermissionsList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                if (HelperPermission.checkPermissions(PermissionAssistantActivity.this, currentPermissionsList, Activities.REQUEST_FINE_LOCATION)) {
                    SettingsFragment.persistShowPermissionAssistent(PermissionAssistantActivity.this, false);
                    startSignInActivity();
                }
            }
        });
    }

    private void closeActivity(int result) {
        setResult(result);
        finish();
    }

}
