/*
 * Loads all Category entries off the main thread for the icon selector. onPreExecute switches the
 * header to category mode, shows progress and points the list at pokeAdapter. The background step
 * runs Category.loadAll, and onPostExecute hands the result to that adapter and hides progress.
 */
package com.belrevik.igotchat.activity;

import android.os.AsyncTask;
import android.view.View;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.Category;
import com.belrevik.igotchat.view.NavBarHolder;

import java.util.LinkedList;

final class IconCategoryLoader extends AsyncTask {

	private IconSelectorActivity activity;

	IconCategoryLoader(final IconSelectorActivity activity_) {
		activity = activity_;
	}

	@SuppressWarnings("unchecked")
	protected final LinkedList doInBackground(final Object... args) {
		final LinkedList results = Category.loadAll();
		return results;
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		activity.header.setProgressVisible(true);
		activity.header.title.setText("Categories");
		NavBarHolder.setTextOn(activity.header.navLeft,
				activity.getString(R.string.button_back));
		activity.header.navRight.setVisibility(View.GONE);

		// pokeAdapter is attached before loading finishes, so the list shows whatever that adapter
		// already holds until onPostExecute sets the new items.
		activity.listView.setAdapter(activity.pokeAdapter);

		IconSelectorActivity.updateIconView(activity);
	}

	@SuppressWarnings("unchecked")
	protected final void onPostExecute(final Object result) {
		final LinkedList searchResults = (LinkedList) result;
		super.onPostExecute(searchResults);

		activity.pokeAdapter.setItems(searchResults);
		activity.pokeAdapter.notifyDataSetInvalidated();
		activity.header.setProgressVisible(false);
	}

}
