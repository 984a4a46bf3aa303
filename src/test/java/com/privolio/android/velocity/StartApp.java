package com.privolio.android.velocity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorteto.velocity.R;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part. Starts the mall stand-in server, launches the app as Android's launcher would,
 * lets the tip download finish, prints the screen's visible texts and writes a PNG of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final VLauncherActivity activity = Robolectric.buildActivity(VLauncherActivity.class, launch).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.ll_vlan_tod_loading).getVisibility() != View.VISIBLE;
			}
		});
		View screen = activity.getWindow().getDecorView();
		System.out.println(texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
