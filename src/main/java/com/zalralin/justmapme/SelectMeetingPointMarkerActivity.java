/*
 * Shows the meeting-point marker images in a grid and returns the tapped one to the caller. A tap
 * puts the grid position under KEY_MARKER_TYPE with RESULT_OK and finishes.
 */
package com.zalralin.justmapme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalralin.justmapme.adapter.MeetingPointImageAdapter;

public class SelectMeetingPointMarkerActivity extends AppCompatActivity {

    public static final String KEY_MARKER_TYPE = "KEY_MARKER_TYPE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_marker_grid_view);

        GridView gridview = (GridView) findViewById(R.id.select_marker_grid_view);
        gridview.setAdapter(new MeetingPointImageAdapter(this));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // The raw grid position is the returned marker type, so it depends on the image
                // order in MeetingPointImageAdapter.
                intent.putExtra(KEY_MARKER_TYPE, position);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }
}
