package requests;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * A string request that sends the map as form fields. Creating it queues it at once on the one
 * queue the whole app shares.
 */
public class PostRequest extends StringRequest {

    private static RequestQueue queue;

    private Map<String, String> params;

    public PostRequest(Context context, int method, String url, Map<String, String> params,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        getQueue(context).add(this);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /**
     * Made once, on the application context, so no screen is held by it.
     */
    static synchronized RequestQueue getQueue(Context context) {
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }
}
