/*
 * Supplies the version 2 parameter set read by Crypt: the same as version 1 except that account
 * keys are 256-bit AES, while envelope keys stay 128-bit. Output written through this class
 * carries the crypt:v2: prefix, because getVersion maps the class name CryptV2 to
 * CryptVersions.V2.
 */
package org.talend.crypto.common.crypt;

/**
 * Crypt V2.
 *<br><br>
 * Account encryption keys are 256 bit instead of 128 bit.
 *
 */
public final class CryptV2 extends Crypt {

  private static final String A_TRANSFORM = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
  private static final String A_KEY_ALGO = "RSA";
  private static final int A_KEY_SIZE = 4096;
  
  private static final String S_TRANSFORM = "AES/CBC/PKCS5Padding";
  private static final String S_KEY_ALGO = "AES";
  /**
   * Used by generateAccountKey; createAccountKey wraps whatever bytes it is given, so this size
   * governs only newly generated keys.
   */
  private static final int S_KEY_SIZE_ACCOUNT = 256;
  private static final int S_KEY_SIZE_CONTAINER = 128;
  private static final int S_IV_SIZE = 16;
  
  /**
   * Private so that the instance created by the holder class is the only one.
   */
  private CryptV2() {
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
  public static CryptV2 getInstance() {
    return InstanceHolder.INSTANCE;
  }
  
  private static final class InstanceHolder {
    private static final CryptV2 INSTANCE = new CryptV2();
  }
}
