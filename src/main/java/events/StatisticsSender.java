/*
 * Reports ad impressions, clicks and installs to the statistics endpoint as POST parameters. Each
 * event method fills a map whose key_code names the event, along with platform, package, country
 * and ad type, and hands it to sendStatistics. reportInstall is package-private, used by
 * InstallAppService, and sends no id_developer. Server replies and errors are discarded, so a lost
 * event is neither noticed nor retried.
 */
package events;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import requests.PostRequest;
import network.SslUtils;

import java.util.HashMap;
import java.util.Map;

public class StatisticsSender {

    /**
     * Kept for the object's lifetime and passed to every PostRequest it creates.
     */
    private Context context;

    public StatisticsSender(Context context) {
        this.context = context;
    }

    public void impression(String idDeveloper, String platform, String packageName, String userCountry, String adType) {
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "impression");
        params.put("id_developer", idDeveloper);
        params.put("platform", platform);
        params.put("package_name", packageName);
        params.put("country_code", userCountry);
        params.put("type", adType);
        this.sendStatistics(params);
    }

    public void click(String idDeveloper, String platform, String packageName, String userCountry, String adType) {
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "click");
        params.put("id_developer", idDeveloper);
        params.put("platform", platform);
        params.put("package_name", packageName);
        params.put("country_code", userCountry);
        params.put("type", adType);
        this.sendStatistics(params);
    }

    /**
     * Unlike impression and click, this carries no developer id, because InstallAppService stores
     * none.
     */
    void reportInstall(String platform, String packageName, String userCountry, String adType) {
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "install");
        params.put("platform", platform);
        params.put("package_name", packageName);
        params.put("country_code", userCountry);
        params.put("type", adType);
        this.sendStatistics(params);
    }

    private void sendStatistics(Map<String, String> params) {
        SslUtils.sslConnection();
        // The empty listeners mean the caller gets no result either way.
        new PostRequest(this.context, com.android.volley.Request.Method.POST, "https://www.adserver.example/RegisterStatistics", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}
        });
    }
}
