/*
 * Supplies the version 1 parameter set that Crypt's shared algorithms read through its getters:
 * AES/CBC with 128-bit account and envelope keys and a 16-byte IV, and 4096-bit RSA with OAEP
 * SHA-256 for container key pairs and for wrapping envelope keys. Crypt.getVersion derives V1 from
 * the class name by stripping 'Crypt', so the name must stay CryptV1. A single instance is created
 * lazily through the holder class, which the JVM initializes once on first use of getInstance.
 */
package org.talend.crypto.common.crypt;

/**
 * Crypt V1.
 *
 */
public final class CryptV1 extends Crypt {

  private static final String A_TRANSFORM = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
  private static final String A_KEY_ALGO = "RSA";
  private static final int A_KEY_SIZE = 4096;
  
  private static final String S_TRANSFORM = "AES/CBC/PKCS5Padding";
  private static final String S_KEY_ALGO = "AES";
  private static final int S_KEY_SIZE_ACCOUNT = 128;
  private static final int S_KEY_SIZE_CONTAINER = 128;
  private static final int S_IV_SIZE = 16;
  
  private CryptV1() {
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
  public static CryptV1 getInstance() {
    return InstanceHolder.INSTANCE;
  }
  
  private static final class InstanceHolder {
    private static final CryptV1 INSTANCE = new CryptV1();
  }
}
