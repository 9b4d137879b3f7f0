/*
 * Lets the user pick the thousands and decimal separator format from a list. onCreateDialog loads
 * the display titles and stored values from two parallel string arrays and preselects the option
 * matching the saved preference. A pick writes the chosen value and an update flag to the default
 * shared preferences, broadcasts a format change and dismisses. Below Honeycomb the adapter is
 * shown as single-choice items; otherwise the inflated list view handles clicks through
 * onItemClick.
 */
package com.obbemex.loancalculator.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.adapters.SettingsAdapter;

import java.util.Arrays;
import java.util.List;

public class ThousandsAndDecimalsFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Both fields are set in onCreateDialog and read by the click handlers, so a click can only
     * follow dialog creation.
     */
    private SharedPreferences sp;
    private List<String> optionsValuesList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_settings, null);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Titles and values are parallel arrays: list position i shows title i and stores value i.
        List<String> titleList = Arrays.asList(getResources().getStringArray(R.array.pref_sep_entries));
        optionsValuesList = Arrays.asList(getResources().getStringArray(R.array.pref_sep_values));
        String defaultSep = sp.getString(Constants.KEY_PREF_SEP, getResources().getString(R.string.pref_sep_default));

        // Case-insensitive match against the stored value; if nothing matches, the first option
        // stays selected, e.g. a stored value equal to the third entry gives selectedPos 2.
        int selectedPos = 0;
        for (int i = 0; i < optionsValuesList.size(); i++) {
            if (defaultSep.equalsIgnoreCase(optionsValuesList.get(i))) {
                selectedPos = i;
                break;
            }
        }

        SettingsAdapter adapter = new SettingsAdapter(titleList, getActivity(), selectedPos);
        ListView lv = (ListView) view.findViewById(R.id.lv_settings);
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pref_sep);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            builder.setSingleChoiceItems(adapter, selectedPos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // apply writes asynchronously; KEY_PREF_UPDATE is set to true in the same edit
                    // as the new separator.
                    sp.edit().putString(Constants.KEY_PREF_SEP, optionsValuesList.get(which)).putBoolean(Constants.KEY_PREF_UPDATE, true).apply();

                    Intent intent = new Intent(Constants.INTENT_SETTINGS_FORMAT_CHANGE);
                    getActivity().sendBroadcast(intent);

                    dismiss();
                }
            });
        } else {
            builder.setView(view);
        }
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same save, broadcast and dismiss as the single-choice path, indexed by the clicked list
        // position.
        sp.edit().putString(Constants.KEY_PREF_SEP, optionsValuesList.get(position)).putBoolean(Constants.KEY_PREF_UPDATE, true).apply();

        Intent intent = new Intent(Constants.INTENT_SETTINGS_FORMAT_CHANGE);
        getActivity().sendBroadcast(intent);

        dismiss();
    }
}
