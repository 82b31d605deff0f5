/*
 * Lets the user pick an icon in two steps and returns it to the caller as JSON. While selectedPack
 * is null the list is in category mode, and a tap picks a pack and starts IconItemLoader for it.
 * Once a pack is set, a tap takes that icon from iconAdapter and finishes with RESULT_OK, putting
 * its JSON in the PokeIconJSON extra. The left nav button cancels from category mode, or reloads
 * the categories from icon mode.
 */
package com.belrevik.igotchat.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrevik.android.util.DeviceInfo;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.Category;
import com.belrevik.igotchat.message.IconAttachment;
import com.belrevik.igotchat.view.NavBarHolder;

import org.json.JSONException;

public class IconSelectorActivity extends ListActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = IconSelectorActivity.class.getSimpleName();
	IconAdapter iconAdapter;
	ListView listView;
	IconSelectorAdapter pokeAdapter;
	NavBarHolder header;
	/**
	 * Null means category mode; it is set by a category tap and cleared through updateIconView.
	 */
	Category selectedPack = null;
	private IconCategoryLoader loadTask;
	private IconItemLoader iconTask;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_general_nested_listview);
		listView = getListView();
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(Color.WHITE);
		iconAdapter = new IconAdapter(this, this);
		pokeAdapter = new IconSelectorAdapter(this, this);
		header = new NavBarHolder(findViewById(R.id.Header));
		header.setNavClickListener(this);
		loadTask = new IconCategoryLoader(this);
		loadTask.execute();
	}
	
	@Override public void onStop() {
		super.onStop();
		// Both loaders are cancelled whenever the screen stops, whichever mode it is in.
		DeviceInfo.cancelTask(iconTask);
		DeviceInfo.cancelTask(loadTask);
	}
	
	/** Back to category mode. */
	static void updateIconView(IconSelectorActivity activity) {
		activity.selectedPack = null;
	}

	public void onClick(View v) {
		App.vibrate();
		try {
			if (v == header.navLeft) {
				if (selectedPack == null) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					loadTask = new IconCategoryLoader(this);
					loadTask.execute();
				}
			}
		} catch (Exception e) {
			Log.e("iGotChat", String.format(TAG, e));
		}
	}

	public void onItemClick(AdapterView parent, View listItem, int pos, long id) {
		App.vibrate();
		if (selectedPack == null) {
			// The position is read from pokeAdapter in category mode and from iconAdapter in icon
			// mode, so the list must be showing the adapter that matches the current mode.
			selectedPack = (Category) pokeAdapter.getItem(pos);
			iconTask = new IconItemLoader(this);
			iconTask.execute(selectedPack);
		} else {
			try {
				// toJson rethrows its JSONException undeclared
				if (false)
					throw (JSONException) null;
				final IconAttachment icon = (IconAttachment) iconAdapter.getItem(pos);
				Intent intent = new Intent();
				// The icon's JSON is turned into a string so it travels in the result intent as a
				// plain string extra.
				intent.putExtra("PokeIconJSON", icon.toJson(false).toString());
				setResult(RESULT_OK, intent);
				finish();
			} catch (JSONException e) {
				Toast.makeText(this, R.string.error_unexpected, Toast.LENGTH_SHORT).show();
				App.reportError(e);
			}
		}
	}
}
