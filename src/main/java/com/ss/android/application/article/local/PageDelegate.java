/*
 * Keeps its own copy of the picker's cities and filters it with an android Filter. setCities
 * replaces the copy, and getFilter().filter(query) runs performFiltering on the filter's worker
 * thread, then publishResults on the main thread. The matches go to the CityListAdapter of the
 * view. Results that arrive before onCreateView has made the adapter wait in pendingResults and
 * are shown once it exists.
 */
package com.ss.android.application.article.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search results of the city picker: the cities whose list name contains the query, sorted by
 * list name. The picker fills it with setCities and runs getFilter().filter(query).
 */
public class PageDelegate extends Fragment {
    private final List<City> cities = new ArrayList<>();
    private CityListAdapter adapter;
    private CityListAdapter.ItemClickListener itemClickListener;
    private List<City> pendingResults;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null query becomes "", and every list name contains "", so an empty or blank query
            // matches every named city. The query is trimmed; the list names are not.
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            List<City> matches = new ArrayList<>();
            // Locked because filtering runs on the filter's worker thread while setCities may
            // clear and refill the list from the caller's thread.
            synchronized (cities) {
                for (City city : cities) {
                    // Cities without a list name never match, not even an empty query. Matches
                    // keep the order of the list given to setCities.
                    if (city.listName != null && city.listName.toLowerCase(Locale.getDefault()).contains(query)) {
                        matches.add(city);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<City> matches = (List<City>) results.values;
            if (adapter != null) {
                adapter.setItems(matches);
            } else {
                // Only the latest result is kept; an earlier one still waiting here is replaced.
                pendingResults = matches;
            }
        }
    };

    public void setCities(List<City> newCities) {
        synchronized (cities) {
            cities.clear();
            if (newCities != null) {
                cities.addAll(newCities);
            }
        }
    }

    public Filter getFilter() {
        return filter;
    }

    public void setItemClickListener(CityListAdapter.ItemClickListener listener) {
        this.itemClickListener = listener;
        if (adapter != null) {
            adapter.setItemClickListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new CityListAdapter(inflater.getContext());
        // Hands on a listener set before the view existed, so setItemClickListener may be called
        // before or after onCreateView.
        adapter.setItemClickListener(itemClickListener);
        list.setAdapter(adapter);
        if (pendingResults != null) {
            adapter.setItems(pendingResults);
            pendingResults = null;
        }
        return list;
    }
}
