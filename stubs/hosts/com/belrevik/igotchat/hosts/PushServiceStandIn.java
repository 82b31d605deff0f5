/*
 * Stand-in for Google's C2DM registration service (package com.google.android.gsf), which cannot
 * be had here. Inside Robolectric it installs that package, so the app sees the service, and
 * answers the REGISTER and UNREGISTER intents the app started with the REGISTRATION broadcast the
 * real service sends. It never pushes messages.
 */
package com.belrevik.igotchat.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;
import java.util.UUID;

public final class PushServiceStandIn {
    static final String GSF = "com.google.android.gsf";
    private final Application app;
    private int answered;
    private String issuedId;
    private String failWith;

    public PushServiceStandIn(Application app) {
        this.app = app;
    }

    /** Makes the service present on this device. */
    public void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = GSF;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GSF;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The next REGISTER is answered with this error name instead of an id. */
    public void failNext(String errorName) {
        failWith = errorName;
    }

    public String lastIssuedId() {
        return issuedId;
    }

    /** Answers every REGISTER and UNREGISTER the app started since the last call. */
    public void answerPending() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        for (; answered < started.size(); answered++) {
            Intent request = started.get(answered);
            if (!GSF.equals(request.getPackage())) {
                continue;
            }
            Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
            answer.setPackage(app.getPackageName());
            answer.addCategory(app.getPackageName());
            if ("com.google.android.c2dm.intent.REGISTER".equals(request.getAction())) {
                if (failWith != null) {
                    answer.putExtra("error", failWith);
                    failWith = null;
                } else {
                    if (issuedId == null) {
                        issuedId = "stub-" + UUID.randomUUID();
                    }
                    answer.putExtra("registration_id", issuedId);
                }
            } else if ("com.google.android.c2dm.intent.UNREGISTER".equals(request.getAction())) {
                answer.putExtra("unregistered", app.getPackageName());
                issuedId = null;
            } else {
                continue;
            }
            app.sendBroadcast(answer);
        }
    }
}
