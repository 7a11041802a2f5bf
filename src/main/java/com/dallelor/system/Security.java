package com.dallelor.system;

/** 
    Cryptography utiilty functions to provide data hashing, encryption and descryption using various algorithms.
*/
public class Security 
{
    /** Type of prublic key to retrive from an installable system key store. */
    public static final int PUBKEY = 0;
    
    /** Type of private key to retrive from an installable system key store. */
    public static final int PRIVKEY = 1;
    
    /**
        Creates a 128 bit message digest.
        @param msg the message to digest
        @return the 128 bit message digest
    */
    public static byte[] messageDigest(byte[] msg) {
        // Sized for a 16-byte digest.
        byte[] sig = new byte[16];
        // A null msg throws here.
        messageDigest(msg, 0, msg.length, sig, 0);
        return sig;
    }
    
    /**
     * Writes 16 bytes into sig starting at ofs2.
     */
    public static native void messageDigest(byte[] msg, int ofs, int len, byte[] sig, int ofs2);
     
    /**
        Creates a 160 bit SHA1 hash of message content.
        @param msg the message to hash
        @return the 160 bit SHA1 message hash
    */
    public static byte[] hashMessage(byte[] msg) {
        // Sized for a 20-byte SHA-1 hash.
        byte[] sig = new byte[20];
        // Hashes the whole message.
        hashMessage(msg, 0, msg.length, sig, 0);
        return sig;
    }
    
    /**
     * Writes 20 bytes into sig starting at ofs2.
     */
    public static native void hashMessage(byte[] msg, int ofs, int len, byte[] sig, int ofs2);
     
    /**
        Creates a 256 bit SHA256 hash of message content.
        @param msg the message to hash
        @return the 256 bit SHA256 message hash
    */
    public static byte[] hashMessage256(byte[] msg) {
        // Sized for a 32-byte SHA-256 hash.
        byte[] sig = new byte[32];
        // Hashes the whole message.
        hashMessage256(msg, 0, msg.length, sig, 0);
        return sig;
    }

    /**
     * Writes 32 bytes into sig starting at ofs2.
     */
    public static native void hashMessage256(byte[] msg, int ofs, int len, byte[] sig, int ofs2);
    
    /**
     * Base64-encodes len bytes starting at ofs.
     */
    public static native byte[] b64encode(byte[] msg, int ofs, int len);
    /**
     * Base64-decodes len bytes starting at ofs.
     */
    public static native byte[] b64decode(byte[] msg, int ofs, int len);

    /**
     * The cipher transforms msg from ofs using the given key.
     */
    public static native byte[] rc4cipher(byte[] msg, int ofs, byte[] key);
    /**
     * Uses the whole message length as padlen, a null key and a recursion value of 1.
     */
    public static byte[] encrypt(byte[] msg) { return encrypt(msg, msg.length, null, 1); }
    /**
     * Passes a null key to the native encrypt.
     */
    public static byte[] encrypt(byte[] msg, int padlen, int recursion) { return encrypt(msg, padlen, null, recursion); }
    public static native byte[] encrypt(byte[] msg, int padlen, byte[] key, int recursion);

    /**
     * Note the recursion value is 0 here, while the one-argument encrypt uses 1.
     */
    public static byte[] decrypt(byte[] msg) { return decrypt(msg, msg.length, null, 0); }
    /**
     * Passes a null key to the native decrypt.
     */
    public static byte[] decrypt(byte[] msg, int padlen, int recursion) { return decrypt(msg, padlen, null, recursion); }
    public static native byte[] decrypt(byte[] msg, int padlen, byte[] key, int recursion);

    /**
     * Static utilities only; no instances are made.
     */
    private Security() {}

    public static native byte[] pubkey();
}
