package it.evec.jarvis.actions.internet;

import android.content.Intent;
import android.net.Uri;

import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

public class SiteFinder implements VerifyAction {

	private final static String TAG = "SiteFinder"; 
	
	private final static String srules[] = {
        "vai su {0}",
		"sito {0}",
		"apri il? sito {0}"
    };
	// sito finale da aprire
	private static String sito = ""; 
	// raccoglitore delle rules
	private Rules rule; 

	
	public SiteFinder()
	{
		sito = "";
		rule = new Rules(srules);
	}
	
	@Override
	public boolean Verify(String[] cmd) {		
		boolean result = false;
		if(rule.Verify(cmd))
		{
			sito = rule.getAttributes()[0];
			if(checkSiteAttribute())
				result = true;				
		}			
		return result;
	}

	@Override
	public String PerformAction() {
		if(!sito.startsWith("www.") && sito.indexOf('.') == sito.lastIndexOf('.'))
			sito = "www."+sito;
		
		// The address is rewritten in place, so each call expects Verify to have just stored a
		// bare host name.
		sito = "http://"+sito;
		
		Logger.i(TAG, "sito finale: "+sito);
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		i.setData(Uri.parse(sito));
		Scout.getListView().addListElement("Apertura " + sito + "."); 
		Scout.getContext().startActivity(i);
		return "[";		
	}

	@Override
	public boolean HasQuestion() {
		return false;
	}

	@Override
	public String GetNextQuestion() {		
		return null;
	}

	@Override
	public int Results(String[] cmd) {		
		return 0;
	}

	@Override
	public void Abort() {	}

	@Override
	public String Info() {
		return "aprire un sito internet";
	}
	
	@Override
	public String GetTitle() {
		return "Apertura siti";
	}
	
	@Override
	public String GetHelpDescription() {
		return "Per far aprire a Jarvis un sito in particolare chiedigli semplicemente: <ul>" +
		"<li>apri il sito google.it</li><li>vai su gmail.com</li><li>sito youtube.it</li></ul>";
	}

	// Controlla e sistema l'attributo contenente il nome del sito
	private static boolean checkSiteAttribute()
	{
		boolean result = false;
		
 		// Spaces are removed first so the spoken parts join into one name; for example "google
 		// punto it" becomes "googlepuntoit".
 		sito =sito.replaceAll("\\s+","");
 		Logger.i(TAG, "sito inizio: " + sito);
 		
 		if(sito.endsWith("com")||sito.endsWith("net")||sito.endsWith("org")||sito.endsWith("gov")||sito.endsWith("edu")||sito.endsWith("biz")){
 			// Requiring five characters leaves at least one before the dot and the three-letter
 			// extension; the dot must sit at length-4.
 			if(sito.length() >= 5) {
 				if(sito.charAt(sito.length() - 4) == '.') 
 					result = true;
 				else {
 					String ext = sito.substring(sito.length() - 3, sito.length());
 					Logger.i(TAG, "ext: " + ext);
 					// Without a dot, the part before the extension must end in "punto", which is
 					// replaced. For example "googlepuntocom" gives domain "googlepunto", then
 					// "google" plus ".com".
 					String domain = sito.substring(0, sito.length() - 3);
 					Logger.i(TAG, "domain: " + domain);
 					if(domain.endsWith("punto")) {
 						sito = domain.substring(0, domain.length() - 5);
 						sito += "." + ext;
 						result = true;
 					}
 						
 				}
 			}
 		}
 		else if(sito.endsWith("it")) {
 			// Same checks for the two-letter extension: the dot must sit at length-3, or "punto"
 			// must precede it.
 			if(sito.length() >= 4) {
 				if(sito.charAt(sito.length() - 3) == '.') 
 					result = true;
 				else {
 					String ext = sito.substring(sito.length() - 2, sito.length());
 					Logger.i(TAG, "ext: " + ext);
 					String domain = sito.substring(0, sito.length() - 2);
 					Logger.i(TAG, "domain: " + domain);
 					if(domain.endsWith("punto")) {
 						sito = domain.substring(0, domain.length() - 5);
 						sito += "." + ext;
 						result = true;
 					}
 				}
 			}
 		}
 		else if(sito.endsWith("info")) {
 			// Same checks for the four-letter extension: the dot must sit at length-5.
 			if(sito.length() >= 6) {
 				if(sito.charAt(sito.length() - 5) == '.') 
 					result = true;
 				else {
 					String ext = sito.substring(sito.length() - 4, sito.length());
 					Logger.i(TAG, "ext: " + ext);
 					String domain = sito.substring(0, sito.length() - 4);
 					Logger.i(TAG, "domain: " + domain);
 					if(domain.endsWith("punto")) {
 						sito = domain.substring(0, domain.length() - 5);
 						sito += "." + ext;
 						result = true;
 					}
 				}
 			}
 		}
 		
 		return result;
	}

    @Override
    public int GetIcon() {
        return R.drawable.world;
    }

    @Override
    public String GetLabel() {
        return "it.jellyfish.jarvis.plugin.SITE_FINDER";
    }
}
