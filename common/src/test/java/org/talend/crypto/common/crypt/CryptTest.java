/*
 * Runs each Crypt through round trips: account-key encryption in every version, an envelope sealed
 * for an end user with a container public key and opened with its private key, re-encryption of
 * account data for a container, and serialization of the public key. One container key pair from
 * the V4 crypt is made before any test and shared by all of them. Each error case expects
 * WrongArgumentException.
 */
package org.talend.crypto.common.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Key;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.crypto.common.exception.WrongArgumentException;

class CryptTest {

  /**
   * Every test except the per-version loop uses this crypt, which comes from CryptVersions.V4.
   */
  private static final Crypt V4 = CryptVersions.V4.getCrypt();

  private static KeyPair container;

  @BeforeAll
  static void generateContainerKeyPair() {
    container = V4.generateContainerKeyPair();
  }

  @Test
  void encryptsAndDecryptsForAccountInEachVersion() {
    for (CryptVersions version : CryptVersions.values()) {
      Crypt crypt = version.getCrypt();
      // The key is generated, encoded and rebuilt through createAccountKey, so the round trip also
      // shows that a key rebuilt from its bytes can encrypt and decrypt.
      Key accountKey = crypt.createAccountKey(crypt.generateAccountKey().getEncoded());
      String sealed = crypt.encryptForAccount(accountKey, "abc");

      assertTrue(sealed.startsWith(version.getPrefixWithVersion() + "enc:"), sealed);
      // IV, then ciphertext: CBC pads 3 bytes to a 16-byte block, GCM adds a 16-byte tag.
      int expectedLength = version == CryptVersions.V4 ? 12 + 3 + 16 : 16 + 16;
      // The length is taken from the decoded ENC_DATA bytes, not from the Base64 text: 12 + 3 + 16
      // = 31 for V4 and 16 + 16 = 32 for the other versions.
      assertEquals(expectedLength, CryptData.of(sealed).get(CryptDataType.ENC_DATA).length, version.name());
      assertEquals("abc", crypt.decryptForAccount(accountKey, sealed));
    }
  }

  @Test
  void sealsEnvelopeForEndUserAndOpensItAtContainer() {
    // The sealed text carries its data under "enc:", and a later test shows it also needs a
    // ";key:" field before it can be opened.
    String envelope = V4.encryptForEndUser(container.getPublic(), "end user secret");

    assertTrue(envelope.startsWith("crypt:v4:enc:"), envelope);
    assertEquals("end user secret", V4.decryptAtContainer(container.getPrivate(), envelope));
  }

  @Test
  void reEncryptsAccountDataForContainer() {
    Key accountKey = V4.generateAccountKey();
    String sealed = V4.encryptForAccount(accountKey, "moved");

    // Re-encryption needs two keys: the account key to open the sealed data and the container
    // public key to seal it again.
    String envelope = V4.reEncryptForContainer(accountKey, container.getPublic(), sealed);

    assertEquals("moved", V4.decryptAtContainer(container.getPrivate(), envelope));
  }

  @Test
  void reEncryptsOldVersionIntoNewVersionEnvelope() {
    Crypt v1 = CryptVersions.V1.getCrypt();
    Key accountKey = v1.generateAccountKey();
    String sealed = v1.encryptForAccount(accountKey, "old data");

    // This form takes a target crypt, so data sealed by the V1 crypt comes out as a V4 envelope
    // that the V4 crypt can open.
    String envelope = v1.reEncryptForContainer(accountKey, container.getPublic(), sealed, V4);

    assertTrue(envelope.startsWith("crypt:v4:"), envelope);
    assertEquals("old data", V4.decryptAtContainer(container.getPrivate(), envelope));
  }

  @Test
  void serializesAndDeserializesContainerPublicKey() {
    String serialized = V4.serializeContainerPublicKey(container.getPublic());

    // The expected text is the version prefix, then "pub:", then the standard Base64 of the key's
    // getEncoded bytes.
    assertEquals("crypt:v4:pub:" + Base64.getEncoder().encodeToString(container.getPublic().getEncoded()), serialized);
    PublicKey loaded = V4.deserializeContainerPublicKey(serialized);
    assertEquals(container.getPublic(), loaded);
  }

  @Test
  void rejectsAccountDataWithoutEncryptedFieldOrUnderAnotherKey() {
    Key accountKey = V4.generateAccountKey();
    String sealed = V4.encryptForAccount(accountKey, "data");

    // A string with only a key field has no encrypted data to read, and a newly generated account
    // key cannot decrypt data sealed under a different one.
    assertThrows(WrongArgumentException.class, () -> V4.decryptForAccount(accountKey, "crypt:v4:key:AAAA"));
    assertThrows(WrongArgumentException.class, () -> V4.decryptForAccount(V4.generateAccountKey(), sealed));
  }

  @Test
  void rejectsWrongKeyKindsAndIncompleteOrBlankData() {
    Key accountKey = V4.generateAccountKey();
    String sealed = V4.encryptForAccount(accountKey, "data");
    String envelope = V4.encryptForEndUser(container.getPublic(), "data");

    // Passing a key of the wrong kind fails: a public key given as the account key, an account key
    // given as the container key, and a public key given where the private key goes.
    assertThrows(WrongArgumentException.class,
      () -> V4.reEncryptForContainer(container.getPublic(), container.getPublic(), sealed));
    assertThrows(WrongArgumentException.class, () -> V4.reEncryptForContainer(accountKey, accountKey, sealed));
    assertThrows(WrongArgumentException.class, () -> V4.decryptAtContainer(container.getPublic(), envelope));
    // Cutting the text at ";key:" keeps the enc field but drops the key field, so the envelope is
    // incomplete.
    assertThrows(WrongArgumentException.class,
      () -> V4.decryptAtContainer(container.getPrivate(), envelope.substring(0, envelope.indexOf(";key:"))));
    // A blank string is rejected both by re-encryption and by opening at the container.
    assertThrows(WrongArgumentException.class, () -> V4.reEncryptForContainer(accountKey, container.getPublic(), " "));
    assertThrows(WrongArgumentException.class, () -> V4.decryptAtContainer(container.getPrivate(), " "));
  }
}
