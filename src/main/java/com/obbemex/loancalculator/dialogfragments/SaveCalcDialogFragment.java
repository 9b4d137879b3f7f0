/*
 * Shows a dialog that names a loan calculation and saves it to the database, or renames an already
 * saved one. newInstance packs the loan, an edit flag and a row id into the fragment arguments,
 * and onCreateDialog reads them back and prefills the name in edit mode. As the user types,
 * afterTextChanged turns the Save button on only for a non-empty name that fetchSimpleLoanByName
 * does not find. Save either updates the fetched row or inserts mResult, then broadcasts the
 * change, shows a toast and dismisses.
 */
package com.obbemex.loancalculator.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.SimpleLoan;
import com.obbemex.loancalculator.database.DbAdapter;

public class SaveCalcDialogFragment extends DialogFragment implements View.OnClickListener, TextWatcher {
    private EditText etEnterName;
    private Button btnSave;
    private boolean mIsEdit;
    /**
     * Calculation passed to newInstance; only the insert branch of saveCalc uses it.
     */
    private SimpleLoan mResult;
    /**
     * Database id of the loan to rename; only read when mIsEdit is true.
     */
    private int mId;

    /**
     * The values go into the arguments bundle rather than fields, so onCreateDialog can read them
     * back under the same keys after the fragment is recreated.
     */
    public static SaveCalcDialogFragment newInstance(SimpleLoan result, boolean edit, int id) {
        Bundle extras = new Bundle();
        extras.putParcelable(Constants.EXTRA_SIMPLE_LOAN, result);
        extras.putBoolean(Constants.EXTRA_BOOL, edit);
        extras.putInt(Constants.EXTRA_INT, id);
        SaveCalcDialogFragment frag = new SaveCalcDialogFragment();
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_save_calc, null);

        mResult = getArguments().getParcelable(Constants.EXTRA_SIMPLE_LOAN);
        mIsEdit = getArguments().getBoolean(Constants.EXTRA_BOOL);
        mId = getArguments().getInt(Constants.EXTRA_INT);

        TextView tvSaveCalcTitle = (TextView) view.findViewById(R.id.tv_save_calc_title);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        etEnterName = (EditText) view.findViewById(R.id.et_enter_name);

        String title = null;
        // In edit mode the current name is loaded from the database by mId and the cursor is
        // placed at its end; if no row is found, the field stays empty.
        if (mIsEdit) {
            SimpleLoan loan = DbAdapter.getSingleInstance().fetchSimpleLoanById(mId);
            if (loan != null) {
                etEnterName.setText(loan.getName());
                etEnterName.setSelection(etEnterName.getText().length());
            }
            title = getResources().getString(R.string.edit_name);
        } else {
            title = getResources().getString(R.string.save_calc);
        }
        tvSaveCalcTitle.setText(title);

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // The listener is added after the prefill, so setting the existing name does not run the
        // name check; the Save button keeps its layout state until the user edits the text.
        etEnterName.addTextChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the window title bar so the inflated title text view is the only heading.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and do nothing.
        switch(v.getId()) {
            case R.id.btn_save:
                saveCalc();
                break;

            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    private void saveCalc() {
        final String name = etEnterName.getText().toString();

        // Renaming refetches the row instead of using mResult and changes only its name; if the
        // row no longer exists nothing is written, but the toast and dismiss below still run.
        if(mIsEdit) {
            SimpleLoan loan = DbAdapter.getSingleInstance().fetchSimpleLoanById(mId);
            if (loan != null) {
                loan.setName(name);
                loan.update();
                Intent intent = new Intent(Constants.INTENT_UPDATE_SAVED_CALC_LIST);
                getActivity().sendBroadcast(intent);
            }
        } else {
            // A new save stamps the name and the current time in milliseconds, inserts, and
            // reloads the row by the returned id (cast to int), so the broadcast carries the loan
            // as stored.
            mResult.setName(name);
            mResult.setDateTime(System.currentTimeMillis());

            long id = mResult.insert();

            SimpleLoan loan = DbAdapter.getSingleInstance().fetchSimpleLoanById((int) id);
            Intent intent = new Intent(Constants.INTENT_UPDATE_SIMPLE_LOAN);
            intent.putExtra(Constants.EXTRA_SIMPLE_LOAN, loan);
            getActivity().sendBroadcast(intent);
        }

        String message = getActivity().getResources().getString(R.string.calc_saved);
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        dismiss();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Save is enabled only for a non-empty name with no saved match: typing "Car" while "Car"
        // is saved disables it, and "Car2" enables it; in edit mode the unchanged name matches its
        // own row and stays disabled.
        if (s.length() > 0) {
            final String name = s.toString();
            SimpleLoan loan = DbAdapter.getSingleInstance().fetchSimpleLoanByName(name);
            if (loan == null) {
                btnSave.setEnabled(true);
            } else {
                btnSave.setEnabled(false);
            }
        } else {
            btnSave.setEnabled(false);
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged is used.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
