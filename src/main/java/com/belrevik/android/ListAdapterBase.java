package com.belrevik.android;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.LinkedList;

/**
 * Base class for a {@link BaseAdapter} backed by a list of items.
 * 
 */
public abstract class ListAdapterBase extends BaseAdapter
{
  protected Context context;

  protected LinkedList items;

  /**
   * Ctor.
   * 
   * @param context
   */
  public ListAdapterBase(final Context context)
  {
    this.context = context;
  }

  /**
   * @param items the items to set
   */
  public final void setItems(final LinkedList items)
  {
    // Keeps the given list itself, so later changes to it show up in the adapter.
    this.items = items;
  }

  /**
   * @return the items
   */
  public final LinkedList getItems()
  {
    // A shallow copy, so callers cannot change the adapter's list through it.
    return items != null ? (LinkedList) this.items.clone() : null;
  }

  @Override
  public int getCount()
  {
    // No items set counts as an empty list.
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(final int position)
  {
    return items == null ? null : items.get(position);
  }
}
