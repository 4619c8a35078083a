/*
 * Confirmation dialog fragment whose title, message, action, color, which and extras travel in its
 * arguments bundle via DialogArguments. onAttach picks a DialogCallbacks listener from the parent
 * fragment or the host context, onCreateDialog builds the dialog with a DialogClickHandler wired
 * to that listener, and onDetach clears it. stateSaved, set in onSaveInstanceState, lets
 * showSafely skip showing once state is saved.
 */
package LR;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class ConfirmDialogFragment extends DialogFragment {
    public DialogHost.DialogCallbacks listener;

    public boolean stateSaved = false;

    public static ConfirmDialogFragment newInstance(String title, String message, String action, int colorAttr, int which, String[] extras) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(new DialogArguments(title, message, action, colorAttr, which, extras).toBundle());
        return fragment;
    }

    /**
     * Returns without showing if the manager or this fragment has saved state, since committing a
     * fragment transaction after state is saved throws.
     */
    public void showSafely(FragmentManager fm, String tag) {
        if (fm.isStateSaved() || stateSaved)
            return;
        show(fm, tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof DialogHost.DialogCallbacks)
                listener = (DialogHost.DialogCallbacks) getParentFragment();
            getParentFragment();
        }
        // Checked after the parent, so a host context implementing DialogCallbacks replaces a
        // parent fragment listener.
        if (context instanceof DialogHost.DialogCallbacks)
            listener = (DialogHost.DialogCallbacks) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back press and outside touches do not dismiss the dialog.
        setCancelable(false);
        DialogArguments args = new DialogArguments(getArguments());
        DialogClickHandler clickHandler = new DialogClickHandler(this, args, listener, null);
        return args.createDialog(getActivity(), clickHandler);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }
}
