/*
 * Forwards account calls to the service a subclass returns, and when that service is null falls
 * back to a null name, a not-ready result, or an error message sent to any given callback.
 */
package app.account;

import app.user.UserInfo;

public abstract class AbstractAccountManager {

    /**
     * Called twice per forwarding call, once for the null check and once to use the service.
     */
    public abstract AccountService getService();

    private boolean hasService() {
        return getService() != null;
    }

    public String getUserName() {
        if (hasService()) {
            return getService().getUserName();
        }
        return null;
    }

    public void signIn(final ErrorCallback callback) {
        if (hasService()) {
            getService().signIn(callback);
        } else if (callback != null) {
            callback.onError("Unable to sign in: database is not enabled.");
        }
    }

    public void addUser(final UserInfo userInfo, final ErrorCallback error) {
        if (hasService()) {
            getService().addUser(userInfo, error);
        } else if (error != null) {
            error.onError("Unable to add user: database is not enabled.");
        }
    }

    public boolean isReady() {
        return hasService() && getService().isReady();
    }

}
