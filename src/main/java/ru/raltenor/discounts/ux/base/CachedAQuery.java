/*
 * An AQuery variant that serves some image URLs from drawables bundled with the app instead of
 * loading them. Both image overloads look the requested string up in a static map from URL to
 * drawable resource id. On a hit they load that resource, and otherwise they defer to the normal
 * AQuery loading with the original arguments.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.Map;

import ru.raltenor.discounts.R;

public class CachedAQuery extends AQuery {

	private static Map<String, Integer> cache;


	public CachedAQuery(Activity act) {
		super(act);
	}

	public CachedAQuery(Context context) {
		super(context);
	}

	public CachedAQuery(Activity act, View root) {
		super(act, root);
	}

	public CachedAQuery(View root) {
		super(root);
	}

	/**
	 * The map is built on the first call and then shared by every instance. A lookup hits only
	 * when the requested string matches a key character for character.
	 */
	public static Map<String, Integer> getCacheMap() {
		if (CachedAQuery.cache == null) {
			CachedAQuery.cache = new HashMap<String, Integer>();
            CachedAQuery.cache.put("https://www.raltenor.ru/ibMobile//images/discounts/categories/27.png", R.drawable.cache_discounts_categories_27);
            CachedAQuery.cache.put("https://www.raltenor.ru/ibMobile//images/discounts/categories/23.png", R.drawable.cache_discounts_categories_23);
            CachedAQuery.cache.put("https://www.raltenor.ru/ibMobile//images/discounts/categories/1.png", R.drawable.cache_discounts_categories_1);
            CachedAQuery.cache.put("https://www.raltenor.ru/ibMobile//images/discounts/categories/12.png", R.drawable.cache_discounts_categories_12);
            CachedAQuery.cache.put("https://www.raltenor.ru/ibMobile//images/discounts/categories/17.png", R.drawable.cache_discounts_categories_17);
		}
		return CachedAQuery.cache;
	}


	@Override
	public AQuery image(String path) {
		if (CachedAQuery.getCacheMap().containsKey(path)) {
			return super.image(CachedAQuery.getCacheMap().get(path).intValue());
		} else {
			return super.image(path);
		}
	}
	@Override
	public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId) {
		// On a hit, the cache flags, target width and fallback id are ignored, since the local
		// resource is loaded as is.
		if (CachedAQuery.getCacheMap().containsKey(url)) {
			return super.image(CachedAQuery.getCacheMap().get(url).intValue());
		} else {
			return super.image(url, memCache, fileCache, targetWidth, fallbackId);
		}
	}

}
