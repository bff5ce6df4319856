// Stand-in for Google Mobile Ads' AdView (Play services; its served client needs a phone's Play
// services app): a plain View that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad network here: the request is dropped and the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
