package cn.beldeza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldeza.login.GuideViewDoor;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not part of the suite: Robolectric hosts the app as a device would,
 * with the replacement server up; it prints the launcher screen's texts and saves it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(GuideViewDoor.class).setup().get();
		View root = activity.getWindow().getDecorView();
		waitUntil(() -> root.getWidth() > 0);
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: target/screen.png");
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view instanceof ImageView && view.getId() >>> 24 == 0x7f) {
			System.out.println("(" + view.getResources().getResourceEntryName(view.getId()) + ")");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
