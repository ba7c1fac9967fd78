/*
 * Builds a User-Agent string from the app's package name, version name and code, device
 * manufacturer, model and SDK level, joined by "||" and ending with a gzip marker and the suffix.
 */
package ru.raltenor.base.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class UserAgentBuilder {
    private Context context;
    private String suffix;

    public UserAgentBuilder(Context context) {
        this.context = context;
    }

    public String buildUserAgent() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
        String manufacturer = Build.MANUFACTURER;
        // A suffix never set through withSuffix is appended as the text "null".
        String userAgent = info.packageName + ".android||" + info.versionName + "-" + info.versionCode + "||" + manufacturer
                + "||" + Build.MODEL + "||" + Build.VERSION.SDK_INT + "||(gzip)||" + suffix;
        return userAgent;
    }

    public UserAgentBuilder withSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }
}
