/*
 * Launches the activity that the manifest marks as launcher, with native graphics, prints the
 * visible texts of its view tree, and renders it into a 480 by 800 PNG. launcher() parses the
 * manifest XML to find the class name, start() builds the activity with a MAIN/LAUNCHER intent,
 * and print() walks the decor view recursively.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Starts the app in its host: the manifest's launcher screen, against the running stand-ins.
 * Prints the texts the screen shows and saves a picture of it to target/screen.png.
 * Run: mvn -B test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Class<? extends Activity> screen = Class.forName(launcher()).asSubclass(Activity.class);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getName());
		print(root);
		// Measuring with EXACTLY specs and then laying out to the same bounds fixes the view tree
		// at the bitmap's size, so the drawing fills the 480 by 800 bitmap exactly.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the target directory must
		// already exist, or FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/screen.png");
	}

	/** The activity of src/main/AndroidManifest.xml that holds the LAUNCHER category. */
	private static String launcher() throws Exception {
		Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/AndroidManifest.xml"));
		NodeList categories = manifest.getElementsByTagName("category");
		for (int i = 0; i < categories.getLength(); i++) {
			Element category = (Element) categories.item(i);
			if (Intent.CATEGORY_LAUNCHER.equals(category.getAttribute("android:name"))) {
				// A category sits inside an intent-filter inside an activity, so the grandparent
				// element carries the class name; "android:name" matches literally because the
				// default DocumentBuilderFactory is not namespace-aware.
				String name = ((Element) category.getParentNode().getParentNode()).getAttribute("android:name");
				// A name with a leading dot is relative to the manifest's package, so ".Main" in
				// package "a.b" becomes "a.b.Main"; the first launcher category found wins.
				return name.startsWith(".") ? manifest.getDocumentElement().getAttribute("package") + name : name;
			}
		}
		throw new IllegalStateException("no launcher activity in the manifest");
	}

	private static void print(View view) {
		// A hidden view returns before its children are visited, so a GONE or INVISIBLE group
		// hides its whole subtree from the printout.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Shows the text if it has any, otherwise the hint in parentheses, otherwise nothing;
			// an empty result prints no line.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
