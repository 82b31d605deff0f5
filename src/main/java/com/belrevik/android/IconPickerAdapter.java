package com.belrevik.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belrevik.igotchat.R;

/**
 * Adapter for an icon picker popup.
 * 
 */
public final class IconPickerAdapter extends ArrayAdapter
{
  /**
   * 0 means unset; show skips the title and icon while they stay 0.
   */
  private int titleRes = 0;
  private int iconRes = 0;
  private int iconViewId = R.id.PickerIcon;

  public IconPickerAdapter(final Context context, final IconItem[] items)
  {
    // Each row uses listitem_icon_text, with the item's toString() shown in PickerText.
    super(context, R.layout.listitem_icon_text, R.id.PickerText, items);
  }

  /**
   * Sets the title and icon.
   */
  public final void setTitleAndIcon()
  {
    titleRes = R.string.title_attach;
    iconRes = R.drawable.paperclip;
  }

  /**
   * Shows this as a single-choice icon picker.
   * 
   * @param listener Callback
   */
  public final void show(final DialogInterface.OnClickListener listener)
  {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    // -1 means no row starts selected.
    builder.setSingleChoiceItems(this, -1, listener);

    if (titleRes != 0)
    {
      builder.setTitle(titleRes);
    }

    if (iconRes != 0)
    {
      builder.setIcon(iconRes);
    }

    builder.create().show();
  }

  @Override
  public final View getView(final int position, final View convertView, final ViewGroup parent)
  {
    final View view = super.getView(position, convertView, parent);

    // set the image
    if (iconViewId != 0)
    {
      final IconItem item = (IconItem) getItem(position);
      final ImageView imageView = (ImageView) view.findViewById(iconViewId);
      // The image is set on every bind, so recycled rows never keep a previous item's icon.
      imageView.setImageDrawable(getContext().getResources().getDrawable(item.iconRes));
    }

    return view;
  }
}
