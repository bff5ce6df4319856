/*
 * Starts a Google web search through Android's WEB_SEARCH intent, or passes a generic search
 * request to an embedded SearchProxy. Verify picks one of three modes: its own rules matched, the
 * proxy matched (the proxy flag), or the command is the lone word "google" (onlyGoogle). In proxy
 * mode the question methods forward to the proxy. Otherwise they ask for the search term until
 * search holds one, and then PerformAction launches the search. SearchProxy also creates instances
 * directly and presets them with set.
 */
package it.evec.jarvis.actions.internet;

import android.app.SearchManager;
import android.content.Intent;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

public class Search implements VerifyAction  {

    public enum Engine {
        GOOGLE, 
        NESSUNO
    }
    
	/**
	 * Search term. Null means it still has to be read from the matched rule or asked for, which is
	 * what HasQuestion checks.
	 */
	private String search;
	private Engine motore = Engine.GOOGLE;
	private boolean onlyGoogle = false;
	private boolean proxy = false;
	
	private static final String srules[] = {
		"* cerc|trova|ricerc su|con google|browser|chrome|firefox|internet",
		"* cerc|trova|ricerc su|con google|browser|chrome|firefox|internet {0}",
		"* cerc|trova|ricerc {0} su|con google|browser|chrome|firefox|internet"
    };
	
	private Rules rules;
	private SearchProxy proxyAction;
	
	public Search() {
		rules = new Rules(srules);
		proxyAction = new SearchProxy(); 
	}
	
	@Override
	public boolean Verify(String[] cmd) {
		boolean result = true;
		// Both mode flags are cleared on every call, so a mode chosen for an earlier command does
		// not carry over.
		proxy = false;
		onlyGoogle = false;
		boolean ris = rules.Verify(cmd);
		if(ris) {
		    // Clearing search makes HasQuestion read the term from the rule attributes instead of
		    // reusing an old one.
		    search = null;
		    motore = Engine.GOOGLE;
            for(int i = 0; i < cmd.length; i++) {
                if(cmd[i].compareTo("google") == 0)  {
                    motore = Engine.GOOGLE;
                    return result;
                }
            }
		} else {
		    if(proxyAction.Verify(cmd))
		        proxy = true;
            else {
                // Only the one-word command "google" reaches this mode. It carries no term, so
                // HasQuestion will ask for one.
                if(cmd.length == 1 && cmd[0].compareTo("google") == 0 ) {
                    onlyGoogle = true;
                    search = null;
                }
                else {
                    result = false;
                }
            }
		}
		return result;
	}

	@Override
	public String PerformAction() {
		String s = null;
		if(motore == Engine.GOOGLE) {
			try {
				//cerco una action che permetta di iniziare una ricerca
				Intent search = new Intent("android.intent.action.WEB_SEARCH");
				search.putExtra(SearchManager.QUERY, this.search);
				//apro l activity con la ricerca
				Scout.getContext().startActivity(search);
				Scout.getListView().addListElement("Avvio il browser per cercare \"" + this.search + "\"");
				s = "Ho avviato il browser, " + Data.userTitle + ".[";
			} catch (Exception e) {
				//non ho trovato nessuna act che permetta di aprire una ricerca
				s = "Ops, non ho trovato nessuna browser.";
				Scout.getListView().addListElement(s);
				s += "[";
			}
				
		} else {
			// Reached only when set() was given an engine other than GOOGLE, such as NESSUNO,
			// because Verify and the field default both use GOOGLE.
			s = "Scusi, non ho capito dove eseguire la ricerca.[";
		}
		
		return s;
	}

	@Override
	public boolean HasQuestion() {
		boolean result = false;
		if (proxy) {
			result = proxyAction.HasQuestion();
		} else {
			// The term is resolved lazily here. The bare "google" mode and rule id 0, the first
			// pattern and the only one with no {0} slot, always need a question. Other rules
			// supply attribute 0 as the term, and a question follows only if that is null.
			if(search == null) {
				if(onlyGoogle && search == null)
					result = true;
				else if(rules.getRuleId() == 0 && search == null) {
					result = true;
				}
				else{
					search = rules.getAttributes()[0];
					if(search == null)
						result = true;
				}
			}
		}
		
		
		return result;
	}

	@Override
	public String GetNextQuestion() {
		String s;
		if(proxy) {
			s = proxyAction.GetNextQuestion();
		} else {
			s = "Cosa devo cercare, " + Data.userTitle + "?";
			Scout.getListView().addListElement(s);
	
		}
		return s;
	}

	@Override
	public int Results(String[] cmd) {
		int result = 0;
		if (proxy) {
			result = proxyAction.Results(cmd);
		} else {
			// The spoken answer is joined by BasicAction.Merge into the term. Outside proxy mode
			// this method always reports 0.
			search = BasicAction.Merge(cmd);
		}
		return result;
	}

	@Override
	public void Abort() {
		// Only proxy mode is cancelled here; the mode flags are cleared again by the next Verify.
		if (proxy) {
			proxyAction.Abort();
			proxy = false;
		}
	}

	@Override
	public String Info() {
		return "avviare una ricerca su google o su youtube";
	}
	
	@Override
	public String GetTitle() {
		return "Ricerca";
	}
	
	@Override
	public String GetHelpDescription() {
		return "Se vuoi avviare una ricerca su Google oppure su Youtube, basta chiedere a Jarvis. " +
				"Sarà felice di rispondere a domande come per esempio:<ul>" +
				"<li>Puoi cercare *ricerca su Google*, per favore Jarvis?</li>" +
				"<li>Trova su Youtube *ricerca su youtube*</li><li>" +
				"Jarvis, cerca con Google *ricerca su Google*</li></ul>";
	}
	
	/**
	 * Presets the term and engine so that, with a non-null key, HasQuestion returns false at once
	 * and PerformAction runs without asking. SearchProxy uses this when the user picks Google.
	 */
	public void set(String key, Engine motore) {
		search = key;
		this.motore = motore;
		proxy = false;
	}

	@Override
	public int GetIcon() {
		return R.drawable.search;
	}

    @Override
    public String GetLabel() {
        return null;
    }

}
