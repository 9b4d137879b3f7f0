/*
 * Lists saved loan calculations in a ListView, each row showing the loan name and a localized
 * "saved on" date. In normal mode each row offers edit, CSV export and delete through a popup
 * menu; in checkbox mode the popup button is swapped for a delete checkbox. Two caller-supplied
 * lists are kept. simpleLoanList is what is shown, and the filter rewrites it in place;
 * originalList is the full set that the filter searches. A confirmed delete removes the loan from
 * both lists, but only when SimpleLoan.delete() returns true.
 */
package com.obbemex.loancalculator.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.SimpleLoan;
import com.obbemex.loancalculator.dialogfragments.ExportCSVDialogFragment;
import com.obbemex.loancalculator.dialogfragments.SaveCalcDialogFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SavedCalcAdapter extends BaseAdapter implements Filterable {
    private static final String DIALOG_EXPORT_CSV = "export_csv";
    private static final String DIALOG_SAVE_CALC  = "save_calc";

    private Context 	context = null;
    private LayoutInflater	inflater = null;
    private List<SimpleLoan> simpleLoanList;
    private List<SimpleLoan> originalList;
    private boolean isShowCb;
    /**
     * Format string with a placeholder that getView fills with the formatted save date.
     */
    private String savedOn;
    
    public SavedCalcAdapter(Context context, List<SimpleLoan> simpleLoanList, List<SimpleLoan> originalList) {
        this.context = context;
        this.simpleLoanList = simpleLoanList;
        this.originalList = originalList;
        savedOn = context.getResources().getString(R.string.saved_on);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Switches between checkbox and popup-button rows. It does not call notifyDataSetChanged, so
     * rows already drawn keep their old mode until they are redrawn.
     */
    public void setShowCb(boolean showCb) {
    	isShowCb = showCb;
    }

    @Override
    public int getCount() {
    	return simpleLoanList.size();
    }

    @Override
    public Object getItem(int position) {
    	return simpleLoanList.get(position);
    }

    @Override
    public long getItemId(int position) {
    	// The id is just the position, so ids shift whenever filtering or deletion changes the
    	// list.
    	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        View view = convertView;

        // Rows are recycled. A new row caches its child lookups in a ViewHolder stored as the
        // view's tag, and a reused row reads them back.
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.row_saved_calc, null);

            holder.container = (RelativeLayout)view.findViewById(R.id.row_saved_calc_container);
            holder.calcName  = (TextView)view.findViewById(R.id.tv_saved_calc_name);
            holder.calDate   = (TextView)view.findViewById(R.id.tv_saved_calc_date);
            holder.btnMore   = (ImageButton)view.findViewById(R.id.btn_more);
            holder.cbDelete  = (CheckBox)view.findViewById(R.id.cb_delete);
            view.setTag(holder);

        } else {
        	holder = (ViewHolder)convertView.getTag();
        }

        final SimpleLoan simpleLoan = simpleLoanList.get(position);
        // The listener is set on every bind, because a recycled view may have held another row.
        // The closure captures this position's loan and index.
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v, simpleLoan, position);
			}
        });

        // Both branches set padding, visibility and checked state, so a recycled row never keeps
        // the look of the other mode. In checkbox mode the right padding keeps the text clear of
        // the checkbox, and the box mirrors the loan's own checked flag.
        if (isShowCb) {
        	holder.calcName.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
        	holder.calDate.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
        	holder.btnMore.setVisibility(View.GONE);
        	holder.cbDelete.setVisibility(View.VISIBLE);
            holder.cbDelete.setChecked(simpleLoan.getChecked());
        }
        else {
        	holder.calcName.setPadding(0, 0, 0, 0);
        	holder.calDate.setPadding(0, 0, 0, 0);
        	holder.btnMore.setVisibility(View.VISIBLE);
        	holder.cbDelete.setVisibility(View.GONE);
            holder.cbDelete.setChecked(false);
        }

        holder.calcName.setText(simpleLoan.getName());

        // The stored time is passed to Date, which reads it as milliseconds since the epoch. It is
        // formatted in long date style for the locale of the current resource configuration.
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, context.getResources().getConfiguration().locale);
        String dateStr = df.format(new Date(simpleLoan.getDateTime()));

        holder.calDate.setText(String.format(savedOn, dateStr));

    	return view;
    }

    private class ViewHolder {
    	RelativeLayout container;
    	TextView calcName;
        TextView calDate;
        ImageButton btnMore;
        CheckBox cbDelete;
    }

    /**
     * Deletes only after confirmation; the row leaves the shown list and originalList only when
     * delete() reports success.
     */
    private void confirmDeleteDialog(final SimpleLoan simpleLoan) {
        // The whole message is bolded through a StyleSpan and used as the dialog title;
        // confirm_action becomes the body.
        String msg = context.getResources().getString(R.string.calc_confirm_delete_msg);
        SpannableString titleText = new SpannableString(msg);
        titleText.setSpan(new StyleSpan(Typeface.BOLD), 0, titleText.length(), 0);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(titleText)
        .setMessage(context.getResources().getString(R.string.confirm_action))
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (simpleLoan.delete()) {
                        Toast.makeText(context, context.getResources().getString(R.string.calc_deleted),
                                Toast.LENGTH_SHORT).show();
                        simpleLoanList.remove(simpleLoan);
                        originalList.remove(simpleLoan);
                        notifyDataSetChanged();
                    }
                    // The dialog is dismissed whether or not delete() succeeded. On failure no
                    // toast is shown and both lists stay unchanged.
                    dialog.dismiss();
                }
            })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

        final AlertDialog dialog = alertDialog.create();

        // The button text colours are set in the show listener, since the dialog's buttons can be
        // fetched only once it is showing.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(android.R.color.black));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.holo_red_dark));
            }
        });

        dialog.show();
    }

    /**
     * The popup is anchored to the tapped more button. Each item returns true once handled, so the
     * menu treats the click as consumed.
     */
    private void showPopup(View v, final SimpleLoan simpleLoan, final int pos) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_more_actions, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.edit_saved_loan:
                        // Opens the save dialog with the loan, a true flag and the loan's id.
                        SaveCalcDialogFragment.newInstance(simpleLoan, true, simpleLoan.getId())
                                .show(((AppCompatActivity)context).getSupportFragmentManager(), DIALOG_SAVE_CALC);

                        return true;

                    case R.id.export_to_csv:
                        ExportCSVDialogFragment.newInstance(simpleLoan, pos)
                                .show(((AppCompatActivity)context).getSupportFragmentManager(), DIALOG_EXPORT_CSV);

                        return true;

                    case R.id.delete_saved_loan:
                        confirmDeleteDialog(simpleLoan);

                        return true;

                    default:
                }

                // Any other item returns false, leaving the click unhandled.
                return false;
            }
        });

        popup.show();
    }

    @Override
  	public Filter getFilter() {
  		// Each call builds a new Filter. Android runs performFiltering on a worker thread and then
  		// publishResults on the UI thread.
  		return new Filter() {
  			@SuppressWarnings("unchecked")
			@Override
  			protected void publishResults(CharSequence chars, FilterResults filterResults) {
                // re-assign the filtered objects to the list shown by this adapter
                ArrayList<SimpleLoan> filteredList = (ArrayList<SimpleLoan>)filterResults.values;

                // simpleLoanList is cleared and refilled rather than reassigned, so the list
                // object the caller passed in ends up holding the filtered result.
                simpleLoanList.clear();

                int sz = filteredList.size();
                for (int i = 0; i < sz; i++) {
                    simpleLoanList.add(filteredList.get(i));
                }

                notifyDataSetChanged();
  			}

  			@Override
  			protected FilterResults performFiltering(CharSequence chars) {
  				// Both the query and each name are lowercased, which makes the match a
  				// case-insensitive substring test. For example, "car" matches "My Car Loan".
  				chars = chars.toString().toLowerCase();
  				
  				FilterResults filterResults = new FilterResults();

                // A non-empty query builds a fresh list of matches. An empty query returns
                // originalList itself, which restores every saved loan.
                if (chars.toString().length() > 0) {
                	ArrayList<SimpleLoan> filteredList = new ArrayList<>();

                    SimpleLoan simpleLoan;

                    int sz = originalList.size();
                    for (int i = 0; i < sz; i++) {
                        simpleLoan = originalList.get(i);

                        // match on the loan name
                        if (simpleLoan.getName().toLowerCase().contains(chars))
                        	filteredList.add(simpleLoan);
					}

                    filterResults.count = filteredList.size();
                    filterResults.values = filteredList;

				} else {
					synchronized (this) {
                        filterResults.values = originalList;
                        filterResults.count = originalList.size();
					}
				}

                return filterResults;
  			}
  		};
    }
}
