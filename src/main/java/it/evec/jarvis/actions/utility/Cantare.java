/*
 * Runs a voice-driven sing-along. A matched request makes Jarvis ask the user to sing with it, and
 * the user's reply either ends the exchange or picks a song. The host then loops HasQuestion,
 * GetNextQuestion and Results, and the shared stato and frase fields steer each turn. HasQuestion
 * detects the end of a song and moves stato to a finished state. Lyrics come either from a
 * properties asset, sung line by line, or from the built-in farm song, whose animal and sound come
 * from the user's answer. PerformAction then gives a random closing line or a refusal.
 */
package it.evec.jarvis.actions.utility;

import android.content.res.AssetManager;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.Random;

public class Cantare implements VerifyAction {
	
	private Rules rules;
	private static final String[] srules = {"canta", "cantami", "canta|cantami una canzone", "* canta|canta|canti *", "canzone"}; 
	/**
	 * Steers every dispatch method below. Verify sets it to DUETTO_CHECK, then Results and
	 * HasQuestion change it.
	 */
	private Stato stato;
	/**
	 * loadSong fills user_said, jarvis and user_should with one slot per song line, and frase
	 * indexes all three.
	 */
	private String[] user_said;
	private static final String[] finali = {"{0}, devo ammettere che mi sono divertito", "Oh grazie, {0}, di avermi fatto divertire cos\u00ec tanto!", "Spero che vorr\u00e0 cantare ancora con me in futuro, {0}", "Non so chi \u00e8 pi\u00f9 stonato tra i due, per\u00f2 mi sono molto divertito, {0}!"};
	private int score;
	private String[] jarvis; 
	private String[] user_should;
	/**
	 * The two opening lines of the farm song, sung at frase 0 and 1.
	 */
	private String[] fattoria_jarvis = {"Nella vecchia fattoria","Quante bestie ha zio tobia"};
	/**
	 * Animal and sound pairs, built once by initFattoria. Each animal keeps its article ("il
	 * cane", "l'elefante") because the syllable and lookup steps split on a space or an
	 * apostrophe.
	 */
	private ArrayList<Couple> fattoria;
	/**
	 * Scratch value reused across turns: the current animal at frase 2-3 and 8-9, a two-letter
	 * syllable at 4 and 10, then the animal's sound from frase 5 on. That sound is also repeated
	 * in the closing line.
	 */
	private String tmp;
	
	/**
	 * loadSong draws an id from 0 up to this value inclusive. Ids below it name asset files, and
	 * the id equal to it selects the farm song.
	 */
	private static final int SONG_NUMBER = 2;
	
	/**
	 * Turn counter within the current song. In FATTORIA each value from 0 to 11 selects a fixed
	 * verse.
	 */
	private int frase;
	
	private static class Couple {
		String animal;
		String sound;
		
		public Couple(String a, String s) {
			animal = a;
			sound = s;
		}
	}
	
	public Cantare() {
		rules = new Rules(srules);
	}
	

	@Override
	public boolean Verify(String[] cmd) {
		if(rules.Verify(cmd) == true) {
			stato = Stato.DUETTO_CHECK;
			return true;
		}
		return false;
	}

	@Override
	public String PerformAction() {
		// Reached when the user declined the duet in Results. Like the other replies of these
		// actions, the returned text ends with "[".
		if(stato == Stato.RIFIUTO) {
			String t = "Oh, mi spiace, ma da solo mi vergogno troppo a cantare!";
			Scout.getListView().addListElement(t);
			return t + "[";
			
		}
		// Picks one of the closing lines and fills {0} with the user's title.
		Random r = new Random(System.currentTimeMillis());
		int k = r.nextInt(finali.length);
		MessageFormat fmt = new MessageFormat(finali[k]);
		String ok = fmt.format(new Object[] {Data.userTitle});
		if(stato == Stato.FINITO) {
			checkUserSaid();
			Scout.getListView().addListElement(ok);
			return ok + "[";
		} else if(stato == Stato.FINITO_FATTORIA) {
			String tt = tmp + "!! " + ok;
			Scout.getListView().addListElement(tt);
			return tt + "[";
		}
		// Any other state yields no reply.
		return null;
	}

	@Override
	public boolean HasQuestion() {
		if(stato == Stato.DUETTO_CHECK) {
			return true;
		} else if(stato == Stato.DUETTO) {
			// A song with zero lines finishes on the first check.
			if(frase >= jarvis.length) {
				stato = Stato.FINITO;
				return false;
			}
			return true;
		} else if(stato == Stato.FATTORIA) {
			// Frase 7 ends the path where the user named an animal, whose sound was sung at frase
			// 5 and 6. Frase 11 ends the path that jumped to frase 8 with a shuffled animal.
			if(frase == 7) {
				stato = Stato.FINITO_FATTORIA;
				return false;
			} else if(frase == 11) {
				stato = Stato.FINITO;
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public String GetNextQuestion() {
		if(stato == Stato.DUETTO_CHECK) {
			String t = Data.userTitle + ", se proprio insiste potrei anche farlo. Per\u00f2 lei deve cantare con me!";
			Scout.getListView().addListElement(t);
			return t;
		} else if(stato == Stato.DUETTO) {
			if(frase < jarvis.length) {
				String txt = jarvis[frase];
				Scout.getListView().addListElement(txt);
				return txt;
			}
		} else if(stato == Stato.FATTORIA) {
			if(frase == 0) {
				return doIt(this.fattoria_jarvis[0]);
			}
			if(frase == 1) {
				return doIt(this.fattoria_jarvis[1]);
			}
			if(frase == 2 || frase == 8) {
				tmp = fattoria.get(0).animal;
				return doIt("C'\u00e8 " + tmp);
			}
			if(frase == 3 || frase == 9) {
				return doIt(tmp);
			}
			if(frase == 4 || frase == 10) {
				// Takes the word after the article. "l'elefante" splits into {"l","elefante"} and
				// gives "el", so the line becomes "el - el - elefante".
				String[] spl = tmp.split("\\s+|'");
				tmp = spl[1];
				if(tmp.length() > 2) {
					tmp = tmp.substring(0, 2);
				}
				return doIt(tmp + " - " + tmp + " - " + fattoria.get(0).animal.split("\\s+|'")[1]);
			}
			// Frase 5 and 6 repeat the sound chosen in Results.
			return doIt(tmp);
		}
		return null;
	}

	@Override
	public int Results(String[] cmd) {
		if(stato == Stato.DUETTO_CHECK) {
			// Accepting picks a song; loadSong may itself switch stato to FATTORIA and reset
			// frase.
			if(BasicAction.VerifyOK(cmd)) {
				stato = Stato.DUETTO;
				loadSong();
				frase = 0;
				return 0;
			} else {
				stato = Stato.RIFIUTO;
				return 0;
			}
		} else if(stato == Stato.DUETTO) {
			// Stores what the user sang for this line, then moves on. The FATTORIA block below is
			// skipped because stato is DUETTO.
			user_said[frase] = BasicAction.Merge(cmd);
			frase++;
		}
		if(stato == Stato.FATTORIA) {
			// Replies to the first four verses carry no information.
			if(frase < 4) {
				frase++;
				return 0;
			} else if(frase == 4) {
				frase++;
				boolean found = false;
				if(cmd.length >= 2) {
					String tx = BasicAction.Merge(cmd);
					// Turns indefinite articles into definite ones, so a reply ending in "un cane"
					// ends in "il cane" and matches the list entries.
					tx = tx.replace("una", "la").replace("uno", "lo").replace("un", "il");
					String[] exp = tx.split("\\s+");
					String animale;
					// The last two words are taken as article and noun. An elided article heard as
					// a separate "l" is rejoined with an apostrophe, so "l elefante" becomes
					// "l'elefante".
					if(exp[exp.length - 2].compareTo("l") == 0) {
						animale = exp[exp.length - 2] + "'" + exp[exp.length-1];
					} else {
						animale = exp[exp.length - 2] + " " + exp[exp.length - 1];
					}
					
					for(int i = 0; i < fattoria.size(); i++) {
						if(animale.compareTo(fattoria.get(i).animal) == 0) {
							tmp = fattoria.get(i).sound;
							found = true;
						}
					}
				} else if(cmd.length == 1 || !BasicAction.Contains(cmd, "il") && !BasicAction.Contains(cmd, "l") && !BasicAction.Contains(cmd, "la")) {
					Collections.shuffle(fattoria);
					frase = 8;
					return 0;
				}
				
				// An unknown animal still gets a sound, taken from a randomly chosen entry.
				if(found == false) {
					Collections.shuffle(fattoria);
					tmp = fattoria.get(0).sound;					
				}
			} else {
				frase++;
			}
		}
		return 0;
	}

	@Override
	public void Abort() {

	}

	@Override
	public String Info() {
		return "cantare";
	}

	@Override
	public String GetTitle() {
		return "Cantare";
	}

	@Override
	public String GetHelpDescription() {
		return "Hai voglia di farti due risate? Chiedi a Jarvis di cantare per te!<br>" + 
				"Fai attenzione che per&ograve; Jarvis ti chieder&agrave; un contributo canoro!";
	}
	
	/**
	 * Loads the lyrics for a randomly chosen song. For id 0 or 1 it reads Songs/song0 or
	 * Songs/song1 as a properties file holding a frasi count and keys jarvisN and userN, for N
	 * from 0 to count-1.
	 */
	private void loadSong() {
		Random r = new Random(System.currentTimeMillis());
		// nextInt(3) gives 0, 1 or 2.
		int id = r.nextInt(SONG_NUMBER + 1);
		if(id == 2) {
			initFattoria();
			stato = Stato.FATTORIA;
			frase = 0;
			Collections.shuffle(fattoria);
			return;
		}
		AssetManager asset = Scout.getContext().getAssets();
		InputStream is = null;
		try {
			is = asset.open("Songs/song" + id);
			Properties prop = new Properties();
			prop.load(is);
			// A missing frasi key gives a song with zero lines.
			int size = Integer.parseInt(prop.getProperty("frasi", "0"));
			jarvis = new String[size];
			user_said = new String[size];
			user_should = new String[size];
			for(int i = 0; i < size; i++) {
				jarvis[i] = prop.getProperty("jarvis" + i);
				user_should[i] = prop.getProperty("user" + i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private void checkUserSaid() {
		
	}
	
	/**
	 * Builds the list only on first use; later calls keep it in whatever order the last shuffle
	 * left.
	 */
	private void initFattoria() {
		if(fattoria == null) {
			fattoria = new ArrayList<Couple>();
			fattoria.add(new Couple("il cane", "bau"));
			fattoria.add(new Couple("il gatto", "miao"));
			fattoria.add(new Couple("la mucca", "muu"));
			fattoria.add(new Couple("il topo", "squit"));
			fattoria.add(new Couple("il leone", "roar"));
			fattoria.add(new Couple("la tigre", "roar"));
			fattoria.add(new Couple("l'elefante", "brrrrr"));
			fattoria.add(new Couple("la capra", "beeeh"));
			fattoria.add(new Couple("la pecora", "beeeh"));
			fattoria.add(new Couple("la papera", "qua"));
			fattoria.add(new Couple("il paperao", "qua"));
			fattoria.add(new Couple("l'oca", "qua"));
			fattoria.add(new Couple("il cavallo", "iiiii"));
			fattoria.add(new Couple("il gallo", "chicchirichi"));
			fattoria.add(new Couple("la gallina", "chiii"));
			fattoria.add(new Couple("il maiale", "oik"));
		}
	}
	
	/**
	 * Shows the verse in the conversation list and returns it as the question text.
	 */
	private String doIt(String txt) {
		Scout.getListView().addListElement(txt);
		return txt;
	}
	
	private static enum Stato {RIFIUTO, DUETTO_CHECK, DUETTO, FINITO, FATTORIA, FINITO_FATTORIA};

	@Override
	public int GetIcon() {
		return R.drawable.sing;
	}


	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.SINGING";
	}

}
