/*
 * Turns a password into Base64 ciphertext and back with PBEWithMD5AndDES, keyed by the passphrase,
 * salt and iteration count held in the fields. Both methods rebuild the same key and parameters on
 * every call, so decrypt recovers encrypt's output only while those three fields stay unchanged.
 * Every exception is caught, printed and turned into an empty string, so a failed decrypt looks
 * the same as a decrypted empty password.
 */
package ebs.util;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Provide facilities for password encryption and decryption.
 */
public class Encryption {
  // 8-byte Salt
  private byte[] salt = {(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

  private String passwd = "PASSPHRASE_PLACEHOLDER";
  // Iteration count
  private int ic = 1024;

  /**
   * Encrypts the user password and returns the encrypted string.
   *
   * @param userPassword the user password
   * @return the encrypted password.
   */
  public String encrypt(String userPassword) {
    try {
      // Initialize PBE Key material
      PBEKeySpec keySpec = new PBEKeySpec(passwd.toCharArray());
      SecretKeyFactory skf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
      Key key = skf.generateSecret(keySpec);

      // Set PBE parameters info
      PBEParameterSpec paramSpec = new PBEParameterSpec(salt, ic);

      // Encryption
      Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
      c.init(Cipher.ENCRYPT_MODE, key, paramSpec);
      // Encoding with UTF-8 here and decoding with UTF-8 at the end of decrypt lets non-ASCII
      // passwords round-trip.
      byte[] ct = c.doFinal(userPassword.getBytes("UTF-8"));

      return Base64.encode(ct);
    }
    catch (Exception e) {
      e.printStackTrace();

      return "";
    }
  }

  /**
   * Decrypt the encryptedPassword and returns the decrypted password.
   *
   * @param encUserPassword the encrypted password
   * @return the decrypted password.
   */
  public String decrypt(String encUserPassword) {
    try {

      // Initialize PBE Key material
      PBEKeySpec keySpec = new PBEKeySpec(passwd.toCharArray());
      SecretKeyFactory skf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
      Key key = skf.generateSecret(keySpec);

      // Set PBE parameters info
      PBEParameterSpec paramSpec = new PBEParameterSpec(salt, ic);

      // Decrypt
      Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
      c.init(Cipher.DECRYPT_MODE, key, paramSpec);
      // The input must be Base64 text produced by encrypt; a malformed string, or ciphertext made
      // with other key material, normally throws here and ends in the empty-string return.
      byte[] pt = c.doFinal(Base64.decode(encUserPassword));

      return new String(pt, "UTF-8");
    }
    catch (Exception e) {

      e.printStackTrace();

      return "";
    }
  }
}
