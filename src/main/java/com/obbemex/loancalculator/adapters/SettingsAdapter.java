/*
 * Backs a single-choice list of text options. Each row shows one option with a radio button, which
 * is checked only at the position given to the constructor.
 */
package com.obbemex.loancalculator.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbemex.loancalculator.R;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Index of the selected option. It is fixed at construction, and nothing in this class changes
     * it afterwards.
     */
    private int mCurrentOption;
    private List<String> mOptions;

    public SettingsAdapter(List<String> options, Context context, int optionPosition) {
        mOptions = options;
        mContext = context;
        mCurrentOption = optionPosition;
    }

    @Override
    public int getCount() {
        return mOptions.size();
    }

    @Override
    public Object getItem(int i) {
        return mOptions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position in the options list.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View view = convertView;

        if (convertView == null) {
            // The row layout is inflated through the activity's inflater, so the context passed in
            // must be an AppCompatActivity.
            view = ((AppCompatActivity)mContext).getLayoutInflater().inflate(R.layout.row_settings, null);

            holder = new ViewHolder();

            holder.rlContainer = (RelativeLayout)view.findViewById(R.id.row_settings_container);
            holder.tvOption    = (TextView)view.findViewById(R.id.tv_option);
            holder.rbOption    = (RadioButton)view.findViewById(R.id.rb_option);

            view.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        String option = mOptions.get(i);
        holder.tvOption.setText(option);

        // The checked state is set in both cases because recycled rows may carry another row's
        // state. An index outside the list, such as -1, leaves every radio button unchecked.
        if (i == mCurrentOption)
            holder.rbOption.setChecked(true);
        else
            holder.rbOption.setChecked(false);

        return view;
    }

    public class ViewHolder {
        RelativeLayout rlContainer;
        TextView tvOption;
        RadioButton rbOption;
    }
}
