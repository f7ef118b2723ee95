package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

/**
 * Stand-in for the phone's microphone ("capture://audio" with its RecordControl, JSR-135), made by
 * the stand-in Manager. It hears silence: commit() writes to the record stream a WAV of silence as
 * long as the recording ran.
 */
class CapturePlayer extends WavPlayer implements RecordControl
{
    /**
     * 8 kHz, 8-bit mono: one byte a sample, and 0x80 is silence.
     */
    private static final int RATE = 8000;
    private OutputStream stream;
    private long recordedMillis;
    private long recordStart = -1;

    CapturePlayer()
    {
        super(TIME_UNKNOWN, "audio/x-wav");
    }

    public Control[] getControls()
    {
        return new Control[] { this };
    }

    public Control getControl(String type)
    {
        return type.endsWith("RecordControl") ? this : null;
    }

    public void setRecordStream(OutputStream stream)
    {
        this.stream = stream;
        recordedMillis = 0;
    }

    public void startRecord()
    {
        // Timing starts here even if the player is not started, unlike JSR-135, which records only
        // once the player starts.
        if (recordStart < 0)
        {
            recordStart = System.currentTimeMillis();
        }
    }

    public void stopRecord()
    {
        if (recordStart >= 0)
        {
            recordedMillis += System.currentTimeMillis() - recordStart;
            recordStart = -1;
        }
    }

    /**
     * Ends the recording; a new one needs a new record stream.
     */
    public void commit() throws IOException
    {
        stopRecord();
        int samples = (int)(recordedMillis * RATE / 1000);
        byte[] wav = new byte[44 + samples];
        System.arraycopy("RIFF    WAVEfmt ".getBytes(), 0, wav, 0, 16);
        writeLittleEndian(wav, 4, 36 + samples, 4);
        writeLittleEndian(wav, 16, 16, 4);
        writeLittleEndian(wav, 20, 1, 2);       // PCM
        writeLittleEndian(wav, 22, 1, 2);       // mono
        writeLittleEndian(wav, 24, RATE, 4);    // samples a second
        writeLittleEndian(wav, 28, RATE, 4);    // bytes a second
        writeLittleEndian(wav, 32, 1, 2);       // bytes a sample
        writeLittleEndian(wav, 34, 8, 2);       // bits a sample
        System.arraycopy("data".getBytes(), 0, wav, 36, 4);
        writeLittleEndian(wav, 40, samples, 4);
        for (int i = 44; i < wav.length; i++)
        {
            wav[i] = (byte)0x80;
        }
        stream.write(wav);
        stream.flush();
        stream = null;
        recordedMillis = 0;
    }
}
