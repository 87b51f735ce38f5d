/*
 * Holds one grid entry: its label, package, icon, whether it is installed, and its launch count,
 * which is the only field that changes after construction.
 */
package sk.prinelor.messenger;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable<AppInfo> {
    private String name;
    private String packageName;
    private Drawable icon;
    private int type;

    public static int TYPE_INSTALLED = 0;
    public static int TYPE_NOT_INSTALLED = 1;

    private int numberOfUsage;

    public AppInfo(String name, String packageName, Drawable icon, int type, int numberOfUsage) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.type = type;
        this.numberOfUsage = numberOfUsage;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getNumberOfUsage() {
        return numberOfUsage;
    }

    public void incrementNumberOfUsage() {
        numberOfUsage++;
    }

    @Override
    public int compareTo(AppInfo another) {
        // Orders by usage, highest first: this with 5 uses against another with 2 gives 2 - 5 =
        // -3, so the more used app sorts first.
        return another.getNumberOfUsage() - this.getNumberOfUsage();
    }
}
