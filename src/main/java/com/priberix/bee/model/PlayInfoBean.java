/*
 * Plain holder for one step of a sound prompt; the constructor sets all four values, and they are
 * public for direct reads.
 */
package com.priberix.bee.model;

/**
 * One sound of a prompt: pauses (ms) before and after it, its raw resource and its SoundPool id.
 */
public class PlayInfoBean {
    public int beforeDuration;
    public int afterDuration;
    public int resId;
    public int playId;

    public PlayInfoBean(int beforeDuration, int afterDuration, int resId, int playId) {
        this.beforeDuration = beforeDuration;
        this.afterDuration = afterDuration;
        this.resId = resId;
        this.playId = playId;
    }
}
