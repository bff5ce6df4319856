package it.jellyfish.jarvis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import it.jellyfish.jarvis.core.BaseAction;
import it.jellyfish.jarvis.utility.RandomString;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to create a grid of elements that will work as a ListView but filling the
 * layout in a different way.
 *
 * @see it.jellyfish.jarvis.ui.UIHelper
 */
@SuppressWarnings("UnusedDeclaration")
public class GridOfCardsView {
    /**
     * Defaults to 2; the value is passed on unchecked, so zero or negative counts are not rejected
     * here.
     */
    private int cardForRow = 2;
    private List<GridCard> cards = new ArrayList<>();
    private String callback;

    private static class GridCard{
        public int id;
        public String imgUrl;
        public String txt1;
        public String txt2;
    }

    public GridOfCardsView(){
    }

    /**
     * Define the number of elements in every row; the default is 2.
     * @param number    Number of elements in every row.
     */
    public GridOfCardsView setCardForRow(int number){
        this.cardForRow = number;
        return this;
    }

    /**
     * Add an element to the grid.
     * @param id        Unique id of this element.
     * @param imgUrl    Image URL or path.
     * @param txt1      Main text.
     * @param txt2      Meta-data.
     */
    public GridOfCardsView addCard(int id, String imgUrl, String txt1, String txt2){
        GridCard gc = new GridCard();
        gc.id = id;
        gc.imgUrl = imgUrl;
        gc.txt1 = txt1;
        gc.txt2 = txt2;
        cards.add(gc);
        return this;
    }

    /**
     * Add an element to the grid.
     * @param id        Unique id of this element.
     * @param imgUrl    Image URL or path.
     * @param txt1      Main text.
     */
    public GridOfCardsView addCard(int id, String imgUrl, String txt1){
        return addCard(id, imgUrl, txt1, null);
    }

    /**
     * This method can be used to set a listener for the click event on an element of the grid.
     * @param context   Action context.
     * @param callback  Listener.
     */
    public GridOfCardsView setOnItemClickListener(BaseAction context, UIHelper.OnItemClickListener callback){
        if (callback != null) {
            // A random 10-character action name ties this grid's clicks to its receiver;
            // fillIntent sends it as the "callback" extra.
            String namespace = new RandomString(10).nextString();
            // A second call replaces the name, but the earlier receiver stays registered and is
            // never sent to again.
            this.callback = namespace;
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent intent) {
                    // -1 is reported when the broadcast carries no "element_index".
                    int index = intent.getIntExtra("element_index", -1);
                    callback.onItemClick(index);
                }
            };
            IntentFilter uiIntentFilter = new IntentFilter();
            uiIntentFilter.addAction(namespace);
            context.registerReceiver(receiver, uiIntentFilter);
            // The receiver is both registered and handed to the action, which holds a reference to
            // it.
            context.addBroadcastReceiver(receiver);
        }
        return this;
    }

    /**
     * This method is called to fill the intent with the data of the grid.
     * @param intent    Intent to be filled.
     */
    public void fillIntent(Intent intent){
        intent.putExtra("cards_for_row", cardForRow);
        // Four parallel arrays: index i of each describes the i-th added card, in insertion order.
        int[] ids = new int[cards.size()];
        String[] imgUrls = new String[ids.length];
        String[] txts1 = new String[ids.length];
        String[] txts2 = new String[ids.length];
        for(int i = 0; i < cards.size(); i++){
            GridCard gc = cards.get(i);
            ids[i] = gc.id;
            imgUrls[i] = gc.imgUrl;
            txts1[i] = gc.txt1;
            // txt2 is null for cards added through the three-argument addCard.
            txts2[i] = gc.txt2;
        }
        intent.putExtra("cards_id", ids);
        intent.putExtra("cards_uri", imgUrls);
        intent.putExtra("cards_txt1", txts1);
        intent.putExtra("cards_txt2", txts2);
        // The "callback" extra is present only when a non-null listener was set.
        if (callback != null)
            intent.putExtra("callback", callback);
    }
}
