/*
 * Contract for a handler of an activity result, identified by its CallBackID.
 */
package it.evec.jarvis;

import android.content.Intent;

public interface OnResultsCallBack {
    int CallBackID();

    void CallBack(int requestCode, int resultCode, Intent data);
}
