/*
 * Shows a fixed list of settings rows in a RecyclerView and opens the matching dialog when a row
 * is tapped. Each row has an icon, a title and a summary of the value currently stored in the
 * default SharedPreferences. Row position is the only key. The position constants tie together the
 * icon array, the title string array, the summary lookup in onBindViewHolder and the click
 * dispatch in ViewHolder.onClick, so all four must stay in the same order. Summaries are read when
 * a row is bound, so a changed preference shows only once that row is bound again.
 */
package com.obbemex.loancalculator.adapters;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.dialogfragments.DefaultLoanTermTypeFragment;
import com.obbemex.loancalculator.dialogfragments.DefaultPaymentTypeFragment;
import com.obbemex.loancalculator.dialogfragments.NumDPFragment;
import com.obbemex.loancalculator.dialogfragments.ThousandsAndDecimalsFragment;

import java.util.Arrays;
import java.util.List;

public class MenuSettingsAdapter extends RecyclerView.Adapter<MenuSettingsAdapter.ViewHolder> {
    /**
     * Tags passed to show() for each dialog fragment, under which the support fragment manager
     * records the shown dialog.
     */
    public static final String LOAN_DIALOG = "loan_dialog";
    public static final String PMT_DIALOG = "pmt_dialog";
    public static final String NUM_DP_DIALOG = "num_dp_dialog";
    public static final String SEP_DIALOG = "sep_dialog";

    /**
     * Row positions, used as indexes into iconResId and settingsArray, and as the cases in both
     * binding and click handling.
     */
    private final int SETTING_LOAN_TERM = 0;
    private final int SETTING_PMT_TYPE = 1;
    private final int SETTING_DP = 2;
    private final int SETTING_SEP = 3;
    private final int PRIVACY_POLICY = 4;

    private LayoutInflater inflater;
    /**
     * Icons in row order. Rows are counted from settingsArray, so this array needs an entry for
     * every title in it.
     */
    private int[] iconResId = {R.drawable.ic_schedule_black_24dp_54,
                                R.drawable.ic_attach_money_black_24dp_54,
                                R.drawable.decimal_black_24dp,
                                R.drawable.separator_black_24dp,
                                R.drawable.ic_lock
                              };

    private String[] settingsArray;
    private SharedPreferences sp;
    /**
     * Parallel lists: the decimal-places value stored at index k is shown with the label at index
     * k.
     */
    private List<String> optionsList;
    private List<String> optionsValuesList;
    private Context mContext;
    private Resources res;

    public MenuSettingsAdapter(Context context) {
        this.mContext = context;
        res = mContext.getResources();
        // Preferences are only read here, during binding; the dialogs opened by onClick are what
        // the user changes them through.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        settingsArray = context.getResources().getStringArray(R.array.settings_array);
        optionsList = Arrays.asList(context.getResources().getStringArray(R.array.pref_decimal_places_entries));
        optionsValuesList = Arrays.asList(context.getResources().getStringArray(R.array.pref_decimal_places_values));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MenuSettingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_menu_settings, parent, false);

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MenuSettingsAdapter.ViewHolder holder, int position) {
        String text = "";

        holder.ivIcon.setImageDrawable(res.getDrawable(iconResId[position]));
        holder.tvTitle.setText(settingsArray[position]);

        switch (position) {
            case SETTING_LOAN_TERM:
                // The stored int is used directly as an index into the entries array. For example,
                // a stored 1 shows the second entry, and an absent key falls back to 0, the first
                // entry.
                text = mContext.getResources().
                        getStringArray(R.array.pref_loan_term_type_entries)[sp.getInt(Constants.KEY_PREF_LOAN_TERM_TYPE, 0)];
                break;

            case SETTING_PMT_TYPE:
                text = mContext.getResources().
                        getStringArray(R.array.pref_pmt_type_entries)[sp.getInt(Constants.KEY_PREF_PMT_TYPE, 0)];
                break;

            case SETTING_DP:
                // Decimal places are stored as a string value. Its index in optionsValuesList
                // picks the readable label at the same index in optionsList.
                String selectedValue = sp.getString(Constants.KEY_PREF_DECIMAL_PLACES, mContext.getString(R.string.pref_decimal_places_default));
                int valueIndex = optionsValuesList.indexOf(selectedValue);
                text = optionsList.get(valueIndex);
                break;

            case SETTING_SEP:
                // The separator summary is the stored preference text itself, or the default
                // string resource when nothing is stored.
                text = sp.getString(Constants.KEY_PREF_SEP, mContext.getString(R.string.pref_sep_default));
                break;

            default:break;
        }

        // The privacy row has no summary, so its description is hidden. The else branch must make
        // it visible again, because a recycled holder may have been hidden for that row.
        if (position == PRIVACY_POLICY) {
            holder.tvDescription.setVisibility(View.GONE);
        }
        else {
            holder.tvDescription.setVisibility(View.VISIBLE);
        }

        // For the privacy row, and any position past SETTING_SEP, text stays the empty string set
        // at the top.
        holder.tvDescription.setText(text);
    }

    @Override
    public int getItemCount() {
        return settingsArray.length;
    }

    /**
     * Inner rather than static so onClick can reach mContext and goPrivacyPolicyPage.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvDescription;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            // Only view type 0 wires the click listener and finds the child views. This adapter
            // does not override getItemViewType, so RecyclerView passes 0 for every row.
            switch(viewType) {
                case 0:
                    itemView.setOnClickListener(this);
                    ivIcon = (ImageView) itemView.findViewById(R.id.icon);
                    tvTitle = (TextView) itemView.findViewById(R.id.item_name);
                    tvDescription = (TextView) itemView.findViewById(R.id.item_description);

                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The current layout position picks the action, using the same constants that chose
            // the row's summary. The context is cast to AppCompatActivity to reach its support
            // fragment manager.
            switch (getLayoutPosition()) {
                case SETTING_LOAN_TERM:
                    new DefaultLoanTermTypeFragment().show(((AppCompatActivity) mContext).getSupportFragmentManager(), LOAN_DIALOG);

                    break;

                case SETTING_PMT_TYPE:
                    new DefaultPaymentTypeFragment().show(((AppCompatActivity) mContext).getSupportFragmentManager(), PMT_DIALOG);

                    break;

                case SETTING_DP:
                    new NumDPFragment().show(((AppCompatActivity) mContext).getSupportFragmentManager(), NUM_DP_DIALOG);

                    break;

                case SETTING_SEP:
                    new ThousandsAndDecimalsFragment().show(((AppCompatActivity) mContext).getSupportFragmentManager(), SEP_DIALOG);

                    break;

                case PRIVACY_POLICY:
                    goPrivacyPolicyPage();

                    break;
            }
        }
    }

    /**
     * First tries an ACTION_MAIN launcher intent aimed at one named browser component. When that
     * component is not installed, startActivity throws ActivityNotFoundException. The catch then
     * sends a plain ACTION_VIEW for the same address, which lets the system choose any app that
     * handles it.
     */
    private void goPrivacyPolicyPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setData(Uri.parse("http://www.calc-vendor.example/privacy-policy"));
            mContext.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // Chrome is probably not installed
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.calc-vendor.example/privacy-policy"));
            mContext.startActivity(intent);
        }
    }
}
