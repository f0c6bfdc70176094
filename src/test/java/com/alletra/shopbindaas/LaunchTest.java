package com.alletra.shopbindaas;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	static Intent launcherIntent() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		return main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
	}

	@Test
	public void gotItOpensFirstChoiceOnceThenTheMainScreen() {
		SplashScreen2 splash = AppRun.open(launcherIntent());
		splash.findViewById(R.id.gotIt).performClick();
		assertEquals(FirstChoiceActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

		splash = AppRun.open(launcherIntent());
		splash.findViewById(R.id.gotIt).performClick();
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}
}
