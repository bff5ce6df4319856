package it.jellyfish.jarvis.services.iac;

/**
 * This interface is used to define the callback of a started reiterative notification.
 */
@SuppressWarnings("UnusedDeclaration")
public interface NotificationListener {
    /**
     * This method will be called when something has been notified.
     */
    public void onNotify();
    /**
     * This method is called to signal an error during the actions run.
     * @param err_code  Error code.
     */
    public void onError(int err_code);
}
