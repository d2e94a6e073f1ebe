// Stand-in for the Umeng share SDK's UMImage (not served here): just holds the image resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private Context context;
    private int resId;

    public UMImage(Context context, int resId) { this.context = context; this.resId = resId; }
}
