/*
 * Plain immutable holder for one app's label, package name, icon, install time and APK size, all
 * set once in the constructor; with no equals override, instances compare by identity in
 * collections.
 */
package app.detail.model;

import android.graphics.drawable.Drawable;

/** One installed app as the list shows it; date is the first install time, size the APK's length in bytes. */
public final class AppInfo {
    public final String appName;
    public final String packageName;
    public final Drawable icon;
    public final long date;
    public final long size;

    public AppInfo(String appName, String packageName, Drawable icon, long date, long size) {
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
        this.date = date;
        this.size = size;
    }
}
