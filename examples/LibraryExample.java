import app.account.AbstractAccountManager;
import app.account.AccountService;
import app.account.ErrorCallback;
import app.resource.ResourceType;
import app.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the app.* library as a caller does: an account manager run without a service and with a
 * small in-memory one, then resource kinds looked up by key and alias.
 */
public class LibraryExample {

    /**
     * Hands back the service it was built with, null included.
     */
    static class Accounts extends AbstractAccountManager {

        private final AccountService service;

        Accounts(final AccountService service) {
            this.service = service;
        }

        @Override
        public AccountService getService() {
            return service;
        }

    }

    /**
     * Keeps its users in memory; ready once signed in, and named after the last user added.
     */
    static class InMemoryAccountService implements AccountService {

        private final List<UserInfo> users = new ArrayList<UserInfo>();
        private boolean signedIn;

        public boolean isReady() {
            return signedIn;
        }

        public String getUserName() {
            // Null until a user has been added; after that, the name of the most recently added
            // user.
            return users.isEmpty() ? null : users.get(users.size() - 1).getUserName();
        }

        public void signIn(final ErrorCallback callback) {
            // Signing in cannot fail here, so the callback is never called.
            signedIn = true;
        }

        public void addUser(final UserInfo userInfo, final ErrorCallback error) {
            // Users are accepted only after signIn; before that, the callback gets the message.
            if (signedIn) {
                users.add(userInfo);
            } else if (error != null) {
                // Without a callback, a user added before signing in is dropped without a word.
                error.onError("Sign in before adding a user.");
            }
        }

    }

    /**
     * Both managers get the same calls in the same order, so the printouts can be compared line by
     * line.
     */
    static void run(final String title, final AbstractAccountManager accounts) {
        System.out.println(title);
        final ErrorCallback print = message -> System.out.println("  error: " + message);
        accounts.signIn(print);
        accounts.addUser(new UserInfo("anna"), print);
        System.out.println("  user name: " + accounts.getUserName());
        System.out.println("  ready: " + accounts.isReady());
    }

    public static void main(final String[] args) {
        run("Without a service:", new Accounts(null));
        run("With an in-memory service:", new Accounts(new InMemoryAccountService()));
        // Looks up a full key, a short alias and a key that matches no kind.
        for (final String key : new String[] {"translation-mapping", "tm", "no-such-kind"}) {
            System.out.println("ResourceType.fromKey(\"" + key + "\") = " + ResourceType.fromKey(key));
        }
    }

}
