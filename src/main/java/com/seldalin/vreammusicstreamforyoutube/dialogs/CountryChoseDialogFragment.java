/*
 * Shows every country from CountryCatalog as a sorted, filterable single-choice list and passes
 * the chosen entry's value to a SettingsFragment target. It reuses the bookmarks layout, hiding
 * the add button and turning the text field into a search box. Each text change re-filters the
 * adapter. The current country code from the arguments goes to the adapter, and a pick arrives
 * through onIndexChanged, which reports it and then dismisses.
 */
package com.seldalin.vreammusicstreamforyoutube.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.FilterableRadioAdapter;
import com.seldalin.vreammusicstreamforyoutube.query.IndexListener;
import com.seldalin.vreammusicstreamforyoutube.fragments.SettingsFragment;
import com.seldalin.vreammusicstreamforyoutube.helpers.CountryCatalog;
import com.seldalin.vreammusicstreamforyoutube.models.NamedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class CountryChoseDialogFragment extends DialogFragment implements IndexListener {

    RecyclerView recyclerView;
    FilterableRadioAdapter adapter;

    ArrayList<NamedItem> countries = new ArrayList<>();

    /**
     * Stays null when no arguments were set; it is passed unchanged to the adapter.
     */
    String countryCode;

    EditText searchField;

    public static CountryChoseDialogFragment newInstance(String countryCode) {
        CountryChoseDialogFragment fragment = new  CountryChoseDialogFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_COUNTRY_CODE", countryCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the list from the catalog map's values and sorts it by NamedItem's natural order,
     * so row order does not depend on the map's iteration order. Clearing first keeps a repeated
     * call from duplicating rows.
     */
    private void loadCountries(){
        countries.clear();
        for(Map.Entry<String,NamedItem> row:CountryCatalog.getInstance().getCountries().entrySet()){
            countries.add(row.getValue());
        }
        Collections.sort(countries);
    }

    @Override
    public void onIndexChanged(int newIndex) {
        // newIndex counts rows of the filtered view, so the item comes from getDisplayedItems, not
        // from countries. With search text entered, index 0 is the first match rather than the
        // first country in the full list.
        if (getTargetFragment() != null && adapter!=null) {
            if (getTargetFragment() instanceof SettingsFragment) {
                ((SettingsFragment) getTargetFragment()).onCountryChanged(adapter.getDisplayedItems().get(newIndex).getValue());
            }
        }
        // Dismisses even without a SettingsFragment target or adapter, in which case the choice is
        // dropped.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyRadioButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View bookmarksView = inflater.inflate(R.layout.bookmarks_dialog, container, false);
        Bundle args = getArguments();
        if (args != null) {
            countryCode = args.getString("BUNDLE_KEY_COUNTRY_CODE");
        }

        bookmarksView.findViewById(R.id.addButton).setVisibility(View.GONE);
        searchField = (EditText)bookmarksView.findViewById(R.id.newList);
        searchField.setHint(R.string.country_name_text);
        recyclerView = (RecyclerView) bookmarksView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Loaded before the adapter is built, because the adapter is handed this list at
        // construction.
        loadCountries();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FilterableRadioAdapter(getActivity(), countries, this,countryCode);
        recyclerView.setAdapter(adapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so deleting characters widens the displayed rows again
                // as the filter text shrinks.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return bookmarksView;
    }

}
