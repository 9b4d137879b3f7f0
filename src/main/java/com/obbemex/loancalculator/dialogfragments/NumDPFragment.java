/*
 * Lets the user choose the number of decimal places from a single-choice dialog. Two parallel
 * string arrays are used: labels shown in the list and values saved to preferences, matched by
 * index. The stored value is looked up in the values array to mark the current row. Choosing a row
 * saves the matching value, sets the update flag, broadcasts a format-change intent and closes the
 * dialog. Below Honeycomb the builder's single-choice list handles the pick; later versions use
 * the inflated ListView.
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
public class NumDPFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    private SharedPreferences sp;
    /**
     * Labels and values must have the same length and order; label i is saved as value i.
     */
    private List<String> optionsList;
    private List<String> optionsValuesList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        optionsList = Arrays.asList(getResources().getStringArray(R.array.pref_decimal_places_entries));
        optionsValuesList = Arrays.asList(getResources().getStringArray(R.array.pref_decimal_places_values));

        // Stays at the first row when the stored value is not in the values array.
        int selection = 0;
        // Stored as a string, unlike the int indexes of the other settings dialogs, with a
        // resource default when the key is absent.
        String decimalPlaces = sp.getString(Constants.KEY_PREF_DECIMAL_PLACES, getResources().getString(R.string.pref_decimal_places_default));

        for (int i = 0; i < optionsValuesList.size(); i++) {
            // Case-insensitive comparison that stops at the first match, so duplicate values
            // resolve to the earliest row.
            if (decimalPlaces.equalsIgnoreCase(optionsValuesList.get(i))) {
                selection = i;
                break;
            }
        }

        SettingsAdapter settingsAdapter = new SettingsAdapter(optionsList, getActivity(), selection);
        ListView listView = (ListView) root.findViewById(R.id.lv_settings);
        listView.setOnItemClickListener(this);
        listView.setAdapter(settingsAdapter);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pref_decimal_places);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder.setSingleChoiceItems(settingsAdapter, selection, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves the value string, not the shown label, and sends the format-change
                    // intent rather than the spinner-change one.
                    sp.edit().putString(Constants.KEY_PREF_DECIMAL_PLACES, optionsValuesList.get(which)).putBoolean(Constants.KEY_PREF_UPDATE, true).apply();
                    Intent in = new Intent(Constants.INTENT_SETTINGS_FORMAT_CHANGE);
                    getActivity().sendBroadcast(in);
                    NumDPFragment.this.dismiss();
                }
            });

        } else {
            builder.setView(root);
        }

        return builder.create();
    }


    /**
     * The list-click path on newer platforms. It maps the position through the values array just
     * as the older path does.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        sp.edit().putString(Constants.KEY_PREF_DECIMAL_PLACES, optionsValuesList.get(position)).putBoolean(Constants.KEY_PREF_UPDATE, true).apply();
        Intent in = new Intent(Constants.INTENT_SETTINGS_FORMAT_CHANGE);
        getActivity().sendBroadcast(in);
        this.dismiss();
    }
}
