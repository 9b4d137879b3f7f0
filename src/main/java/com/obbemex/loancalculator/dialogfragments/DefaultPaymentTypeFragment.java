/*
 * Shows a single-choice dialog for the default payment type, marking the index currently saved in
 * shared preferences. Choosing an entry saves its position as an int together with the update
 * flag, broadcasts the spinner-change intent and dismisses the dialog. Platforms below Honeycomb
 * take the pick through the builder's single-choice items; newer ones take it through the inflated
 * ListView, whose listener is this fragment.
 */
package com.obbemex.loancalculator.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.adapters.SettingsAdapter;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public class DefaultPaymentTypeFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Assigned in onCreateDialog; both selection paths write through it afterwards.
     */
    private SharedPreferences sp;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.pref_pmt_type_entries));

        // The saved value is an index into the entries array, defaulting to 0 when the key is
        // missing.
        int selection = sp.getInt(Constants.KEY_PREF_PMT_TYPE, 0);

        SettingsAdapter settingsAdapter = new SettingsAdapter(list, getActivity(), selection);
        ListView listView = (ListView) root.findViewById(R.id.lv_settings);
        listView.setOnItemClickListener(this);
        listView.setAdapter(settingsAdapter);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pref_pmt_type);

        // Only one of the two selection paths is wired per platform level, because root is added
        // to the dialog only in the else branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder.setSingleChoiceItems(settingsAdapter, selection, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Writes the position and the update flag in one edit, then notifies listeners
                    // before closing.
                    sp.edit().putInt(Constants.KEY_PREF_PMT_TYPE, which).putBoolean(Constants.KEY_PREF_UPDATE, true).apply();
                    Intent in = new Intent(Constants.INTENT_SETTINGS_SPINNERS_CHANGE);
                    getActivity().sendBroadcast(in);
                    DefaultPaymentTypeFragment.this.dismiss();
                }
            });
        } else {
            builder.setView(root);
        }


        return builder.create();
    }


    /**
     * The position maps straight to the saved int, so the entries array order must stay stable for
     * stored settings to keep their meaning.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        sp.edit().putInt(Constants.KEY_PREF_PMT_TYPE, position).putBoolean(Constants.KEY_PREF_UPDATE, true).apply();
        Intent in = new Intent(Constants.INTENT_SETTINGS_SPINNERS_CHANGE);
        getActivity().sendBroadcast(in);
        this.dismiss();
    }
}
