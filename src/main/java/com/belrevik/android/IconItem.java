package com.belrevik.android;

/**
 * An item for an icon picker. Used with the {@link IconPickerAdapter}
 * 
 */
public final class IconItem
{
  private String label;
  public final int iconRes;

  public IconItem(final String label, final int iconRes)
  {
    this.label = label;
    this.iconRes = iconRes;
  }

  @Override
  public final String toString()
  {
    // The label is what ArrayAdapter shows as the row text.
    return label;
  }
}
