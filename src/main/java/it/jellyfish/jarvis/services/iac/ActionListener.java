package it.jellyfish.jarvis.services.iac;

import android.os.Bundle;

/**
 * This class is used to receive a callback at the end of actions runs.
 */
@SuppressWarnings("UnusedDeclaration")
public interface ActionListener {
    /**
     * This method is called to signal an error during the actions run.
     * @param err_code  Error code.
     */
    public void onError(int err_code);

    /**
     * This method is called when an action is completed. Every parameter of the original call is
     * filled with data coming from the action.
     * @param info  Data bundle.
     */
    public void onActionCompleated(Bundle info);
}
