/*
 * Checks user lookups: an unknown name has no ID and no rights, the current user's name and ID map
 * to each other, and user 0 is an enabled admin.
 */
package tests.security;

import static org.junit.Assert.*;

import com.dallelor.system.User;
import org.junit.Test;

public class UserTest {

    @Test
    public void unknownUserHasNoIdAndNoRights() {
        assertFalse(User.isUser("no-such-user-x9"));
        // -1 is the ID given for a name with no user.
        assertEquals(-1, User.getUserID("no-such-user-x9"));
        assertFalse(User.canControl("no-such-user-x9"));
    }

    @Test
    public void currentUserNameAndIdAgree() {
        String name = User.getCurrentUserName();
        assertTrue(User.isUser(name));
        assertEquals(User.getCurrentUID(), User.getUserID(name));
        assertEquals(name, User.getUserName(User.getUserID(name)));
    }

    @Test
    public void adminCanControlUnlessDisabled() {
        assertTrue(User.isAdmin(0));
        assertFalse(User.isDisabled(0));
        assertTrue(User.canControl(User.getUserName(0)));
        // Both the admin check and canControl for the current user hold exactly when its ID is 0.
        assertEquals(User.getCurrentUID() == 0, User.isCurrentUserAdmin());
        assertEquals(User.getCurrentUID() == 0, User.canControl());
    }
}
