/*
 * Loads the icons of one category in the background. The first execute argument must be a
 * Category, whose categoryId goes to IconAttachment.getIconsByCategory. onPreExecute switches the
 * list to iconAdapter, sets the left button to "Categories" and sets the title from selectedPack;
 * onPostExecute fills the adapter and hides progress.
 */
package com.belrevik.igotchat.activity;

import android.os.AsyncTask;

import com.belrevik.igotchat.message.Category;
import com.belrevik.igotchat.message.IconAttachment;
import com.belrevik.igotchat.view.NavBarHolder;

import java.util.LinkedList;

final class IconItemLoader extends AsyncTask {

	private IconSelectorActivity activity;

	IconItemLoader(final IconSelectorActivity activity_) {
		activity = activity_;
	}

	@SuppressWarnings("unchecked")
	protected final LinkedList doInBackground(final Object... args) {
		// Any argument at index 0 other than a Category throws a ClassCastException on the
		// background thread.
		return IconAttachment.getIconsByCategory(((Category) args[0]).categoryId);
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		activity.header.setProgressVisible(true);
		activity.listView.setAdapter(activity.iconAdapter);
		NavBarHolder.setTextOn(activity.header.navLeft, "Categories");
		activity.header.title.setText(activity.selectedPack.description);
	}

	@SuppressWarnings("unchecked")
	protected final void onPostExecute(final Object result) {
		final LinkedList searchResults = (LinkedList) result;
		super.onPostExecute(searchResults);

		activity.iconAdapter.setItems(searchResults);
		activity.iconAdapter.notifyDataSetInvalidated();
		activity.header.setProgressVisible(false);
	}

}
