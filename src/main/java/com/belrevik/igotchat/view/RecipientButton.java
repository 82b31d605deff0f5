/*
 * Builds a one-line button labelled with a recipient's display name and wired to the caller's
 * click listener, keeping the recipient in a public field.
 */
package com.belrevik.igotchat.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;

import com.belrevik.android.TextStyles;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.Recipient;

/**
 * Button that displays information about a recipient.
 */
public final class RecipientButton extends Button {

    private RecipientBar bar;
    public Recipient recipient;

    public RecipientButton(RecipientBar bar, Context context, Recipient recipient, OnClickListener listener) {
        super(context);

        this.bar = bar;
        this.recipient = recipient;

        setTextAppearance(context, R.style.RecipientBar);
        setMaxLines(1);
        setBackgroundResource(R.drawable.recipient_button_background);
        // Set after setTextAppearance, so this 10 sp size replaces the appearance's size.
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setOnClickListener(listener);
        TextStyles.applyStyle(101, this);

        setText(recipient.getDisplayName());
        // Invalid verification is tested first, so an invalid recipient shows red even when it is
        // not removable; valid removable ones are black.
        if (recipient.getVerification() == Recipient.VERIFICATION_INVALID) {
            setTextColor(Color.RED);
        } else if (!recipient.isRemovable()) {
            setTextColor(Color.GRAY);
        } else {
            setTextColor(Color.BLACK);
        }
    }
}
