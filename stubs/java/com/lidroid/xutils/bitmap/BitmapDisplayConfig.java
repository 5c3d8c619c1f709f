// Stand-in for xUtils' com.lidroid.xutils.bitmap.BitmapDisplayConfig (not served): display options;
// the app uses the defaults.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
