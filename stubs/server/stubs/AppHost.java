// Host stand-in: does Android's part under Robolectric to start the app. With the server replacement running and
// the billing stand-in bound, it starts MainActivity through its lifecycle, prints what the first screen shows and
// saves a picture of it.
// Run: mvn -B -q test -Dtest=AppHost
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import dalvik.system.CloseGuard;

import com.obriria.wallpaperclass.MainActivity;
import com.obriria.wallpaperclass.R;
import com.obriria.wallpaperclass.TestSupport;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import objects.WallpaperObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppHost {

    @Test
    public void start() throws Exception {
        // The app never closes its database: keep Android's leak warnings out of the printout.
        CloseGuard.setEnabled(false);
        StubServer.start();
        StoreBilling.bind();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvShuffle);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // Lets the first cards' pictures arrive before the screen is drawn.
        TestSupport.waitFor(() -> grid.getChildAt(0).findViewById(R.id.llTools).getVisibility() == View.VISIBLE);

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        System.out.println("Tabs: " + tabs.getTabAt(0).getText() + " | " + tabs.getTabAt(1).getText());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        List<CharSequence> entries = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++) {
            if (drawer.getItem(i).isVisible()) {
                entries.add(drawer.getItem(i).getTitle());
            }
        }
        System.out.println("Drawer: " + String.join(", ", entries));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide's cross-fade starts at the first frame drawn: draw one, let a second pass, draw again.
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The cards show pictures only: a tap on each tells which wallpaper it opens. Scrolling to the end
        // asks for the next page, so the first page's length is taken first.
        List<String> names = new ArrayList<>();
        int count = grid.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            final int pos = i;
            int type = grid.getAdapter().getItemViewType(pos);
            if (type != 0) {
                names.add(type == 1 ? "[ad slot]" : "[footer]");
                continue;
            }
            grid.scrollToPosition(pos);
            TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(pos) != null);
            grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.ivPicture).performClick();
            WallpaperObject w = shadowOf(activity).getNextStartedActivity().getParcelableExtra("wallpaper_object");
            names.add(w.getName());
        }
        System.out.println("Grid: " + String.join(", ", names));
        System.out.println("Screen: " + bitmap.getWidth() + "x" + bitmap.getHeight() + " px in target/screen.png");
    }
}
