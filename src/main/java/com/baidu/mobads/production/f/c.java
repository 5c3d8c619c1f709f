/*
 * A task that logs a removal, sets the outer object's C flag to false and empties its e and E
 * containers. It then detaches E from a container that the outer object looks up from e's context.
 * Any exception is caught and logged.
 */
package com.baidu.mobads.production.f;

import android.view.ViewGroup;

class c implements Runnable {
    final b a;

    c(b outer) {
        this.a = outer;
    }

    @Override
    public void run() {
        this.a.y.d("remote Interstitial.removeAd");
        this.a.C = false;
        try {
            this.a.e.removeAllViews();
            ViewGroup adContainer = b.access$3500(this.a, this.a.e.getContext());
            this.a.E.removeAllViews();
            adContainer.removeView(this.a.E);
        } catch (Exception e) {
            this.a.y.d("Interstitial.removeAd", e);
        }
    }
}
