// Stand-in for xUtils 2.x BitmapDisplayConfig: passed to the BitmapLoadCallBack methods; holds no settings here.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
