/*
 * Checks GpsUtility's distance helpers and its accuracy filter, running under Robolectric.
 */
package com.zalralin.justmapme.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsUtilityTest {

    @Test
    public void distanceIsInMetres() {
        // one degree of latitude is about 111.2 km
        assertEquals(111_200f, GpsUtility.getDistanceBetweenLocations("48.0", "11.0", "49.0", "11.0"), 500f);
        // The string and double forms must agree within 0.01 metres for the same two points.
        assertEquals(GpsUtility.getDistanceBetweenLocations("48.0", "11.0", "49.0", "11.0"),
                GpsUtility.getDistanceBetweenLocationsDouble(48.0, 11.0, 49.0, 11.0), 0.01f);
    }

    @Test
    public void accuracyAcceptedAtOnceWhenFineOrOnTheFifteenthReading() {
        assertTrue(GpsUtility.isAccuracyOk(10f));
        assertFalse(GpsUtility.isAccuracyOk(500f));
        // A 50 m reading is rejected fourteen times in a row and the fifteenth is accepted, so the
        // filter keeps a count across calls.
        for (int i = 0; i < 14; i++) {
            assertFalse(GpsUtility.isAccuracyOk(50f));
        }
        assertTrue(GpsUtility.isAccuracyOk(50f));
    }
}
