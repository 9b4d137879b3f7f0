/*
 * Shows a plain alert with a fixed title, a caller-supplied message and an OK button. The message
 * travels in the arguments bundle set by newInstance, so it survives the fragment being recreated.
 */
package com.obbemex.loancalculator.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obbemex.loancalculator.R;

public class MinValueFragment extends DialogFragment {
    private static final String EXTRA_MESSAGE = "com.obbemex.loancalculator.extra_msg";
    private String mMessage;

    public static MinValueFragment newInstance(String message) {
        Bundle args = new Bundle();
        // A String is Serializable, so it can go in this way and is cast back in onCreateDialog.
        args.putSerializable(EXTRA_MESSAGE, message);
        MinValueFragment fragment = new MinValueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mMessage = (String) getArguments().getSerializable(EXTRA_MESSAGE);

        // The OK button has a null listener, so pressing it only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(mMessage)
                .setTitle(R.string.alert_dialog_title)
                .setPositiveButton(getResources().getString(android.R.string.ok), null)
                .create();

        return dialog;
    }

}
