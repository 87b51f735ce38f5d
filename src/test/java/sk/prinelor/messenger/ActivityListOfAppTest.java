/*
 * Robolectric tests that run ActivityListOfApp through its lifecycle and check the grid order,
 * what a tap launches, the store fallback, the ad and start-count cycle, and the saved use counts.
 * The install helper registers packages with the shadow package manager. The start helper seeds
 * the saved counts, starts the screen and pumps the main looper until the grid fills. The names,
 * tap and startCount helpers then read or drive that screen. The controller field is shared: each
 * start call replaces it, so later pause, resume and stop calls act on the screen started last.
 */
package sk.prinelor.messenger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityListOfAppTest {
    /**
     * JUnit makes a new instance for each test, so this shadow is fetched afresh every time, and
     * packages installed in one test are not seen by another.
     */
    private final ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    private ActivityController<ActivityListOfApp> controller;

    /** Installs an app with a launcher activity, as a phone has it. */
    private void install(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // This label is what the grid shows for an installed app, for example "My WhatsApp" in
        // place of the list's own "WhatsApp".
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(packageInfo);
        // A MAIN and LAUNCHER filter on a package-named activity lets the app be resolved as a
        // launchable app; the tap test expects this component's package in the started intent.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    /** Starts the screen as the launcher does, with the given saved counts, and waits for its loader. */
    private ActivityListOfApp start(String savedCounts) throws InterruptedException {
        controller = Robolectric.buildActivity(ActivityListOfApp.class);
        if (savedCounts != null) {
            // The counts are written through controller.get() before setup, so onCreate finds
            // them. They go into the activity's own private preferences, and commit writes them at
            // once.
            controller.get().getPreferences(Context.MODE_PRIVATE).edit().putString("key_uses_list", savedCounts).commit();
        }
        ActivityListOfApp activity = controller.setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // The list loads off the main thread, so the loop idles the main looper to deliver the
        // result and sleeps between tries. It gives up after 500 tries of 10 ms, about 5 s, and
        // returns anyway, leaving the failure to the assertions.
        for (int i = 0; i < 500 && grid.getAdapter().getCount() == 0; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    /** The names the grid shows, in order. */
    private static List<String> names(ActivityListOfApp activity) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter inflate a fresh item, so each name is
            // read from its own view.
            View item = adapter.getView(i, null, grid);
            names.add(((TextView) item.findViewById(R.id.text_name)).getText().toString());
        }
        return names;
    }

    /**
     * The null view and zero id are enough to call the grid's item click listener with the
     * position.
     */
    private static void tap(ActivityListOfApp activity, int position) {
        ((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, position, 0);
    }

    private static int startCount(ActivityListOfApp activity) {
        // The -1 default tells a missing key apart from any real count.
        return activity.getPreferences(Context.MODE_PRIVATE).getInt("key_start_count", -1);
    }

    @Test
    public void mainScreenListsAllowListedAppsByUsage() throws Exception {
        install("com.whatsapp", "My WhatsApp");
        install("com.viber.voip", "My Viber");
        install("com.example.chat", "Unlisted");
        // The unlisted app is left out even though it has the highest count, 9. Viber (5) comes
        // ahead of WhatsApp (2), and the eight listed apps that are not installed follow in list
        // order under their list names.
        ActivityListOfApp activity = start("{\"com.whatsapp\":2,\"com.viber.voip\":5,\"com.example.chat\":9}");

        assertEquals(Arrays.asList("My Viber", "My WhatsApp", "Telegram", "Messenger", "Skype", "Signal",
                "LINE", "WeChat", "KakaoTalk", "Discord"), names(activity));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.title), toolbar.getTitle().toString());
    }

    @Test
    public void tapOnInstalledAppLaunchesItAndCountsTheUse() throws Exception {
        install("com.whatsapp", "My WhatsApp");
        install("com.viber.voip", "My Viber");
        ActivityListOfApp activity = start(null);
        // With no saved counts both apps are at zero. WhatsApp keeps its list place ahead of
        // Viber, so Viber sits at position 1.
        assertEquals("My Viber", names(activity).get(1));

        tap(activity, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.viber.voip", started.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
        // The counts are saved by the time the screen is stopped; the next line reads Viber's
        // count of 1 in the stored JSON.
        controller.pause().stop();
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getString("key_uses_list", "").contains("\"com.viber.voip\":1"));

        // A new screen reads the saved counts, so Viber, with 1, now comes ahead of WhatsApp, with
        // 0.
        assertEquals("My Viber", names(start(null)).get(0));
    }

    @Test
    public void tapOnAppNotInstalledOpensItsStorePage() throws Exception {
        // With nothing installed, position 0 is WhatsApp, shown as not installed.
        ActivityListOfApp activity = start(null);
        tap(activity, 0);
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), shadowOf(activity).getNextStartedActivity().getData());

        // No store app: the web page opens in the browser.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        packageManager.addIntentFilterForActivity(browser, filter);
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. No app handles the market link, so the screen falls back to
        // the http page, which the browser registered above resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp"), started.getData());
    }

    @Test
    public void adsShowOnTheFirstAndEveryTenthCountedResume() throws Exception {
        ActivityListOfApp activity = start(null);
        View loader = activity.findViewById(R.id.loader);
        LinearLayout banner = (LinearLayout) activity.findViewById(R.id.linear_layout_ad_banner);
        assertEquals(View.VISIBLE, loader.getVisibility());
        // The banner container already holds exactly one ad view after the first start.
        assertEquals(1, banner.getChildCount());
        assertEquals(1, startCount(activity));

        // The interstitial is shown 2 s after it loads, and closes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, loader.getVisibility());
        // This first pause and resume after the ad leaves the count at 1.
        controller.pause().resume();
        assertEquals(1, startCount(activity));

        for (int count = 2; count <= 10; count++) {
            controller.pause().resume();
            assertEquals(View.GONE, loader.getVisibility());
            assertEquals(count, startCount(activity));
        }
        // The resume after count 10 brings the count back to 1 and shows the loader again, while
        // the banner still has one child and is not added twice.
        controller.pause().resume();
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(1, banner.getChildCount());
        assertEquals(1, startCount(activity));

        // Offline the interstitial fails to load, and the grid is uncovered.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, loader.getVisibility());
    }

    @Test
    public void leavingBeforeTheListIsLoadedKeepsTheSavedCounts() throws Exception {
        controller = Robolectric.buildActivity(ActivityListOfApp.class);
        controller.get().getPreferences(Context.MODE_PRIVATE).edit().putString("key_uses_list", "{\"com.whatsapp\":2}").commit();
        // The user leaves at once, before the screen is drawn.
        controller.create().start().resume().pause().stop();
        // The stored string must come back unchanged, not rewritten from an empty or partial list.
        assertEquals("{\"com.whatsapp\":2}", controller.get().getPreferences(Context.MODE_PRIVATE).getString("key_uses_list", ""));
    }

    @Test
    public void closeItemFinishesTheActivity() throws Exception {
        ActivityListOfApp activity = start(null);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_close, 0));
        assertTrue(activity.isFinishing());
    }
}
