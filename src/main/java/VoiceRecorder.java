import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Records the microphone into memory and plays the recording back, through the Mobile Media API.
 */
public final class VoiceRecorder
{
/**
 * The capture player until the first playback, then the player of the last recording. The canvas
 * reads its state while the talking frames are on screen.
 */
public Player player;
private Player capture;
private RecordControl recordControl;
private ByteArrayOutputStream recording;

/**
 * Prepares the capture player, so `player` is set as soon as the recorder exists.
 */
public VoiceRecorder()
{
    try
    {
        capture = Manager.createPlayer("capture://audio");
        capture.realize();
        recordControl = (RecordControl)capture.getControl("RecordControl");
        // player starts as the capture player. The first playRecording therefore keeps it, and the
        // one realized capture serves every recording.
        player = capture;
    }
    catch(Exception e)
    {
        System.out.println("VoiceRecorder()   " + e);
    }
}

public void startRecording()
{
    try
    {
        // A new stream each time, because commit ends the record stream and the next recording
        // needs one set again.
        recording = new ByteArrayOutputStream();
        recordControl.setRecordStream(recording);
        recordControl.startRecord();
        capture.start();
    }
    catch(Exception e)
    {
        System.out.println("VoiceRecorder.startRecording()   " + e);
    }
}

/**
 * Stops and commits the recording, which then holds the whole sound.
 */
public void stopRecording()
{
    try
    {
        recordControl.stopRecord();
        recordControl.commit();
        capture.stop();
    }
    catch(Exception e)
    {
        System.out.println("VoiceRecorder.stopRecording()   " + e);
    }
}

public void playRecording()
{
    try
    {
        // Only an earlier playback player is closed. The capture player stays open for the next
        // recording.
        if (player != capture)
        {
            player.close();
        }
        // If the constructor failed, or nothing was recorded yet, this fails on null. The
        // exception is only printed.
        player = Manager.createPlayer(new ByteArrayInputStream(recording.toByteArray()), "audio/x-wav");
        player.realize();
        player.prefetch();
        player.start();
    }
    catch(Exception e)
    {
        System.out.println("VoiceRecorder.playRecording()   " + e);
    }
}
}
