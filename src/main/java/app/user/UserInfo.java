package app.user;

/**
 * A user's details, handed to an account service when the user is added.
 */
public class UserInfo {

    private final String userName;

    /**
     * Stored as given; a null name is not rejected.
     */
    public UserInfo(final String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

}
