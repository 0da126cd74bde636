// Stand-in for the image library's SmartImageView: an ImageView that loads a URL through Volley.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

public class SmartImageView extends ImageView {
	private static RequestQueue queue;
	private static Context queueContext;
	private ImageRequest request;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the picture at url, or fallbackResource for an empty url or a failed load. */
	public void setImageUrl(String url, final Integer fallbackResource) {
		if (request != null)
			request.cancel();
		request = null;
		if (url == null || url.length() == 0) {
			if (fallbackResource != null)
				setImageResource(fallbackResource);
			return;
		}
		// Loads through a Volley queue per application context; the library's view instead uses
		// its own thread pool and image cache.
		Context app = getContext().getApplicationContext();
		if (queue == null || queueContext != app) {
			queue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			public void onResponse(Bitmap bitmap) {
				setImageBitmap(bitmap);
			}
		}, 0, 0, getScaleType(), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (fallbackResource != null)
					setImageResource(fallbackResource);
			}
		});
		queue.add(request);
	}
}
