// Stand-in for material-dialogs' MaterialDialog: a list dialog built on android.app.AlertDialog.
// Tapping an item calls the ListCallback with the item's view, index and text, then dismisses.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * Wraps an android.app.AlertDialog rather than being a Dialog itself, as material-dialogs'
 * MaterialDialog is, so only show and dismiss reach the window.
 */
public class MaterialDialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final AlertDialog dialog;

    private MaterialDialog(final Builder builder) {
        int themeRes = builder.theme == Theme.LIGHT
                ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                : 0;
        AlertDialog.Builder alert = themeRes == 0
                ? new AlertDialog.Builder(builder.context)
                : new AlertDialog.Builder(builder.context, themeRes);
        if (builder.title != null) {
            alert.setTitle(builder.title);
        }
        final CharSequence[] items = builder.items == null ? new CharSequence[0] : builder.items;
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Replaced below by an item listener that also knows the row's view.
            }
        });
        dialog = alert.create();
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.listCallback != null) {
                    builder.listCallback.onSelection(MaterialDialog.this, view, position, items[position]);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence[] items;
        private Theme theme;
        private ListCallback listCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
