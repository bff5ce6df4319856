package it.evec.jarvis.v2;

import android.graphics.Bitmap;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * interfaccia che implementa funzioni per una listview nel main
 *
 */
public interface JarvisListView {

    /**
     * valore nullo
     */
    int NOT_SHOW = -1;

    /**
     * APi per le liste fast
     */
    class EasyList {

        /**
         * Adds p to the list from Scout.getListView() and returns p unchanged, so the call can
         * wrap a string inline where it is used.
         */
        public static String fastListPrint(String p) {
            Scout.getListView().addListElement(p);
            return p;
        }

        /**
         * Same as fastListPrint, except that the returned string gets '[' appended. The list still
         * receives p without it: for "ok", the list shows "ok" and the caller gets "ok[".
         */
        public static String fastListPrintEnd(String p) {
            Scout.getListView().addListElement(p);
            return p+'[';
        }
    }

    /**
     * aggiugne elemento alla lista
     * @param drawElements
     * @param elementString
     * @param elementColor
     * @param elementImage
     */
    void addListElement(
            int drawElements,
            HashMap<Integer,String> elementString,
            HashMap<Integer,Spanned> htmlMap,
            HashMap<Integer,Integer> elementColor,
            HashMap<Integer,Bitmap> elementImage);

    /**
     * aggiugne elemento alla lista
     * @param drawElements
     * @param elementString
     * @param elementColor
     */
    void addListElement(
            int drawElements,
            HashMap<Integer,String> elementString,
            HashMap<Integer,Integer> elementColor);

    /**
     * aggiugne elemento alla lista
     * @param drawElements
     * @param elementString
     * @param elementColor
     * @param elementImage
     */
    void addListElement(
            int drawElements,
            HashMap<Integer,String> elementString,
            HashMap<Integer,Integer> elementColor,
            HashMap<Integer,Bitmap> elementImage);

    /**
     * aggiugne elemento alla lista
     * @param drawElements
     * @param elementString
     */
    void addListElement(
            int drawElements,
            HashMap<Integer,String> elementString);


    /**
     * aggiunge una stringa utente come elemento della lista, formatta e restituisce
     * la stringa formattata
     * @param s
     * @return
     */
    String addUserText(String s);

    /**
     * aggiugne elemento alla lista
     * @param Vista
     */
    void addListElement(
            Viewer Vista);

    /**
     * aggiugne elemento alla lista
     * @param Vista
     * @param replace se attivo e l'ultimo elemento della lista è di tipo UserWriting cancella quell'elemento
     */
    void addListElement(
            Viewer Vista,
            boolean replace);


    /**
     * aggiunge una stringa alla lista
     * @param msg
     */
    void addListElement(String msg);

    /**
     * rimuove un elemento dalla lista
     * @param vista
     */
    void removeListElement(Viewer vista);

    /**
     * riporto l'ultimo elemento della lista! com'era e dov'era
     */
    void reprintLastListElement();

    /**
     * implementare in una classe per essere disegnata in lista
     */
    interface Viewer{

        /**
         * funzione che cotruisce la vista dell'oggeto
         * @param itemChat questo elemento
         * @param inflater per gonfiare
         * @param position la posizione nella lista
         * @param convertView vista precedente
         * @param parent la vista in cui ci siamo
         * @return la vista costruita
         */
        View getView(Viewer itemChat, LayoutInflater inflater, int position, View convertView, ViewGroup parent);


    }
}
