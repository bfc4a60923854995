/*
 * Reads the localized meter and kilometer unit suffixes from string resources once, so distance
 * text can append them.
 */
package com.zalralin.justmapme.common;

import android.content.Context;

import com.zalralin.justmapme.R;

public class Units {

    public String unit_meter;
    public String unit_km;

    public Units(Context context) {
        unit_meter = context.getResources().getString(R.string.unit_meter);
        unit_km = context.getResources().getString(R.string.unit_km);
    }

}
