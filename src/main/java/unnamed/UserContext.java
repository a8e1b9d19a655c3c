/*
 * Exposes the login status, session store and config message.
 */
package unnamed;

public interface UserContext {
    boolean isLoggedIn();
    SessionStore getSession();
    MessageInstance getConfig();
}
