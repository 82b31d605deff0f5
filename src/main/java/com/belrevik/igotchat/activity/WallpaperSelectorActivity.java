/*
 * Lets the user pick a wallpaper from a Gallery of built-in items, or from the device's image
 * picker, and returns the chosen image URI as the activity result. The items are built once per
 * process, in a static block, from the wallpaper resource arrays. Selecting an item shows its
 * title. Clicking an item returns its URI at once, or for the picker entry starts the picker with
 * request code 111 and later returns what it picked. The left nav button cancels and returns
 * nothing.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.belrevik.android.MarketUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.view.NavBarHolder;

import java.util.LinkedList;

public class WallpaperSelectorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Static, so the item list is shared by every instance and built only once.
     */
    private static final LinkedList wallpapers = new LinkedList();
    /**
     * Read during class initialization, so App.instance must already be set when this class is
     * first used.
     */
    final static String[] filenames = App.instance.getResources().getStringArray(R.array.wallpaper_filenames);
    final static String[] descriptions = App.instance.getResources().getStringArray(R.array.wallpaper_descriptions);

    private GalleryImageAdapter adapter;
    private Gallery gallery;
    private TextView description;
    private NavBarHolder header;

    static {
        // Builds one item per description, each given its index in the resource arrays.
        for (int i = 0; i < WallpaperSelectorActivity.descriptions.length; i++) {
            wallpapers.add(new WallpaperItem(i));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_wallpaper_selector);

        this.header = new NavBarHolder(findViewById(R.id.Header));
        this.header.title.setText("");
        // The left nav button is labelled with the settings title and works as the back button.
        NavBarHolder.setTextOn(this.header.navLeft, getString(R.string.title_settings));
        this.header.navRight.setVisibility(View.INVISIBLE);
        this.header.setNavClickListener(this);

        this.description = ((TextView) findViewById(R.id.wallpaper_description));
        this.adapter = new GalleryImageAdapter(this, wallpapers);
        this.gallery = ((Gallery) findViewById(R.id.Gallery));

        this.gallery.setAdapter(this.adapter);
        this.gallery.setOnItemClickListener(this);
        this.gallery.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        App.vibrate();

        if (v == this.header.navLeft) {
            // The caller gets no wallpaper.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used for the image picker in onItemClick. Only RESULT_OK
        // returns the picked image.
        if ((requestCode == 111) && (resultCode == RESULT_OK))
            returnWallpaper(data.getData());
    }

    private void returnWallpaper(Uri imageUri) {
        Intent intent = getIntent();
        // Returns the launching intent itself with the image URI as its data, so the caller gets
        // its own extras back along with the URI.
        intent.setData(imageUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onItemClick(AdapterView parent, View v, int position, long id) {
        WallpaperItem item = (WallpaperItem) this.adapter.getItems().get(position);
        // The picker entry defers the result to onActivityResult; any other item finishes right
        // away.
        if (item.isGallery()) {
            startActivityForResult(MarketUtils.createGalleryIntent(), 111);
        } else {
            Uri imageUri = item.getImageUri();
            returnWallpaper(imageUri);
        }
    }

    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        WallpaperItem wallpaperItem = (WallpaperItem) this.adapter.getItems().get(position);
        this.description.setText(wallpaperItem.getTitle());
    }

    public void onNothingSelected(AdapterView parent) {
        // Clears the title when the Gallery has no selection.
        this.description.setText("");
    }
}
