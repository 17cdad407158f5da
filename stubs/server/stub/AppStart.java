// The start of the app on this machine, Robolectric being its host here (the host's part, not a
// test): starts PrayerServer, points ApiConfig at it, runs the launcher activity and follows the
// screens it hands over to, then prints the visible texts and saves target/screen-N.png for each.
// With -Dezan.place=country/city/district it picks that place in the list, as a user would.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Lanberel.ezanzilsesi.MainActivity;
import com.Lanberel.ezanzilsesi.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import config.ApiConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int shots;

    @Test
    public void run() throws Exception {
        PrayerServer server = new PrayerServer(0);
        System.setProperty(ApiConfig.SERVER_SETTING, server.url());
        System.setProperty(ApiConfig.PLACES_SETTING, server.url());
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            Activity screen = show(Robolectric.buildActivity(MainActivity.class).setup().get());
            while ((screen = next()) != null) {
                show(screen);
                String place = System.getProperty("ezan.place");
                if (place != null && screen.findViewById(R.id.tv_kendinsec) != null) {
                    screen.findViewById(R.id.tv_kendinsec).performClick();
                } else if (place != null && screen.findViewById(R.id.lnr_liste) != null) {
                    for (String id : place.split("/")) {
                        screen.findViewById(Integer.parseInt(id)).performClick();
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The next screen the app starts, waiting a while for work on other threads; null when none. */
    private Activity next() throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                return Robolectric.buildActivity(type, intent).setup().get();
            }
            if (intent == null) Thread.sleep(50);
        }
        return null;
    }

    private Activity show(Activity activity) throws Exception {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        texts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + (++shots) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
        return activity;
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
