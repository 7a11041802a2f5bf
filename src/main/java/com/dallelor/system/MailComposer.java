package com.dallelor.system;

/**
    Utility class for creating emails for the target system.
*/
public class MailComposer 
{
    /**
     * Native mail handle; 0 means none was created, and every setter then does nothing.
     */
    private int handle = 0;
    
    /**
        Creates an empty mail composer object.  Call one or more of the methods to set 
        to, cc, and message body.
    */
    public MailComposer() {
        // If mailer_create() returns 0, the composer stays inert and send() returns false.
        handle = mailer_create();
    }
    
    /**
     * Returns a new native mail handle, or 0 on failure.
     */
    private static native int mailer_create();
    
    /**
        Sends the mail composed using the methods described below.
        @return result of mail send if active
    */
    public boolean send() {
        if (handle == 0) return false;
        // The handle is always closed and replaced after sending, whether or not the send
        // succeeded, so each send starts from an empty message.
        boolean result = mailer_send(handle);    //  send mail
        mailer_close(handle);                            //  self close                
        
        //  reset data
        handle = mailer_create();
        
        // The fields of the sent message are gone at this point; the caller must set them again
        // before the next send.
        return result;
    }
    
    /**
     * Native send of the composed message for the given handle.
     */
    private static native boolean mailer_send(int handle);
    
    /**
        Clears the <code>MailComposer</code> object's data structures and closes any
        resources as necessary.
    */
    public void reset() {
        // Closes the old handle first so it is not leaked, then starts over with an empty one.
        if (handle != 0) mailer_close(handle);
        // Creates a new, empty handle after the reset.
        handle = mailer_create();
    }
    
    /**
        Sets to field representing the address to receive message.
        @param name the name addresses for whom to add to the to list.
     */
    public void setToAddress(String name) {
        // A null name is ignored silently rather than thrown.
        if ((handle == 0) || (name == null)) return;
        // getBytes() uses the platform default charset.
        mailer_addto(handle, name.getBytes());
    }

    /**
        Sets to field representing the array of addresses to receive message.
        @param names the array of name addresses for whom to add to the to list.
     */
    public void setToAddress(String[] names) {
        // Null or empty arrays are ignored, but a null element inside the array will throw.
        if ((handle == 0) || (names == null) || (names.length == 0)) return;
        // Each name is added in turn, so repeated calls keep adding to the list rather than
        // replacing it.
        for (int i = 0; i < names.length; i++) mailer_addto(handle, names[i].getBytes());
    }

    /**
     * Adds one recipient to the To list of the handle.
     */
    private static native void mailer_addto(int handle, byte[] name);
    
    /**
        Sets cc field representing the array of addresses to receive message.
        @param names the array of name addresses for whom to add to the cc list.
     */
    public void setCcAddress(String[] names) {
        // Same rules as setToAddress(String[]): null or empty arrays are skipped, null elements
        // throw.
        if ((handle == 0) || (names == null) || (names.length == 0)) return;
        // Each name is added to the Cc list in order.
        for (int i = 0; i < names.length; i++) mailer_addcc(handle, names[i].getBytes());
    }

    /**
     * Adds one recipient to the Cc list of the handle.
     */
    private static native void mailer_addcc(int handle, byte[] name);
    
    /**
        Sets bcc field representing the array of addresses to receive message.
        @param names the array of name addresses for whom to add to the bcc list.
     */
    public void setBccAddress(String[] names) {
        // Same rules as setToAddress(String[]): null or empty arrays are skipped, null elements
        // throw.
        if ((handle == 0) || (names == null) || (names.length == 0)) return;
        // Each name is added to the Bcc list in order.
        for (int i = 0; i < names.length; i++) mailer_addbcc(handle, names[i].getBytes());
    }

    /**
     * Adds one recipient to the Bcc list of the handle.
     */
    private static native void mailer_addbcc(int handle, byte[] name);

    /**
        Sets the subject line of the message.
        @param subject the subject text to insert
     */
    public void setSubject(String subject) {
        // A null subject is ignored.
        if ((handle == 0) || (subject == null)) return;
        // Passes the subject bytes in the platform default charset.
        mailer_setsubject(handle, subject.getBytes());
    }

    /**
     * Stores the subject on the handle.
     */
    private static native void mailer_setsubject(int handle, byte[] subject);

    /**
        Sets the message body data for the text message.
        @param text the message body data to insert into the message
     */
    public void setMessage(String text) {
        // A null text is ignored.
        if ((handle == 0) || (text == null)) return;
        // The text is appended, so calling this twice adds both texts to the body.
        mailer_append(handle, text.getBytes());
    }

    /**
        Sets the message body data for the text message.
        @param text the message body data to insert into the message
     */
    public void setMessage(byte[] text) {
        // A null array is ignored.
        if ((handle == 0) || (text == null)) return;
        // The bytes are appended to the body without any conversion.
        mailer_append(handle, text);
    }

    /**
     * Appends bytes to the body held by the handle.
     */
    private static native void mailer_append(int handle, byte[] text);

    /**
        Sets the message text of the body by read in a file<br>.  Not meant for large
        files as this file will be read into RAM.
        @param fname the name of the file with the text message data to insert into the message
     */
    public void setMessageFile(String fname) {
        // A null file name is ignored.
        if ((handle == 0) || (fname == null)) return;
         // The file is read in full by the native side.
         mailer_setmsgfile(handle, fname.getBytes());
    }

    /**
     * Loads the body from the named file.
     */
    private static native void mailer_setmsgfile(int handle, byte[] fname);

    /**
        Sets the message body data for the html message.
        @param text the message body data to insert into the message
     */
    public void setMessageHTML(String text) {
        // Handled exactly like plain text; nothing marks the body as HTML.
        setMessage(text);
    }

    /**
        Sets the message body data for the html message.
        @param text the message body data to insert into the message
     */
    public void setMessageHTML(byte[] text) {
        // Handled exactly like plain byte text.
        setMessage(text);
    }

    /**
        Adds a file as an attachment to the mail body.
        @param fname the name of the file to attach
     */
    public void setAttachment(String fname) {
        // A null file name is ignored.
        if ((handle == 0) || (fname == null)) return;
        // Adds the named file as an attachment.
        mailer_setattach(handle, fname.getBytes());
    }

    /**
     * Records the attachment on the handle.
     */
    private static native void mailer_setattach(int handle, byte[] fname);
    
    
    /**
        Adds an file as an attachment to the mail body.  Note this method treats a file
        as an simple attached file and ignores the method parameters.
        @param fname the name of the file to attach
        @param fname2 unused parameter
        @param fname3 unused parameter
     */
    public void setAttachment(String fname, String fname2, boolean fname3) {
        // fname2 and fname3 are dropped.
        setAttachment(fname);
    }
    
    /**
     * Releases the native handle if the object is collected without being closed first.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (handle != 0) mailer_close(handle);
    }
    
    /**
     * Frees the native mail handle.
     */
    private static native void mailer_close(int handle);
}
