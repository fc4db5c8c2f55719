package com.brivolio.mobilegamedata;

import com.brivolio.mgd.ltzj2.R;

/**
 * Zone header wallpapers, indexed by prefs ZhuTi/zhuti.
 */
public class WallpaperActivity {
	public static int[] imgList = { R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3, R.drawable.wallpaper4,
			R.drawable.wallpaper5, R.drawable.wallpaper6, R.drawable.wallpaper7, R.drawable.wallpaper8 };
}
