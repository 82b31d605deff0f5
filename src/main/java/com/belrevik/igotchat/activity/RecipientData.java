/*
 * Holds a recipient's name, time, photo URI, friendly name and status as plain fields.
 */
package com.belrevik.igotchat.activity;

import android.net.Uri;

final class RecipientData {
    public String name;
    
    public String time;
    
    public Uri photoUri;
    
    public String friendlyName;
    
    public int status;
}
