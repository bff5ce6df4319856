package it.evec.jarvis.utility;

import java.util.HashMap;

/**
 * Plain data holder. Every field starts as zero or null until the caller sets it.
 */
public class ListViewElement {
  //Passo il tipo di oggetto (ad esempio le CheckBox) nella view
  public int viewId;
  //Il testo da mostrare nella listview
  public String text;
  //Dato ausiliario, ad esempio per gli id e "response" nelle CheckBox
  public HashMap<Integer, String> textMap;
}
