/*
 * Supplies the version 4 parameter set read by Crypt, the one CryptVersions.getCurrent returns:
 * AES/GCM without padding and with a 12-byte IV for both account and envelope encryption, 256-bit
 * AES keys for both, and 4096-bit RSA OAEP SHA-256 for container keys. getVersion maps the class
 * name to V4, giving the crypt:v4: prefix.
 */
package org.talend.crypto.common.crypt;

/**
 * Crypt V4.
 * Uses AES/GCM instead of AES/CBC for symmetric encryption.
 *
 */
public final class CryptV4 extends Crypt {

  private static final String A_TRANSFORM = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
  private static final String A_KEY_ALGO = "RSA";
  private static final int A_KEY_SIZE = 4096;

  /**
   * GCM works as a stream mode, so no padding is needed, unlike the CBC transform of earlier
   * versions.
   */
  private static final String S_TRANSFORM = "AES/GCM/NoPadding";
  private static final String S_KEY_ALGO = "AES";
  private static final int S_KEY_SIZE_ACCOUNT = 256;
  private static final int S_KEY_SIZE_CONTAINER = 256;

  /**
   * IV length for Galois/Counter Mode (GCM).
   */
  private static final int S_IV_SIZE = 12;

  /**
   * Private so that the instance created by the holder class is the only one.
   */
  private CryptV4() {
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
  public static CryptV4 getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static final class InstanceHolder {
    private static final CryptV4 INSTANCE = new CryptV4();
  }
}
