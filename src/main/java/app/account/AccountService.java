/*
 * Service contract behind a manager: readiness, user name, sign-in and adding users.
 */
package app.account;

import app.user.UserInfo;

public interface AccountService {

    boolean isReady();
    String getUserName();

    void signIn(final ErrorCallback callback);
    void addUser(final UserInfo userInfo, final ErrorCallback error);

}
