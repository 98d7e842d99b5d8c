/*
 * Fills list rows with an ad's icon, name and description. Icons come from the shared bitmap map
 * in AdCache when present; otherwise they are fetched over the network. getView inflates a row
 * once, keeps its views in an AdViewHolder stored as the row's tag, and reuses them when the list
 * hands back a recycled row. loadIcon builds the request URL from a quality prefix plus the item's
 * icon string. When the bitmap arrives it is painted only if the ImageView still carries that
 * string as its tag, and it is stored in both preferences and the map.
 */
package app.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrarel.ads.R;

import cache.AdCache;

import requests.ImageRequest;

import prefs.AdPreferences;

import objects.AdObject;

import wallpaper.util.AdHelper;
import wallpaper.util.ColorHelper;

public class AdAdapter extends ArrayAdapter<AdObject>
{

    private int layoutResId;
    private LayoutInflater inflater;

    /**
     * No items are passed in here, so the adapter starts empty and is filled through the
     * ArrayAdapter add methods; the layout id is kept so getView can inflate rows itself.
     */
    public AdAdapter(Context context, int layoutResourceId)
    {
        super(context, layoutResourceId);
        layoutResId = layoutResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent)
    {
        final AdObject object = getItem(position);

        AdViewHolder viewHolder;

        // A null rowView means the list has no row to recycle, so views are looked up once here
        // and kept on the tag for later binds.
        if (rowView == null)
        {
            rowView = inflater.inflate(layoutResId, parent, false);
            viewHolder = new AdViewHolder();
            viewHolder.icon = rowView.findViewById(R.id.ivAdIcon);
            viewHolder.name = rowView.findViewById(R.id.tvAdName);
            viewHolder.description = rowView.findViewById(R.id.tvAdDescription);
            viewHolder.background = rowView.findViewById(R.id.llBackgroundAdapter);
            rowView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (AdViewHolder) rowView.getTag();
        }

        if (object != null)
        {
            // The icon string is the map key, the same key loadIcon uses when it stores a fetched
            // bitmap.
            Bitmap bitmap = AdCache.getBitmapHashMap().get(object.getIcon());
            // A recycled row drops the last item's icon, and a late answer paints only the row
            // still showing its item.
            viewHolder.icon.setTag(object.getIcon());
            if(bitmap == null)
            {
                viewHolder.icon.setImageDrawable(null);
                loadIcon(viewHolder.icon, object.getIcon());
            }
            else
            {
                viewHolder.icon.setImageBitmap(bitmap);
            }
            viewHolder.name.setText(object.getName());
            viewHolder.description.setText(object.getDescription());
        }

        // Only the value "0" recolors the row, giving white text on a black background; null or
        // any other value leaves the colors from the layout.
        if (AdCache.theme != null)
        {
            if (AdCache.theme.equals("0"))
            {
                viewHolder.name.setTextColor(ColorHelper.getColor(getContext(), R.color.gap_white_1001));
                viewHolder.description.setTextColor(ColorHelper.getColor(getContext(), R.color.gap_white_1001));
                viewHolder.background.setBackgroundColor(ColorHelper.getColor(getContext(), R.color.gap_black_1001));
            }
        }

        return rowView;
    }

    private void loadIcon(final ImageView icon, final String url)
    {
        // The item's icon string is appended to a prefix from AdHelper, so it is a path relative
        // to that prefix rather than a full URL.
        final String urlAdQuality = AdHelper.getUrlAdQuality(getContext()) + url;

        // Creo una nueva peticion del icono con volley
        new ImageRequest(getContext(),
                urlAdQuality,
                new Response.Listener<Bitmap>()
                {
                    @Override
                    public void onResponse(Bitmap response)
                    {
                        if (url.equals(icon.getTag()))
                        {
                            icon.setImageBitmap(response);
                        }
                        // Cargo el bitmap en el hashmap de bitmaps y en la cache
                        AdPreferences preferences = new AdPreferences(getContext());
                        preferences.putBitmap(url, response);
                        AdCache.getBitmapHashMap().put(url, response);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener()
                {
                    // A failed load leaves the icon cleared and stores nothing, so the next bind
                    // of that item requests it again.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                });

    }

    private static class AdViewHolder
    {
        ImageView icon;
        TextView name;
        TextView description;
        LinearLayout background;
    }

}
