/*
 * Wraps Android TextToSpeech for Italian speech. Each utterance is paired with a transient
 * audio-focus request on the music stream, and focus is released when the utterance finishes,
 * fails or is stopped. The engine starts asynchronously: text spoken before it is ready fails in
 * speak, is kept in queueMsg and is replayed from onInit. A trailing '[' on the text is removed
 * and becomes the utterance id "end", so the listener installed by setListener can tell the
 * closing utterance of a reply from the others. The speaking flag stays null until speakOut or a
 * progress callback sets it, and until then isSpeaking asks the engine.
 */
package it.evec.jarvis.v2.UIUtility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import it.evec.bluetooth.BluetoothHelper;
import it.evec.jarvis.Data;

import java.util.HashMap;
import java.util.Locale;

public class JTextToSpeech {

    private TextToSpeech tts;
    private AudioManager am;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    /**
     * Holds one of three states: null when no utterance has been tracked yet, true while one is
     * pending, and false once it completed or was stopped.
     */
    private Boolean isSpeacking = null;
    /**
     * Holds text whose speak call failed, with its '[' marker restored; onInit speaks it once the
     * engine is ready.
     */
    private String queueMsg = null;
    private TtsListener listener;
    private Context context;

    public JTextToSpeech(Context context) {
        this.context = context;
        initTTS();
    }

    /**
     * On API 15 and later a progress listener is installed and SUCCESS is returned. Older APIs use
     * the completion listener and return its status. No completion callback reaches the
     * TtsListener before this is called.
     */
    public int setListener(final TtsListener listener) {
        this.listener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    isSpeacking = true;
                }

                @Override
                public void onDone(String utteranceId) {
                    // Acting only while the flag is true means a done or error event arriving
                    // after stop() has cleared it neither releases focus again nor notifies the
                    // listener a second time.
                    if(isSpeacking!=null && isSpeacking) {
                        isSpeacking = false;
                        am.abandonAudioFocus(afChangeListener);
                        JTextToSpeech.this.listener.onUtteranceCompleted(utteranceId);
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    if (isSpeacking!=null && isSpeacking) {
                        isSpeacking = false;
                        am.abandonAudioFocus(afChangeListener);
                        JTextToSpeech.this.listener.onUtteranceCompleted(utteranceId);
                    }
                }
            });
            return TextToSpeech.SUCCESS;
        } else {
            return tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    // The pre-15 callback has no such guard and notifies on every completion.
                    isSpeacking = false;
                    am.abandonAudioFocus(afChangeListener);
                    JTextToSpeech.this.listener.onUtteranceCompleted(utteranceId);
                }
            });
        }
    }

    private void initTTS() {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Missing or unsupported Italian data is only logged; initialisation carries
                    // on and any queued text is still spoken.
                    int result = tts.setLanguage(Locale.ITALIAN);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "This Language is not supported");
                    }
                    // Replays the message whose speak call failed while the engine was still
                    // starting.
                    if (queueMsg != null) {
                        speakOut(queueMsg);
                    }
                } else {
                    Log.e("TTS", "Initilization Failed!");
                    // A failed start opens a dialog offering to open a market details page for a
                    // TTS engine.
                    noTTS();
                }

            }
        });
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus changes are ignored; focus is given back when an utterance ends or is stopped.
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
            }
        };
    }

    private void noTTS(){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
        alt_bld.setTitle("Attenzione!");
        alt_bld.setMessage("E' necessario installare un motore di Text-To-Speech per poter utilizzare Jarvis. Vuoi installarne uno ora?");
        alt_bld.setCancelable(false);
        alt_bld.setPositiveButton("Si",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.ivona.tts.voicebeta.ita.ita.giorgio"));
                context.startActivity(intent);
            }
        });
        alt_bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });
        alt_bld.show();
    }

    public void speakOut(String text) {
        // Focus is requested before every utterance, even when the speak call later fails.
        am.setMode(AudioManager.MODE_NORMAL);
        am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        HashMap<String, String> params = new HashMap<String, String>();

        // For example, "Ciao[" is spoken as "Ciao" with id "end", while "Ciao" keeps the id
        // "stringId".
        if (text.endsWith("[")) {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "end");
            text = text.substring(0, text.length()-1);
        } else {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
        }

        BluetoothHelper btHelper = null;
        // Bluetooth routing is disabled: the music stream is always used
        if (false && btHelper.isActive()) {
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
        } else {
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        }

        // Pitch and rate are read from Data on every call, so changes take effect on the next
        // utterance.
        tts.setPitch(Data.voicePitch);
        tts.setSpeechRate(Data.voiceSpeechRate);
        // QUEUE_FLUSH discards anything still queued or playing. On ERROR the text is saved for
        // onInit, and the '[' is added back when the id was "end" so the replay keeps its marker.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, params) == TextToSpeech.ERROR) {
            queueMsg = "end".equals(params.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID)) ? text + "[" : text;
        }
        // This is set even when speak failed, so isSpeaking reports true until a callback or stop
        // clears it.
        isSpeacking = true;
    }

    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        am.abandonAudioFocus(afChangeListener);
    }

    public void stop() {
        tts.stop();
        am.abandonAudioFocus(afChangeListener);
        if (isSpeacking!=null) {
            isSpeacking = false;
        }
    }

    public boolean isSpeaking() {
        // Until an utterance has been tracked, the engine's own state is returned.
        return isSpeacking==null ? tts.isSpeaking() : isSpeacking;
    }

    public interface TtsListener {
        public void onUtteranceCompleted(String utteranceId);
    }

}
