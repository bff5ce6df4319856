/*
 * A sticky, bindable service that turns each line of recognized user text into a reply string and
 * manages the listening cycle around speech. onCreate registers receivers for media-button and
 * headset-plug broadcasts and a call-state listener, then fills a fixed array of 25 actions.
 * receive() keeps a small dialog state across calls: the pending multi-question action, when the
 * last input arrived, a history and the last reply. It routes each input either to that pending
 * action or to the first action whose Verify accepts it. Static fields expose the running
 * instance, an injected action and activity-result callbacks to other classes.
 */
package it.evec.jarvis;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.HandsFree;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.internet.DisableInternet;
import it.evec.jarvis.actions.internet.Navigator;
import it.evec.jarvis.actions.internet.Search;
import it.evec.jarvis.actions.internet.Translate;
import it.evec.jarvis.actions.internet.Weather;
import it.evec.jarvis.actions.phone.AnswerPhone;
import it.evec.jarvis.actions.phone.CallPhone;
import it.evec.jarvis.actions.phone.JPhoneStateListener;
import it.evec.jarvis.actions.sms.ReadSMS;
import it.evec.jarvis.actions.sms.ReadSMSFromNotification;
import it.evec.jarvis.actions.sms.SendSMS2;
import it.evec.jarvis.actions.utility.AlarmClock;
import it.evec.jarvis.actions.utility.Brightness;
import it.evec.jarvis.actions.utility.Calcolatrice;
import it.evec.jarvis.actions.utility.DateTime;
import it.evec.jarvis.actions.utility.Freddure;
import it.evec.jarvis.actions.utility.HowAreYou;
import it.evec.jarvis.actions.utility.Insulto;
import it.evec.jarvis.actions.utility.Name;
import it.evec.jarvis.actions.utility.OpenApplications;
import it.evec.jarvis.actions.utility.TipsAction;
import it.evec.jarvis.actions.utility.Torcia;
import it.evec.jarvis.actions.utility.Volume;
import it.evec.jarvis.actions.webRequests.FootballRankClient;
import it.evec.jarvis.actions.webRequests.FreebaseAction;
import it.evec.jarvis.actions.webRequests.FreebasePeople;
import it.evec.jarvis.actions.webRequests.SoccerNews;
import it.evec.jarvis.actions.webRequests.StaSeraInTv;
import it.evec.jarvis.scout.SensorListener;
import it.evec.jarvis.scout.TTSService;
import it.evec.jarvis.utility.History;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Deprecated
public class Scout extends SensorListener implements TextToSpeech.OnInitListener
{
	/**
	 * Assigned in onCreate. getNumberOfFeatures, getTitle and getHelpDescription read actions
	 * through it, so calling them before onCreate throws a NullPointerException.
	 */
	public static Scout scout;
	public static int RingtoneVolume;

	public HandsFree handsFree;
	
	/**
	 * When false, receive() skips the abort-word check, so such words go on to the normal matching
	 * path instead.
	 */
	private boolean checkAbort = true;
	private int results = 0;

	public boolean shouldCheckAbort()
	{
		return checkAbort;
	}

	public void setCheckAbort(boolean checkAbort)
	{
		this.checkAbort = checkAbort;
	}
	
	private ListenToSpeech lts;
	public void setListenToSpeech(ListenToSpeech list)
	{
		lts = list;
	}
	
	
	@Override
	public void onDestroy()
	{
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		// Preferences are reloaded on every start command. START_STICKY asks the system to
		// recreate the service if it is killed.
		Data.initPref(Scout.this);
		return START_STICKY;
	}

	private JPhoneStateListener phoneListener;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		setOnUtteranceProgressListener(new ScoutListener());

		
		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// Priority 1000 puts these receivers ahead of lower-priority ones for ordered broadcasts
		// such as the media button.
		mediaFilter.setPriority(1000);
		registerReceiver(new EarphonesButton(),mediaFilter);

		IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetFilter.setPriority(1000);
		registerReceiver(new HeadsetStateReceiver(),headsetFilter);
		
		// callBack is static and outlives a service instance, so it is emptied before this
		// instance's actions are built.
		callBack.clear();

		// Array order is the matching priority in receive(), where the first action whose Verify
		// accepts the words wins. An index here is also the i used by getTitle(i) and
		// getHelpDescription(i).
		actions = new VerifyAction[25];
		// One SendSMS2 instance is shared by the notification reader and slot 3.
		SendSMS2 sender = new SendSMS2();
		readSMSFromNotifiaction = new ReadSMSFromNotification(sender);
		handsFree = new HandsFree();
		actions[0] = new TipsAction();
		actions[1] = new Torcia();
		actions[2] = new Translate();
		actions[3] = sender;
		actions[4] = new StaSeraInTv();
		actions[5] = new ReadSMS(this);
		actions[6] = new SoccerNews();
		actions[7] = new Brightness();
		actions[8] = new Volume();
		actions[9] = new OpenApplications();
		actions[10] = new Navigator();
		actions[11] = handsFree;
		actions[12] = new DisableInternet();
		actions[13] = new DateTime();
		actions[14] = new HowAreYou();
		actions[15] = new Freddure();
		actions[16] = new Search();
		actions[17] = new Name();
		actions[18] = new FreebasePeople();
		actions[19] = new CallPhone();
		actions[20] = new Weather();
		actions[21] = new FootballRankClient();
		actions[22] = new AlarmClock();
		actions[23] = new FreebaseAction();
		actions[24]= new Calcolatrice();

		// Published only after the array is full, so the static getters never see empty slots.
		scout = this;

		phoneListener = new JPhoneStateListener(this, new AnswerPhone());
		insulto = new Insulto();
		 TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		 telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Records the headset state at creation in the shared Data field.
		Data.HeadSet=mAudioManager.isWiredHeadsetOn();

	}

	private VerifyAction[] actions;
	private Insulto insulto;

	private static ReadSMSFromNotification readSMSFromNotifiaction;

	/**
	 * The action currently asking questions; null when no dialog is pending.
	 */
	private VerifyAction	act	= null;

	/**
	 * Time of the last handled input, used for the three-minute expiry in receive().
	 */
	private long actionTime = 0;

	private History<VerifyAction> history = new History<VerifyAction>();

	/**
	 * Last reply returned. A repeat request returns it unchanged.
	 */
	private String	lastWord = "Non ho ancora detto niente";

	/**
	 * Set right after a not-understood prompt, so that a following "no" gets a polite closing
	 * instead of another failure.
	 */
	private boolean puo_ripetere = false;

	/**
	 * Checks run in a fixed order: an injected action, a lone wake word, abort words, then, after
	 * normalizing, a repeat request, a refusal after a failure, and finally the pending action or
	 * a fresh match, help, insult or failure. Some returned replies carry a trailing "[" that the
	 * on-screen text lacks.
	 */
	public String receive(String s)
	{
		s = MainActivity.act.addUserText(s);
		Volume.CheckAudio();
		// For example, "l'ora esatta" gives ["l","ora","esatta"]. Punctuation stays attached to
		// words. Input made only of spaces or apostrophes gives an empty array, while an empty
		// string gives one empty word and goes on to matching.
		String[] cmd = s.toLowerCase(Locale.ITALIAN).split("\\s+|'");

		if (cmd.length == 0)
		{
			MainActivity.act.addListElement("Scusi, non ho capito.");
			lastWord = "Scusi, non ho capito...";
		}
		else
		{
			// An action injected through setAction takes over on the next input. Any pending
			// action is aborted and pushed to history first, and the timeout starts afresh.
			if (settedAction != null)
			{
				if (act != null)
				{
					act.Abort();
				}
				history.push(act);
				act = settedAction;
				settedAction = null;
				actionTime = System.currentTimeMillis();
			}

			// A lone wake word only acknowledges and leaves any pending action in place.
			if (cmd.length == 1 && cmd[0].compareTo(Data.JarvisLow) == 0)
			{
				MainActivity.act.addListElement("Si?");
				lastWord = "Si, " + Data.userTitle + "?";
			}
			else if (checkAbort && BasicAction.Abort(cmd))
			{
				// The pending action gets Abort() to clean up. The reply is sent even when nothing
				// was pending.
				if (act != null)
				{
					act.Abort();
				}
				act = null;
				MainActivity.act.addListElement("Azione annullata.");
				lastWord = "Azione annullata.[";
			}
			else
			{
				// Normalization happens after the abort check, so abort words are tested on the
				// raw split words.
				cmd = BasicAction.Normalize(cmd);
				if (BasicAction.RepeatRequet(cmd))
				{
					// lastWord is untouched, so the final return gives the previous reply again.
					MainActivity.act.reprintLastListElement();
				}
				else if (puo_ripetere && BasicAction.VerifyNO(cmd))
				{
					MainActivity.act.addListElement("Come preferisce, " + Data.userTitle);
					lastWord = "Come preferisce, " + Data.userTitle + ". Mi spiace non esserle di aiuto.[";
				}
				else
				{
					// Any other input ends the window in which "no" is accepted as a refusal.
					puo_ripetere = false;
					long ora = System.currentTimeMillis();

					// a pending action expires after three minutes
					if (act != null && (ora - actionTime) > 180000)
					{
						act = null;
					}

					// Refreshed on every input, so the three minutes count from the previous
					// answer, not from when the action began.
					actionTime = ora;

					if (act == null)
					{

						int i;
						for (i = 0; i < actions.length; i++)
						{
							if (actions[i].Verify(cmd))
							{
								act = actions[i];
								// An action with no questions runs at once and is archived. One
								// with questions becomes pending, and its first question is the
								// reply.
								if (!act.HasQuestion())
								{
									VerifyAction tmp = act;
									history.push(act);
									act = null;
									lastWord = tmp.PerformAction();
									return lastWord;
								}
								lastWord = act.GetNextQuestion();
								return lastWord;
							}
						}
						if (BasicAction.HelpRequest(cmd))
						{
							// With 25 actions, ", " follows indexes 0 to 22, index 23 gets no
							// separator and " e " precedes index 24. With three items A, B, C this
							// gives "A, B e C".
							StringBuffer r = new StringBuffer();
							r.append("i comandi che posso eseguire sono: ");
							for (i = 0; i < actions.length; i++)
							{
								if (i == actions.length - 1)
								{
									r.append(" e ");
								}
								r.append(actions[i].Info());
								if (i < actions.length - 2)
								{
									r.append(", ");
								}
							}
							lastWord = r.toString();
							MainActivity.act.addListElement(lastWord);
							// The list shows the text without the marker; the returned reply gets
							// ".[" appended.
							lastWord += ".[";
							return lastWord;
						}
						else
						{
							// Insult is tried only after every action and the help request have
							// failed to match.
							if (insulto.Verify(cmd))
							{
								act = insulto;
								if (!act.HasQuestion())
								{
									VerifyAction tmp = act;
									history.push(act);
									act = null;
									lastWord = tmp.PerformAction();
									return lastWord;
								}
								lastWord = act.GetNextQuestion();
								return lastWord;
							}
						
							else if (!BasicAction.VerifyNO(cmd) && !BasicAction.Contains(cmd, "niente"))
							{
								// Unmatched input that is neither "no" nor contains "niente"
								// counts as a failure and arms puo_ripetere.
								HowAreYou.incFailure(this);
								MainActivity.act.addListElement("Scusi, non ho capito.");
								lastWord = "Scusi " + Data.userTitle + ", può ripetere?";
								puo_ripetere = true;
								return lastWord;
							}
							else
							{
								// A refusal with nothing pending returns only the marker and shows
								// no text.
								return "[";
							}
						}
					}

					// The words are the answer to the pending question. When no questions remain,
					// the action runs, its reply is returned and it moves to history.
					act.Results(cmd);
					if (act.HasQuestion())
					{
						lastWord = act.GetNextQuestion();
					}
					else
					{
						lastWord = act.PerformAction();
						history.push(act);
						act = null;
					}
				}
			}
		}
		return lastWord;

	};



	public int getResult()
	{
		return results;

	}

	/**
	 * Only the first callback whose CallBackID equals requestCode is invoked. Later callbacks with
	 * the same id never run.
	 */
	public void CheckOnResults(int requestCode, int resultCode, Intent data)
	{
		for (OnResultsCallBack cb : callBack)
		{
			System.out.println("verifico");
			if (requestCode == cb.CallBackID())
			{
				System.out.println("trovato");
				cb.CallBack(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * Registrations stay in the static list until the next onCreate clears it.
	 */
	public static void RegisterCallback(OnResultsCallBack cb)
	{
		callBack.add(cb);
	}

	public static ReadSMSFromNotification getReadSMS()
	{
		return readSMSFromNotifiaction;
	}

	private static VerifyAction settedAction = null;

	/**
	 * Applied on the next receive() call, not now; a second call before then replaces the first.
	 */
	public static void setAction(VerifyAction action)
	{
		settedAction = action;
	}

	public static interface ListenToSpeech
	{
		void listenToSpeech();
	}

	private static ArrayList<OnResultsCallBack> callBack = new ArrayList<OnResultsCallBack>();

	private final IBinder binder = new ScoutBinder();

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	public static int getNumberOfFeatures()
	{
		return scout.actions.length;
	}

	public static String getTitle(int i)
	{
		return scout.actions[i].GetTitle();
	}

	public static String getHelpDescription(int i)
	{
		return scout.actions[i].GetHelpDescription();
	}

	public class ScoutBinder extends Binder
	{
		Scout getService()
		{
			return Scout.this;
		}

	};
	
	private class ScoutListener extends TTSService.Listener
	{	
		@Override
		public void onUtteranceCompleted(String utteranceId)
		{	
			System.out.println("qui??");
				if (hasBluetoothHeadset())
				{
					am.stopBluetoothSco();
					am.setBluetoothScoOn(false);		
				}
			
				// Any id other than "end" reopens MainActivity asking it to listen again, so the
				// dialog continues after each reply. FLAG_ACTIVITY_NEW_TASK is needed to start an
				// activity from a service context.
				if (utteranceId.compareTo("end") != 0)
				{
					Intent i = new Intent(Scout.this, MainActivity.class);
					i.putExtra(MainActivity.JARVIS_FROM, MainActivity.START_LISTEN_TO_SPEECH);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				else {
					// release audio focus and resume sensor listening
					am.abandonAudioFocus(afChangeListener);
					if (Data.sensors())
						registerSensor();
				}
			}
	};

	public boolean isSpeaking()
	{
		return tts.isSpeaking();
	}
	
	public void stop()
	{
		tts.stop();
	}
	
	@Override
	public void speakOut(String text)
	{
		// Sensors stay off while speaking. They are registered again only after the "end"
		// utterance completes.
		if (Data.sensors())
			unregisterSensor();
		super.speakOut(text);
	}
	
	@Override
	public void asynchSpeckOut(String str)
	{
		if (Data.sensors())
			unregisterSensor();
		super.asynchSpeckOut(str);
	}

	public String getRandomicHelp(int howMany)
	{
		// The shuffle works on a copy, so the order of actions, which receive() and getTitle(i)
		// rest on, stays. A howMany of zero or less yields an empty string.
		List<VerifyAction> random = new ArrayList<VerifyAction>(Arrays.asList(actions));
		Collections.shuffle(random);
		StringBuffer ret = new StringBuffer();
		// For example, howMany 3 gives "A, B, C" with no trailing separator; a value above 25 is
		// capped at 25.
		howMany = howMany<random.size()? howMany : random.size();
		for (int i=0;i<howMany;i++)
		{
			ret.append(random.get(i).Info());
			if (i < howMany-1) ret.append(", ");
		}
		return ret.toString();
	}

	
}
