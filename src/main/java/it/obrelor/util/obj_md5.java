/*
 * Wraps a JDK MessageDigest for the "md5" algorithm. digest(byte[]) hashes its input and keeps
 * both the input and the result in fields, and digest() returns the last result without hashing
 * again.
 */
package it.obrelor.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class obj_md5 {

    MessageDigest md5;
    byte[] buffer;
    byte[] hash_buffer;

    protected obj_md5() {
        try {
            md5 = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException");
        }
    }

    protected obj_md5(byte[] b) {
        buffer = b;
        try {
            md5 = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException");
            return;
        }
        // Hashes at construction, so digest() returns a result straight away.
        hash_buffer = md5.digest(buffer);
    }

    protected byte[] digest() {
        return (hash_buffer);
    }

    protected byte[] digest(byte[] b) {
        buffer = b;
        hash_buffer = md5.digest(buffer);
        return (hash_buffer);
    }
}
