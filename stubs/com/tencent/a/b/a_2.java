// Stand-in for an obfuscated Tencent open SDK internal (com.tencent.a.b.a_2), named as the code
// calls it. a(context) hands the SDK the application context; a(null) lets it go again.
package com.tencent.a.b;

import android.content.Context;

public class a_2 {

	static Context context;

	public static void a(Context c) {
		context = c;
	}
}
