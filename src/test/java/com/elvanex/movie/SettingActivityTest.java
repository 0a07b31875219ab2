/*
 * Drives SettingActivity's Trakt device-code login, logout, token refresh and phone/TV layout
 * switch against TraktStandIn. Results are read from the "mycache" preferences, where the screen
 * keeps tokenTrakt and expires_date. The app's network answers arrive on the main looper, so the
 * tests alternate idling and sleeping (waitFor, answers), and idleFor advances the looper clock so
 * the app's delayed polls fire without real waiting. A login taps the first settings row, reads
 * the code from the dialog and approves it through TraktStandIn, as the user's browser would.
 */
package com.elvanex.movie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.android.volley.NetworkDispatcher;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.HistoryActivity;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.View.Activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the same preferences TraktStandIn.signIn writes, so a test can sign in before the
     * screen opens.
     */
    private final SharedPreferences cache = context.getSharedPreferences("mycache", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TraktStandIn.start();
        // The phone layout is set before every test, so each screen opens with the drawer unless a
        // test switches it.
        Utils.setLayoutTV(context, 1);
    }

    /** Settings as the menu opens it: no extras. */
    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, new Intent(context, SettingActivity.class)).setup().get();
        // Lets the work the screen posted while starting run before the test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView row(SettingActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.gridview_settings);
        // Nothing lays the list out in a window, so measure and layout are forced here; without
        // them the list has no children and getChildAt(0) fails.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // Row 0 is the Trakt row, whose title reads "Trakt Login" or "Trakt Logout" depending on
        // whether a token is stored.
        return rows.getChildAt(0).findViewById(R.id.titleMenuPl);
    }

    @Test
    public void loginStoresTheTokenTheUserApproved() {
        SettingActivity settings = open();
        TextView login = row(settings);
        assertEquals("Trakt Login", login.getText().toString());
        ((android.view.View) login.getParent()).performClick();

        // The dialog appears only after the device-code request is answered, so the test waits for
        // it.
        TraktStandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = ((TextView) dialog.findViewById(R.id.txtCode)).getText().toString();
        TraktStandIn.approve(code, "login");
        // The app asks again after the interval the server gave.
        TraktStandIn.waitFor(() -> {
            // Each try moves the clock one second, so the delayed poll comes due quickly. waitFor
            // gives up after 750 tries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !cache.getString("tokenTrakt", "").isEmpty();
        });

        String token = cache.getString("tokenTrakt", "");
        // The stored token is checked by using it: an authorised call answers 200.
        assertEquals(200, TraktStandIn.call("GET", "/sync/last_activities", token, null).status);
        assertFalse(dialog.isShowing());
        assertEquals("Trakt Logout", row(settings).getText().toString());
    }

    @Test
    public void logoutWipesLocalDataAndRevokesTheToken() {
        // signIn stores a token first, so the screen opens in the logged-in state.
        String token = TraktStandIn.signIn(context, "logout");
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // One history row and one bookmark row are added, so the wipe shows as both counts
        // dropping to 0.
        new HistoryModel(host).addHistory(new MovieBaseInfo("a1", "0", "10104", "0", "Northbound", ""));
        new BookmarkModel(host).addBookmark(new MovieBaseInfo("a2", "0", "10105", "0", "Clockwork Garden", ""));
        SettingActivity settings = open();
        TextView logout = row(settings);
        assertEquals("Trakt Logout", logout.getText().toString());

        ((android.view.View) logout.getParent()).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A 401 for the old token shows that the revocation reached the server.
        TraktStandIn.waitFor(() -> TraktStandIn.call("GET", "/sync/last_activities", token, null).status == 401);

        // The null and -1 defaults make a missing key fail these asserts, so logout must write ""
        // and 0 explicitly.
        assertEquals("", cache.getString("tokenTrakt", null));
        assertEquals(0, cache.getLong("expires_date", -1));
        assertEquals(0, new HistoryModel(host).getListHistory().getCount());
        assertEquals(0, new BookmarkModel(host).getListBookmark().getCount());
        assertEquals("Trakt Login", row(settings).getText().toString());
    }

    @Test
    public void expiredTokenIsRefreshedOnOpen() {
        String token = TraktStandIn.signIn(context, "refresh");
        // An expiry 1 ms before now makes the stored token count as expired when the screen opens.
        cache.edit().putLong("expires_date", Utils.getCurrentMilisecond() - 1).commit();
        open();
        // Waits until a token different from the signed-in one is stored.
        TraktStandIn.waitFor(() -> !cache.getString("tokenTrakt", "").equals(token));

        assertEquals(200, TraktStandIn.call("GET", "/sync/last_activities", cache.getString("tokenTrakt", ""), null).status);
        assertTrue(cache.getLong("expires_date", 0) > Utils.getCurrentMilisecond());
    }

    @Test
    public void layoutSwitchChangesTheScreensOnce() {
        SettingActivity phone = open();
        // drawer_layout exists only in the phone layout, and recycleMenuProl only in the TV
        // layout.
        assertNotNull(phone.findViewById(R.id.drawer_layout));

        phone.findViewById(R.id.radio_tv_layout).performClick();
        assertTrue(phone.isFinishing());
        // The switch finishes the phone screen; the intent it started is built here to get the TV
        // screen.
        SettingActivity tv = Robolectric.buildActivity(SettingActivity.class, shadowOf(phone).getNextStartedActivity()).setup().get();
        assertNotNull(tv.findViewById(R.id.recycleMenuProl));
        assertTrue(HomeActivity.isTV);

        // The screens opened next follow, and none relaunches itself again.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent(context, HistoryActivity.class)
                .putExtra("title", "Bookmarks").putExtra("index", "4")).setup().get();
        // A screen opened after the switch already shows the TV menu and does not finish or start
        // itself again.
        assertNotNull(history.findViewById(R.id.lnr_menu_tv));
        assertFalse(history.isFinishing());
        assertFalse(tv.isFinishing());
        assertNull(shadowOf(history).getNextStartedActivity());
        assertNull(shadowOf(tv).getNextStartedActivity());
    }

    /** Lets the app's requests be answered, the clock standing still. */
    private static void answers() throws InterruptedException {
        // 25 rounds of idling with 20 ms sleeps give background answers about half a second of
        // real time. idleMainLooper runs only tasks already due, so the app's timers do not move.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps Trakt Login; the code's dialog shows and the first poll is answered. */
    private static Dialog login(SettingActivity settings) throws InterruptedException {
        // The earlier dialog is remembered, so a second login in the same test waits for a new
        // dialog and not the old one.
        Dialog before = ShadowDialog.getLatestDialog();
        ((android.view.View) row(settings).getParent()).performClick();
        TraktStandIn.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // Lets the first poll be sent and answered before the caller goes on.
        answers();
        return ShadowDialog.getLatestDialog();
    }

    private static String code(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txtCode)).getText().toString();
    }

    @Test
    public void cancelStopsThePolling() throws Exception {
        Dialog dialog = login(open());
        // Five seconds on the clock bring the next poll due.
        idleFor(5);
        // Cancel while the poll that just left is on its way.
        dialog.findViewById(R.id.btnCancel).performClick();
        answers();
        // The code is approved only after the cancel; a poll still running during the next ten
        // seconds would pick up a token.
        TraktStandIn.approve(code(dialog), "cancel");
        idleFor(10);
        answers();

        assertEquals("", cache.getString("tokenTrakt", ""));
        // No poll came for the code since.
        assertEquals(200, TraktStandIn.call("POST", "/activate", null, "user=cancel&user_code=" + code(dialog), true).status);
    }

    @Test
    public void approvalAnsweredAfterCancelLogsNobodyIn() throws Exception {
        Dialog dialog = login(open());
        // Approved before the cancel, so a poll may be answered with a token after the cancel; the
        // app must not store it.
        TraktStandIn.approve(code(dialog), "late");
        idleFor(5);
        dialog.findViewById(R.id.btnCancel).performClick();
        answers();

        assertEquals("", cache.getString("tokenTrakt", ""));
    }

    @Test
    public void loginAgainOutlivesTheFirstCountdown() throws Exception {
        SettingActivity settings = open();
        login(settings).findViewById(R.id.btnCancel).performClick();
        // The first code's dialog was cancelled 60 seconds before the second login starts.
        idleFor(60);
        Dialog again = login(settings);
        // Past the first code's ten minutes, within the second's.
        idleFor(541);

        // A countdown left over from the first code would have closed this dialog.
        assertTrue(again.isShowing());
    }

    @Test
    public void pollingKeepsToOneRequestQueue() throws Exception {
        SettingActivity settings = open();
        // Counted before the login, so workers left by the screen's start or by other tests are
        // not counted.
        int before = volleyWorkers();
        login(settings);
        // Six polls, five seconds apart, each one answered.
        for (int poll = 0; poll < 6; poll++) {
            idleFor(5);
            answers();
        }

        // The code request's queue and the polls' queue, four workers each.
        assertEquals(8, volleyWorkers() - before);
    }

    private static int volleyWorkers() {
        int workers = 0;
        // NetworkDispatcher threads are Volley's network workers, and getAllStackTraces lists only
        // live threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            workers += thread instanceof NetworkDispatcher ? 1 : 0;
        }
        return workers;
    }
}
