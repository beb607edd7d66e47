/*
 * A lazily created singleton that loads one raw sound into a SoundPool and replays it. init must
 * run before play, and destroy releases the pool so the next getInstance builds a fresh instance
 * that needs init again.
 */
package com.evritor.workform.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.zhzy.server.R;

/**
 * 播放提示音工具类
 */

public class SoundUtils{

    private SoundPool mSoundPool;
    private int mSoundID;
    private Handler mHandler;

    private static SoundUtils sInstance;

    /**
     * LOOP serves two roles: the pool's maximum number of simultaneous streams and play's loop
     * count, so each play sounds once plus three repeats.
     */
    private final static int LOOP = 3;

    public static SoundUtils getInstance(){
        if(sInstance == null){
            sInstance = new SoundUtils();
        }
        return sInstance;
    }

    private SoundUtils(){
        mSoundPool = new SoundPool(LOOP, AudioManager.STREAM_MUSIC, 0);
    }

    public void init(Context context){
        mSoundID = mSoundPool.load(context, R.raw.new_ticket_male, 1);
    }

    public void play(){
        mSoundPool.play(mSoundID, 1, 1, 0, LOOP, 1);
    }

    /**
     * After release the SoundPool can't be used again, so the next getInstance makes a new one.
     */
    public void destroy(){
        mSoundPool.release();
        sInstance = null;
    }
}
