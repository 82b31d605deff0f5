package com.belrevik.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Location utils.
 * 
 */
public final class LocationUtils
{
  /**
   * Gets the location manager.
   * 
   * @param context
   * @return The location manager.
   */
  public static LocationManager getLocationManager(final Context context)
  {
    return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * Gets if GPS is enabled.
   * 
   * @param context
   * @return True if GPS is enabled.
   */
  public static boolean isGpsEnabled(final Context context)
  {
    return getLocationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * Formats a location into a map location.
   * 
   * @param context
   * @param location
   * @return A URI representing the location.
   */
  public static Uri getMapUri(final Context context, final Location location)
  {
    // A null location gives a null result.
    Uri locationUri = null;

    if (location != null)
    {
      try
      {
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // Up to 5 candidates are requested, but only the first is used.
        final List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
        if (addresses.size() > 0)
        {
          // Get the first possible address
          final Address address = addresses.get(0);

          // Locale.US keeps a dot as the decimal separator on any device. %f gives six decimals,
          // e.g. 51.5 and -0.12 become "51.500000,-0.120000".
          final String geoUri = String.format(Locale.US, "geo:%f,%f?q=%s %s", location.getLatitude(),
              location.getLongitude(), address.getAddressLine(0), address.getPostalCode());

          // Spaces become '+' so the address query survives parsing as one URI.
          locationUri = Uri.parse(geoUri.replace(' ', '+'));
        }
      }
      catch (final IOException e)
      {
        // A geocoder I/O failure is logged and falls through to the coordinate-only URI.
        Logger.error(e);
      }

      // Reached when lookup failed or found no address.
      if (locationUri == null)
      {
        // fall back to the plain coordinates
        locationUri = Uri.parse(String.format(Locale.US, "geo:%f,%f", location.getLatitude(),
            location.getLongitude()));
      }
    }

    return locationUri;
  }
}
