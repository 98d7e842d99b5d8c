package requests;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;

/**
 * An image request queued at once on the app's shared queue. A max width and height of 0 keep the
 * image at its full size.
 */
public class ImageRequest extends com.android.volley.toolbox.ImageRequest {

    public ImageRequest(Context context, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        PostRequest.getQueue(context).add(this);
    }
}
