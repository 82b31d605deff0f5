package com.belrevik.igotchat.core;

import android.net.Uri;

public final class ConfigScript {

    /**
     * Address of the configuration script; the system property igotchat.configScriptUri points it
     * at another server.
     */
    public static final Uri configScriptUri = Uri.parse(
            System.getProperty("igotchat.configScriptUri", "https://www.messenger.example/cfg/android-sdk22.js"));

}
