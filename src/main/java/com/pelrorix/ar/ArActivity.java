package com.pelrorix.ar;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager.LayoutParams;

import com.pelrorix.utils.LogUtils;

/**
 * Host activity with no logic of its own: the layout ids, GL view wiring and sensor lifecycle all
 * come from ArApplication.
 */
public class ArActivity extends Activity {
	private static final String LOG_TAG = "ArActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Set the screen density for UI and app initialization. */
		DisplayMetrics metrics = new DisplayMetrics();
		// Density is stored statically before anything else runs; until then ArApplication reports
		// 1.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ArApplication.setScreenDensity(metrics.density);
		((ArApplication) getApplication()).load();

		/* Keep screen awake when app is active. */
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		super.onStart();

		/* The Application provides the layout for each Activity. */
		ArApplication application = (ArApplication) getApplication();
		ArConfiguration config = application.getConfiguration();
		try {
			// An inflation failure is only printed, so the lookup below then runs against whatever
			// content is set.
			setContentView(config.getMainLayoutId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The GL layout id must name an ArGLView inside the main layout, or this cast throws.
		ArGLView view = (ArGLView) findViewById(config.getGlLayoutId());
		
		/* Pass the GL view to the application where its controlling
		 * logic will acquire and use it. */
		application.setGLView(view);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();

		/* Pause the logic by disabling the gl view and unregistering the sensors. */
		((ArApplication) getApplication()).onActivityPause();
		
		// Paired with LogUtils.init() in onResume.
		LogUtils.exit();

		/* The activity is not kept alive once it is paused. */
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* Resume the logic by enabling the gl view and re-registering the sensors. */
		LogUtils.init();
		
		((ArApplication) getApplication()).onActivityResume();
	}
}
