package com.belrevik.igotchat.activity;

import com.belrevik.igotchat.message.Selectable;

public final class FriendItem
  implements Selectable
{
  public boolean selected = false;
  
  public boolean enabled = true;
  
  /**
   * -16777216 is 0xFF000000, opaque black as an ARGB int.
   */
  public int color = -16777216;
  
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
