/*
 * Background loader that combines a resource array of package names, the installed applications
 * and the saved launch counts into the AppInfo list for the grid. Subclasses supply
 * loadInBackground, which calls getAppsNoInstalled or getApps. For not-installed packages,
 * getResourceId finds the resource ids and getIcon loads the drawables. onStartLoading,
 * onStopLoading and deliverResult cache the last result in mData, so a restarted loader hands it
 * back and reloads only when content has changed.
 */
package sk.prinelor.messenger;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class AppLoader extends AsyncTaskLoader<ArrayList<AppInfo>> {
    private PackageManager packageManager;
    private Activity context;
    private Resources resources;
    /**
     * Saved launch counts by package name; a package missing from this map starts at 0.
     */
    private HashMap<String, Integer> numbersOfUse;

    // We hold a reference to the Loader's data here.
    private ArrayList<AppInfo> mData;

    public AppLoader(Activity context, HashMap<String, Integer> numbersOfUse) {
        super(context);
        this.numbersOfUse = numbersOfUse;
        this.context = context;
        this.resources = context.getResources();
        this.packageManager = context.getPackageManager();
    }

    /**
     * Builds entries only for installed packages that also appear in the resource array, taken in
     * the installed list's order before sorting.
     */
    public ArrayList<AppInfo> getApps(List<ApplicationInfo> installedApplications) {
        ArrayList<AppInfo> apps = new ArrayList<>();

        HashSet<String> necessaryPackages = new HashSet<>(Arrays.asList(resources.getStringArray(R.array.packages)));

        for (ApplicationInfo info : installedApplications) {
            if (necessaryPackages.contains(info.packageName)) {
                String name = info.loadLabel(packageManager).toString();
                String packageName = info.packageName;
                Drawable icon = info.loadIcon(packageManager);
                int numberOfUsage = 0;
                if (numbersOfUse.keySet().contains(packageName)) {
                    numberOfUsage = numbersOfUse.get(packageName);
                }
                apps.add(new AppInfo(name, packageName, icon, AppInfo.TYPE_INSTALLED, numberOfUsage));
            }
        }

        // Collections.sort is stable, so the final natural-order sort leaves apps by descending
        // usage, with equal counts keeping the order they had after this first pass.
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo s1, AppInfo s2) {
                return s1.getNumberOfUsage() - s2.getNumberOfUsage();
            }
        });
        Collections.sort(apps);

        return apps;
    }

    /**
     * Walks the resource array in order. Installed packages become TYPE_INSTALLED entries with
     * their saved counts. Other packages become TYPE_NOT_INSTALLED entries with 0 uses, but only
     * if the app ships a drawable for them. Installed entries are sorted by usage and the
     * not-installed ones are appended after them.
     */
    public ArrayList<AppInfo> getAppsNoInstalled(List<ApplicationInfo> installedApplications, HashMap<String, ApplicationInfo> installedPackages, int baseIcon) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        List<String> necessaryPackages = Arrays.asList(resources.getStringArray(R.array.packages));
        int count = 0;
        ArrayList<AppInfo> dontInstalledApps = new ArrayList<>();

        for (String necessaryPackage : necessaryPackages) {
            if (installedPackages.keySet().contains(necessaryPackage)) {
                ApplicationInfo applicationInfo = installedPackages.get(necessaryPackage);
                int numberOfUsage = 0;
                if (numbersOfUse.keySet().contains(necessaryPackage)) {
                    numberOfUsage = numbersOfUse.get(necessaryPackage);
                }
                apps.add(new AppInfo(applicationInfo.loadLabel(packageManager).toString(), applicationInfo.packageName, applicationInfo.loadIcon(packageManager), AppInfo.TYPE_INSTALLED, numberOfUsage));
                count++;
            } else {
                // count includes installed entries too, so a missing package is skipped once ten
                // entries of either type have been added before it.
                if (count < 10) {
                    // Resource names are the package name with dots removed and lowercased, e.g.
                    // com.example.Chat looks up comexamplechat.
                    String resourcesName = necessaryPackage.replace(".", "").toLowerCase();
                    String name = necessaryPackage;

                    Drawable icon = getIcon(baseIcon);
                    int resId = getResourceId(resourcesName, "string", context.getPackageName());

                    // getIdentifier returns 0 when no such resource exists and the catch gives -1,
                    // so only a real id replaces the package-name label.
                    if (resId > 0) {
                        name = resources.getString(resId);
                    }

                    int iconId = getResourceId(resourcesName, "drawable", context.getPackageName());
                    // Without a bundled drawable the package is left out entirely, so only
                    // packages the app has artwork for are offered for install.
                    if (iconId > 0) {
                        icon = getIcon(iconId);

                        dontInstalledApps.add(new AppInfo(name, necessaryPackage, icon, AppInfo.TYPE_NOT_INSTALLED, 0));
                        count++;
                    }
                }
            }
        }

        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo s1, AppInfo s2) {
                return s1.getNumberOfUsage() - s2.getNumberOfUsage();
            }
        });
        Collections.sort(apps);

        // Not-installed entries always follow the installed ones and stay in array order.
        apps.addAll(dontInstalledApps);
        return apps;
    }

    private Drawable getIcon(int id) {
        // The theme-aware getDrawable overload exists only from Lollipop on; older versions use
        // the one-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? resources.getDrawable(id, context.getTheme()) : resources.getDrawable(id);
    }

    /**
     * Returns 0 or -1 when the resource cannot be found, so callers test for a positive id.
     */
    private int getResourceId(String resourceName, String resourceType, String packageName) {
        int id;
        try {
            id = resources.getIdentifier(resourceName, resourceType, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // On restart, a cached result is handed straight back to the activity.
        if (mData != null) {
            deliverResult(mData);
        }

        // Loads in the background on the first start or when content has been marked changed;
        // otherwise the cached result is used.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Cancels a running load when the activity stops; the cached result stays for the next
        // start.
        cancelLoad();
    }

    /**
     * Called when there is new data to deliver to the client.
     */
    @Override
    public void deliverResult(ArrayList<AppInfo> data) {
        // A result arriving after the loader was reset is not needed.
        if (!isReset()) {
            // Cached before the started check, so a result that arrives while stopped is still
            // delivered by the next onStartLoading.
            mData = data;

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(data);
            }
        }
    }
}
