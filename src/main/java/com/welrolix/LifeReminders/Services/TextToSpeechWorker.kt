/*
 * Reads a string aloud in background work. doWork creates a TextToSpeech engine with this worker
 * as its init listener, and speak waits up to about ten seconds for onInit to set ttsState. speak
 * then talks with QUEUE_FLUSH and blocks until speaking ends, after which doWork shuts the engine
 * down. ttsState is the only link between the engine's init callback and the worker thread.
 */
package com.welrolix.LifeReminders.Services

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import LR.Preferences
import java.util.Locale

class TextToSpeechWorker(context: Context, workerParams: WorkerParameters) :
        Worker(context, workerParams), TextToSpeech.OnInitListener {

    private var tts: TextToSpeech? = null
    private var languageId = 0
    private var ttsState = STATE_NOT_READY

    fun speak(text: String) {
        sleepBeforeSpeak(applicationContext)
        var count = 0
        // Polls every 500 ms and gives up after 20 tries, about ten seconds, leaving ttsState at
        // STATE_NOT_READY, which the next check treats like failure.
        while (ttsState == STATE_NOT_READY) {
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            count++
            if (count >= 20) {
                break
            }
        }
        if (ttsState != STATE_READY) {
            return
        }
        tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        waitUntilSpoken()
    }

    fun waitUntilSpoken() {
        if (tts == null) {
            return
        }
        if (ttsState != STATE_READY) {
            return
        }
        // Polls at 50 ms with no time limit, so the worker stays busy as long as the engine
        // reports speaking.
        while (tts!!.isSpeaking) {
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    fun sleepBeforeSpeak(context: Context) {
        val waitTimer = Preferences.getText2SpeechWaitTimer(context)
        try {
            Thread.sleep(waitTimer.toLong())
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    override fun doWork(): Result {
        val inputData = inputData
        val toRead = inputData.getString("to_read")

        languageId = Preferences.getText2SpeechLanguage(applicationContext)

        // tts starts null on each worker instance, so this normally creates the engine and waits
        // for onInit; the READY branch is taken only if an engine already exists.
        ttsState = if (tts == null) {
            tts = TextToSpeech(applicationContext, this)
            STATE_NOT_READY
        } else {
            STATE_READY
        }

        if (toRead != null) {
            speak(toRead)
        }
        tts?.shutdown()
        tts = null
        return Result.success()
    }

    override fun onInit(status: Int) {
        if (tts == null) {
            ttsState = STATE_FAILED
            return
        }
        if (status == TextToSpeech.SUCCESS) {
            // Maps the stored language number to a locale, for example 3 gives French; 0 or any
            // unlisted number falls back to the device default.
            val result = when (languageId) {
                1 -> tts!!.setLanguage(Locale.US)
                2 -> tts!!.setLanguage(Locale.UK)
                3 -> tts!!.setLanguage(Locale.FRENCH)
                4 -> tts!!.setLanguage(Locale.ITALIAN)
                5 -> tts!!.setLanguage(Locale.GERMAN)
                6 -> tts!!.setLanguage(Locale("es"))
                else -> tts!!.setLanguage(Locale.getDefault())
            }
            // Missing language data or an unsupported language blocks speaking, and any other
            // result counts as ready.
            ttsState = if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                STATE_FAILED
            } else {
                STATE_READY
            }
        } else {
            ttsState = STATE_FAILED
        }
    }

    companion object {
        const val STATE_NOT_READY = 0
        const val STATE_READY = 1
        const val STATE_FAILED = 2
        private const val LOG_TAG = "TextToSpeechService"

        /**
         * Enqueues this worker to read the given text aloud.
         */
        fun enqueueSpeech(context: Context, toRead: String) {
            val input: Data = Data.Builder()
                    .putString("to_read", toRead)
                    .build()
            val request = OneTimeWorkRequest.Builder(TextToSpeechWorker::class.java)
                    .setInputData(input)
                    .build()
            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
