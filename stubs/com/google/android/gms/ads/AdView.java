// Stand-in for the ad library's banner view. No ad service is reached: loading a request tells
// the listener at once that the ad loaded, and the view shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View here, while the library's AdView is a ViewGroup that holds the loaded ad's own
 * views.
 */
public class AdView extends View {
    private a_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A banner is 50dp high, whatever its layout parameters say. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Loads the request. */
    public void a(c_2 request) {
        if (listener != null) {
            listener.a();
        }
    }

    /** Resumes the ad. */
    public void a() {
    }

    /** Pauses the ad. */
    public void b() {
    }

    /** Destroys the ad. */
    public void c() {
    }
}
