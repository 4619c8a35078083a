/*
 * Speaks the "to_read" string of each queued Intent through one TextToSpeech engine held in a
 * static field. onHandleWork creates the engine on first use. speakText then sleeps for the user's
 * configured delay and polls until onInit, which also applies the chosen language, marks the
 * engine ready or failed. It speaks with QUEUE_FLUSH and blocks until speaking ends. A ready
 * engine is kept for later jobs, while one that failed or never finished initialising is shut down
 * and cleared.
 */
package com.welrolix.LifeReminders.Services;

import LR.Preferences;
import androidx.core.app.JobIntentService;

import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Speaks the "to_read" text extra of the incoming Intent using the device's TextToSpeech.
 */
public final class TextToSpeechServiceV2 extends JobIntentService implements TextToSpeech.OnInitListener {

    /**
     * Static so a ready engine outlives this instance; null means the next job must build one.
     */
    public static TextToSpeech tts = null;
    public static final int STATE_PENDING = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_FAILED = 2;
    /**
     * One of the STATE_ constants, written by onHandleWork and onInit and read by the waits in
     * speakText and waitUntilSpeechDone.
     */
    public int ttsState;
    public int language;

    @Override
    public void onHandleWork(@NotNull Intent intent) {
        Context context = this.getApplicationContext();

        String textToRead = intent.getStringExtra("to_read");
        // Read before the engine is built so that onInit finds the chosen language already set.
        language = Preferences.INSTANCE.getText2SpeechLanguage(this);

        if (tts == null) {
            tts = new TextToSpeech(context, this);
            ttsState = STATE_PENDING;
        } else {
            // A cached engine is only kept after it reached the ready state, so it is used without
            // waiting for onInit again.
            ttsState = STATE_READY;
        }

        speakText(textToRead);
        // An engine that failed or timed out is dropped so the next job starts over; a working one
        // stays cached.
        if (ttsState != STATE_READY && tts != null) {
            tts.shutdown();
            tts = null;
        }
        stopForeground(true);
    }

    public final void speakText(@NotNull java.lang.String text) {
        waitBeforeSpeak();

        // wait for TTS object to be ready before calling speak
        int i = 0;
        // Initialisation finishes asynchronously in onInit; this checks every 500 ms and gives up
        // after 20 sleeps, about 10 seconds, leaving the state PENDING.
        while (ttsState == STATE_PENDING) {
            try {
                Thread.sleep(500); // wait half a second for TTS to initialize
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // don't retry more than 20 times
            if (++i >= 20) {
                break;
            }
        }

        // Covers both a timeout and a failed init; nothing is spoken in either case.
        if (ttsState != STATE_READY) return;

        // The four-argument speak exists from API 21 on; older releases take the three-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
        waitUntilSpeechDone();
    }

    // wait until speech is complete before returning
    public final void waitUntilSpeechDone() {
        if (tts == null) return;
        if (ttsState != STATE_READY) return;

        // Polls in 50 ms steps while the engine reports speaking, so the job does not end
        // mid-sentence.
        while (true) {
            if (!tts.isSpeaking()) break;
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void waitBeforeSpeak() {
        long delay = Preferences.INSTANCE.getText2SpeechWaitTimer(LifeReminderApp.Companion.getInstance());
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit(int status) {
        if (tts == null) {
            ttsState = STATE_FAILED;
            return;
        }
        if (status == TextToSpeech.SUCCESS){
            // do TTS language setting here
            int result;
            // 1 US English, 2 UK English, 3 French, 4 Italian, 5 German, 6 Spanish; any other
            // value, including 0, uses the device default locale.
            switch(language) {
                case 1:
                    result = tts.setLanguage(Locale.US);
                    break;
                case 2:
                    result = tts.setLanguage(Locale.UK);
                    break;
                case 3:
                    result = tts.setLanguage(Locale.FRENCH);
                    break;
                case 4:
                    result = tts.setLanguage(Locale.ITALIAN);
                    break;
                case 5:
                    result = tts.setLanguage(Locale.GERMAN);
                    break;
                case 6:
                    result = tts.setLanguage(new Locale("es"));
                    break;
                default:
                    result = tts.setLanguage( Locale.getDefault() );
            }

            // Other setLanguage results, such as a country or variant fallback, count as success.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                ttsState = STATE_FAILED;
                return;
            }
            ttsState = STATE_READY;
        } else {
            ttsState = STATE_FAILED;
        }
    }

    public static final Enqueuer enqueuer = new Enqueuer();
    public static final void enqueueSpeech(@NotNull Context context, @NotNull Intent work) {
        enqueuer.enqueueWork(context, work);
    }

    public static final class Enqueuer {

        public Enqueuer() {}

        public final void enqueueService(Context context, Intent work) {
            // JobIntentService expects the same job id on every call for a given service class.
            JobIntentService.enqueueWork(context, TextToSpeechServiceV2.class, 1122333, work);
        }

        public final void enqueueWork(@NotNull Context context, @NotNull Intent work) {
            this.enqueueService(context, work);
        }
    }
}
