/*
 * Shows a grid of the apps named in a resource array, installed ones ordered by how often they
 * were launched from here, and also shows banner and interstitial ads. onCreate sets up the grid
 * and starts a loader. onCreateLoader reads the saved usage counts and the installed-app list, and
 * onLoadFinished hands the loader's result to the adapter. A tap launches an installed app and
 * counts the use, or opens the store page for a missing one; onStop writes the counts back as
 * JSON. onResume keeps a resume counter in the same preferences and shows the loader overlay and
 * ads on the first and every tenth counted resume.
 */
package sk.prinelor.messenger;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityListOfApp extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<AppInfo>> {

    /**
     * Preferences key for the JSON map from package name to launch count, written in onStop and
     * read in onCreateLoader.
     */
    private final String KEY_USES_LIST = "key_uses_list";
    /**
     * Preferences key for the resume counter, which onResume keeps between 1 and START_COUNT.
     */
    private final String KEY_START_COUNT = "key_start_count";
    /**
     * Ad period: ads appear on each counted resume whose stored counter is a multiple of this
     * value.
     */
    private static final int START_COUNT = 10;
    private static final String TAG = ActivityListOfApp.class.getSimpleName();

    private AdapterActivityItems adapter;
    private SharedPreferences storage;
    private Gson gson;

    // The Google Analytics tracker object.
    private Tracker mTracker;

    private PackageManager packageManager;

    private InterstitialAd interstitial;
    /**
     * Set after the first counted resume, so the loader-screen banner can only be added on that
     * pass and is never added twice to the same layout.
     */
    private boolean bannerLoaded = false;
    /**
     * Set by the interstitial's close callback, so the next onResume (the return from the ad)
     * neither counts nor shows ads; onResume clears it again at its end.
     */
    private boolean fromFullscreenAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title);
        // Load an ad into the main banner view.
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.main_ad_banner);
        rootLayout.addView(createAndShowBanner(getResources().getString(R.string.banner_ad_unit_id)));

        // getPreferences gives this activity its own preferences file, which holds both the usage
        // map and the resume counter.
        storage = getPreferences(MODE_PRIVATE);
        gson = new GsonBuilder().create();
        packageManager = getPackageManager();
        // The adapter must exist before the loader starts, since onLoadFinished and onStop both
        // use it.
        initGridView();
        // create tracker for measuring
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Loader id 0 is the only loader; on a configuration change initLoader reconnects to the
        // existing loader instead of calling onCreateLoader again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped for the resume caused by closing the interstitial, so the ad does not trigger
        // itself again.
        if(!fromFullscreenAd) {
            int startCount = storage.getInt(KEY_START_COUNT, 0);
            Log.w(TAG, "startCount " + startCount);

            RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loader);
            // A stored 0 (first run) or 10 both match: a stored 9 gives no ads and stores 10, then
            // the next resume shows ads and stores 1.
            if (startCount % START_COUNT == 0) {

                // load small banner if not already loaded
                if (!bannerLoaded) {
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_layout_ad_banner);
                    linearLayout.addView(createAndShowBanner(getResources().getString(R.string.loader_ad_banner_resource_id)));
                }
                // load fullscreen ad
                showFullscreenAd(loadingView);
                // The loader overlay stays visible until the interstitial loads and its delayed
                // runnable hides it, or until the load fails.
                loadingView.setVisibility(View.VISIBLE);
            } else {
                Log.w(TAG, "Hiding loader view!");
                loadingView.setVisibility(View.GONE);
            }

            bannerLoaded = true;

            SharedPreferences.Editor editor = storage.edit();
            // Reducing before incrementing keeps the stored value in 1..10 instead of letting it
            // grow: 10 becomes 0, then 1.
            startCount = startCount % START_COUNT;
            startCount++;
            editor.putInt(KEY_START_COUNT, startCount);
            editor.commit();
        }
        //end onResume here - now it clear if the call came from fullscreen add or from activityListOfApp
        fromFullscreenAd = false;
    }

    /**
     * Builds a smart-size banner for the given ad unit and starts its request; the returned view
     * shows nothing until the caller adds it to a layout.
     */
    private AdView createAndShowBanner(String unitId) {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(unitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return adView;
    }

    private void initGridView() {
        GridView gridView = (GridView) findViewById(R.id.gridview);
        adapter = new AdapterActivityItems(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the adapter's current list, so the type and package come
                // from the same entry that was drawn.
                int type = adapter.getTypeInfoOfItem(position);
                String packageName = adapter.getPackageNameOfItem(position);

                if (type == AppInfo.TYPE_INSTALLED) {
                    // The count is raised in memory before the app starts; finish() in startApp
                    // leads to onStop, which saves it.
                    adapter.incrementUsageOfItem(position);
                    startApp(packageName);
                } else if (type == AppInfo.TYPE_NOT_INSTALLED) {
                    // Packages that are not installed can only be looked up in the store, so
                    // tapping one opens its listing and leaves this activity running.
                    startMarket(packageName);
                }
            }
        });
    }

    private void startApp(String packageName) {
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        startActivity(intent);
        // The list closes after launching, so coming back to it goes through onCreate and a fresh
        // load.
        finish();
    }

    private void startMarket(String packageName) {
        try {
            // Tries the store app's URI first; if no activity handles it, the same package id is
            // opened as a web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Creates a new interstitial on each call, requests an ad and registers callbacks that decide
     * when the overlay passed in as loader is hidden.
     */
    private void showFullscreenAd(final RelativeLayout loader) {
        Log.w(TAG, "showFullscreenAd");
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Call displayInterstitial() function
                //display it 2 seconds after loaded in order it stay visible to the user
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // displayInterstitial checks isLoaded again, so the overlay is hidden even
                        // if the ad cannot be shown.
                        displayInterstitial();
                        loader.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Marks the coming onResume as the return from this ad.
                fromFullscreenAd = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // No ad will be shown, so the grid is uncovered at once.
                loader.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Until the loader has delivered, the adapter is empty and the stored counts are kept.
        if (adapter.getData().isEmpty()) {
            return;
        }
        // The adapter's entries replace the whole stored map, so counts for packages no longer in
        // the list are dropped, and not-installed entries are saved with 0.
        SharedPreferences.Editor editor = storage.edit();

        HashMap<String, Integer> numbersOfUse = new HashMap<>();
        for (AppInfo appInfo : adapter.getData()) {
            numbersOfUse.put(appInfo.getPackageName(), appInfo.getNumberOfUsage());
        }

        // Gson writes the map as a JSON object of package name to integer, the shape
        // onCreateLoader reads back with its TypeToken.
        String jsonData = gson.toJson(numbersOfUse);
        editor.putString(KEY_USES_LIST, jsonData);
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_icon, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
           case R.id.action_close:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void displayInterstitial() {
        // Guards against showing the ad before it has finished loading.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public Loader<ArrayList<AppInfo>> onCreateLoader(int id, Bundle args) {
        // The empty default means no counts have been saved yet; that gives an empty map and a
        // count of 0 for every app.
        String jsonString = storage.getString(KEY_USES_LIST, "");
        HashMap<String, Integer> numbersOfUse;
        if (jsonString.isEmpty()) {
            numbersOfUse = new HashMap<>();
        } else {
            // The anonymous TypeToken subclass carries the generic HashMap<String, Integer> type,
            // so Gson returns the values as Integer.
            numbersOfUse = gson.fromJson(jsonString, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
        }

        // The installed-app list is read here, when the loader is created; the background load
        // only turns it into AppInfo entries.
        final List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // hash map is better than list because to search in it
        final HashMap<String, ApplicationInfo> installedPackages = new HashMap<>();
        // Indexing by package name lets each entry of the resource array be looked up directly
        // instead of scanning the list.
        for (ApplicationInfo applicationInfo : installedApplications) {
            installedPackages.put(applicationInfo.packageName, applicationInfo);
        }
        // AppLoader is abstract, so its background work is supplied here, with
        // R.drawable.ic_launcher as the base icon for not-installed entries.
        return new AppLoader(this, numbersOfUse) {
            @Override
            public ArrayList<AppInfo> loadInBackground() {
                // Installed listed apps come first, then the listed ones that are not installed.
                return getAppsNoInstalled(installedApplications, installedPackages, R.drawable.ic_launcher);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AppInfo>> loader, ArrayList<AppInfo> data) {
        // The adapter keeps this list itself, so later usage increments and the save in onStop act
        // on the loaded entries.
        adapter.setData(data);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AppInfo>> loader) {
    }
}
