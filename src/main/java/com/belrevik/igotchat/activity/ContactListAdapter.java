/*
 * Fills list rows with RecipientData items: each row shows the recipient's photo, user name,
 * status label, friendly name and time. Rows passed in as convertView are reused rather than
 * rebuilt.
 */
package com.belrevik.igotchat.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrevik.android.ListAdapterBase;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.MessageRecipientDao;

final class ContactListAdapter
  extends ListAdapterBase
{
  /**
   * The row position doubles as its id, so ids change whenever items are added or removed ahead of
   * a row.
   */
  public final long getItemId(int position)
  {
    return position;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // Only a new row comes from createView; the getTag cast below needs every row view to carry
    // its ImageTableViewHolder as its tag.
    View view = convertView == null 
      ? ImageTableViewHolder.createView(context) : convertView;
    
    RecipientData rcpt = (RecipientData)items.get(position);
    ImageTableViewHolder holder = (ImageTableViewHolder)view.getTag();
    
    App.imageLoader.load(rcpt.photoUri, R.drawable.person48, holder.image);
    
    holder.topLeftText.setText(rcpt.name);
    
    // The numeric status is turned into display text by MessageRecipientDao.statusLabel, using the
    // adapter's context.
    holder.topRightText.setText(MessageRecipientDao.statusLabel(context, 
      rcpt.status));
    // A null friendly name is shown as empty text, so a recycled row never keeps the previous row's
    // text.
    holder.bottomLeftText.setText(rcpt.friendlyName == null ? "" : rcpt.friendlyName);
    
    holder.bottomRightText.setText(rcpt.time);
    
    return view;
  }
  

  public ContactListAdapter(Context context)
  {
    super(context);
  }
}
