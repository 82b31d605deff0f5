package com.belrevik.igotchat.activity;

import android.graphics.Color;

import com.belrevik.igotchat.message.Selectable;

public final class FriendItem
  implements Selectable
{
  public boolean selected = false;
  
  public boolean enabled = true;
  
  public int color = Color.BLACK;
  
  public final String name;
  
  public final ContactInfo friend;
  
  public FriendItem(String name, ContactInfo friend) {
    this.name = name;
    this.friend = friend;
  }
  
  public final void setSelected(boolean value) {
    selected = value;
  }
}
