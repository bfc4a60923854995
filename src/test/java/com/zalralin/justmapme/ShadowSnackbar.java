package com.zalralin.justmapme;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.android.material.snackbar.Snackbar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Material's SnackbarManager holds a snackbar that waits for the shown one to slide out by a weak reference only,
 * so a garbage collection during that animation drops it at random. The tests keep the newest one reachable.
 */
@Implements(Snackbar.class)
public class ShadowSnackbar {
    private static Snackbar sNewest;

    @RealObject
    private Snackbar mReal;

    @Implementation
    public void show() {
        sNewest = mReal;
        reflector(SnackbarReflector.class, mReal).show();
    }

    @ForType(Snackbar.class)
    interface SnackbarReflector {
        @Direct
        void show();
    }
}
