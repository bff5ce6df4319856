package it.jellyfish.jarvis.services.iac;

import android.os.Bundle;

/**
 * This class is used to receive a callback when a communication is established between two actions.
 *
 * @see it.jellyfish.jarvis.services.iac.ActionListener
 */
@SuppressWarnings("UnusedDeclaration")
public interface CommunicationListener {
    /**
     * This method is called to signal an error during the actions run.
     * @param err_code  Error code.
     */
    public void onError(int err_code);
    /**
     * This method is called when the receiver action responds with a message.
     * @param info  Data bundle.
     */
    public void onMessage(Bundle info);
}
