package ru.raltenor.schoolmeals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import ru.raltenor.schoolmeals.ui.MainActivity;

/**
 * The app's start as its host runs it (README): the stand-in server on loopback, then Robolectric launches
 * SchoolMealsApp and MainActivity; prints the texts of the first screen and writes its picture to target/start.png.
 * Not part of the test run (its name doesn't end in Test): `mvn test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits until the first screen shows any text before it is printed and drawn.
        waitUntil(() -> !texts(root).isEmpty());
        System.out.println("First screen: " + String.join(" | ", texts(root)));
        // Without an exact measure and layout the views have no size and draw nothing; the NATIVE
        // graphics mode makes drawing produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative path: resolved against the working directory, whose target directory must
        // exist.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}
