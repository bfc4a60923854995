package com.zalralin.justmapme;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CreateMeetingPointActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        // A recreated activity gets its fragment back with the saved input, so it is added only once.
        if (savedInstanceState != null) {
            return;
        }
        final CreateMeetingPointListFragment createMeetingPointListFragment = new CreateMeetingPointListFragment();

        // The fragment replaces android.R.id.content, so it fills the activity without any
        // inflated layout.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, createMeetingPointListFragment)
                .commit();
    }
}
