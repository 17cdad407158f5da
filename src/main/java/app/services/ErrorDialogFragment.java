/*
 * DialogFragment that hosts a Dialog passed to newInstance and forwards cancellation to an
 * optional listener. newInstance clears the dialog's own cancel and dismiss listeners before
 * storing it. The dialog and listener live only in fields, not in the saved state. When the
 * fragment has no dialog in onCreateDialog, it turns off dialog display and returns an empty
 * AlertDialog built on the activity.
 */
package app.services;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorDialogFragment extends DialogFragment {
    private Dialog mDialog = null;
    private DialogInterface.OnCancelListener mCancelListener = null;
    private Dialog mAlertDialog = null;

    public static ErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        // A null dialog throws here, with the given message.
        Dialog nonNull = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        nonNull.setOnCancelListener(null);
        nonNull.setOnDismissListener(null);
        fragment.mDialog = nonNull;
        // With no listener, mCancelListener stays null and onCancel does nothing.
        if (listener != null) {
            fragment.mCancelListener = listener;
        }
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.mCancelListener != null) {
            this.mCancelListener.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mDialog is null only when the fragment was created without newInstance, for example when
        // it is re-created from saved state. setShowsDialog(false) keeps the placeholder dialog
        // from being shown.
        if (this.mDialog == null) {
            setShowsDialog(false);
            if (this.mAlertDialog == null) {
                this.mAlertDialog = new AlertDialog.Builder(Preconditions.checkNotNull(getActivity())).create();
            }
            return this.mAlertDialog;
        }
        return this.mDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
