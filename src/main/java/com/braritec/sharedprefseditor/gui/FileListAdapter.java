/*
 * Holds a flat list of group headers and content rows and shows only the rows that pass a search
 * query and whose group is expanded. allItems keeps every row, while the ArrayAdapter's own list
 * holds only the visible ones. Each query or collapse change re-runs the filter over allItems with
 * the last query, which is kept in filterText. Content rows may carry named actions, shown in a
 * popup menu from the row's actions button.
 */
package com.braritec.sharedprefseditor.gui;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritec.sharedprefseditor.pro.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends ArrayAdapter implements Filterable
{
	private Filter filter;
	/**
	 * Last query given to the filter, or null for no query; refreshFilter and the group counts
	 * reuse it.
	 */
	private CharSequence filterText;
	/**
	 * Every row in display order, with each group followed by its children; the filter always
	 * rebuilds the visible list from this list.
	 */
	private List<Row> allItems;

	@Override
	public void add(Object object) {
		addItem((Row) object);
	}

	@Override
	public void remove(Object object) {
		removeItem((Row) object);
	}

	public FileListAdapter(FragmentActivity activity, List<Row> objects) {
		super(activity, -1, objects);

		// Inserts each group's children right after the group and moves i past them so they are
		// not scanned again. For example, [G with a, b; H] becomes [G, a, b, H]. The caller's list
		// is changed in place.
		for (int i = 0; i < objects.size(); i++) {
			Row item = objects.get(i);
			if (item instanceof ItemGroup) {
				objects.addAll(i+1, ((ItemGroup) item).children);
				i += ((ItemGroup) item).children.size();
			}
		}

		allItems = new ArrayList<>(objects);
		refreshFilter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new views are inflated by row type; ListView hands back recycled views of the same
		// type from getItemViewType.
		if (convertView == null) {
			switch (getItemViewType(position)) {

				case 0: // group
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_group, parent, false);
					break;

				case 1: // content item
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
					break;

			}
		}

		return ((Row) getItem(position)).bindView(convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a group header and 1 a content row; both must stay below getViewTypeCount and
		// match the cases in getView.
		return getItem(position) instanceof ItemGroup ? 0 : 1;
	}

	// A filter is used to enumerate the list items that are visible by search query, expanded/collapsed status and insertion/deletion changes to the list.
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The visible list is rebuilt from scratch, and FileListAdapter.super.add is
					// used because this class's own add routes to addItem, which throws.
					clear();
					if (results != null && results.values != null) {
						for (int i = 0; i < ((List) results.values).size(); i++) {
							Row item = ((List<Row>) results.values).get(i);
							FileListAdapter.super.add(item);
							if (item instanceof ItemGroup) {
								((ItemGroup) item).updateCount(filterText);
							}
						}
					}
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					filterText = constraint;
					FilterResults results = new FilterResults();

					// The query is lowercased once here, and matchesFilter lowercases title and
					// description. So "Ab" matches a title "TABLE".
					String filterTxt = (constraint == null) ? null : constraint.toString().toLowerCase();
					List<Row> items = new ArrayList<>();

					for (Row item : allItems) {
						// Group headers are always kept, even when none of their children match
						// the query.
						if (item instanceof ItemGroup) {
							items.add(item);
						} else {
							boolean matchesQuery = filterTxt == null || ((ContentItem) item).matchesFilter(filterTxt);
							boolean matchesGroupStatus = !(((ContentItem) item).inGroup && ((ContentItem) item).groupCollapsed);
							if (matchesQuery && matchesGroupStatus) {
								items.add(item);
							}
						}
					}

					results.values = items;
					results.count = items.size();
					return results;
				}
			};
		}
		return filter;
	}

	public void addItem(Row item) {
		throw new NoSuchMethodError("Method (at least currently) unsupported. Please manage the list items by directly modifying the list you passed via the constructor.");
	}

	public void removeItem(Row item) {
		super.remove(item);
		allItems.remove(item);
		// A row also leaves its group, whose header counts the rows that are left.
		for (Row row : allItems) {
			if (row instanceof ItemGroup && ((ItemGroup) row).children.remove(item)) {
				((ItemGroup) row).updateCount(filterText);
			}
		}
		// Removing a group also takes its children out of both the visible list and allItems.
		if (item instanceof ItemGroup) {
			for (ContentItem child : ((ItemGroup) item).children) {
				super.remove(child);
				allItems.remove(child);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets the flag on the group and on each child, because the filter tests rows one by one. It
	 * then re-runs the filter with the current query so a search stays applied.
	 */
	public void expandGroup(ItemGroup group) {
		group.collapsed = false;
		for (ContentItem child : group.children) {
			child.groupCollapsed = false;
		}
		refreshFilter();
	}

	public void collapseGroup(ItemGroup group) {
		group.collapsed = true;
		for (ContentItem child : group.children) {
			child.groupCollapsed = true;
		}
		refreshFilter();
	}

	public void refreshFilter() {
		getFilter().filter(filterText);
	}

	public interface Row
	{
		View bindView(View convertView, ViewGroup parent);
	}

	public static class ItemGroup implements Row
	{
		public CharSequence title;
		public CharSequence description;
		public List<ContentItem> children = new ArrayList<>();
		public boolean collapsed = false;

		/**
		 * Number of children matching the last query, shown in the header title; the collapsed
		 * state does not change it.
		 */
		private int visibleCount;

		public ItemGroup(String title) {
			this(title, false);
		}

		public ItemGroup(String title, boolean collapsed) {
			this.title = title;
			this.collapsed = collapsed;
			this.visibleCount = 0;
		}

		/**
		 * A null query counts every child. Otherwise a group of three children where one matches
		 * "x" shows "(1)", collapsed or not.
		 */
		public void updateCount(CharSequence query) {
			if (query == null) {
				visibleCount = children.size();
			} else {
				// match the same way as the filter does, which lowercases the query
				String lowerQuery = query.toString().toLowerCase();
				visibleCount = 0;
				for (ContentItem item : children) {
					if (item.matchesFilter(lowerQuery)) {
						visibleCount++;
					}
				}
			}
		}

		/**
		 * Add children before the group reaches the adapter constructor, which copies them into
		 * the row list. Each child takes the group's current collapsed state.
		 */
		public void addChild(ContentItem item) {
			item.inGroup = true;
			item.groupCollapsed = collapsed;
			children.add(item);
			visibleCount++;
		}

		public ItemGroup setDescription(CharSequence description) {
			this.description = description;
			return this;
		}

		/**
		 * The title shows the count, e.g. "Settings (3)". The button shows the expand icon while
		 * the group is collapsed and the collapse icon otherwise.
		 */
		@Override
		public View bindView(View convertView, ViewGroup parent) {
			((TextView) convertView.findViewById(R.id.title)).setText(title + " (" + visibleCount + ")");
			((TextView) convertView.findViewById(R.id.description)).setText(description);
			((ImageView) convertView.findViewById(R.id.btnExpand)).setImageResource(collapsed ? R.drawable.ic_action_expand : R.drawable.ic_action_collapse);
			return convertView;
		}
	}

	// Each instance of this class corresponds to a ListView item (the visible items that contain text, icons & action buttons are NOT instances of this class!)
	public static class ContentItem<T> implements Row
	{
		public String title;
		public CharSequence description;
		public Drawable icon;
		public T value;

		public boolean inGroup = false;
		public boolean groupCollapsed = false;

		public ViewBinder binder;

		public String textIcon;
		protected Map<String, ItemAction> actions;

		public ContentItem(String title, String description, Drawable icon, T value) {
			this(title, description, icon, "", value);
		}

		public ContentItem(String title, String description, String textIcon, T value) {
			this(title, description, null, textIcon, value);
		}

		public ContentItem(String title, String description, Drawable icon, String textIcon, T value) {
			this.title = title;
			this.description = description;
			this.icon = icon;
			this.textIcon = textIcon;
			this.value = value;
			// Insertion-ordered, so menu entries follow the addAction calls; a repeated title
			// replaces the action but keeps its first position.
			this.actions = new LinkedHashMap<>();
		}

		public ContentItem addAction(String title, ItemAction action) {
			actions.put(title, action);
			return this;
		}

		/**
		 * Expects an already lowercased query; title and description must be non-null, since both
		 * are lowercased here.
		 */
		public boolean matchesFilter(CharSequence query) {
			return query == null || title.toLowerCase().contains(query) || description.toString().toLowerCase().contains(query);
		}

		@Override
		public View bindView(View convertView, ViewGroup parent) {
			// The binder runs first, so the four fields set below always override anything it
			// wrote to those views.
			if (binder != null) {
				binder.bind(convertView, parent);
			}
			((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(icon);
			((TextView) convertView.findViewById(R.id.textIcon)).setText(textIcon);
			((TextView) convertView.findViewById(R.id.title)).setText(title);
			((TextView) convertView.findViewById(R.id.description)).setText(description);

			ImageView actionsBtn = ((ImageView) convertView.findViewById(R.id.btnActions));
			// A new popup anchored to the button is built on every bind, with menu ids 0, 1, 2 in
			// action order. The button is hidden when there are no actions, so a recycled view
			// does not keep an earlier row's button.
			if (!actions.isEmpty()) {
				PopupMenu actionMenu = new PopupMenu(convertView.getContext(), actionsBtn);
				int counter = 0;
				for (Map.Entry<String, ItemAction> action : actions.entrySet()) {
					actionMenu.getMenu().add(0, counter++, 0, action.getKey()).setOnMenuItemClickListener(MenuItemClickHandler.create(this, action, convertView));
				}
				actionsBtn.setVisibility(View.VISIBLE);
				actionsBtn.setOnClickListener(ActionsClickListener.create(actionMenu));
			} else {
				actionsBtn.setVisibility(View.GONE);
			}

			return convertView;
		}

		final boolean onMenuAction(Map.Entry action, View convertView, MenuItem menuItem) {
			((ItemAction) action.getValue()).onAction(convertView, this);
			return true;
		}

		static void onActionsClick(PopupMenu actionMenu, View view) {
			actionMenu.show();
		}

		public interface ItemAction
		{
			void onAction(View view, ContentItem item);
		}

		public interface ViewBinder
		{
			void bind(View convertView, ViewGroup parent);
		}
	}
}
