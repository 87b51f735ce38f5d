// Stand-in for appcompat-v7's AppCompatActivity, which no registry here serves: support-v4's
// FragmentActivity whose support action bar is the framework action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Appcompat returns a support ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
