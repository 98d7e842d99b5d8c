package activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrarel.ads.R;

import app.wallpaper.AdAdapter;

import events.StatisticsSender;

import wallpaper.util.AdHelper;

import cache.AdCache;

import java.util.ArrayList;

import objects.AdObject;

/**
 * Lists every cached ad whose app is not installed. A tap opens that app's store page like the
 * interstitial's install button. Closes itself when there is nothing to list.
 */
public class ListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_list);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.BLACK);

            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

            if (getActionBar() != null)
                getActionBar().hide();

            ImageView closeButton = (ImageView) findViewById(R.id.ivClose);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeList();
                }
            });

            ArrayList<AdObject> ads = AdHelper.getAdList(this);
            AdCache.closeFromList = ads == null || ads.isEmpty();
            if (AdCache.closeFromList) {
                closeList();
                return;
            }

            final AdAdapter adapter = new AdAdapter(this, R.layout.gap_list_row);
            adapter.addAll(ads);
            ListView listView = (ListView) findViewById(R.id.lvAds);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    InterstitialCustomActivity.install(ListActivity.this, adapter.getItem(position));
                }
            });

            // Every listed ad counts one impression; a recreated screen reports none.
            StatisticsSender tracker = new StatisticsSender(this);
            for (AdObject ad : ads) {
                ad.setAdType("4");
                if (savedInstanceState == null)
                    tracker.impression(ad.getDeveloperId(), ad.getPlatform(), ad.getPackageName(), ad.getCountry(), ad.getAdType());
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void onBackPressed() {
        closeList();
    }

    private void closeList() {
        if (AdCache.callback != null)
            AdCache.callback.onClose(AdCache.closeFromList);

        finish();
        overridePendingTransition(0, 0);
    }
}
