/*
 * Finds the launcher activity through the package manager instead of naming it, builds it with
 * Robolectric and logs the xingfenqi.server property; the page text is printed only after 月供 has
 * appeared in it.
 */
package com.example.xingfenqi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: launches the app by its MAIN/LAUNCHER intent and prints what the home screen shows. */
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// With no launcher match, get(0) throws IndexOutOfBoundsException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(type, launch).setup().get();
		// Prints "null" when xingfenqi.server is not set.
		System.out.println("Started " + type.getSimpleName() + " against " + System.getProperty("xingfenqi.server"));
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("月供"));
		System.out.println(texts(home.getWindow().getDecorView()));
	}
}
