/*
 * Handles an open-ended search request whose target is not yet known, and forwards it to a
 * concrete action once both a keyword and a target are settled. Verify captures the keyword from
 * the matched rule and chooses Wikipedia immediately if the command names it. Otherwise the
 * question cycle first asks for the keyword, then offers a four-item menu. Results maps the answer
 * to a SearchType, and setAction builds the matching Search, FreebaseAction, YoutubeAction or
 * PlaceProxyAction, presets the keyword and passes it to Scout.get().setAction. PerformAction
 * itself returns null.
 */
package it.evec.jarvis.actions.internet;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.places.PlaceProxyAction;
import it.evec.jarvis.actions.webRequests.FreebaseAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

public class SearchProxy implements VerifyAction {
	
	private static final String srules[]  = {
        "ricerca",
		"* ricerc|cerc|cerc su wikipedia {0}",
		"* ricerc|cerc|cerc con wikipedia {0}",
		"* ricerc|cerc|cerc {0} su wikipedia",
		"* ricerc|cerc|cerc {0} con wikipedia",
		"* ricerc|cerc|cerc {0}",
		"trov|trov su wikipedia {0}",
		"trov|trov con wikipedia {0}",
        "trov|trov {0} su wikipedia",
        "trov|trov {0} con wikipedia",
        "trov|trov {0}"
    };
	
	
	private String keyword;
	
	private Rules rules;
	private SearchType type;
	
	private enum SearchType {
        undefined,
	    places,
		wiki,
		google,
		youtube
    }
	
	public SearchProxy() {
		rules = new Rules(srules);
	}
	
    @Override
    public boolean Verify(String[] cmd) {
        boolean result = false;
        if (rules.Verify(cmd)) {
            type = SearchType.undefined;
            // When the match yields no attribute, for example from the bare first pattern, keyword
            // stays null and the first question asks for it.
            keyword = (rules.getAttributes().length == 0) ? null : rules.getAttributes()[0];
            // A command that names Wikipedia skips the menu: the target is fixed and handed off
            // during Verify itself.
            if (BasicAction.Contains(cmd, "wiki") || BasicAction.Contains(cmd, "wikipedia")) {
                type = SearchType.wiki;
                setAction();
            }
            result = true;
        }
        return result;
    }

    @Override
	public String PerformAction() {
		return null;
	}

	@Override
	public boolean HasQuestion() {
		// Stays true until both the keyword and the target are known, so the menu is asked again
		// while an answer names no recognised target.
		return keyword == null || type == SearchType.undefined;
	}

	@Override
	public String GetNextQuestion() {
		String s = "";
		// Questions come in order: the keyword first, then the target menu, since Results fills
		// them in the same order.
		if (keyword == null) {
			Scout.getListView().addListElement("Inserire la chiave di ricerca.");
			s = "Cosa devo cercare?";
		} else {
			Scout.getListView().addListElement("Tipo di ricerca:\n1) Wikipedia\n2) Google\n3) Youtube\n4) Luogo");
			s = Data.userTitle + ", preferisce fare una ricerca su Wikipedia, Google, Youtube o cercare un luogo nelle vicinanze?";
		}
		return s;
	}

	@Override
	public int Results(String[] cmd) {
		int result = 0;
		
		if (keyword == null) {
			keyword = BasicAction.Merge(cmd);
		} else {
		
			// Indexes 0 to 3 follow the order printed by GetNextQuestion: Wikipedia, Google,
			// Youtube, place. Any other value falls back to scanning the words by prefix.
			int id = BasicAction.GetChoosedFromList(cmd, 4);
			if (id == 0) {
				type = SearchType.wiki;
				result = setAction();
			} else if(id == 1) {
				type = SearchType.google;
				result = setAction();
			} else if(id == 2) {
				type = SearchType.youtube;
				result = setAction();
			} else if(id == 3) {
				type = SearchType.places;
				result = setAction();
			} else {
				// The first word with a known prefix wins; for example "su youtube" matches on
				// "youtube". If no word matches, type stays undefined and result stays 0.
				for(int i = 0; i < cmd.length; i++) {
				    if(cmd[i].startsWith("wik")) {
				        type = SearchType.wiki;
				        result = setAction();
                                break;
				    }
				    if(cmd[i].startsWith("googl")) {
                        type = SearchType.google;
                        result = setAction();
				        break;
				    }
				    if(cmd[i].startsWith("youtube")) {
                        type = SearchType.youtube;
                        result = setAction();
				        break;
				    }
				    if(cmd[i].startsWith("luog")) {
                        type = SearchType.places;
                        result = setAction();
				        break;
				    }
				}
			}
		}
		
		return result;
	}

	/**
	 * Creates a new action of the chosen type, hands it the keyword and passes it to
	 * Scout.get().setAction. An undefined type matches no case and does nothing. It always returns
	 * 0.
	 */
	private int setAction() {
		switch (type) {
		case google: Search s = new Search();
				s.set(keyword, Search.Engine.GOOGLE);
				Scout.get().setAction(s);
				break;
		case wiki:	FreebaseAction f = new FreebaseAction();
				f.set(keyword);
				Scout.get().setAction(f);
				break;
		case youtube:	YoutubeAction y = new YoutubeAction();
				y.setQuery(keyword);
				Scout.get().setAction(y);
				break;
		case places: PlaceProxyAction p = new PlaceProxyAction();
				p.set(keyword);
				Scout.get().setAction(p);
				break;
		}
		return 0;
	}
	
	@Override
	public void Abort() {

	}
	

	@Override
	public String Info() {
		return null;
	}
	
	@Override
	public String GetTitle() {
		return null;
	}
	
	@Override
	public String GetHelpDescription() {
		return null;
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
