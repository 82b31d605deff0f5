/*
 * A contact-card attachment holding a parsed VCard and an optional contact Uri. The JSON
 * constructor parses the vcard key and turns a VCardException into a JSONException; toJson writes
 * the card text always and the Uri only when not sending. toIntent uses the Uri when present and
 * otherwise an insert-or-edit intent for the card.
 */
package com.belrevik.igotchat.message;

import android.content.Intent;
import android.net.Uri;

import com.belrevik.android.contacts.ContactSource;
import com.belrevik.android.contacts.ContactSources;
import com.belrevik.android.vcard.VCard;
import com.belrevik.android.vcard.VCardException;
import com.belrevik.android.vcard.VCardParser;
import com.belrevik.igotchat.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class VCardAttachment extends Attachment
{
	private final VCard vcard;
	private Uri uri;

	private static Uri VCARD_URI = Uri.parse("android.resource://com.belrevik.igotchat/drawable/vcard");

	public VCardAttachment(Uri u, VCard v)
	{
		super(TYPE_VCARD, MIME_TYPE_VCARD);
		vcard = v;
		uri = u;
	}

	public VCardAttachment(JSONObject o) throws JSONException
	{
		super(TYPE_VCARD, MIME_TYPE_VCARD);
		try
		{
			vcard = VCardParser.parse(o.getString("vcard"));
			if (o.has("uri")) uri = Uri.parse(o.getString("uri"));
		}
		catch (VCardException e)
		{
			// Callers of the JSON constructor therefore only see JSONException, carrying the
			// parser's message.
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public final Intent toIntent()
	{
		ContactSource contactSource = ContactSources.getInstance();
		return (uri != null) ? ContactSource.fromUri(uri) : contactSource.createInsertOrEditIntent(vcard);
	}

	@Override
	public final JSONObject toJson(boolean toSend)
	{
		try
		{
			JSONObject o = super.toJson(toSend);
			o.put("vcard", vcard.toString());
			// A copy rebuilt from sent JSON has no Uri, so its toIntent falls back to the
			// insert-or-edit intent.
			if (uri != null && !toSend) o.put("uri", uri.toString());
			return o;
		}
		catch (JSONException e)
		{
			throw rethrow(e);
		}
	}
	@Override
	public final android.net.Uri getUri()
	{
		return VCARD_URI;
	}

	@Override
	public final int getIconRes()
	{
		return R.drawable.vcard;
	}

	@Override
	public final int getWidth()
	{
		return 80;
	}

	@Override
	public final int getHeight()
	{
		return 80;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
