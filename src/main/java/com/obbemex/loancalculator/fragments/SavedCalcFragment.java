/*
 * Lists the loan calculations saved in the database, lets the user open one, search them, and
 * select several to delete after a confirmation. Two lists share the same loan objects:
 * simpleLoanList holds the rows the adapter shows, possibly narrowed by a search, while
 * originalList keeps every loaded loan for the adapter and for the empty check. A receiver, live
 * only between onResume and onPause, reloads the lists or runs a search when a broadcast arrives.
 * Multi-choice mode tracks the selection in itemsSelectedList, numSelected and each loan's checked
 * flag. onSaveInstanceState carries these and the shown list across recreation, and onCreateView
 * restores them instead of reading the database.
 */
package com.obbemex.loancalculator.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obbemex.adsmediation.view.SandwichNativeAdsView;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.SimpleLoan;
import com.obbemex.loancalculator.activities.MainActivity;
import com.obbemex.loancalculator.adapters.SavedCalcAdapter;
import com.obbemex.loancalculator.database.DbAdapter;

import java.util.ArrayList;
import java.util.List;

public class SavedCalcFragment extends BaseFragment {

    /**
     * Bundle key for the shown list in saved state.
     */
    private static final String EXTRA_SIMPLE_LOAN_LIST = "com.obbemex.loancalculator.simple_loan_list";
    /**
     * Shared key: newInstance stores its argument under it, and saved state stores numSelected
     * under it.
     */
    private static final String EXTRA_INT = "com.obbemex.loancalculator.extra_int";

    /**
     * True when the next tap on the filter item should open the search bar; each tap flips it and
     * swaps the icon.
     */
    private boolean isShowSearch = true;
    private MenuItem itemFilter;
    private SandwichNativeAdsView bannerAdView;

    private ListView lvSavedCalc;

    private SavedCalcAdapter adapter;
    private ArrayList<SimpleLoan> simpleLoanList;
    /**
     * Unfiltered copy of every loaded loan, passed to the adapter beside simpleLoanList; a
     * deletion removes the loan from both lists so they stay in step.
     */
    private ArrayList<SimpleLoan> originalList;

    private MyReceiver broadcastReceiver;

    /**
     * Loans selected while the action mode is open; onDestroyActionMode clears it, so it is empty
     * once the mode finishes.
     */
    private ArrayList<SimpleLoan> itemsSelectedList;
    /**
     * Count of checked rows, kept alongside itemsSelectedList and shown in the action-mode title;
     * a nonzero restored value brings the checkboxes back.
     */
    private int numSelected = 0;
    private TextView tvEmpty;

    public SavedCalcFragment() {
    }

    public static SavedCalcFragment newInstance(int extraInt) {
        SavedCalcFragment fragment = new SavedCalcFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_INT, extraInt);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.view_saved_calc));

        // Registered here and unregistered in onPause, so list reloads and searches only arrive
        // while the fragment is resumed.
        IntentFilter intentFilter = new IntentFilter(Constants.INTENT_UPDATE_SAVED_CALC_LIST);
        intentFilter.addAction(Constants.INTENT_START_SEARCH);
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);

        if (bannerAdView != null)
            bannerAdView.pause();
    }

    @Override
    public String getScreenName() {
        return SavedCalcFragment.class.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_calc, container, false);

        this.setHasOptionsMenu(true);

        RelativeLayout rootView = (RelativeLayout) view.findViewById(R.id.saved_calc_root);
        bannerAdView = (SandwichNativeAdsView) view.findViewById(R.id.adUnit);
        // Pro users get no ad: the view is removed from the layout instead of loaded.
        if (!StoreManager.isPro()) {
            bannerAdView.load();
        } else {
            rootView.removeView(bannerAdView);
        }

        broadcastReceiver = new MyReceiver();
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty_list);
        originalList = new ArrayList<>();
        simpleLoanList = new ArrayList<>();
        itemsSelectedList = new ArrayList<>();
        lvSavedCalc = (ListView) view.findViewById(R.id.lv_saved_calc);
        adapter = new SavedCalcAdapter(getActivity(), simpleLoanList, originalList);
        lvSavedCalc.setAdapter(adapter);
        // Once a deletion, here or in the adapter's row menu, leaves no loan at all, the empty
        // message replaces the list.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (originalList.isEmpty()) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    lvSavedCalc.setVisibility(View.GONE);
                }
            }
        });
        lvSavedCalc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes simpleLoanList, the list the adapter shows, so during a search
                // the loan sent is the filtered row that was tapped.
                Intent intent = new Intent(Constants.INTENT_SHOW_CALC);
                intent.putExtra(Constants.EXTRA_SIMPLE_LOAN, simpleLoanList.get(position));
                getActivity().sendBroadcast(intent);
            }
        });

        // On recreation both lists come from the saved state rather than the database;
        // originalList is rebuilt from the saved shown list, and the checkboxes reappear when a
        // selection was pending.
        if (savedInstanceState != null) {
            numSelected = savedInstanceState.getInt(EXTRA_INT);
            if (numSelected != 0) {
                adapter.setShowCb(true);
            }
            ArrayList<SimpleLoan> selectedItem = savedInstanceState.getParcelableArrayList(Constants.EXTRA_SIMPLE_LOAN);
            ArrayList<SimpleLoan> savedLoanList = savedInstanceState.getParcelableArrayList(EXTRA_SIMPLE_LOAN_LIST);
            itemsSelectedList.clear();
            if (selectedItem != null) {
                itemsSelectedList.addAll(selectedItem);
            }

            simpleLoanList.clear();
            if (savedLoanList != null) {
                this.simpleLoanList.addAll(savedLoanList);
            }
            originalList.clear();
            originalList.addAll(this.simpleLoanList);
            adapter.notifyDataSetChanged();
        } else {
            setupSavedCalcList();
        }

        //Apply delete selected items if device version is greater or equal to Honeycomb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            //Enable multi choice mode
            lvSavedCalc.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            lvSavedCalc.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater menuInflater = mode.getMenuInflater();
                    //Inflate action mode menu
                    menuInflater.inflate(R.menu.menu_delete, menu);

                    // After recreation with, say, 3 loans still selected, the restored count
                    // titles the mode at once; a fresh mode gets its title at the first check.
                    if (numSelected != 0) {
                        mode.setTitle(String.format(getResources().getString(R.string.num_selected), numSelected));
                    }

                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    int itemId = item.getItemId();
                    switch (itemId) {
                        case R.id.action_delete:
                            if (!itemsSelectedList.isEmpty()) {
                                confirmDeleteDialog(itemsSelectedList);
                            }

                            lvSavedCalc.invalidateViews();
                            // Finishing here runs onDestroyActionMode, which clears
                            // itemsSelectedList while the dialog may still be waiting for the
                            // user, so the dialog relies on its own copy.
                            mode.finish();

                            return true;
                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Leaving the mode resets all selection state: the count, every loan's checked
                    // flag, the checkbox display and the selected list.
                    numSelected = 0;

                    for (int i = 0; i < simpleLoanList.size(); i++) {
                        simpleLoanList.get(i).setChecked(false);
                    }

                    adapter.setShowCb(false);
                    itemsSelectedList.clear();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    adapter.setShowCb(true);

                    // The row id is used as an index into simpleLoanList, so the adapter's item id
                    // must equal the row's position in that list. Example: checking the row with
                    // id 2 adds simpleLoanList.get(2) to the selection, marks it checked and
                    // raises numSelected from 0 to 1.
                    int index = (int) id;

                    if (checked) {
                        numSelected++;
                        itemsSelectedList.add(simpleLoanList.get(index));
                        simpleLoanList.get(index).setChecked(true);
                    } else {
                        numSelected--;
                        // Removal finds the same loan object that the check added to the selection
                        // list.
                        itemsSelectedList.remove(simpleLoanList.get(index));
                        simpleLoanList.get(index).setChecked(false);
                    }

                    //Refresh to show checkbox
                    adapter.notifyDataSetChanged();

                    mode.setTitle(String.format(getResources().getString(R.string.num_selected), numSelected));
                }
            });
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_INT, numSelected);
        outState.putParcelableArrayList(Constants.EXTRA_SIMPLE_LOAN, itemsSelectedList);
        outState.putParcelableArrayList(EXTRA_SIMPLE_LOAN_LIST, simpleLoanList);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu, so only the item from menu_filter
        // remains.
        menu.clear();
        inflater.inflate(R.menu.menu_filter, menu);
        itemFilter = menu.findItem(R.id.action_filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_filter:
                if (!isShowSearch) {
                    ((MainActivity) getActivity()).showSearchBar(false);
                    itemFilter.setIcon(R.drawable.ic_search_black_24dp);
                    isShowSearch = true;
                } else {
                    ((MainActivity) getActivity()).showSearchBar(true);
                    itemFilter.setIcon(R.drawable.ic_clear_black_36dp);
                    isShowSearch = false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks for confirmation, then deletes all the selected items.
     */
    private void confirmDeleteDialog(List<SimpleLoan> loanList) {

        // The copy is taken because the caller finishes the action mode right after this returns,
        // and onDestroyActionMode then empties the list passed in.
        final List<SimpleLoan> itemsToBeDeleted = new ArrayList<>();
        itemsToBeDeleted.addAll(loanList);

        SpannableString title = new SpannableString(getActivity().getResources().getString(R.string.calc_confimrm_delete_all));
        // The span runs from 0 to the title's length, so the whole title is bold.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(getActivity().getResources().getString(R.string.confirm_action))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (SimpleLoan loan : itemsToBeDeleted) {
                                    // A loan leaves the visible list and the unfiltered copy only
                                    // when its own delete reports success, so a row whose delete
                                    // fails stays on screen.
                                    if (loan.delete()) {
                                        simpleLoanList.remove(loan);
                                        originalList.remove(loan);
                                    }
                                }

                                // This notify also fires the observer set in onCreateView, which
                                // swaps in the empty message once originalList has no loans left.
                                adapter.notifyDataSetChanged();

                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.calc_deleted),
                                        Toast.LENGTH_SHORT).show();

                                // Dismiss this dialog
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Dismiss this dialog
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        // The buttons are recoloured in onShow because the dialog's buttons exist only once it is
        // shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(android.R.color.black));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.holo_red_dark)); //dark red
            }
        });
        dialog.show();
    }

    /**
     * Reloads both lists from the database and sets visibility both ways; unlike the data-set
     * observer, which only ever shows the empty message, this can bring the list back. With zero
     * saved loans the empty text shows and the list is hidden.
     */
    private void setupSavedCalcList() {
        simpleLoanList.clear();
        simpleLoanList.addAll(DbAdapter.getSingleInstance().fetchSimpleLoanList());
        originalList.clear();
        originalList.addAll(simpleLoanList);
        adapter.notifyDataSetChanged();

        if (simpleLoanList != null && simpleLoanList.size() != 0) {
            lvSavedCalc.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            lvSavedCalc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAdView != null)
            bannerAdView.destroy();
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A reload replaces both lists from the database; a search hands the EXTRA_STRING key
            // to the adapter's filter, which decides what is shown.
            switch (action){
                case Constants.INTENT_UPDATE_SAVED_CALC_LIST:
                    setupSavedCalcList();
                    break;
                case Constants.INTENT_START_SEARCH:
                    String key = intent.getStringExtra(Constants.EXTRA_STRING);
                    adapter.getFilter().filter(key);
                    break;
                default:
                    // do nothing;
            }
        }
    }

}
