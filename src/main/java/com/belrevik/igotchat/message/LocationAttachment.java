/*
 * Wraps an android Location as an attachment. toJson always writes provider, latitude, longitude
 * and time, and writes bearing, accuracy, altitude and speed only when the Location has them; the
 * JSON constructor reads the same keys back, defaulting the provider to UNKNOWN and leaving absent
 * values unset. toIntent opens a map Uri from LocationUtils as a VIEW intent.
 */
package com.belrevik.igotchat.message;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.belrevik.android.LocationUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationAttachment extends Attachment
{
	private Location location;

	public LocationAttachment(Location l)
	{
		super(TYPE_LOCATION, MIME_TYPE_LOCATION);
		location = l;
	}

	public LocationAttachment(JSONObject o) throws JSONException
	{
		super(TYPE_LOCATION, MIME_TYPE_LOCATION);
		location = new Location(o.optString("provider", "UNKNOWN"));
		// lat and lng are required: getDouble throws JSONException when either is missing.
		location.setLatitude(o.getDouble("lat"));
		location.setLongitude(o.getDouble("lng"));
		// The has checks keep missing values unset, so hasBearing and the like stay false after a
		// round trip.
		if (o.has("bearing"))location.setBearing((float)o.getDouble("bearing"));
		if (o.has("accuracy"))location.setAccuracy((float)o.getDouble("accuracy"));
		if (o.has("altitude"))location.setAltitude(o.getDouble("altitude"));
		if (o.has("speed"))location.setSpeed((float)o.getDouble("speed"));
		if (o.has("time"))location.setTime(o.getLong("time"));
	}

	@Override
	public final Intent toIntent()
	{
		Context context = App.instance.getApplicationContext();
		Uri uri = LocationUtils.getMapUri(context, location);
		// Turn a geo:// Uri into the lower-case geo: form
		if (uri.toString().toLowerCase().startsWith("geo://"))
		{
			String newUri = uri.toString().toLowerCase().replace("//", "");
			uri = Uri.parse(newUri);
		}
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	@Override
	public final JSONObject toJson(boolean toSend)
	{
		try
		{
			// The toSend flag changes nothing here; sent and stored copies hold the same keys.
			JSONObject o = super.toJson(toSend);
			o.put("provider", location.getProvider());
			o.put("lat", location.getLatitude());
			o.put("lng", location.getLongitude());
			o.put("time", location.getTime());
			if (location.hasBearing()) o.put("bearing", location.getBearing());
			if (location.hasAccuracy()) o.put("accuracy", location.getAccuracy());
			if (location.hasAltitude()) o.put("altitude", location.getAltitude());
			if (location.hasSpeed()) o.put("speed", location.getSpeed());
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
		return LOCATION_URI;
	}

	@Override
	public final int getIconRes()
	{
		return R.drawable.location;
	}

	@Override
	public final int getWidth()
	{
		return 128;
	}

	@Override
	public final int getHeight()
	{
		return 128;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private static final Uri LOCATION_URI = Uri.parse("android.resource://com.belrevik.igotchat/drawable/location");
}
