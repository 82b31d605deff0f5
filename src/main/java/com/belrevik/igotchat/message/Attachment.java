/*
 * Base for message attachments: keeps a type code and a MIME type and writes them as TYPE and MIME
 * in toJson, which each subclass extends with its own keys. fromJson picks the subclass
 * constructor from a type code passed apart from the JSON and returns null for any code it does
 * not list.
 */
package com.belrevik.igotchat.message;

import android.content.Intent;
import android.net.Uri;

import com.belrevik.igotchat.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Attachment
{
	private int type;
	protected String mimeType;

	public Attachment(int type, String mimeType)
	{
		// Accepts 1 to TYPE_IMAGE, so TYPE_NONE is refused and TYPE_IMAGE has to stay the highest
		// code.
		if (type <= 0 || type > TYPE_IMAGE) throw new IllegalStateException("Invalid AttachemntType specified");
		this.type = type;
		this.mimeType = mimeType;
	}

	public final String getMimeType()
	{
		return mimeType;
	}

	public final int getType()
	{
		return type;
	}

	public JSONObject toJson(boolean forSending)
	{
		try
		{
			JSONObject o = new JSONObject();
			o.put("TYPE", type);
			o.put("MIME", mimeType);
			return o;
		}
		catch (JSONException e)
		{
			// Rethrown unchanged without declaring it
			throw rethrow(e);
		}
	}

	public static Attachment fromJson(int type, JSONObject o, boolean fromDatabase) throws JSONException
	{
		Attachment a = null;
		switch (type)
		{
			case Attachment.TYPE_ICON:
				a = new IconAttachment(o);
				break;
			case Attachment.TYPE_IMAGE:
				a = new ImageAttachment(o, fromDatabase);
				break;
			case Attachment.TYPE_VCARD:
				a = new VCardAttachment(o);
				break;
			case Attachment.TYPE_LOCATION:
				a = new LocationAttachment(o);
				break;
		}
		return a;
	}

	public abstract Uri getUri();

	public abstract Intent toIntent();

	public int getIconRes()
	{
		return R.drawable.shape_grey_rounded_rect;
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public static final String MIME_TYPE_PNG = "image/png";
	public static final String MIME_TYPE_VCARD = "text/x-vcard";
	public static final String MIME_TYPE_LOCATION = "GEO";

	public static final int TYPE_NONE = 0;
	/**
	 * Codes chain upward from 0 to 4, which the constructor's range check relies on.
	 */
	public static final int TYPE_ICON = TYPE_NONE + 1;
	public static final int TYPE_LOCATION = TYPE_ICON + 1;
	public static final int TYPE_VCARD = TYPE_LOCATION + 1;
	public static final int TYPE_IMAGE = TYPE_VCARD + 1;

	@Override
	public String toString()
	{
		String json = null;
		// Yields null when toJson fails with a JSONException; any other exception still
		// propagates.
		try
		{
			json = toJson(false).toString();
		}
		catch (Exception e)
		{
			// toJson may throw an undeclared JSONException
			if (!(e instanceof JSONException)) throw e;
		}
		return json;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original exception is thrown as is; the RuntimeException
		// return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
