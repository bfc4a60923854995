/*
 * Binds in-app purchase items to rows showing title, description and price. setListItems replaces
 * the whole list, keeping the caller's list rather than a copy. getView re-reads the item on every
 * bind. For an already purchased item it shows a purchased icon in place of the price and disables
 * the row view.
 */
package com.zalralin.justmapme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralin.justmapme.R;

import java.util.ArrayList;
import java.util.List;

public class InAppListAdapter extends BaseAdapter {

    private Context _context;
    private List<InAppListItem> _itemList = new ArrayList<>();

    public InAppListAdapter(Context pContext) {
        _context = pContext;
    }

    @Override
    public boolean isEnabled(int position) {
        try {
            return super.isEnabled(position);
        } catch (IndexOutOfBoundsException ex) {
            return false;
        }
    }

    @Override
    public int getCount() {
        return _itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return _itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setListItems(List<InAppListItem> _inappListItems) {
        // Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
        _itemList = _inappListItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only a fresh row is inflated. A recycled one is refilled below, where visibility and
        // enabled state are set on both branches so nothing carries over from the previous item.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.in_app_billing_list_row, null);
        }

        InAppListItem inAppListItem = (InAppListItem) getItem(position);

        // findViewById runs on every bind because this adapter keeps no view holder.
        TextView title = convertView.findViewById(R.id.inapp_title);
        title.setText(inAppListItem.getTitle());

        TextView description = convertView.findViewById(R.id.inapp_description);
        description.setText(inAppListItem.getDescription());

        TextView price = convertView.findViewById(R.id.inapp_price);
        price.setText(inAppListItem.getPrice());

        ImageView purchasedIcon = convertView.findViewById(R.id.inapp_purchased_icon);

        if (inAppListItem.isAlreadyPurchased()) {
            purchasedIcon.setVisibility(View.VISIBLE);
            price.setVisibility(View.GONE);
            // Only the row view is disabled; the adapter's isEnabled result for this position does
            // not change.
            convertView.setEnabled(false);
        } else {
            purchasedIcon.setVisibility(View.GONE);
            price.setVisibility(View.VISIBLE);
            convertView.setEnabled(true);
        }


        return convertView;
    }
}
