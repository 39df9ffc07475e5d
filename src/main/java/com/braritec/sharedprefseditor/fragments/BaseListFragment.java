/*
 * Base class for the app's list screens. It turns on the options menu, then colours and titles the
 * support action bar from overridable hooks. It also keeps the state of one ListView across pause
 * and resume. Subclasses must pass their list through setListView before onPause or
 * onSaveInstanceState runs, or nothing is captured. The captured Parcelable lives only in a field
 * and is not written to the Bundle. setupSearchView ties a SearchView menu item to the list's
 * filter.
 */
package com.braritec.sharedprefseditor.fragments;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.braritec.sharedprefseditor.BaseActivity;
import com.braritec.sharedprefseditor.gui.CustomListView;
import com.braritec.sharedprefseditor.pro.R;

public class BaseListFragment extends Fragment {

    /**
     * Last state captured from listView; it stays null until the first save, so a first onResume
     * restores nothing.
     */
    Parcelable listState;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActionBar casts the host activity to BaseActivity, so this fragment must be hosted by
        // one that has a support action bar.
        getActionBar().setBackgroundDrawable(new ColorDrawable(getPrimaryColor()));
        getActionBar().setTitle(getTitle());
    }

    protected void showFragment(BaseListFragment fragment) {
        getMainActivity().showFragment(fragment);
    }

    protected ActionBar getActionBar() {
        return getMainActivity().getSupportActionBar();
    }

    protected int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.primary);
    }

    /**
     * Empty by default, so a subclass that does not override it gets a blank action bar title.
     */
    protected String getTitle() {
        return "";
    }

    public boolean shouldShowUpButton() {
        return false;
    }

    public BaseActivity getMainActivity() {
        return (BaseActivity) getActivity();
    }

    protected BaseListFragment setListView(ListView listView) {
        this.listView = listView;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores only after an earlier pause or save captured a state, which implies listView
        // was set by then.
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveListState();
    }

    /**
     * Shared by onPause and onSaveInstanceState; a null listView leaves any earlier captured state
     * in place.
     */
    private void saveListState() {
        if (listView != null) {
            listState = listView.onSaveInstanceState();
        }
    }

    protected void setupSearchView(Menu menu, final CustomListView listView, int actionSearchId) {
        MenuItem searchItem = menu.findItem(actionSearchId);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
        searchView.setSearchableInfo(searchableInfo);
        // Returning false on submit leaves the SearchView's default submit handling in place,
        // while each text change re-filters the list through applyFilter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return listView.applyFilter(newText);
            }
        });
        listView.setTextFilterEnabled(true);
    }

}
