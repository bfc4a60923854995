package com.zalralin.justmapme;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.about);

        String version;
        // If the package lookup fails, "???" is shown as the version so the screen still opens.
        try {
            String pkgName = getApplication().getPackageName();
            version = getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutActivity", "NameNotFoundException", e);
            version = "???";
        }

        String versionText = getString(R.string.version) + " " + version;
        TextView txtVersion = (TextView) findViewById(R.id.txt_about_version);
        txtVersion.setText(versionText);

        Button okButton = (Button)findViewById(R.id.button_about_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with OK reports RESULT_OK to the caller. Nothing else is returned.
                setResult(RESULT_OK);
                finish();
            }
        });

    }
}
