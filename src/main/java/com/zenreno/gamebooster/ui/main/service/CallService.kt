/*
 * Listens to the phone's call state while running. It acts only when CHAT_BACKUP is on, a game
 * list is stored and DataHolder.isBoostPkg is true. When a call rings, it remembers the foreground
 * package, pauses BoostService detection through DataHolder, shortens the poll delay and turns the
 * speakerphone on at full call volume. Answering that ringing call relaunches the remembered
 * package, and going idle turns the speaker off and resumes detection. preState ties these
 * callbacks together, so the answer and hang-up steps react only after a ring.
 */
package com.zenreno.gamebooster.ui.main.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.utils.DataHolder
import com.zenreno.gamebooster.utils.SpConfigs

class CallService : Service() {

    /**
     * The call state seen last, one of the TelephonyManager CALL_STATE values.
     */
    private var preState: Int = TelephonyManager.CALL_STATE_IDLE
    /**
     * Package that was in front when ringing began, kept for relaunching after the call is
     * answered; it is null until the first ring.
     */
    private var pkgName: String? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.e("sheng", "callservice created")
        val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        // Property initializers run at construction, before onCreate, so phoneStateListener,
        // although declared below, is already set here.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    private val phoneStateListener = object : PhoneStateListener() {

        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            if (SPUtils.getSharedBooleanData(SpConfigs.CHAT_BACKUP)) {
                if (TextUtils.isEmpty(SPUtils.getSharedStringData(SpConfigs.GAME_PKG_LIST))) {
                    return
                }

                //如果不是游戏
                if (!DataHolder.isBoostPkg) {
                    return
                }


                when (state) {
                //挂断电话
                    TelephonyManager.CALL_STATE_IDLE -> {
                        // Idle can arrive without any call first. The preState check then leaves
                        // the speaker alone, while the flags are reset in every case.
                        Log.e("sheng", "空闲")
                        //如果之前是接听电话，现在挂断了，扬声器变成耳机
                        if (preState == TelephonyManager.CALL_STATE_OFFHOOK
                            || preState == TelephonyManager.CALL_STATE_RINGING) {
                            closeSpeaker()
                        }
                        preState = TelephonyManager.CALL_STATE_IDLE
                        DataHolder.isCanBoost = true
                        DataHolder.isBackupPhone = false
                    }
                //电话正在响铃（此时来电）
                    TelephonyManager.CALL_STATE_RINGING -> {
                        Log.e("sheng", "响铃")
                        preState = TelephonyManager.CALL_STATE_RINGING
                        // This is the package BoostService recorded on its last poll.
                        pkgName = DataHolder.curPkgName
                        DataHolder.isCanBoost = false
                        DataHolder.isBackupPhone = true
                        // BoostService polls every 300 ms from its next scheduled run.
                        DataHolder.runnableDelay = 300
                        openSpeaker()
                    }
                //接听电话
                    TelephonyManager.CALL_STATE_OFFHOOK -> {
                        // OFFHOOK without a prior ring, such as an outgoing call, is ignored and
                        // preState is left unchanged.
                        if (preState == TelephonyManager.CALL_STATE_RINGING) {
                            Log.e("sheng", "接通电话")
                            preState = TelephonyManager.CALL_STATE_OFFHOOK
                            //开始跳回游戏程序
                            val tmpIntent = packageManager.getLaunchIntentForPackage(pkgName!!)
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher entry, and then nothing is started.
                            if (null != tmpIntent)
                                startActivity(tmpIntent)
                        }
                    }
                }
            }
        }
    }

    private fun openSpeaker() {
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Exceptions from the audio calls are caught and printed, so a refused change never
            // breaks the listener.
            audioManager.mode = AudioManager.MODE_IN_CALL
            if (!audioManager.isSpeakerphoneOn) {
                audioManager.isSpeakerphoneOn = true
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun closeSpeaker() {
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_NORMAL
            // The voice-call volume is read before the speaker goes off and then written back, so
            // the level stays the same after switching.
            val currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)// 当前的通话音量
            if (audioManager.isSpeakerphoneOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        currVolume,
                        0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
