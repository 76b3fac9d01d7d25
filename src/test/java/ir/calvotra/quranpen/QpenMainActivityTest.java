/*
 * Tests the main screen: its surah, juz and page lists, and the service it starts to post a
 * notification about a companion app. It also covers the drawer item that opens AboutActivity, the
 * surah search typed with Persian yeh, and the exit dialog shown on back.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QpenMainActivityTest {

    @Test
    public void opensWithItsListsAndADrawerItemOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        QpenMainActivity main = Robolectric.buildActivity(QpenMainActivity.class).setup().visible().get();
        assertEquals(114, ((ListView) main.findViewById(R.id.listViewSurah)).getAdapter().getCount());
        assertEquals(31, ((ListView) main.findViewById(R.id.listViewJoz)).getAdapter().getCount());
        assertEquals(605, ((ListView) main.findViewById(R.id.listViewPage)).getAdapter().getCount());

        // the host runs the service the screen starts: it tells once about the companion app
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric records a started service but does not run it, so the test builds it from
        // the captured intent and calls startCommand with flags 0 and start id 1.
        Robolectric.buildService(AppsNotifierService.class, service).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(AppsNotifierService.NOTIFICATION_ID));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View drawerView = main.findViewById(R.id.navigation_drawer);
        // Opening without animation makes isDrawerOpen true at once, with no looper time needed.
        drawer.openDrawer(drawerView, false);
        NavigationDrawerFragment fragment = (NavigationDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        assertTrue(fragment.isDrawerOpen());

        ListView items = (ListView) fragment.getView();
        // Position 6 of the drawer list is the About item. getChildAt needs laid-out children,
        // which the visible() call on the activity provides.
        items.performItemClick(items.getChildAt(6), 6, 6);
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(AboutActivity.class, next).setup().get().findViewById(R.id.page_text));
    }

    @Test
    public void aNameTypedWithPersianYehFindsItsSurahUnderItsOwnNumber() {
        QpenMainActivity main = Robolectric.buildActivity(QpenMainActivity.class).setup().visible().get();
        ((EditText) main.findViewById(R.id.editText1)).setText("یوسف");
        ListView surahs = (ListView) main.findViewById(R.id.listViewSurah);
        assertEquals(1, surahs.getAdapter().getCount());
        View row = surahs.getAdapter().getView(0, null, surahs);
        // The row shows the surah's own number 12 in Arabic-Indic digits, not its position 1 in
        // the filtered list.
        assertEquals("\u0661\u0662", ((TextView) row.findViewById(R.id.txt_sur_num)).getText().toString());
    }

    @Test
    public void exitDialogFinishesTheScreen() {
        QpenMainActivity main = Robolectric.buildActivity(QpenMainActivity.class).setup().get();
        // Back does not finish the screen directly; it shows the exit dialog, and the dialog's
        // exit button finishes it.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
