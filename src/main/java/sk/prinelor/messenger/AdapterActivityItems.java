/*
 * Supplies the grid with one cell per AppInfo, drawing its icon and label and dimming
 * not-installed packages to alpha 0.4. The activity replaces the whole list through setData, and
 * reads or updates entries by grid position through the getters and incrementUsageOfItem.
 */
package sk.prinelor.messenger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterActivityItems extends BaseAdapter {
    private final float alpha = 0.4f;
    private LayoutInflater layoutInflater;
    private ArrayList<AppInfo> apps = new ArrayList<>();

    /**
     * Keeps the given list without copying it, so changes to its AppInfo entries are what onStop
     * later saves; notifyDataSetChanged redraws the grid.
     */
    public void setData(ArrayList<AppInfo> apps) {
        this.apps = apps;
        this.notifyDataSetChanged();
    }

    public ArrayList<AppInfo> getData() {return this.apps;}

    public int getTypeInfoOfItem(int position) {
        return apps.get(position).getType();
    }

    public void incrementUsageOfItem(int position) {
        apps.get(position).incrementNumberOfUsage();
    }

    public String getPackageNameOfItem(int position) {
        return apps.get(position).getPackageName();
    }

    public AdapterActivityItems(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return apps.size();
    }

    public Object getItem(int position) {
        return apps.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when the grid offers one, so every field, alpha included, is set again
     * for the new position.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View v;
        if (convertView == null) {
            v = layoutInflater.inflate(R.layout.grid_item, null);
        } else {
            v = convertView;
        }
        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        TextView textView = (TextView) v.findViewById(R.id.text_name);

        AppInfo appInfo = apps.get(position);
        imageView.setImageDrawable(appInfo.getIcon());
        textView.setText(appInfo.getName());

        // Both types set alpha explicitly because a recycled view may still carry the other type's
        // alpha.
        if (appInfo.getType() == AppInfo.TYPE_INSTALLED) {
            setAlpha(1.0f, imageView);
            setAlpha(1.0f, textView);
        } else if (appInfo.getType() == AppInfo.TYPE_NOT_INSTALLED) {
            setAlpha(alpha, imageView);
            setAlpha(alpha, textView);
        }
        return v;
    }

    private void setAlpha(float alpha, View v) {
        // A zero-length animation from alpha to the same alpha, with fillAfter, leaves the view
        // held at that transparency.
        AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
        animation.setDuration(0);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }
}
