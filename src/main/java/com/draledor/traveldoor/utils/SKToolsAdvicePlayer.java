package com.draledor.traveldoor.utils;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a navigation advice: the audio files the route advisor names, one after another. An advice
 * of at least the priority of the one playing cuts it short; a lower one is dropped.
 */
public class SKToolsAdvicePlayer {

    private static SKToolsAdvicePlayer instance;

    private MediaPlayer player;
    private int playingPriority;

    public static synchronized SKToolsAdvicePlayer getInstance() {
        if (instance == null)
            instance = new SKToolsAdvicePlayer();
        return instance;
    }

    /**
     * Files that do not exist are skipped; with none left nothing is played.
     */
    public synchronized void playAdvice(String[] audioFiles, int priority) {
        if (player != null && priority < playingPriority)
            return;
        List<String> files = new ArrayList<String>();
        if (audioFiles != null) {
            for (String file : audioFiles) {
                if (file != null && new File(file).isFile())
                    files.add(file);
            }
        }
        if (files.isEmpty())
            return;
        stop();
        playingPriority = priority;
        playFrom(files, 0);
    }

    private void playFrom(final List<String> files, final int index) {
        if (index >= files.size()) {
            stop();
            return;
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
            } else {
                player.reset();
            }
            player.setDataSource(files.get(index));
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (SKToolsAdvicePlayer.this) {
                        if (mp == player)
                            playFrom(files, index + 1);
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.w("SKToolsAdvicePlayer", "Cannot play " + files.get(index), e);
            playFrom(files, index + 1);
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
