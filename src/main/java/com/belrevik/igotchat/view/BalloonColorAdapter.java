/*
 * Holds a fixed table of balloon colours, each pairing a name with a label string and right and
 * left balloon drawables, and serves it both as a list adapter and through static lookups. getView
 * shows each entry as black label text over that colour's left balloon, and showColorDialog puts
 * the adapter into a single-choice dialog. The static getters turn a stored colour name into a
 * drawable resource, falling back to smoke for names not in the table.
 */
package com.belrevik.igotchat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.igotchat.R;

import java.util.HashMap;

public final class BalloonColorAdapter extends BaseAdapter {

    /**
     * Raw map from colour name to BalloonColor; every read casts the value back.
     */
    private static HashMap colorsByName = new HashMap();

    static {
        colorsByName.put("green", new BalloonColor("green", R.string.balloon_color_green, R.drawable.balloon_green_right, R.drawable.balloon_green_left));
        colorsByName.put("lightgreen", new BalloonColor("lightgreen", R.string.balloon_color_lightgreen, R.drawable.balloon_light_green_right, R.drawable.balloon_light_green_left));
        colorsByName.put("lightpink", new BalloonColor("lightpink", R.string.balloon_color_lightpink, R.drawable.balloon_light_pink_right, R.drawable.balloon_light_pink_left));
        colorsByName.put("orange", new BalloonColor("orange", R.string.balloon_color_orange, R.drawable.balloon_orange_right, R.drawable.balloon_orange_left));
        colorsByName.put("pink", new BalloonColor("pink", R.string.balloon_color_pink, R.drawable.balloon_pink_right, R.drawable.balloon_pink_left));
        colorsByName.put("redorange", new BalloonColor("redorange", R.string.balloon_color_redorange, R.drawable.balloon_redorange_right, R.drawable.balloon_redorange_left));
        colorsByName.put("smoke", new BalloonColor("smoke", R.string.balloon_color_smoke, R.drawable.balloon_smoke_right, R.drawable.balloon_smoke_left));
    }

    /**
     * Static initialisers run in textual order, so these two lookups work only because they come
     * after the block that fills the map.
     */
    public static final BalloonColor smokeColor = (BalloonColor) colorsByName.get("smoke");
    public static final BalloonColor greenColor = (BalloonColor) colorsByName.get("green");

    private static BalloonColor[] colors;

    static {
        // Built once after the map is full; since values() of a HashMap has no defined order, a
        // position does not follow the order of the put calls above.
        colors = new BalloonColor[colorsByName.size()];
        colorsByName.values().toArray(colors);
    }

    private Context context;

    public BalloonColorAdapter(Context context) {
        this.context = context;
    }

    // android.widget.Adapter ---------------------------------------

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView != null) {
            // A recycled view is assumed to be a TextView made by this method.
            view = (TextView) convertView;
        } else {
            view = new TextView(this.context);
        }

        BalloonColor color = colors[position];
        view.setText(this.context.getString(color.labelRes));
        view.setTextColor(Color.BLACK);
        view.setBackgroundResource(color.leftRes);

        return view;
    }

    @Override
    public final int getCount() {
        return colors.length;
    }

    @Override
    public final Object getItem(int position) {
        return colors[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void showColorDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // -1 starts the dialog with no item checked; the listener's which argument is an index
        // into colors, readable through getItem.
        builder.setSingleChoiceItems(this, -1, listener);
        builder.create().show();
    }

    public static BalloonColor getColorOrDefault(String colorName, BalloonColor defaultColor) {
        // A name absent from the map, null included, yields the caller's default; for example
        // "blue" returns defaultColor.
        return (colorsByName.containsKey(colorName)) ? (BalloonColor) colorsByName.get(colorName) : defaultColor;
    }

    public static int getRightBalloonRes(String senderColor) {
        // An unknown sender colour falls back to the smoke right balloon.
        return getColorOrDefault(senderColor, smokeColor).rightRes;
    }

    public static int getLeftBalloonRes(String recipientColor) {
        return getColorOrDefault(recipientColor, smokeColor).leftRes;
    }
}
