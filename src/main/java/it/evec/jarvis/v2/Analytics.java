/*
 * Holds two public string constants; the private constructor prevents any instances.
 */
package it.evec.jarvis.v2;

public final class Analytics {

    private Analytics() {
    }


    public static final String Scout_Action="ScoutUserAction";
    public static final String Scout_Faild="ScoutFaild";
}
