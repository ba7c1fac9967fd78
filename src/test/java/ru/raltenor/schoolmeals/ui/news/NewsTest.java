package ru.raltenor.schoolmeals.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import ru.raltenor.schoolmeals.AppRun;
import ru.raltenor.schoolmeals.LoginTest;
import ru.raltenor.schoolmeals.R;
import ru.raltenor.schoolmeals.ui.MainActivity;
import ru.raltenor.schoolmeals.ui.SecondaryActivity;

/** News from the drawer: the list with its unread titles in bold, read-all, a news item, and the unread count on the main screen. */
public class NewsTest extends AppRun {

    @Before
    public void freshServer() throws Exception {
        startServer(); // the tests mark news read
    }

    /** Taps a drawer item and opens the screen it starts, as the host would. */
    public static SecondaryActivity fromDrawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        // Starts the screen from the intent the drawer action queued, since Robolectric records
        // started activities without launching them.
        return launch(SecondaryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static String chip(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.navigationView);
        return ((Chip) drawer.getMenu().findItem(R.id.menuNews).getActionView().findViewById(R.id.news_count_chip)).getText().toString();
    }

    /** Whether the toolbar's drawer icon draws its badge. */
    static boolean badge(MainActivity main) {
        // The shadow canvas records draw calls rather than pixels, so the badge shows up as a
        // drawn circle, not as coloured pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        ((Toolbar) main.findViewById(R.id.toolBar)).getNavigationIcon().draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).hasDrawnCircle();
    }

    static List<Boolean> bold(RecyclerView list) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            // A title with no typeface counts as not bold.
            out.add(title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0);
        }
        return out;
    }

    static RecyclerView newsList(SecondaryActivity news) {
        RecyclerView list = news.findViewById(R.id.recyclerView);
        // bold() reads only the attached rows, so the comparisons need all four news rows bound
        // first.
        waitUntil(() -> list.getChildCount() == 4);
        return list;
    }

    @Test
    public void unreadNewsAreBoldAndReadAllReadsThem() {
        MainActivity main = LoginTest.loggedIn();
        // The chip's text carries a leading space, so " 2" means two unread news items.
        waitUntil(() -> chip(main).equals(" 2") && badge(main));
        SecondaryActivity news = fromDrawer(main, R.id.menuNews);
        RecyclerView list = newsList(news);
        assertEquals(Arrays.asList(true, true, false, false), bold(list)); // newest first; news 1 and 2 were read
        shadowOf(news).clickMenuItem(R.id.readAll);
        waitUntil(() -> bold(list).equals(Arrays.asList(false, false, false, false)));
        // Read-all must record every one of the four ids on the server, not only the ones shown as
        // unread.
        assertEquals(4, server.data().user("ivanova").readNews.size());
        comeBackTo(main);
        waitUntil(() -> chip(main).equals(" 0") && !badge(main));
    }

    @Test
    public void aTitleOpensTheNewsAndMarksItRead() {
        MainActivity main = LoginTest.loggedIn();
        SecondaryActivity news = fromDrawer(main, R.id.menuNews);
        // Row 0 is the newest and still unread; the later checks expect it to be news 4.
        newsList(news).getChildAt(0).performClick();
        waitUntil(() -> String.join(" ", texts(news.getWindow().getDecorView())).contains("В новой версии появилась история проходов."));
        assertTrue(texts(news.getWindow().getDecorView()).contains("Обновление приложения"));
        assertTrue(server.data().user("ivanova").readNews.contains(4));
        comeBackTo(main);
        // Only news 3 stays unread, so the count drops from 2 to 1 and the badge stays.
        waitUntil(() -> chip(main).equals(" 1") && badge(main));
    }
}
