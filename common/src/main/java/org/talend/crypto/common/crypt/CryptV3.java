/*
 * Supplies the version 3 parameter set read by Crypt: 256-bit AES account keys as in version 2,
 * and now 256-bit AES envelope keys too, still AES/CBC with a 16-byte IV and 4096-bit RSA OAEP for
 * wrapping. getVersion maps the class name to CryptVersions.V3, so output carries the crypt:v3:
 * prefix.
 */
package org.talend.crypto.common.crypt;

/**
 * Crypt V3. <br>
 * Envelope keys are 256 bit instead of 128 bit.
 *
 */
public final class CryptV3 extends Crypt {

  private static final String A_TRANSFORM = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
  private static final String A_KEY_ALGO = "RSA";
  private static final int A_KEY_SIZE = 4096;

  private static final String S_TRANSFORM = "AES/CBC/PKCS5Padding";
  private static final String S_KEY_ALGO = "AES";
  private static final int S_KEY_SIZE_ACCOUNT = 256;
  /**
   * Size of the random key encryptForContainer generates on each call; it is RSA-wrapped and
   * stored in the key field beside the data.
   */
  private static final int S_KEY_SIZE_CONTAINER = 256;
  /**
   * CBC needs an IV equal to the AES block size, 16 bytes.
   */
  private static final int S_IV_SIZE = 16;

  private CryptV3() {
  }

  @Override
  public String getAccountKeyAlgo() {
    return S_KEY_ALGO;
  }

  @Override
  public int getAccountKeySize() {
    return S_KEY_SIZE_ACCOUNT;
  }

  @Override
  public String getAccountTransform() {
    return S_TRANSFORM;
  }

  @Override
  public int getAccountIVSize() {
    return S_IV_SIZE;
  }

  @Override
  public String getContainerKeyPairAlgo() {
    return A_KEY_ALGO;
  }

  @Override
  public int getContainerKeyPairSize() {
    return A_KEY_SIZE;
  }

  @Override
  public String getContainerTransform() {
    return A_TRANSFORM;
  }

  @Override
  public String getEnvelopeKeyAlgo() {
    return S_KEY_ALGO;
  }

  @Override
  public int getEnvelopeKeySize() {
    return S_KEY_SIZE_CONTAINER;
  }

  @Override
  public String getEnvelopeTransform() {
    return S_TRANSFORM;
  }

  @Override
  public int getEnvelopeIVSize() {
    return S_IV_SIZE;
  }

  /**
   * @return shared instance
   */
  public static CryptV3 getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static final class InstanceHolder {
    private static final CryptV3 INSTANCE = new CryptV3();
  }
}
