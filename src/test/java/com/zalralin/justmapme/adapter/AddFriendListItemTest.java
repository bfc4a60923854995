/*
 * Checks that sorting AddFriendListItems by their natural order puts the largest sort order first.
 */
package com.zalralin.justmapme.adapter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AddFriendListItemTest {

    @Test
    public void largestSortOrderComesFirst() {
        List<AddFriendListItem> items = new ArrayList<>();
        for (int sortOrder : new int[] {2, 5, 1}) {
            AddFriendListItem item = new AddFriendListItem();
            item.setSortOrder(sortOrder);
            items.add(item);
        }
        // Sort orders 2, 5, 1 come out as 5, 2, 1, so index 0 holds 5 and index 2 holds 1.
        Collections.sort(items);
        assertEquals(5, items.get(0).getSortOrder());
        assertEquals(1, items.get(2).getSortOrder());
    }
}
