/*
 * Callbacks for taps and long presses on recipient chips.
 */
package com.belrevik.igotchat.view;

import android.view.View;

import com.belrevik.igotchat.message.Recipient;

public interface RecipientBarListener {
	public void onChipLongClicked(View chip);
	public void onChipClicked(Recipient recipient);
}
