/*
 * Drives the news list, the announcements list and the notifications list through Robolectric,
 * checking row text, paging, refresh, error messages and the intent each tap starts. Each test
 * signs in through inherited helpers, waits on adapters with idleUntil, then reads rows as joined
 * text and compares request paths the portal recorded. shownRow lays a list out at a fixed 480x800
 * size so its child views exist for clicks and swipes. swipeLeft feeds one down-move-up gesture
 * across a row. The notifications test also writes straight into the SQLite table, so that a row
 * with another address must survive the badge, the list and the clear.
 */
package ru.galvoro.harmony;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.galvoro.harmony.activity.AuthActivity;
import ru.galvoro.harmony.activity.BrowserActivity;
import ru.galvoro.harmony.activity.MainActivity;
import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.activity.NewsDetailActivity;
import ru.galvoro.harmony.activity.PortalDetailActivity;
import ru.galvoro.harmony.fragment.NewsFragment;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, announcements and notifications, reached from the main screen. */
public class NewsTest extends AppTest {

    @Test
    public void newsPagesRefreshAndOneNews() {
        // Role index 0 with a student login; the body then holds a NewsFragment, which the cast at
        // the fragment lookup below relies on.
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        ListView list = nav.findViewById(R.id.listView);
        // The adapter appears only once the first page has loaded, so every count check waits for
        // it first.
        idleUntil(() -> list.getAdapter() != null);
        // The first page holds five rows, each read as title, date and summary joined by " | ".
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Итоги школьной олимпиады по математике | 14.05.2024 | Объявлены победители и призёры.", row(list, 0));

        // Selecting the last row brings the list to its end, after which five more rows are
        // appended, giving ten.
        list.setSelection(4);
        idleUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("Субботник | 29.04.2024 | Приводим в порядок школьный двор.", row(list, 5));

        // The fragment is taken from nav_body so that onRefresh and onScroll can be called
        // directly, without touch input.
        NewsFragment news = (NewsFragment) nav.getFragmentManager().findFragmentById(R.id.nav_body);
        // A refresh drops the appended page and shows page 1 alone, hence the return to five rows.
        news.onRefresh();
        idleUntil(() -> list.getAdapter().getCount() == 5);

        // A refresh while the next page is on its way starts again from page 1 (the page's answer
        // is dropped).
        int asked = portal.requests().size();
        // Visible count equals total count, so the list counts as scrolled to its end and a
        // next-page request goes out; the pull below then overtakes it.
        news.onScroll(list, 0, 5, 5);
        pull(nav, R.id.news_container);
        // Two new requests are expected, the next page and the page-1 reload; waiting for the
        // spinner to stop as well makes sure both answers were handled before rows are counted.
        idleUntil(() -> portal.requests().size() == asked + 2 && !nav.<SwipeRefreshLayout>findViewById(R.id.news_container).isRefreshing());
        assertTrue(portal.requests().contains("/api/news-list.php?page=1"));
        // Five rows rather than ten shows that the late next-page answer was discarded.
        assertEquals(5, list.getAdapter().getCount());
        // Past the last of 12 news an empty page comes; scrolling on asks again.
        for (int rows : new int[]{10, 12}) {
            // Each pass reports the whole list as visible, so one more page is asked for: the next
            // page fills the list to 10, the one after adds the last 2 of 12.
            news.onScroll(list, 0, list.getCount(), list.getCount());
            idleUntil(() -> list.getAdapter().getCount() == rows);
        }
        // One page further the answer is empty, and it is reported with the no-news toast rather
        // than an error.
        news.onScroll(list, 0, 12, 12);
        idleUntil(() -> "Новости отсутствуют".equals(toast()));
        int empty = portal.requests().size();
        // The empty page does not end paging; scrolling again still sends a request, which the
        // growing request count proves.
        news.onScroll(list, 0, 12, 12);
        idleUntil(() -> portal.requests().size() > empty);
        // A server error stops the spinner and says so; a refresh then loads again.
        portal.fail("news-list.php");
        pull(nav, R.id.news_container);
        // The failed refresh ends with the spinner stopped and the connection-error text shown.
        assertEquals("Ошибка подключения к серверу", stopped(nav, R.id.news_container));
        // After reset the same pull loads five rows again, so the failure left nothing that blocks
        // later loads.
        portal.reset();
        pull(nav, R.id.news_container);
        idleUntil(() -> list.getAdapter().getCount() == 5);

        // Row 1 is the news with id 11; the tap starts the detail screen with that id under
        // DataManager.ID.
        tap(list, 1);
        Intent open = shadowOf(nav).getNextStartedActivity();
        assertEquals(11, open.getIntExtra(DataManager.ID, 0));
        // The captured intent is replayed into a built activity so that its WebView can be
        // inspected.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        WebView web = detail.findViewById(R.id.newsDetailWeb);
        // The detail page loads the API news page by id, MAIN_SITE_URL plus the news_id query.
        assertEquals(DataManager.MAIN_SITE_URL + "/api/news.php?news_id=11", shadowOf(web).getLastLoadedUrl());
        shadowOf(detail).clickMenuItem(R.id.action_refresh);
        // The refresh menu item reloads the same WebView once instead of starting a fresh load.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(detail).clickMenuItem(R.id.action_browser);
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser menu item sends ACTION_VIEW for the site page of the same element id, 11.
        assertEquals(DataManager.MAIN_SITE_URL + "/index.php?ELEMENT_ID=11", browser.getDataString());
    }

    @Test
    public void announcementsForStaffOnly() {
        // Role index 2 with a teacher login; the title dialog offering announcements appears for
        // this user, while the last block shows a student gets no dialog.
        NavActivity nav = openMainScreen(2, "smirnova", "teacher2");
        NavActivity.getCustomTitle().performClick();
        // Item 1 of the title dialog switches the body to announcements and retitles the toolbar.
        chooseInDialog(1);
        assertEquals("Объявления", NavActivity.getCustomTitle().getText().toString());
        ListView list = nav.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null);
        // Four announcements load; the row-1 check prints that row's text if it fails.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(row(list, 1), row(list, 1).startsWith("Педсовет"));
        // A server error stops the spinner and says so; a later refresh asks again.
        portal.fail("news/list");
        pull(nav, R.id.announcement_container);
        assertEquals("Ошибка подключения к серверу", stopped(nav, R.id.announcement_container));
        int asked = portal.requests().size();
        pull(nav, R.id.announcement_container);
        // No rows are checked after the failure; the growing request count alone shows that
        // refreshing still works.
        idleUntil(() -> portal.requests().size() > asked);

        // Tapping an announcement opens PortalDetailActivity instead of the news detail screen.
        tap(list, 1);
        Intent open = shadowOf(nav).getNextStartedActivity();
        assertEquals(PortalDetailActivity.class.getName(), open.getComponent().getClassName());
        PortalDetailActivity detail = Robolectric.buildActivity(PortalDetailActivity.class, open).setup().get();
        // The detail URL joins API_URL, user id 2, the token the portal issued for user 2 and
        // ad_id 2.
        assertEquals(DataManager.API_URL + "users/portal?user_id=2&token=" + portal.tokenFor(2) + "&ad_id=2",
                shadowOf((WebView) detail.findViewById(R.id.portalDetailWeb)).getLastLoadedUrl());

        NavActivity.getCustomTitle().performClick();
        // Item 0 goes back to news and puts a NewsFragment in the body again.
        chooseInDialog(0);
        assertEquals("Новости", NavActivity.getCustomTitle().getText().toString());
        assertTrue(nav.getFragmentManager().findFragmentById(R.id.nav_body) instanceof NewsFragment);

        // Signing in as a student again; ShadowDialog.reset forgets earlier dialogs, so a null
        // latest dialog proves the title tap opened none.
        openMainScreen(0, "petrov", "student501");
        ShadowDialog.reset();
        NavActivity.getCustomTitle().performClick();
        // The short idle lets any posted dialog show before the check.
        idleFor(10);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Measures and lays the list out at 480x800 so it creates child views, then turns an adapter
     * position into a child index by subtracting the first visible position; getChildAt gives null
     * when that position is off screen.
     */
    private static View shownRow(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Sends down at x 400, then move and up at x 200, each 50 ms apart, all at the row's vertical
     * middle, so the list sees one 200-pixel leftward drag on that row.
     */
    private static void swipeLeft(ListView list, View row) {
        // Row top is relative to the list, which matches the coordinates the list's own
        // dispatchTouchEvent expects.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, y, 0));
    }

    @Test
    public void notificationsListOpenDeleteAndClear() {
        signIn(0, "petrov", "student501");
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues other = new ContentValues();
        // This address differs from the signed-in user's, so the row should stay out of the badge,
        // the list and the clear.
        other.put("address_notifications", "5_4");
        other.put("title_notifications", "Чужое");
        db.insert(DBHelper.TABLE_NOTIFICATIONS, null, other);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // MainActivity finishes after it forwards on; the intent it started is used to build
        // NavActivity.
        idleUntil(main::isFinishing);
        NavActivity nav = Robolectric.buildActivity(NavActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Menu drawer = ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu();
        TextView badge = (TextView) drawer.findItem(R.id.nav_notification).getActionView();
        // The badge is the drawer item's action view; it reads 3 although the table holds a fourth
        // row for another address.
        assertEquals("3", badge.getText().toString());

        openDrawerItem(nav, R.id.nav_notification);
        ListView list = nav.findViewById(R.id.listViewNotification);
        idleUntil(() -> list.getAdapter() != null);
        // Opening the list empties the badge text.
        assertEquals("", badge.getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, 0), row(list, 0).contains("Низкий баланс | Пополните лицевой счёт на 500 руб."));

        // performItemClick needs the real row view, hence shownRow; each notification type opens a
        // different target.
        list.performItemClick(shownRow(list, 0), 0, 0);
        Intent deposit = shadowOf(nav).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), deposit.getComponent().getClassName());
        // The low-balance notice opens BrowserActivity on the deposit URL with student 501 and the
        // amount 500 from the notice.
        assertEquals(DataManager.API_URL + "account/deposit?v=1&student_id=501&price=500&account=0", deposit.getStringExtra(DataManager.URL_BROWSER));
        list.performItemClick(shownRow(list, 1), 1, 1);
        Intent announcement = shadowOf(nav).getNextStartedActivity();
        assertEquals(PortalDetailActivity.class.getName(), announcement.getComponent().getClassName());
        // The announcement notice opens the portal detail screen with announcement id 3.
        assertEquals(3, announcement.getIntExtra(DataManager.ID, 0));
        list.performItemClick(shownRow(list, 2), 2, 2);
        Intent link = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // A link notice opens the site page of element 12 with ACTION_VIEW.
        assertEquals(DataManager.MAIN_SITE_URL + "/index.php?ELEMENT_ID=12", link.getDataString());

        View first = shownRow(list, 0);
        swipeLeft(list, first);
        // After the swipe the row's second child is a group whose first child is the delete button
        // text.
        TextView delete = (TextView) ((ViewGroup) ((ViewGroup) first).getChildAt(1)).getChildAt(0);
        assertEquals("Удалить", delete.getText().toString());
        delete.performClick();
        // Deleting removes the row at once, leaving two, with the announcement first.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0), row(list, 0).contains("Объявление"));

        // Clear empties the list; the short idle lets the empty-list message appear.
        shadowOf(nav).clickMenuItem(R.id.action_clear);
        idleFor(10);
        assertEquals("Новых уведомлений нет", shown(nav, R.id.alert_notification));
        // Only the other address's row is left in the table, so clearing removes just this user's
        // rows.
        assertEquals(1, db.query(DBHelper.TABLE_NOTIFICATIONS, null, null, null, null, null, null).getCount());

        // The refusal of a token signs out, even when the user has left the list meanwhile.
        prefs().edit().putString(DataManager.AUTH_TOKEN, "refused").commit();
        // With the stored token replaced, the clear request is refused.
        shadowOf(nav).clickMenuItem(R.id.action_clear);
        nav.getFragmentManager().executePendingTransactions();
        // The list is left before the refusal is handled, and the sign-out must still happen.
        leave(nav, R.id.nav_body);
        idleUntil(nav::isFinishing);
        assertEquals(AuthActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
        // Sign-out starts AuthActivity and removes the stored user id.
        assertFalse(prefs().contains(DataManager.AUTH_USER_ID));
    }
}
