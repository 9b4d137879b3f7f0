/*
 * Builds a dialog for exporting a saved loan as CSV, with spinners for the loan, decimal
 * separator, field delimiter and first-line format. The loan and a list position arrive in the
 * arguments bundle set by newInstance. The loan spinner is filled from the database's name-ordered
 * list and preselected at that position. The cancel button dismisses the dialog, and
 * afterTextChanged enables the export button only for a non-empty name that no stored loan uses.
 */
package com.obbemex.loancalculator.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.SimpleLoan;
import com.obbemex.loancalculator.database.DbAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExportCSVDialogFragment extends DialogFragment implements View.OnClickListener, TextWatcher {
    private SimpleLoan mResult;
    private Button btnExport;
    private int mPos;

    /**
     * Keeps the loan and the position in the arguments bundle so they are still there if the
     * fragment is recreated.
     */
    public static ExportCSVDialogFragment newInstance(SimpleLoan result, int pos) {
        Bundle args = new Bundle();
        args.putParcelable(Constants.EXTRA_SIMPLE_LOAN, result);
        args.putInt(Constants.EXTRA_INT, pos);
        ExportCSVDialogFragment fragment = new ExportCSVDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_export_csv, null);
        // Read back from the arguments each time the dialog is built.
        mResult = getArguments().getParcelable(Constants.EXTRA_SIMPLE_LOAN);
        mPos = getArguments().getInt(Constants.EXTRA_INT);

        Spinner calc = (Spinner) root.findViewById(R.id.calc);
        Spinner decimalSeparator = (Spinner) root.findViewById(R.id.decimal_separator);
        Spinner fieldDelimiter = (Spinner) root.findViewById(R.id.field_delimiter);
        Spinner firstLine = (Spinner) root.findViewById(R.id.first_line_format);
        btnExport = (Button) root.findViewById(R.id.btn_export);
        Button cancel = (Button) root.findViewById(R.id.btn_cancel_export);
        cancel.setOnClickListener(this);

        // The spinner positions follow this name-ordered list, so the pos given to newInstance has
        // to come from the same ordering.
        List<SimpleLoan> list = DbAdapter.getSingleInstance().fetchSimpleLoanList();
        List<String> loanNames = new ArrayList<>(list.size());

        for (SimpleLoan s : list) {
            loanNames.add(s.getName());
        }

        // The spinner shows names only; its item i corresponds to list.get(i).
        ArrayAdapter<String> calcAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, loanNames);
        calcAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        calc.setAdapter(calcAdapter);
        // Preselects the loan the caller pointed at.
        calc.setSelection(mPos);

        // Each remaining option list is read from a string array of choices written as words.
        ArrayAdapter<String> decimalSeparatorAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.decimal_separator_in_words));
        decimalSeparatorAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        decimalSeparator.setAdapter(decimalSeparatorAdapter);

        ArrayAdapter<String> fieldDelimiterAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.field_delimiter_in_words));
        fieldDelimiterAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        fieldDelimiter.setAdapter(fieldDelimiterAdapter);

        ArrayAdapter<String> firstLineAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.csv_first_line_format));
        firstLineAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        firstLine.setAdapter(firstLineAdapter);


        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);

        // Create the AlertDialog object and return it
        return builder.create();

    }

    /**
     * Asks the dialog window to drop its title area.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel id is handled; any other view falls to default and does nothing.
        switch (v.getId()) {
            case R.id.btn_cancel_export:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Part of TextWatcher; nothing is needed before the edit, because the check runs in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Export stays enabled only for a non-empty name with no stored match. The lookup ignores
     * case, so typing "car" disables export when "Car" is saved, and an empty field disables it
     * too.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            String loanName = s.toString();
            SimpleLoan simpleLoan = DbAdapter.getSingleInstance().fetchSimpleLoanByName(loanName);
            if (simpleLoan == null) {
                //NEW RECORD
                btnExport.setEnabled(true);
            } else {
                //LOAN EXISTS ALREADY
                btnExport.setEnabled(false);
            }
        } else {
            btnExport.setEnabled(false);
        }
    }
}
