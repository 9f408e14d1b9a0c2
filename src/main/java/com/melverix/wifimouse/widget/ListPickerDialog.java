/*
 * Every show builds a fresh AlertDialog from a copy of the items with the local entry in front. It
 * maps the tapped row back so renderer positions match the caller's list.
 */
package com.melverix.wifimouse.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Where to play a DLNA item: "Local play" first, then the given renderer names. Local play is
 * picked as ("localplay", 0), renderer i of the given list as ("render", i).
 */
public class ListPickerDialog {

    public interface OnPickListener {
        void onPick(String tag, int position);
    }

    private final Context context;
    private ArrayList<String> items = new ArrayList<>();
    private OnPickListener listener;
    private AlertDialog dialog;

    public ListPickerDialog(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setOnPickListener(OnPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Copying keeps the caller's list free of the inserted entry; with items TV and Box the
        // rows are Local play, TV, Box.
        ArrayList<String> names = new ArrayList<>(items);
        names.add(0, "Local play");
        dialog = new AlertDialog.Builder(context).setTitle("Choice renderer:")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        if (which == 0) {
                            listener.onPick("localplay", 0);
                        } else {
                            // Subtracting one undoes the local row, so tapping Box (row 2) reports
                            // ("render", 1).
                            listener.onPick("render", which - 1);
                        }
                    }
                }).show();
    }

    public void dismiss() {
        // This is only valid after show, which is what creates the dialog.
        dialog.dismiss();
    }
}
