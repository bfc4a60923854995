/*
 * Turns on recent search query suggestions by giving the base provider this authority and its
 * query-only database mode in the constructor.
 */
package com.zalralin.justmapme;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = "com.zalralin.justmapme.SearchSuggestionProvider";

    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
