/*
 * Adds nothing to ProgressDialog: its one constructor passes the context straight on.
 */
package ua.renlalix.beershop.ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog type the screens keep a field of.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }
}
