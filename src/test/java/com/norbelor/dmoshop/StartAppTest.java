/*
 * Takes the activity that nextWhenStarted returns for launch(), draws its window into a PNG file
 * and only then checks that activity's class.
 */
package com.norbelor.dmoshop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norbelor.dmoshop.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app from its launcher against the web-service stand-in and prints the screen it reaches, with a PNG of it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestBase {

	@Test
	public void startReachesLoginForANewUser() throws Exception {
		Activity screen = nextWhenStarted(launch());
		System.out.println("Screen reached: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so a view with no size yet (0 by 0) becomes
		// a 1 by 1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screen.png", "target/screen.png"));
		// FileOutputStream fails when the folder is missing, so the folder is created first.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen image: " + png.getAbsolutePath());
		// The class is checked last, so the printout and the image are written even when the wrong
		// screen is reached.
		assertEquals(LoginActivity.class, screen.getClass());
	}
}
