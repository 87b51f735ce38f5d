/*
 * Tests AppLoader's list building directly, without running a load. The loader helper overrides
 * loadInBackground to return null, so only getAppsNoInstalled and getApps are exercised. The other
 * helpers build installed ApplicationInfo entries with styled labels, index them by package, and
 * render each result as its package, with a marker when it is not installed.
 */
package sk.prinelor.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLoaderTest {

    private static AppLoader loader(HashMap<String, Integer> numbersOfUse) {
        return new AppLoader(Robolectric.buildActivity(Activity.class).get(), numbersOfUse) {
            @Override
            public ArrayList<AppInfo> loadInBackground() {
                // Background loading plays no part here; the tests call the list-building methods
                // themselves.
                return null;
            }
        };
    }

    private static List<ApplicationInfo> installed(String... packageNames) {
        List<ApplicationInfo> installed = new ArrayList<>();
        for (String packageName : packageNames) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = packageName;
            // A label may be styled text rather than a String.
            info.nonLocalizedLabel = new SpannableString("installed " + packageName);
            installed.add(info);
        }
        return installed;
    }

    private static HashMap<String, ApplicationInfo> byPackage(List<ApplicationInfo> installed) {
        HashMap<String, ApplicationInfo> byPackage = new HashMap<>();
        for (ApplicationInfo info : installed) {
            byPackage.put(info.packageName, info);
        }
        return byPackage;
    }

    private static List<String> packages(List<AppInfo> apps) {
        List<String> packages = new ArrayList<>();
        for (AppInfo app : apps) {
            // The marker is derived from the type, so each line shows both the order and the kind
            // of every entry.
            packages.add(app.getPackageName() + (app.getType() == AppInfo.TYPE_INSTALLED ? "" : " (not installed)"));
        }
        return packages;
    }

    private static HashMap<String, Integer> counts() {
        HashMap<String, Integer> counts = new HashMap<>();
        counts.put("com.discord", 3);
        counts.put("com.viber.voip", 1);
        counts.put("com.whatsapp", 1);
        // The unlisted app has the highest count, 7. Viber and WhatsApp tie at 1, which tests how
        // ties are broken.
        counts.put("com.example.chat", 7);
        return counts;
    }

    @Test
    public void installedComeByCountThenListedUninstalledInListOrder() {
        List<ApplicationInfo> installed = installed("com.example.chat", "com.viber.voip", "com.discord", "com.whatsapp");
        // Discord (3) comes first. WhatsApp comes before Viber even though the installed list
        // gives Viber first, because ties follow the allow-list. The seven listed apps that are
        // not installed follow, and Discord is not repeated among them.
        ArrayList<AppInfo> apps = loader(counts()).getAppsNoInstalled(installed, byPackage(installed), R.drawable.ic_launcher);

        // Ties keep the allow-list order; the unlisted app is left out.
        assertEquals(Arrays.asList("com.discord", "com.whatsapp", "com.viber.voip",
                "org.telegram.messenger (not installed)", "com.facebook.orca (not installed)",
                "com.skype.raider (not installed)", "org.thoughtcrime.securesms (not installed)",
                "jp.naver.line.android (not installed)", "com.tencent.mm (not installed)",
                "com.kakao.talk (not installed)"), packages(apps));
        assertEquals(3, apps.get(0).getNumberOfUsage());
        // An installed entry's name comes from its label, read as a String from the styled text.
        assertEquals("installed com.discord", apps.get(0).getName());
        assertEquals("Telegram", apps.get(3).getName());
        // The shadow drawable records which resource built it, here Telegram's bundled icon.
        assertEquals(R.drawable.orgtelegrammessenger, shadowOf(apps.get(3).getIcon()).getCreatedFromResId());
    }

    @Test
    public void uninstalledAreTakenWhileFewerThanTenEntriesCameBefore() {
        List<ApplicationInfo> installed = installed("com.snapchat.android", "com.google.android.apps.messaging");
        List<String> apps = packages(loader(new HashMap<String, Integer>()).getAppsNoInstalled(installed, byPackage(installed), R.drawable.ic_launcher));

        // Ten uninstalled entries fill the cap before the two installed ones at the list's end.
        assertEquals(12, apps.size());
        assertEquals(Arrays.asList("com.snapchat.android", "com.google.android.apps.messaging",
                "com.whatsapp (not installed)"), apps.subList(0, 3));
        assertEquals("com.discord (not installed)", apps.get(11));
    }

    @Test
    public void getAppsReturnsInstalledListedOnesByCountTiesInGivenOrder() {
        // getApps gets only the installed list. It keeps the three listed apps, drops the unlisted
        // one, and adds no uninstalled entries.
        List<String> apps = packages(loader(counts()).getApps(installed("com.example.chat", "com.viber.voip", "com.discord", "com.whatsapp")));

        // Here the Viber and WhatsApp tie keeps the given order, with Viber first, unlike the
        // allow-list order that getAppsNoInstalled uses.
        assertEquals(Arrays.asList("com.discord", "com.viber.voip", "com.whatsapp"), apps);
    }
}
