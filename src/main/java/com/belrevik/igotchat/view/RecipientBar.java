/*
 * A bar for choosing message recipients that starts hidden. An autocomplete input feeds names in,
 * either through a picked suggestion or through a typed comma, semicolon or Enter. addRecipient
 * turns each name into a RecipientButton after rejecting the current user and duplicates.
 * layoutRecipients rebuilds the whole layout, flowing the buttons in rows after a "To" label with
 * the input at the end. It works only while the bar is visible, so setVisibility calls it again
 * when the bar turns visible.
 */
package com.belrevik.igotchat.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.util.ContactSorter;
import com.belrevik.android.TextStyles;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.Recipient;
import com.belrevik.igotchat.message.User;

import java.util.Iterator;
import java.util.LinkedList;

public class RecipientBar extends RelativeLayout implements View.OnClickListener, View.OnKeyListener,
		AdapterView.OnItemClickListener {

	private RecipientBarItem listener;
	private RecipientCursorAdapter adapter;
	private TextView label;
	private AutoCompleteTextView recipientInput;
	/**
	 * RecipientButton views in the order added; a button's index sets its view id and its place in
	 * the layout.
	 */
	LinkedList recipients;
	
	public RecipientBar(Context context) {
		super(context);
		recipients = new LinkedList();
		initViews();
	}
	
	public RecipientBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		recipients = new LinkedList();
		initViews();
	}
	
	private void initViews() {
		// setVisibility is overridden and recipientInput is still null here; this works because
		// GONE reaches neither branch that uses it.
		setVisibility(View.GONE);
		
		label = new TextView(getContext());
		label.setId(333);
		label.setText(R.string.label_to);
		label.setGravity(Gravity.BOTTOM);
		label.setTextColor(Color.DKGRAY);
		TextStyles.applyStyle(101, label);

		recipientInput = new AutoCompleteTextView(getContext());
		// onKey checks for this id to know that a key came from the input.
		recipientInput.setId(334);
		recipientInput.setGravity(Gravity.BOTTOM);
		recipientInput.setLines(1);
		recipientInput.setThreshold(1);
		recipientInput.setTextSize(10);
		recipientInput.setDropDownWidth(LayoutParams.FILL_PARENT);
		recipientInput.setOnItemClickListener(this);
		recipientInput.setOnKeyListener(this);
		recipientInput.setBackgroundResource(android.R.color.transparent);
		recipientInput.setMinimumWidth(50);
		recipientInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		TextStyles.applyStyle(101, recipientInput);
						
		layoutRecipients();
	}
	
	private void addRecipient(Recipient recipient) {
		String name = recipient.getName();
		
		// check if recipient is the owner
		if (0 == ContactSorter.compare(name, User.requireCurrent().userName) ) {
			String message = "Cant send a message to yourself";
			Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
			return;
		}
		
		//check if recipient is already in list
		Iterator it = recipients.iterator();
		while(it.hasNext()) {
			if (0 == ContactSorter.compare(name, ((RecipientButton)it.next()).recipient.getName())) {
				String message = String.format("%s is already a Recipient", recipient.getDisplayName());
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Add the recipient to the list
		RecipientButton button = new RecipientButton(this, getContext(), recipient, this);
		recipients.add(button);
		layoutRecipients();
	}
	
	/**
	 * Uses the measured width if the view has one; otherwise it measures with unspecified size to
	 * get the natural width, since buttons are placed before any layout pass.
	 */
	private static int measureWidth(View v) {
		int width = v.getMeasuredWidth();
		if (width == 0)	{
			v.measure(0, 0);
			width = v.getMeasuredWidth();
		}
		return width;
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {	    
		View selectedView = view;
		
		// With no view given, falls back to the child at that position. The item must be a
		// RecipientListItemView; its name text becomes the new recipient and the input is cleared.
		if (selectedView == null) {
			selectedView = parent.getChildAt(position);
		}
		
	    if (selectedView != null) {
	    	TextView to = ((RecipientListItemView)selectedView).nameView;
	    	String data = to.getText().toString();
	    	Recipient recipient = new Recipient(data);
	    	
	    	addRecipient(recipient);
	    	
	    	recipientInput.setText("");
	    }
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isHandled = false;
		
		// Only a key-up in the input for comma, semicolon or Enter adds a recipient. Separators
		// are stripped and the text trimmed, so "bob," adds "bob"; empty text leaves the key
		// unhandled.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (v.getId()) {
				case 334:  // the recipient input
					switch (keyCode) {
						case KeyEvent.KEYCODE_COMMA:
						case KeyEvent.KEYCODE_SEMICOLON:
						case KeyEvent.KEYCODE_ENTER:
							String selectedName = recipientInput.getText().toString();
							selectedName = selectedName.replaceAll(";", "");
							selectedName = selectedName.replaceAll(",", "");
							selectedName = selectedName.trim();
							
							if (selectedName.length() > 0) {
								Recipient recipient = new Recipient(selectedName);
								addRecipient(recipient);
								recipientInput.setText("");
								isHandled = true;
							}
							break;
					}
					break;
			}
		}
		return isHandled;
	}
	
	private void layoutRecipients() {
		
		if (this.getVisibility() != View.VISIBLE)
			return;
		
		// clear layout
		this.removeAllViews();

		// resolve layout width
		int winWidth = this.getWidth();
		// Before the first layout the bar has no width yet, so the display width is used.
		if (winWidth <= 0)
			winWidth = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		// add the label to the layout
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 2, 2, 2);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
		addView(label, params);
		
		// initialize positioning
		int lastId = label.getId();							
		// Tracks the first view of the current row (the label on the first); a new row is placed
		// below it.
		int prevButtonId = label.getId();
		int prevButtonWidth = 0;
		int widthRemaining = winWidth - measureWidth(label);
		
		for(int i = 0; i < recipients.size(); i++) {
						
			View recipientButton = (View) recipients.get(i);
			recipientButton.setId(1000 + i);
									
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.setMargins(1, 2, 1, 3);

			prevButtonWidth = measureWidth(recipientButton);	        			
						
			// A button joins the current row only while strictly narrower than the space left, and
			// margins are not counted. With width 480 and a 40-wide label, buttons of 200, 200 and
			// 100 go: first right of the label (240 left), second beside it (40 left), third on a
			// new row (480 - 40 - 100 = 340 left).
			if (prevButtonWidth < widthRemaining) { //position to the right of the previous button					
				params.addRule(RelativeLayout.RIGHT_OF, lastId);
				params.addRule(RelativeLayout.ALIGN_BASELINE, lastId);
				
				widthRemaining -= prevButtonWidth;

			} else { //otherwise, start a new row below the previous one
				// A new row goes below the first view of the previous row and is indented past the
				// label.
				params.addRule(RelativeLayout.BELOW, prevButtonId);
				params.addRule(RelativeLayout.RIGHT_OF, label.getId());
				
				
				prevButtonId = recipientButton.getId();
				widthRemaining = winWidth - measureWidth(label) - prevButtonWidth;	        				
			}
				
			addView(recipientButton, params);
						
			lastId = recipientButton.getId();
		}
		
		// add the recipient input
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 2, 2, 2);

		// The input stays on the last row only if more than 100 pixels remain, and then takes all
		// of that width; otherwise it starts a new row.
		if (100 < widthRemaining) {
			params.addRule(RelativeLayout.RIGHT_OF, lastId);
			params.addRule(RelativeLayout.ALIGN_BASELINE, lastId);
			recipientInput.setWidth(widthRemaining);
		} else {
			params.addRule(RelativeLayout.BELOW, prevButtonId);
			params.addRule(RelativeLayout.RIGHT_OF, label.getId());						
			recipientInput.setWidth(this.getWidth());
		}

		this.addView(recipientInput, params);
		
	    if (this.getVisibility() == View.VISIBLE)
	    	recipientInput.requestFocus();
	}
	
	public void setCursor(Cursor cursor) {
		// A new adapter is made on each call and supplies the input's suggestions.
		adapter = new RecipientCursorAdapter(this, getContext(), cursor);		
		recipientInput.setAdapter(adapter);
	}
	
	public void setListener(RecipientBarItem listener) {
		this.listener = listener;		
	}

    @Override
    public void setVisibility(int visibility) {
    	// The old visibility is read before the change so the layout is rebuilt only on turning
    	// visible. super must run first because layoutRecipients returns early while the bar is
    	// not visible.
    	int prevVisibility = this.getVisibility();    	
		super.setVisibility(visibility);
		
		if (prevVisibility != View.VISIBLE && visibility == View.VISIBLE) {
			this.layoutRecipients();
		}
			
	    if (visibility == View.VISIBLE)
	    	recipientInput.requestFocus();
    }
    
	
}
