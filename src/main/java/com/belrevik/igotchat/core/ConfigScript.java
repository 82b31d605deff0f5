package com.belrevik.igotchat.core;

import android.net.Uri;

public final class ConfigScript {

    /**
     * Fixed address of the configuration script.
     */
    public static final Uri configScriptUri = Uri.parse("https://www.messenger.example/cfg/android-sdk22.js");

}
