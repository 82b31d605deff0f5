/*
 * Applies text size and typeface to a TextView according to an integer style code, taking the
 * sizes from static fields. setSizeOffset recomputes those fields from fixed bases, and applyStyle
 * reads them at the moment it is called, so a new offset affects only views styled afterwards;
 * views styled earlier keep their old size. This static state is shared by every caller.
 */
package com.belrevik.android;

import android.graphics.Typeface;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Styles for themes.
 * 
 */
public final class TextStyles
{
  // text sizes for the widgets
  private static float smallSize = 10;
  private static float mediumSize = 12;
  private static float largeSize = 15;
  private static float xlargeSize = 16;
  private static float hugeSize = 17;

  // the singleton instance
  private static TextStyles instance = new TextStyles();

  // offset added to the text sizes
  private static int sizeOffset = 0;

  // bold / regular font
  private static Typeface boldTypeface = Typeface.create("Default", Typeface.BOLD);
  private static Typeface regularTypeface = Typeface.create("Default", Typeface.NORMAL);

  /**
   * Applies a style to a {@link TextView}.
   * 
   * @param styleType
   * @param component
   */
  public static void applyStyle(final int styleType, final TextView component)
  {
    // Codes 1 and 400 share one branch; 2, 200 and 500 all give bold large text, and 201 and 203
    // both give regular medium text.
    switch (styleType)
    {
      case 2:
      {
        component.setTextSize(largeSize);
        component.setTypeface(boldTypeface);
        break;
      }
      case 1:
      case 400:
      {
        component.setTextSize(largeSize);
        component.setTypeface(regularTypeface);
        break;
      }
      case 201:
      {
        component.setTextSize(mediumSize);
        component.setTypeface(regularTypeface);
        break;
      }
      case 202:
      {
        component.setTextSize(smallSize);
        component.setTypeface(regularTypeface);
        break;
      }
      case 203:
      {
        component.setTextSize(mediumSize);
        component.setTypeface(regularTypeface);
        break;
      }
      case 101:
      {
        component.setTextSize(xlargeSize);
        component.setTypeface(regularTypeface);
        break;
      }
      case 500:
      {
        component.setTextSize(largeSize);
        component.setTypeface(boldTypeface);
        break;
      }
      case 200:
      {
        component.setTextSize(largeSize);
        component.setTypeface(boldTypeface);
        break;
      }
      case 300:
      {
        component.setTextSize(largeSize);
        component.setTypeface(regularTypeface);
        // Only code 300 sets an auto-link mask, so the other codes leave the view's existing mask
        // as it was.
        component.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES
          | Linkify.WEB_URLS);
        break;
      }
      // Unknown codes change nothing on the view.
      default:
        break;
    }
  }

  /**
   * Sets the size offset.
   * 
   * @param sizeOffset
   */
  public static void setSizeOffset(final int sizeOffset)
  {
    TextStyles.sizeOffset = sizeOffset;
    // Sizes are rebuilt from fixed bases rather than from their current values, so offsets don't
    // accumulate: calling with 2 and then with 3 gives a large size of 18, not 20.
    smallSize = 10 + sizeOffset;
    mediumSize = 12 + sizeOffset;
    largeSize = 15 + sizeOffset;
    xlargeSize = 16 + sizeOffset;
    hugeSize = 17 + sizeOffset;
  }
}
