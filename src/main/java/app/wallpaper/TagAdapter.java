/*
 * Lists tag strings as centred grey TextViews for an AbsListView, each shown with a "#" prefix,
 * and opens TagActivity with the tapped tag as the "tag" extra. Recycled views come back through
 * convertView, so styling is applied only when a view is created, while the text and click
 * listener are reset on every getView.
 */
package app.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obriria.wallpaperclass.R;
import com.obriria.wallpaperclass.TagActivity;

import wallpaper.util.ColorHelper;

public class TagAdapter extends BaseAdapter {

    //Declarations
    private String[] tags;

    //Others
    private Activity activity;

    //Builder
    public TagAdapter(Activity activity, String[] tags) {
        this.tags = tags;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list; getItem and getView index the array directly and
        // expect it non-null.
        return tags == null ? 0 : tags.length;
    }

    @Override
    public String getItem(int position) {
        return tags[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tagLayout;
        if (convertView == null) {
            tagLayout = new TextView(activity);
            tagLayout.setGravity(Gravity.CENTER);
            tagLayout.setBackgroundResource(R.drawable.shape_grey);
            tagLayout.setTextColor(ColorHelper.getColor(activity, R.color.w_grey));
            // Twenty raw pixels on each side, not scaled by screen density.
            tagLayout.setPadding(20, 20, 20, 20);
            tagLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        else {
            tagLayout = (TextView) convertView;
        }
        tagLayout.setText("#" + tags[position]);
        // A new listener is bound on each call, so a recycled view opens the tag of its current
        // position rather than the one it was first built for.
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    try {
                        Intent intentTag = new Intent(activity, TagActivity.class);
                        intentTag.putExtra("tag", tags[position]);
                        // The activity starts, and the open and close animations apply, only if
                        // some activity resolves the intent; any exception is swallowed.
                        if (intentTag.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intentTag);
                            activity.overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
                        }
                    } catch (Throwable ignored) {}
                }
            }
        });
        return tagLayout;
    }
}
