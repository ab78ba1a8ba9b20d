// Stand-in for the mozillaonline download provider's Downloads contract class (only CONTENT_URI).
package com.mozillaonline.providers.downloads;

import android.net.Uri;

public final class Downloads {

	public static final Uri CONTENT_URI = Uri.parse("content://com.mozillaonline.downloads/my_downloads");

	private Downloads() {
	}
}
