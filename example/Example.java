/*
 * Runs the current Crypt through two round trips and prints each result. Account text is sealed
 * and opened with one generated key; end-user text is sealed with a container public key and
 * opened with its private key.
 */
import java.security.Key;
import java.security.KeyPair;

import org.talend.crypto.common.crypt.Crypt;
import org.talend.crypto.common.crypt.CryptVersions;
import org.talend.crypto.common.utils.RandomGenerator;

/** Encrypts text under an account key and for an end user, then makes a password. */
public class Example {

  public static void main(String[] args) {
    // Both paths share this Crypt, so the output depends on whichever version is current.
    Crypt crypt = CryptVersions.getCurrent().getCrypt();

    Key accountKey = crypt.generateAccountKey();
    String sealed = crypt.encryptForAccount(accountKey, "account secret");
    System.out.println(sealed + " -> " + crypt.decryptForAccount(accountKey, sealed));

    KeyPair container = crypt.generateContainerKeyPair();
    String envelope = crypt.encryptForEndUser(container.getPublic(), "end user secret");
    System.out.println("envelope opened: " + crypt.decryptAtContainer(container.getPrivate(), envelope));

    System.out.println("password: " + RandomGenerator.genRandomPassword(12));
  }
}
