package com.belrevik.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.android.util.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Adapter class to choose between the installed apps that handle an intent.
 * 
 */
public class IntentChooserAdapter extends ListAdapterBase implements DialogInterface.OnClickListener
{
  private Intent intent;
  private PackageManager packageManager;

  /**
   * Ctor.
   * 
   * @param context
   * @param intent
   */
  public IntentChooserAdapter(final Context context, final Intent intent)
  {
    super(context);

    this.intent = intent;
    this.packageManager = context.getPackageManager();

    // With a null intent no items are set, so the list is empty.
    if (this.intent != null)
    {
      // look up available intents and populate the adapter
      final List activities = packageManager.queryIntentActivities(intent, 0);
      // Copied into a LinkedList because ListAdapterBase keeps its items in one.
      setItems(new LinkedList(activities));
    }
  }

  @Override
  public long getItemId(final int position)
  {
    // The position serves as the id, so ids shift whenever the items change.
    return position;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent)
  {
    TextView view;

    // New rows are built in code; recycled rows are only relabelled.
    if (convertView == null)
    {
      view = new TextView(context);
      view.setPadding(DisplayUtils.dp4, DisplayUtils.dp4, DisplayUtils.dp4, DisplayUtils.dp4);
      view.setTextColor(Color.BLACK);
      view.setGravity(Gravity.CENTER_VERTICAL);
    }
    else
    {
      view = (TextView) convertView;
    }

    final ResolveInfo info = (ResolveInfo) items.get(position);
    // The two leading spaces separate the label from the icon drawn to its left.
    view.setText("  " + info.loadLabel(packageManager).toString());
    view.setCompoundDrawablesWithIntrinsicBounds(info.loadIcon(packageManager), null, null, null);

    return view;
  }

  /**
   * Launches the intent, showing an error toast on a launch error.
   * 
   * @param info
   * @param intent
   */
  protected void launch(final ActivityInfo info, final Intent intent)
  {
    try
    {
      // Only ActivityNotFoundException is caught; any other launch failure propagates.
      context.startActivity(intent);
    }
    catch (final ActivityNotFoundException e)
    {
      Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which)
  {
    // build a ComponentName from chosen app from the list
    final ResolveInfo info = (ResolveInfo) items.get(which);
    // "which" is the clicked row position and indexes items in the same order as getView.
    final ActivityInfo activity = info.activityInfo;
    final String packageName = activity.applicationInfo.packageName;
    final String activityName = activity.name;
    final ComponentName name = new ComponentName(packageName, activityName);

    // create the intent, set the component based on the list
    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
    // Targets exactly the chosen activity. The stored intent is changed in place, so each click
    // overwrites its flags and component. The NEW_TASK flag above lets startActivity run from a
    // context that is not an Activity.
    intent.setComponent(name);

    // show a toast on launch error
    launch(activity, intent);

    // close the popup
    dialog.dismiss();
  }

  /**
   * Creates the dialog builder for the adapters.
   * 
   * @return The dialog builder for the adapters.
   */
  public final AlertDialog.Builder createDialog()
  {
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The adapter is both the row source and the click listener; the caller still has to show the
    // returned builder.
    builder.setSingleChoiceItems(this, -1, this);
    return builder;
  }
}
