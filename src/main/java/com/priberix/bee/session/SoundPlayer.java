/*
 * Plays feedback sounds and vibration for numeric prompt types through a shared SoundPool.
 * playSound sets the playing flag and drops any request made while it is set. loadAndPlay builds
 * the prompt's sound list, loading each raw resource once and reusing its sound ID later.
 * playSequence starts once every listed sound is loaded and plays them in order on a pooled
 * thread. The flag is cleared when the sequence ends, when the list is empty, or when loading
 * throws.
 */
package com.priberix.bee.session;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.priberix.bee.R;
import com.priberix.bee.model.PlayInfoBean;
import com.priberix.bee.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundPlayer {

    private static final String TAG = SoundPlayer.class.getSimpleName();
    /**
     * Shared instance; getInstance keeps the context from its first call and ignores contexts
     * passed later.
     */
    private static SoundPlayer instance = null;

    private AudioManager audioManager;
    /**
     * Read once at construction and only logged; playSequence reads the volume again for each
     * sequence.
     */
    private int currentVolume;
    private Context context;
    private Vibrator vibrator;
    private SoundPool soundPool;
    private List<PlayInfoBean> playInfos;
    /**
     * Counts the sounds of the current list that are ready, whether from a cached sound ID or a
     * load callback; it is reset whenever a new list is built.
     */
    private int loadedCount;
    /**
     * Maps a raw resource ID to its SoundPool sound ID; a missing key reads as 0, which marks a
     * resource not yet loaded.
     */
    private final SparseIntArray soundIds = new SparseIntArray();
    private boolean playing = false;

    public SoundPlayer(Context context) {
        this.context = context;
        initServices();
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    private void initServices() {
        if (null == audioManager) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtils.debug(TAG, "current volume: "+ currentVolume);
    }

    public void playSound(int type) {
        LogUtils.debug(TAG, "PS1_isPlaying: " + playing);
        // A prompt requested while another is loading or playing is dropped, not queued.
        if (!playing) {
            playing = true;
            playWithListener(type, 0, null);
        }
    }

    private void loadAndPlay(int soundType, String barcode, final PlayCompleteListener playCompleteListener) {
        try {
            if (playInfos == null) {
                playInfos = new ArrayList<PlayInfoBean>();
            } else {
                loadedCount = 0;
                playInfos.clear();
            }
            if (soundPool == null) {
                // At most one stream, on the music stream, so the gain computed in playSequence
                // follows the media volume.
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            // SoundPool loads asynchronously, so playback starts only after every sound queued
            // below has reported completion or was kept from an earlier prompt. The listener is replaced on each call so it captures
            // this call's list and completion listener.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    LogUtils.info("OnLoadCompleteListener", "Sound " + sampleId);
                    loadedCount++;
                    if (playInfos.size() == loadedCount) {
                        LogUtils.debug(TAG, "load src complete!: " + loadedCount);
                        playSequence(playInfos, playCompleteListener);
                    }
                }
            });
            // Type 5 only vibrates, and type 2 vibrates before playing the warning; any type not
            // listed adds nothing and ends in the empty-list branch.
            switch (soundType) {
                // 失败：先播放失败提示音，再提示条码无效
                case 3:
                    playInfos.add(createPlayInfo(0, 1000, R.raw.pick_error));
                    playInfos.add(createSilentInfo(0, R.raw.invalid_bar_code));
                    break;
                case 2:
                    vibrate(1000);
                    playInfos.add(createSilentInfo(0, R.raw.warrning));
                    break;
                case 5:
                    vibrate(1000);
                    break;
                case 4:
                    playInfos.add(createPlayInfo(0, 1000, R.raw.pick_error));
                    playInfos.add(createSilentInfo(0, R.raw.scan_repeate));
                    break;
                case 1100:
                    playInfos.add(createPlayInfo(0, 1000, R.raw.pick_success));
                    break;
                case 1:
                    playInfos.add(createSilentInfo(0, R.raw.pick_codeuclear));
                    break;
            }
            // Example: the first type 3 request loads two sounds, loadedCount stays 0, and the
            // second callback brings it to 2 and starts playback. On a later request both IDs are
            // cached, loadedCount is already 2, and the branch below plays at once. If only the
            // first ID is cached, loadedCount is 1 and a single callback reaches 2.
            if (playInfos.isEmpty()) {
                // 没有需要加载的音频时不会收到加载回调，直接结束播放状态
                playing = false;
            } else if (playInfos.size() == loadedCount) {
                // Every sound was kept from an earlier prompt, so no callback will come.
                playSequence(playInfos, playCompleteListener);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "播放音频报错！");
            // Clearing the flag here keeps a failed load from blocking every later prompt.
            playing = false;
            e.printStackTrace();
        }

    }

    private void playWithListener(int soundType, int barcode, PlayCompleteListener playCompleteListener) {
        loadAndPlay(soundType, String.valueOf(barcode), playCompleteListener);
    }

    private void vibrate(long duration) {
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }

    }

    public void playSequence(final List<PlayInfoBean> infos, final PlayCompleteListener completeListener) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        // The volume ratio (6 of 15 gives 0.4) is used as both the left and right gain, so prompts
        // follow the device's media volume.
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final float rate = (float) cur / (float)max;

        // Playback and its sleeps run on a default-pool thread, so the caller is not held up by
        // the pauses.
        ThreadPools.getDefaultPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.debug(TAG,"infos size: " + infos.size());
                    for (PlayInfoBean bean : infos) {
                        if (bean.beforeDuration > 0) {
                            try {
                                Thread.sleep(bean.beforeDuration);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        LogUtils.debug(TAG, "sound id>>>: "+ bean.playId);
                        // play returns at once; only the sleeps around it space the sounds of one
                        // prompt apart.
                        soundPool.play(bean.playId, rate, rate, 1, 0, 1);
                        if (bean.afterDuration > 0) {
                            try {
                                Thread.sleep(bean.afterDuration);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "voice play wrong!!!!!!!!!");
                }

                // Reached after success or a caught exception, so the flag is released in both
                // cases; completeListener then runs on the pool thread.
                playing = false;
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
        });
    }

    private PlayInfoBean createSilentInfo(int afterDuration, int id) {
        return createPlayInfo(afterDuration, 0, id);
    }

    private PlayInfoBean createPlayInfo(int afterDuration, int duration, int id) {
        // A raw sound is loaded once and its sound ID kept for later prompts; a kept one counts as
        // loaded at once. Each load produces one completion callback, and the returned sound ID is
        // what play() uses later.
        int soundId = soundIds.get(id);
        if (soundId == 0) {
            soundId = soundPool.load(context, id, 1);
            soundIds.put(id, soundId);
        } else {
            loadedCount++;
        }
        return new PlayInfoBean(afterDuration, duration, id, soundId);
    }

    public interface PlayCompleteListener {
        void onComplete();
    }
}
