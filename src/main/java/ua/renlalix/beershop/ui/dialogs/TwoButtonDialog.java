/*
 * A generic two-button confirmation dialog whose message, button labels and callback all travel in
 * the arguments bundle built by newInstance. onCreateDialog inflates the layout, then init reads
 * the arguments into fields, and initUI binds the views to those fields. This order is required
 * because initUI sets texts from values that init fills in. Either button dismisses the dialog and
 * then calls the matching ClickCallback method.
 */
package ua.renlalix.beershop.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;

import ua.renlalix.beershop.R;

public class TwoButtonDialog extends DialogFragment {

    private View returnView;
    private TextView messageTV;
    private Button noBTN, okBTN;

    private static String EXTRA_MESS = "extra_mess";
    private static String EXTRA_OK = "extra_ok";
    private static String EXTRA_NO = "extra_no";
    private static String EXTRA_CALLBACK = "extra_call_back";

    private String mMessage;
    private String mOk;
    private String mNo;
    private ClickCallback mClickCallback;

    /**
     * One listener serves both buttons and tells them apart by view id. Any exception from dismiss
     * is swallowed, so the callback still runs.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok_btn:
                    try {
                        TwoButtonDialog.this.dismiss();
                    } catch (Exception e) {

                    }
                    // With a null callback a press only dismisses the dialog.
                    if (mClickCallback != null)
                        mClickCallback.onOkClicked();
                    break;
                case R.id.no_btn:
                    try {
                        TwoButtonDialog.this.dismiss();
                    } catch (Exception e) {

                    }
                    if (mClickCallback != null)
                        mClickCallback.onNoClicked();
                    break;
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with a null parent because the AlertDialog supplies the container
        // through setView.
        returnView = LayoutInflater.from(getActivity()).inflate(R.layout.twobutton_dialog, null);
        init();
        initUI();
        return new AlertDialog.Builder(getActivity()).setView(returnView).create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title style and the Dialog theme are set in onCreate, which runs before
        // onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    private void initUI() {

        messageTV = (TextView) returnView.findViewById(R.id.message);
        noBTN = (Button) returnView.findViewById(R.id.no_btn);
        okBTN = (Button) returnView.findViewById(R.id.ok_btn);

        messageTV.setText(mMessage);
        noBTN.setText(mNo);
        okBTN.setText(mOk);

        noBTN.setOnClickListener(mClickListener);
        okBTN.setOnClickListener(mClickListener);

    }

    public void init() {

        // getArguments is non-null only when the fragment is built through newInstance. A dialog
        // created with the plain constructor has no arguments to read here.
        mMessage = getArguments().getString(EXTRA_MESS);
        mNo = getArguments().getString(EXTRA_NO);
        mOk = getArguments().getString(EXTRA_OK);
        mClickCallback = (ClickCallback) getArguments().getSerializable(EXTRA_CALLBACK);
    }

    public static TwoButtonDialog newInstance(String message, String ok, String no, ClickCallback callback) {

        TwoButtonDialog twoButtonDialog = new TwoButtonDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESS, message);
        args.putString(EXTRA_NO, no);
        args.putString(EXTRA_OK, ok);
        args.putSerializable(EXTRA_CALLBACK, callback);
        twoButtonDialog.setArguments(args);

        return twoButtonDialog;
    }

    /**
     * The callback extends Serializable so that newInstance can store it in the Bundle with
     * putSerializable.
     */
    public static interface ClickCallback extends Serializable {
        void onOkClicked();
        void onNoClicked();
    }
}
