/*
 * A HandlerList subtype that also carries a table of sync event names, with an empty string at
 * position 0.
 */
package com.belrevik.igotchat.core;

import com.belrevik.android.util.HandlerList;

public final class SyncEventNames extends HandlerList {

    private static String[] names = new String[] {
        "",
        "RcvdNewMsgs",
        "MsgUpdated",
        "MsgDeliveryChgd",
        "ThreadsDeleted",
        "ThreadsUpdated"
    };

}
