/*
 * A horizontally scrolling table with two rows, images above and name labels below. It has one
 * column per recipient after a fixed "Add" column, whose recipient is null. Both the image and the
 * label of a column forward taps and long presses to the listener. A list given to setRecipients
 * shows only after refresh rebuilds the rows, and removeRecipient changes the list without
 * touching the views.
 */
package com.belrevik.igotchat.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belrevik.android.TextStyles;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.Recipient;

import java.util.LinkedList;

public class RecipientBarView extends HorizontalScrollView implements View.OnClickListener, View.OnLongClickListener {

    private TableLayout table;
    private TableRow recipientRow;
    private TableRow textRow;
    private RecipientBarListener listener;
    private LinkedList recipients;

    public RecipientBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public RecipientBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        table = new TableLayout(context);
        addView(table);
        recipientRow = new TableRow(context);
        table.addView(recipientRow);
        textRow = new TableRow(context);
        table.addView(textRow);
        recipientRow.setPadding(DisplayUtils.dp6, DisplayUtils.dp4, DisplayUtils.dp6, DisplayUtils.dp4);
        textRow.setPadding(DisplayUtils.dp6, DisplayUtils.dp4, DisplayUtils.dp6, DisplayUtils.dp4);
        // recipients is still null here, so only the Add column is built.
        refreshViews();
    }

    /**
     * The image view holds the recipient itself and the label holds it as its tag; recipientOf
     * reads both back.
     */
    private void addRecipientView(Uri imageUri, int defaultResId, String label, Recipient recipient) {
        ImageItemView imageView = new ImageItemView(getContext(), recipient);
        imageView.setOnClickListener(this);
        imageView.setOnLongClickListener(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams(DisplayUtils.dp57, DisplayUtils.dp57);
        params.setMargins(DisplayUtils.dp6, DisplayUtils.dp4, DisplayUtils.dp6, DisplayUtils.dp2);
        recipientRow.addView(imageView, params);
        App.imageLoader.load(imageUri, defaultResId, imageView);
        params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dp6, DisplayUtils.dp2, DisplayUtils.dp6, DisplayUtils.dp4);
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(label);
        textView.setTextColor(Color.BLACK);
        textView.setOnClickListener(this);
        textView.setOnLongClickListener(this);
        textView.setTag(recipient);
        TextStyles.applyStyle(203, textView);
        textRow.addView(textView, params);
    }

    public final void setListener(RecipientBarListener listener) {
        this.listener = listener;
    }

    public final void setRecipients(LinkedList recipients) {
        this.recipients = recipients;
    }

    public final LinkedList getRecipients() {
        return recipients;
    }

    private void refreshViews() {
        recipientRow.removeAllViews();
        textRow.removeAllViews();
        addRecipientView(null, R.drawable.adduser48, "Add", null);
        if (recipients != null) {
            // Each element must be a Recipient or the cast fails while iterating.
            for (Recipient r : (LinkedList<Recipient>) recipients)
                addRecipientView(r.getUri(), R.drawable.person48, r.getDisplayName(), r);
        }
    }

    public final void refresh() {
        refreshViews();
        invalidate();
    }

    /**
     * Returns null for the Add column and for any view with neither an ImageItemView recipient nor
     * a Recipient tag.
     */
    public static Recipient recipientOf(View view) {
        Recipient recipient;
        if (view instanceof ImageItemView)
            recipient = ((ImageItemView) view).recipient;
        else {
            Object tag = view.getTag();
            recipient = tag instanceof Recipient ? (Recipient) tag : null;
        }
        return recipient;
    }

    @Override
    public void onClick(View view) {
        if (listener != null)
            listener.onChipClicked(recipientOf(view));
    }

    @Override
    public boolean onLongClick(View view) {
        boolean handled;
        if (listener == null) {
            handled = false;
        } else {
            listener.onChipLongClicked(view);
            handled = true;
        }
        return handled;
    }

    /**
     * Only the list is changed; call refresh to drop the column. setRecipients must have been
     * called first, since the list starts null.
     */
    public final void removeRecipient(Recipient r) {
        if (recipients.contains(r)) {
            recipients.remove(r);
        }
    }
}
