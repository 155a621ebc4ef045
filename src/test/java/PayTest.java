/*
 * Tests the paid parts of the game through the emulator's SMS connection: a trial under ten
 * minutes of counted play, the activation request once ten minutes are reached, sent and unsent
 * SMS outcomes, medal purchases in the shop, and a QB payment refused by a local forum server.
 * Play time is faked by setting gameStartTime back and calling resumeTimer. The harness's paySms
 * drives the cost screen, and Connection.answerSent decides whether the SMS counts as sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class PayTest extends GameHarness {
    /** Game menu, prepare screen, after the given play time has been counted and saved. */
    void toPrepare(long playedMillis) throws Exception {
        // toPrepare must start from the title, since the two fire presses go through the game menu
        // to the prepare screen (state 9).
        startToTitle();
        set(game, "gameStartTime", System.currentTimeMillis() - playedMillis);
        game.resumeTimer();
        key(-5);
        key(-5);
        assertEquals(9, game.getState());
    }

    @Test
    public void trialPlaysUnderTenMinutesAndCountsPlayAfterEachResume() throws Exception {
        // 590000 ms is 10 s under the ten-minute limit, so Start opens no pay screen (pay state
        // -1) and goes on through state 10 to the round.
        toPrepare(590000);
        key(-6);
        assertEquals(-1, GamePayCanvas.gameState);
        waitFor(() -> game.getState() == 10, 5000);
        assertTrue(game.fullVersion);
        waitFor(() -> game.getState() == 18, 15000);
        // The left soft key leaves the round and records lastActiveTime; after the right soft key
        // resumes it, a second left soft press must store a later time, which shows play is
        // counted again after each resume.
        key(-6);
        long played = game.lastActiveTime;
        // the right soft key resumes the round with its clock running, as the resume row does
        key(-7);
        assertEquals(18, game.getState());
        key(-6);
        assertTrue(game.lastActiveTime > played);
    }

    @Test
    public void afterTenMinutesStartAsksActivationAndAnUnsentSmsLeavesATrial() throws Exception {
        // Exactly 600000 ms reaches the limit, so Start brings up the cost list with pay item 2,
        // the activation.
        toPrepare(600000);
        key(-6);
        assertEquals(GamePayCanvas.STATE_PAY_LIST, GamePayCanvas.gameState);
        assertEquals(2, GamePayCanvas.gSelectIndex);
        assertTrue(game.gCharge[0].startsWith("Kích hoạt"));
        // answerSent is false here, reset by the After method, so the SMS fails and the exit check
        // shows the failure text.
        paySms();
        assertEquals(GamePayCanvas.STATE_EXIT_CHECK, GamePayCanvas.gameState);
        assertEquals("Gửi tin nhắn SMS không thành công!", GamePayCanvas.gMessage[0]);
        key(-7);
        assertEquals(-1, GamePayCanvas.gameState);
        waitFor(() -> game.getState() == 17, 5000);
        assertTrue(game.fullVersion);
        // After the failed SMS the game is still a trial, so Start asks for activation again.
        key(-5, -5, -6);
        assertEquals(GamePayCanvas.STATE_PAY_LIST, GamePayCanvas.gameState);
    }

    @Test
    public void sentActivationSmsUnlocksTheGameAndIsKept() throws Exception {
        toPrepare(600000);
        key(-6);
        Connection.answerSent = true;
        paySms();
        assertEquals("SMS được gửi thành công!", GamePayCanvas.gMessage[0]);
        // The last SMS the connection recorded carries the activation code.
        assertTrue(Connection.sent.get(Connection.sent.size() - 1).contains("C03 S03"));
        key(-6);
        assertFalse(game.fullVersion);
        waitFor(() -> game.getState() == 18, 15000);
        stopGame();
        // fullVersion being false after a fresh start shows the activation was saved to the record
        // store.
        startToTitle();
        assertFalse(game.fullVersion);
    }

    @Test
    public void activatedShopOffersMedalsWhenTooFewAndSellsAnItem() throws Exception {
        activateAndBuyModes();
        assertEquals(1, get(game, "medals"));
        key(-7, -2, -2, -2, -5);
        assertEquals(14, game.getState());
        // the last scene costs 2 medals: one medal is too few, so pay item 3 (two medals) is offered
        key(-3);
        assertEquals(16, get(game, "shopRow"));
        key(-5);
        assertEquals(15, game.getState());
        key(-6);
        // The shop hands over to the pay canvas with item 3 while the game stays on the shop
        // screen (14).
        assertEquals(3, GamePayCanvas.gSelectIndex);
        assertEquals(14, game.getState());
        paySms();
        key(-6);
        // Two medals bought on top of the one already held make 3; buying the scene then spends 2
        // of them.
        assertEquals(3, get(game, "medals"));
        key(-5, -6);
        assertEquals(1, get(game, "medals"));
        assertTrue(((java.util.Vector) get(game, "sceneList")).contains("Nhà hát đường phố"));
    }

    @Test
    public void qbPaymentIsRefusedByTheServer() throws Exception {
        // Port 0 lets the system pick a free port, and the server's real port is then written into
        // the MIDlet's Forum-Server attribute.
        ForumServer server = ForumServer.start(0);
        emulator.setProperty("Forum-Server", "http://127.0.0.1:" + server.port());
        try {
            toPrepare(600000);
            // Start, then OK on the cost list, then down moves the pay mode from SMS to QB (mode
            // 1).
            key(-6, -6, -2);
            assertEquals(1, game.gCurrPayMode);
            key(-6);
            waitFor(() -> GamePayCanvas.gameState == GamePayCanvas.STATE_EXIT_CHECK && GamePayCanvas.gMessage != null
                    && GamePayCanvas.gMessage[0].startsWith("Thanh toán QB"), 5000);
        } finally {
            // The server is stopped even when a wait or an assert fails.
            server.stop();
        }
    }
}
