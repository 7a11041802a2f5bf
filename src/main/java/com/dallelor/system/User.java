package com.dallelor.system;

/**
    Utility class for authenticating accessing users and returning user account information.
*/
public class User 
{
    /**
        User permission flag for the admin user type.
        @see #perms(String)
   */
    public static final int PERMS_ADMIN = 0x80;
    
    /**
        User permission flag for the control user type.
        @see #perms(String)
   */
    public static final int PERMS_CONTROL = 0x02;
    
    /**
        User permission flag for the disabeld users.
        @see #perms(String)
   */
    public static final int PERMS_DISABLED = 0x01;
    
    /**
     * Private constructor; all members are static.
     */
    private User() {
    }
    
    /**
        Retrieves the current user id number from the target system.
        @see #getCurrentUserName()
        @see #getUserID(String)
        @see #getUserName(int) 
        @return the current user ID
    */
    public static native int getCurrentUID();
    
    /**
        Retrieves the current user name from the target system.
        @see #isCurrentUserAdmin()
        @see #getCurrentUID()
        @return the current user name
    */
    public static String getCurrentUserName() {
        // Looks up the current user's name through their ID.
        return getUserName(getCurrentUID());
    }

    /**
        Returns whether a user account exists on the target system.
        @param user the user name to check
        @return whether the account exists
    */
    public static native boolean isUser(String user);
    
    /**
        Retrieves the permission flags for a specific user.
        @see #PERMS_ADMIN
        @see #PERMS_CONTROL
        @see #PERMS_DISABLED
        @param user the user name for whom to check the permissions
        @return the permissions for the specified user
    */
    public static native int perms(String user);
    
    /**
        Retrieves the specified user account ID number.    
        @param userName the user name for whom to retrieove the ID.
        @return the user account ID
    */
    public static native int getUserID(String userName);
    
    /**
        Retrieves the user name for the specified user id from the target system.    
        @param uid the user id for whom to retrieve the name
        @return the user name
    */
    public static native String getUserName(int uid);
    
    /**
        Returns whether the current user has been granted admin rights by the target system.
        @return whether the current user has admin rights
    */
    public static boolean isCurrentUserAdmin() {
        return isAdmin(getCurrentUID());
    }
    
    /**
        Returns whether the specified user ID is an admin user.
        @param uid the user ID to test for admin privedges
        @return whether the specified user ID is an admin user
    */
    public static boolean isAdmin(int uid) {
        // The permissions are looked up by name, so the ID is first turned into a user name.
        return (perms(getUserName(uid)) & PERMS_ADMIN) != 0;
    }
    
    /**
        Returns whether the specified user ID is disabled.
        @param uid the user ID to test for disabled status
        @return whether the specified user ID is disabled
    */
    public static boolean isDisabled(int uid) {
        // Tests the disabled bit of the user's permission flags.
        return (perms(getUserName(uid)) & PERMS_DISABLED) != 0;
    }
    
    /**
        Returns whether the current user has control rights granted by the system.
        @return whether the current user has control rights
    */
    public static boolean canControl() {
        // Applies the same rules as canControl(String) to the current user.
        return canControl(getCurrentUserName());
    }
    
    /**
        Returns whether the specified user has control rights granted by the system.
        @param userName the user name to test for control rights
        @return whether the current user has control rights (including admin privledges)
    */
    public static boolean canControl(String userName) {
        // The disabled flag overrides admin or control rights, so 0x81 gives false and 0x02 gives
        // true.
        int permissions = perms(userName);
        
        //  if we are disabled punt!
        if ((permissions & PERMS_DISABLED) != 0) return false;
        
        //  check if this is an admin or a control user
        if ((permissions & (PERMS_ADMIN | PERMS_CONTROL)) == 0) return false;
        
        //  user can control
        return true;
    }
    
    /**
        Validates the password for the specified user.
        @param name the user name
        @param pwd the password to validate
        @return the validation result code
    */
    public static native int validate(String name, String pwd);
    
    /**
        Encrypts the encrypted password data using the session ID specified by the caller in order to transmit
        the users password data encrypted and this not in the clear across a network. 
        @param seed the value used to seed network transfer keys
        @param name the user name
        @param pwd the password to validate
        @return the encrypted user password data
    */
    public static native byte[] digestMD5(int seed, String name, String pwd);
    
    /**
        Encrypts the encrypted password data using the session ID specified by the caller in order to transmit
        the users password data encrypted and not in the clear across a network. 
        @param seed the value used to seed network transfer keys
        @param name the user name
        @param pwd the password to validate
        @return the encrypted user password data
    */
    public static native byte[] digestSHA1(int seed, String name, String pwd);
}
