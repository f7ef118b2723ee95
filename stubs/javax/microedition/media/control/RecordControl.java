package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * Stand-in for the Mobile Media API's (JSR-135) RecordControl, which MicroEmulator lacks: the
 * members that VoiceRecorder calls. The stand-in capture player behind the stand-in Manager
 * implements it.
 */
public interface RecordControl extends Control
{
    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
