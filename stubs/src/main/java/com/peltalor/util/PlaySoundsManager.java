/* Stand-in for the maker's com.peltalor.util library (absent from this source): plays the configured alert sounds (by index) one after another on a background thread with javax.sound; without an audio device it only logs. */
package com.peltalor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.Logger;

public final class PlaySoundsManager {

    private static final Logger logger = Logger.getLogger(PlaySoundsManager.class);

    private static final PlaySoundsManager INSTANCE = new PlaySoundsManager();

    /** Sound index to the bytes of its file. */
    private final Map<Integer, byte[]> cache = new HashMap<Integer, byte[]>();

    /** Plays the queued sounds one at a time. */
    private final ExecutorService player = Executors.newSingleThreadExecutor(new DaemonThreadFactory("Sound player"));

    private boolean noDeviceReported;

    private PlaySoundsManager() {
    }

    public static PlaySoundsManager getInstance() {
        return INSTANCE;
    }

    /** Reads the sound files; index i of the array is sound i (null entries have no sound). */
    public void initialize(URL[] soundFiles) {
        if (soundFiles == null) {
            return;
        }
        for (int i = 0; i < soundFiles.length; i++) {
            cacheSoundForIndex(i, soundFiles[i]);
        }
    }

    /** Reads (or with null forgets) the sound of the index. */
    public void cacheSoundForIndex(int index, URL url) {
        byte[] data = null;
        if (url != null) {
            try {
                data = read(url);
            } catch (IOException e) {
                logger.warn("Cannot read sound " + index + " from " + url + ": " + e.getMessage());
            }
        }
        synchronized (cache) {
            if (data == null) {
                cache.remove(Integer.valueOf(index));
            } else {
                cache.put(Integer.valueOf(index), data);
            }
        }
    }

    /** Queues the sound of the index to be played after those already queued. */
    public void setSoundIndexForQueue(final int index) {
        final byte[] data;
        synchronized (cache) {
            data = cache.get(Integer.valueOf(index));
        }
        if (data == null) {
            logger.debug("No sound for index " + index);
            return;
        }
        player.execute(new Runnable() {
            public void run() {
                play(index, data);
            }
        });
    }

    private void play(int index, byte[] data) {
        AudioInputStream in = null;
        SourceDataLine line = null;
        try {
            in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            AudioFormat format = in.getFormat();
            line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
            line.open(format);
            line.start();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                line.write(buffer, 0, n);
            }
            line.drain();
        } catch (UnsupportedAudioFileException e) {
            logger.warn("Sound " + index + " is not in a supported format");
        } catch (LineUnavailableException e) {
            reportNoDevice(e);
        } catch (IllegalArgumentException e) {
            reportNoDevice(e);
        } catch (IOException e) {
            logger.warn("Cannot play sound " + index + ": " + e.getMessage());
        } catch (RuntimeException e) {
            logger.warn("Cannot play sound " + index + ": " + e);
        } finally {
            if (line != null) {
                line.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    private synchronized void reportNoDevice(Exception e) {
        if (!noDeviceReported) {
            noDeviceReported = true;
            logger.warn("No audio device to play sounds on: " + e.getMessage());
        }
    }

    private static byte[] read(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOStreams.copyFromInputStreamToOutputStream(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
