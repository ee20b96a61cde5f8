/*
 * Exercises MainActivity under Robolectric against a local game server that each test starts on a
 * free loopback port; the app finds it through the robotrain.server system property. Tests open
 * the activity, then drive rounds: pressStart keeps a 4 s gap on the real clock, playRound waits
 * for the view model's answer window, and cup clicks send picks. Replies arrive on other threads,
 * so waitUntil alternates idling the main looper with short real sleeps until a condition holds.
 * The helpers share the server, controller and lastStart fields.
 */
package com.pribenix.robotrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.pribenix.robotrain.game.data.Constants;
import com.pribenix.robotrain.game.domain.UUIDController;
import com.pribenix.robotrain.game.presentation.GameViewModel;
import com.pribenix.robotrain.game.presentation.MoneyController;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/** Drives MainActivity against the stand-in game server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by startServer; failure tests replace it or set it to null, so stopServer checks for
     * null before stopping it.
     */
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    /**
     * Real-clock millis of the last pressStart; it starts at 0, so the first press never waits.
     */
    private long lastStart;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void opensTheGameWithCupsSpreadAndBallUnderTheMiddleCup() throws Exception {
        startServer(100);
        MainActivity activity = open();
        // The outer slot lies more than one cup width from the middle, which shows the cups are
        // spread out rather than stacked.
        assertTrue(slotX(2) > activity.getResources().getDimensionPixelSize(R.dimen.cup_size));
        for (int slot = 0; slot < 3; slot++) {
            assertEquals(slotX(slot), cup(slot).getTranslationX(), 0);
        }
        View ball = activity.findViewById(R.id.ball);
        // Compares pixel centres with integer division, so the ball sits under cup index 1, the
        // middle cup.
        assertEquals(cup(1).getLeft() + cup(1).getWidth() / 2, ball.getLeft() + ball.getWidth() / 2);
        assertEquals(0, ball.getTranslationX(), 0);
        assertState("1", R.drawable.money1, true);
        assertEquals("", text(R.id.flag));
    }

    @Test
    public void creatingTheViewModelStartsTheSessionOnTheServer() throws Exception {
        startServer(100);
        open();
        // The server answers 404 to next for an unknown uuid, so a 200 shows that opening the
        // activity already sent PUT start for this uuid.
        URL next = new URL(System.getProperty("robotrain.server") + "next/" + UUIDController.uuid);
        assertEquals(200, ((HttpURLConnection) next.openConnection()).getResponseCode());
    }

    @Test
    public void startShufflesTheCupsAsTheRoundsSayAndOpensTheAnswerWindow() throws Exception {
        startServer(100);
        open();
        // Frames follow the idled clock, so the lift can be seen midway
        ShadowChoreographer.setPaused(true);
        click(R.id.start_game);
        // Start is disabled at once, before any frame runs.
        assertFalse(controller.get().findViewById(R.id.start_game).isEnabled());
        // After 500 ms of paused-clock frames, cup 1 is caught mid-lift, with a negative Y.
        idle(Duration.ofMillis(500));
        assertTrue(cup(1).getTranslationY() < 0);
        waitUntil(viewModel()::isCanTryAnswer);
        assertCupsStandWherePositionSays();
        // The ball follows cup 1 sideways, so it ends in whichever slot that cup was shuffled to.
        assertEquals(cup(1).getTranslationX(), controller.get().findViewById(R.id.ball).getTranslationX(), 0);
    }

    @Test
    public void aPickInTheAnswerWindowSendsTheSlotOfTheClickedCup() throws Exception {
        startServer(100);
        open();
        ShadowChoreographer.setPaused(true);
        // A click before any round is played leaves cup 1 back at rest after a second of frames.
        cup(1).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(0, cup(1).getTranslationY(), 0);

        playRound();
        // The server keeps the ball under cup index 1, so this pick is right and the score goes
        // from 1 to 2.
        cup(1).performClick();
        // Only the first click of a round counts
        cup(0).performClick();
        waitUntil(() -> text(R.id.score).equals("2"));
        // Gives any request from the cup 0 click time to arrive, so a score change from it would
        // show in the next check.
        Thread.sleep(200);
        idle(Duration.ofSeconds(1));
        assertState("2", R.drawable.money2, true);

        playRound();
        cup(0).performClick();
        // A wrong pick resets the score to 1 and the money to its first stage.
        waitUntil(() -> text(R.id.score).equals("1"));
        assertState("1", R.drawable.money1, true);
    }

    @Test
    public void theWinningPickShowsTheDecryptedFlagAndKeepsStartDisabled() throws Exception {
        // With a win count of 1, a single right pick returns the session key.
        startServer(1);
        open();
        playRound();
        cup(1).performClick();
        waitUntil(() -> !text(R.id.flag).isEmpty());
        // The flag's last line must equal the server message that PUT start sent XORed with the
        // session key.
        assertTrue(text(R.id.flag).endsWith("\n" + GameServer.MESSAGE));
        idle(Duration.ofSeconds(5));
        // Five seconds later, Start is still disabled after the win.
        assertState("2", R.drawable.money2, false);
    }

    @Test
    public void networkErrorsGiveStartBack() throws Exception {
        startServer(100);
        open();
        playRound();
        cup(1).performClick();
        waitUntil(() -> text(R.id.score).equals("2"));
        playRound();
        server.stop(0);
        // Cleared so that stopServer skips the server that is already stopped; the next pick
        // cannot connect.
        server = null;
        cup(1).performClick();
        waitUntil(() -> controller.get().findViewById(R.id.start_game).isEnabled());
        assertState("2", R.drawable.money2, true);
        // A pick that fails on the network keeps the score and shows no toast.
        assertNull(ShadowToast.getLatestToast());

        pressStart();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        // A failed start shows the toast and resets the score to 1.
        assertState("1", R.drawable.money1, true);
        // Pressed again within 4 s: no ball shown, no request
        ShadowToast.reset();
        // A plain click, not pressStart, so it lands within 4 s of the last press.
        click(R.id.start_game);
        idle(Duration.ofSeconds(3));
        assertTrue(controller.get().findViewById(R.id.start_game).isEnabled());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void httpErrorStatusesGiveStartBack() throws Exception {
        startServer(100);
        open();
        playRound();
        // From here on every call is answered 404
        int port = server.getAddress().getPort();
        server.stop(0);
        // Reuses the port so the URL in the property still points here; with no contexts, every
        // path gets 404.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.start();
        cup(1).performClick();
        waitUntil(() -> controller.get().findViewById(R.id.start_game).isEnabled());
        // A 404 on the pick resets the score to 1.
        assertState("1", R.drawable.money1, true);

        // A new session, whose start is answered 404 too
        open();
        pressStart();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertState("1", R.drawable.money1, true);
    }

    @Test
    public void recreatedActivityKeepsThePositionAndThePickOfTheBallsCupIsRight() throws Exception {
        startServer(100);
        open();
        playRound();
        // Applied twice, any position but the first one moves the cups
        for (int round = 0; viewModel().getCurrentPosition().equals(Constants.CUP_INIT_POSITION) && round < 20; round++) {
            cup(1).performClick();
            waitUntil(() -> controller.get().findViewById(R.id.start_game).isEnabled());
            playRound();
        }
        // Copied so that the check after recreate compares against the values held now.
        List<Integer> position = new ArrayList<>(viewModel().getCurrentPosition());
        assertNotEquals(Constants.CUP_INIT_POSITION, position);

        // Recreating the activity keeps the same ViewModel, so the position must survive it.
        controller.recreate();
        idle(Duration.ofMillis(100));
        assertEquals(position, viewModel().getCurrentPosition());
        assertCupsStandWherePositionSays();
        String score = text(R.id.score);
        cup(1).performClick();
        waitUntil(() -> !text(R.id.score).equals(score));
        // A right pick doubles the score, for example "2" becomes "4".
        assertEquals(String.valueOf(Integer.parseInt(score) * 2), text(R.id.score));
    }

    @Test
    public void moneyShowsItsLastStageFromSixOn() {
        ImageView money = new ImageView(RuntimeEnvironment.getApplication());
        // A value of 9 is past the last stage, so the money image stays at money6.
        new MoneyController(money).onMoneyChange(9);
        assertEquals(R.drawable.money6, shadowOf(money.getDrawable()).getCreatedFromResId());
    }

    private void startServer(int wins) throws Exception {
        server = GameServer.start(0, wins);
        // The trailing slash lets callers append paths such as "next/".
        System.setProperty("robotrain.server", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling 100 ms lets the first layout and the posted startup work run.
        idle(Duration.ofMillis(100));
        return controller.get();
    }

    private void playRound() throws InterruptedException {
        pressStart();
        waitUntil(viewModel()::isCanTryAnswer);
    }

    /** Presses Start once the 4 s between presses, on the real clock, have passed. */
    private void pressStart() throws InterruptedException {
        // For example, if the last press was at 1000 and now is 3000, it sleeps 2100 ms; the extra
        // 100 ms is a margin.
        Thread.sleep(Math.max(0, lastStart + 4100 - System.currentTimeMillis()));
        lastStart = System.currentTimeMillis();
        click(R.id.start_game);
    }

    private void assertCupsStandWherePositionSays() {
        List<Integer> position = viewModel().getCurrentPosition();
        for (int slot = 0; slot < 3; slot++) {
            assertEquals(slotX(slot), cup(position.get(slot)).getTranslationX(), 0);
        }
    }

    /** Slots spread evenly across the board, the middle one at 0. */
    private float slotX(int slot) {
        int cup = controller.get().getResources().getDimensionPixelSize(R.dimen.cup_size);
        // Worked example: width 1000 and cup 100 give a gap of (1000-300)/4=175 and a step of 275,
        // so the slots are at -275, 0 and 275.
        return (slot - 1) * ((controller.get().findViewById(R.id.relative_layout).getWidth() - cup * 3) / 4 + cup);
    }

    private void assertState(String score, int money, boolean startEnabled) {
        assertEquals(score, text(R.id.score));
        assertEquals(money, shadowOf(((ImageView) controller.get().findViewById(R.id.money)).getDrawable()).getCreatedFromResId());
        assertEquals(startEnabled, controller.get().findViewById(R.id.start_game).isEnabled());
    }

    private GameViewModel viewModel() {
        // A ViewModelProvider on the activity returns the instance the activity already holds, so
        // no new one is made.
        return new ViewModelProvider(controller.get()).get(GameViewModel.class);
    }

    private View cup(int index) {
        // Maps index 0 to 2 onto cup1 to cup3; any other index throws.
        return controller.get().findViewById(new int[]{R.id.cup1, R.id.cup2, R.id.cup3}[index]);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    /** Idles the main looper in frames of 100 ms. */
    private static void idle(Duration duration) {
        // Rounds up to whole frames: 150 ms idles 200 ms, and zero idles nothing.
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper in steps of 100 ms while replies come in on other threads. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; !condition.getAsBoolean(); step++) {
            // After 500 steps of at least 110 ms, about 55 s, the test fails.
            assertTrue("timed out", step < 500);
            idle(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
