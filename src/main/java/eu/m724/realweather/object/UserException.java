/*
 * Checked exception with a message, thrown by ThunderMaster.init when the configured provider name
 * is unknown.
 */
package eu.m724.realweather.object;

public class UserException extends Exception {

    private static final long serialVersionUID = 6850666306511891275L;

    public UserException(String msg) {
        super(msg);
    }

}
