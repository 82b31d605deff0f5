package com.belrevik.android.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText
{
	private int savedInputType = -1;

	public EditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public EditText(Context context)
	{
		this(context, null);
	}

	public EditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	// Disabling clears the input type so no input is accepted; enabling restores it
	@Override
	public void setEnabled(boolean enabled)
	{
		if (!enabled)
		{
			// A second disable must not save the cleared type over the real one.
			if (getInputType() != InputType.TYPE_NULL)
				savedInputType = getInputType();
			setInputType(InputType.TYPE_NULL);
		}
		else if (savedInputType > 0)
		{
			setInputType(savedInputType);
		}
		super.setEnabled(enabled);
	}
}
