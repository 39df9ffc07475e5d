/*
 * A ListView that accepts only a FileListAdapter and turns its rows into two kinds of clicks. A
 * tap on a group header expands or collapses that group. A tap on a content row goes to the
 * OnCustomListItemClickListener. A long press on any row clicks that row's actions button.
 * applyFilter feeds a search query into the same adapter filter that also hides the rows of
 * collapsed groups.
 */
package com.braritec.sharedprefseditor.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braritec.sharedprefseditor.pro.R;

public class CustomListView extends ListView
{
	public CustomListView(Context context) {
		super(context);
		initLongClickListener();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLongClickListener();
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLongClickListener();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CustomListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initLongClickListener();
	}

	/**
	 * Every constructor calls this, so the shared long-click listener is installed however the
	 * view is created or inflated.
	 */
	private void initLongClickListener() {
		setOnItemLongClickListener(ItemLongClickListener.getInstance());
	}

	/**
	 * Looks up the actions button inside the pressed row and returns false when the row layout has
	 * none, so the long press is then left unconsumed.
	 */
	static boolean performActionsClick(AdapterView parent, View view, int position, long id) {
		boolean handled = false;
		final View actionsBtn = view.findViewById(R.id.btnActions);
		if (actionsBtn != null) {
			actionsBtn.performClick();
			handled = true;
		}
		return handled;
	}

	public void setOnCustomListItemClickListener(OnCustomListItemClickListener listener) {
		super.setOnItemClickListener(ItemClickListener.create(this, listener));
	}

	/**
	 * Groups never reach the listener: a tap flips their collapsed state and re-runs the filter.
	 * Rows of any other type are ignored.
	 */
	final void dispatchItemClick(OnCustomListItemClickListener listener, AdapterView parent, View view, int position, long id) {
		FileListAdapter.Row item = (FileListAdapter.Row) getAdapter().getItem(position);
		if (item instanceof FileListAdapter.ItemGroup) {
			FileListAdapter.ItemGroup group = (FileListAdapter.ItemGroup) item;
			if (group.collapsed) {
				getAdapter().expandGroup(group);
			} else {
				getAdapter().collapseGroup(group);
			}
		} else if (item instanceof FileListAdapter.ContentItem) {
			listener.onCustomItemClick(parent, view, (FileListAdapter.ContentItem) item);
		}
	}

	public interface OnCustomListItemClickListener {
		void onCustomItemClick(AdapterView<?> parent, View view, FileListAdapter.ContentItem item);
	}

	/**
	 * An empty or null query re-runs the adapter filter with null, which shows every row not
	 * hidden by a collapsed group. The method returns false only when no adapter is set yet.
	 */
	public boolean applyFilter(String filterQuery) {
		boolean hasAdapter = true;
		if (getAdapter() == null) {
			hasAdapter = false;
		} else if (TextUtils.isEmpty(filterQuery)) {
			getAdapter().getFilter().filter(null);
			clearTextFilter();
		} else {
			setFilterText(filterQuery);
		}
		return hasAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter is rejected because getAdapter casts to FileListAdapter and click
		// dispatch expects its Row items.
		if (adapter instanceof FileListAdapter) {
			super.setAdapter(adapter);
		} else {
			throw new IllegalArgumentException("Adapter has to be an instance of CustomListAdapter");
		}
	}

	@Override
	public FileListAdapter getAdapter() {
		return (FileListAdapter) super.getAdapter();
	}
}
