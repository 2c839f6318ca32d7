/*
 * Checks that the account manager forwards sign-in, add-user, user name and readiness calls to the
 * service its subclass returns. With no service, it checks that the manager instead reports a
 * fixed message to the given callback. Calls and error messages collect in shared lists, so the
 * tests can assert their order.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractAccountManagerTest {

    private final List<String> calls = new ArrayList<String>();
    private final List<String> errors = new ArrayList<String>();
    /**
     * Every error message reported lands in errors, in order.
     */
    private final ErrorCallback callback = errors::add;

    private static AbstractAccountManager manager(final AccountService service) {
        return new AbstractAccountManager() {
            @Override
            public AccountService getService() {
                return service;
            }
        };
    }

    // Records each call it gets
    private AccountService service(final boolean ready) {
        return new AccountService() {
            public boolean isReady() {
                calls.add("isReady");
                return ready;
            }

            public String getUserName() {
                return "anna";
            }

            public void signIn(final ErrorCallback given) {
                // assertSame proves the manager passes the caller's own callback through rather
                // than wrapping it.
                assertSame(callback, given);
                calls.add("signIn");
            }

            public void addUser(final UserInfo userInfo, final ErrorCallback given) {
                assertSame(callback, given);
                calls.add("addUser " + userInfo.getUserName());
            }
        };
    }

    @Test
    public void withoutAServiceTheCallbackHearsAndGettersAreEmpty() {
        final AbstractAccountManager accounts = manager(null);
        assertNull(accounts.getUserName());
        assertFalse(accounts.isReady());

        accounts.signIn(callback);
        accounts.addUser(new UserInfo("anna"), callback);
        assertEquals("Unable to sign in: database is not enabled.", errors.get(0));
        assertEquals("Unable to add user: database is not enabled.", errors.get(1));

        // With no service, a null callback must be ignored without throwing, so the error count
        // stays at two.
        accounts.signIn(null);
        accounts.addUser(new UserInfo("anna"), null);
        assertEquals(2, errors.size());
    }

    @Test
    public void withAServiceEachCallReachesIt() {
        final AbstractAccountManager accounts = manager(service(true));
        accounts.signIn(callback);
        accounts.addUser(new UserInfo("ben"), callback);
        assertEquals("anna", accounts.getUserName());
        assertTrue(accounts.isReady());
        assertFalse(manager(service(false)).isReady());

        // getUserName is not recorded. Each isReady call, including the one on the not-ready
        // manager, reaches its own service.
        assertEquals("[signIn, addUser ben, isReady, isReady]", calls.toString());
        assertTrue(errors.isEmpty());
    }

}
