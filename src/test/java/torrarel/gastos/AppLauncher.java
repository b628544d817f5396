/*
 * Drives the app under Robolectric the way a user opening it from the launcher would. It follows
 * the chain of activities each screen starts until a screen starts none. For every screen it
 * writes the title and the text of each shown TextView to standard output and renders the window
 * into a PNG. start owns the loop, while show and printTexts only read the current activity's
 * views.
 */
package torrarel.gastos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with Robolectric as the host: launches MainActivity with the
 * launcher's intent, and each activity it asks to start after it, and for each window prints the
 * title and the visible texts and saves a PNG in target/. Not a test (its name is outside
 * Surefire's test patterns): mvn -B -o test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() runs create, start, postCreate and resume and makes the window visible; idling
        // the main looper then runs the work those steps posted, and the drawer is closed without
        // animation so the screen's content is not covered.
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);

        while (activity != null) {
            show(activity);
            // getNextStartedActivity removes the intent from the shadow's queue, so only the first
            // activity a screen started is followed and any later ones are not.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = null;
            if (next != null) {
                // The component names the class to build; asSubclass throws ClassCastException if
                // that class is not an Activity.
                Class<? extends Activity> clase = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = Robolectric.buildActivity(clase, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // AppCompat screens are read through the support action bar, other screens through the
        // activity title.
        CharSequence title = activity instanceof AppCompatActivity
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("== " + activity.getClass().getSimpleName() + " | title: " + title);
        printTexts(decor);

        // Named by the activity's simple name, so a screen shown twice overwrites its first image.
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into the bitmap gives real pixels because of the NATIVE graphics mode set on the
        // class.
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   PNG: " + png.getAbsolutePath());
    }

    private void printTexts(View view) {
        // isShown also checks every ancestor, so a hidden group skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so their labels are printed too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
