/*
 * Tests recording and sound effects in the game screen. Key 7 or touches start and stop a
 * recording through the canvas's recorder, read by reflection, and its player and duration are
 * compared with the wall-clock time of the talking frames. A plain action key must start a new
 * player for its sound file, as long as that file, which closes once played.
 */
import java.io.InputStream;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Recording on key 7 and the sound effects, in the running game behind the activation.
 */
public class VoiceTest
{
    /**
     * The key codes of the characters 1, 7 and 8.
     */
    private static final int KEY_1 = 49, KEY_7 = 55, KEY_8 = 56;

    @Test
    public void key7RecordsAndPlaysBackTwiceInARow() throws Exception
    {
        CatGameCanvas game = MidletHarness.play();
        VoiceRecorder recorder = (VoiceRecorder)MidletHarness.field(game, "recorder");
        // Kept so each round can check that playback replaced it.
        Player capture = recorder.player;
        for (int round = 1; round <= 2; round++)
        {
            MidletHarness.press(KEY_7);
            MidletHarness.waitFor("the listen frames, recording", () -> MidletHarness.intField(game, "action") == 5 && CatGameCanvas.speakFlag == 1);
            // The countdown at the start of the recording; after two seconds it must be lower.
            int countdown = MidletHarness.intField(game, "recordCountdown");
            // The countdown overlay's black box reaches below the help ticker's strip.
            MidletHarness.waitFor("the countdown overlay", () -> MidletHarness.pixel(30, 70) == 0);
            // Two seconds of recording, which the 1900 to 3000 ms range below checks.
            Thread.sleep(2000);
            assertTrue("the countdown runs", MidletHarness.intField(game, "recordCountdown") < countdown);
            MidletHarness.press(KEY_7);
            // Taken right after the stop press, so talked runs from stop to the idle cat.
            long stopped = System.currentTimeMillis();
            MidletHarness.waitFor("the talking frames", () -> MidletHarness.intField(game, "action") == 10);
            MidletHarness.waitFor("the idle cat after the playback", () -> MidletHarness.intField(game, "action") == 0);
            long talked = System.currentTimeMillis() - stopped;
            // getDuration is in microseconds, so 2,100,000 becomes 2100 ms.
            long recorded = recorder.player.getDuration() / 1000;
            assertNotSame(capture, recorder.player);
            assertTrue("round " + round + " recorded " + recorded + " ms", recorded >= 1900 && recorded < 3000);
            // The talking frames last about the recording: for 2100 ms, talked must be from 2000
            // up to but not including 3100 ms.
            assertTrue("round " + round + " talked " + talked + " ms for " + recorded + " ms", talked >= recorded - 100 && talked < recorded + 1000);
        }
    }

    /**
     * The record spot on the cat starts a recording and the record button stops it, as key 7 does.
     * Key 7 during another action records nothing.
     */
    @Test
    public void touchesRecordAndKey7WaitsForTheIdleCat() throws Exception
    {
        CatGameCanvas game = MidletHarness.play();
        VoiceRecorder recorder = (VoiceRecorder)MidletHarness.field(game, "recorder");
        // The record spot on the cat; 210,200 below is the record button.
        MidletHarness.touch(150, 190);
        MidletHarness.waitFor("the listen frames, recording", () -> MidletHarness.intField(game, "action") == 5 && CatGameCanvas.speakFlag == 1);
        assertEquals(1, CatGameCanvas.recordState);
        Thread.sleep(1000);
        Player before = recorder.player;
        MidletHarness.touch(210, 200);
        MidletHarness.waitFor("the talking frames", () -> MidletHarness.intField(game, "action") == 10);
        assertNotSame(before, recorder.player);
        MidletHarness.waitFor("the idle cat after the playback", () -> MidletHarness.intField(game, "action") == 0);
        MidletHarness.press(KEY_8);
        MidletHarness.waitFor("drinking", () -> MidletHarness.intField(game, "action") == 1);
        // Key 7 while the cat drinks (action 1).
        MidletHarness.press(KEY_7);
        Thread.sleep(600);
        // speakFlag −1 and recordState 0 show that no recording began.
        assertEquals(-1, CatGameCanvas.speakFlag);
        assertEquals(0, CatGameCanvas.recordState);
    }

    @Test
    public void anActionPlaysItsSoundFile() throws Exception
    {
        CatGameCanvas game = MidletHarness.play();
        // Players are listed oldest first, so the new one is at this index.
        int players = MidletHarness.hostPlayers().size();
        MidletHarness.press(KEY_1);
        MidletHarness.waitFor("a new player", () -> MidletHarness.hostPlayers().size() > players);
        Player player = (Player)MidletHarness.hostPlayers().get(players);
        assertEquals(Player.STARTED, player.getState());
        // The placeholder sounds differ in length: 8 kHz, one byte a sample, after a 44-byte header.
        InputStream file = getClass().getResourceAsStream("/sound/p_belly1.wav");
        // One sample a byte at 8000 a second: an 8044-byte file holds 8000 samples, or 1,000,000
        // µs.
        assertEquals((file.available() - 44) * 1000000L / 8000, player.getDuration());
        MidletHarness.waitFor("the player closed once played", () -> player.getState() == Player.CLOSED);
    }
}
