/*
 * Shows a titled list on the shared dialog frame at full screen width. A subclass calls setItems
 * with the row labels and gets back only the tapped row's index, which it maps to its own data
 * kept in the same order.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaro.rider.R;

import java.util.List;

/**
 * A title over a list of choices (layout common_dialog_list); a tap reports the row.
 */
abstract class ListDialog extends Dialog {

    interface OnRowClickListener {
        void onRowClick(int position);
    }

    private final ListView listView;

    ListDialog(Context context, String title) {
        super(context);
        FormDialog.setUp(this, R.layout.common_dialog_list, true);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        listView = findViewById(R.id.lvDialogItems);
    }

    /**
     * Each call replaces the adapter. The reported position is the index into items, so any
     * parallel list must be ordered the same way.
     */
    void setItems(List<String> items, OnRowClickListener listener) {
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.common_item_dialog_list, R.id.tvDialogItem, items));
        listView.setOnItemClickListener((parent, view, position, id) -> listener.onRowClick(position));
    }
}
