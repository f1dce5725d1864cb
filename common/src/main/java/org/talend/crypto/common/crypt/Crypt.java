package org.talend.crypto.common.crypt;

import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.talend.crypto.common.exception.WrongArgumentException;
import org.talend.crypto.common.utils.SecretUtils;
import org.talend.crypto.common.utils.ValidationUtils;

/**
 * Abstract class for all data encryptors
 *
 * Instances of this class must have name formed by appending version number to the {@link Crypt} class name, like {@link CryptV1}
 * This name is used to access Algorithm details and Data versioning information
 *
 */
public abstract class Crypt {

  /**
   * Algorithm used for account key generation
   *
   * @return Algorithm
   */
  public abstract String getAccountKeyAlgo();
  
  /**
   * Size of account key to be generated using the {@link #getAccountKeyAlgo()} Algorithm
   *
   * @return Key size in BITs
   */
  public abstract int getAccountKeySize();
  
  /**
   * Transform used for account encryption
   *
   * @return Transform
   */
  public abstract String getAccountTransform();
  
  /**
   * Size of Initialization vector used for the {@link #getAccountTransform()} transform
   *
   * @return IV Size in Bytes
   */
  public abstract int getAccountIVSize();
  
  /**
   * Algorithm used for container key generation
   *
   * @return Algorithm
   */
  public abstract String getContainerKeyPairAlgo();
  
  /**
   * Size of container key to be generated using the {@link #getContainerKeyPairAlgo()} Algorithm
   *
   * @return Key size in BITs
   */
  public abstract int getContainerKeyPairSize();
  
  /**
   * Transform used for container encryption
   *
   * @return Transform
   */
  public abstract String getContainerTransform();
  
  /**
   * Algorithm used for envelope key generation
   *
   * @return Algorithm
   */
  public abstract String getEnvelopeKeyAlgo();
  
  /**
   * Size of envelope key to be generated using the {@link #getEnvelopeKeyAlgo()} Algorithm
   *
   * @return Key size in BITs
   */
  public abstract int getEnvelopeKeySize();
  
  /**
   * Transform used for envelope encryption
   *
   * @return Transform
   */
  public abstract String getEnvelopeTransform();
  
  /**
   * Size of Initialization vector used for the {@link #getEnvelopeTransform()} transform
   *
   * @return IV Size in Bytes
   */
  public abstract int getEnvelopeIVSize();
  
  /**
   * Gets Algorithm and Key size used for Key Generation and encryption in CryptData<br>
   * Format will be like: {@link #getAccountKeyAlgo()}_{@link #getAccountKeySize()}
   *
   * @return Algorithm and Key size
   */
  public String getAccountKeySpec() {
    // For example, CryptV1 gives "AES_128" and CryptV2 to CryptV4 give "AES_256".
    return getAccountKeyAlgo() + "_" + getAccountKeySize();
  }

  /**
   * Generates new symmetric key based on current Crypt settings.
   *
   * @return Generated symmetric key
   */
  public SecretKey generateAccountKey() {
    return SecretUtils.generateSymmetricKey(getAccountKeyAlgo(), getAccountKeySize());
  }

  /**
   * Creates symmetrical key for provided array of bytes, which represent the key data.
   * Chosen algorithm must match the algorithm used for generation of the key data.
   *
   * @param keyData    source data - array of bytes, representing symmetrical key
   * @return           instance of key
   * @throws WrongArgumentException  in case of wrong arguments
   */
  public Key createAccountKey(byte[] keyData) throws WrongArgumentException {
    // Null or empty keyData is reported as WrongArgumentException through createSymmetricKey.
    return createSymmetricKey(getAccountKeyAlgo(), keyData);
  }

  /**
   * Generates new key pair based on current Crypt settings.
   *
   * @return Generated key pair
   */
  public KeyPair generateContainerKeyPair() {
    return SecretUtils.generateKeyPair(getContainerKeyPairAlgo(), getContainerKeyPairSize());
  }

  /**
   * Serializes Container key
   *
   * @param publicKey Container public key to serialize
   * @return Crypt data representation of serialized key. It can be written into file and later loaded with
   *         {@link #deserializeContainerPublicKey(String)}
   */
  public String serializeContainerPublicKey(PublicKey publicKey) {
    // The output has the form "crypt:<this version>:pub:<base64 of the key's encoded form>".
    return CryptData.of(getVersion(), CryptDataType.PUB_KEY, publicKey.getEncoded()).toString();
  }

  /**
   * Deserializes Container key from Crypt data. Data is generated using {@link #serializeContainerPublicKey(PublicKey)} function
   *
   * @param keyData Crypt data representation of serialized key. It must be generated with {@link #serializeContainerPublicKey(PublicKey)}
   * @return Container public key
   * @throws WrongArgumentException If {@code keyData} does not contain a key
   */
  public PublicKey deserializeContainerPublicKey(String keyData) throws WrongArgumentException {
    // The version prefix in keyData is accepted for any known version. The key bytes are loaded
    // with this instance's container algorithm.
    final byte [] keyDataBytes = CryptData.of(keyData).get(CryptDataType.PUB_KEY);
    if (keyDataBytes == null) {
      throw new WrongArgumentException("Argument does not contain public key.");
    }
    return SecretUtils.loadPublicKey(getContainerKeyPairAlgo(), keyDataBytes);
  }

  /**
   * Encrypts string for the account.
   *
   * @param accountKey Account / Container specific symmetrical secret key.
   *                   Use {@link #generateAccountKey()} to generate key or {@link #createAccountKey(byte[])} to load one from serialized state
   * @param dataStr  Data to be encrypted
   * @return         Crypt data represented as a String
   * @throws WrongArgumentException  in case of wrong arguments
   */
  public String encryptForAccount(Key accountKey, String dataStr) throws WrongArgumentException {
    ValidationUtils.validateNotNull(accountKey, "accountKey");
    ValidationUtils.validateNotNull(dataStr, "data");

    final byte[] data = SecretUtils.getStringBytes(dataStr);
    return encryptForAccount(accountKey, data);
  }

  /**
   * Decrypts string for the account from Crypt data.
   *
   * @param accountKey    symmetrical secret key to decrypt the data
   * @param data          Crypt data represented as a String. It will contain encrypted data
   * @return              decrypted data
   * @throws WrongArgumentException  in case of wrong arguments
   */
  public String decryptForAccount(Key accountKey, String data) throws WrongArgumentException {
    ValidationUtils.validateNotNull(accountKey, "accountKey");
    ValidationUtils.validateNotNull(data, "data");

    // The version in data is parsed but not compared with this Crypt. Decryption always uses this
    // instance's account transform and IV size, so call this on the Crypt that matches the data's
    // prefix. Other fields, such as key, are ignored.
    final byte [] encData = CryptData.of(data).get(CryptDataType.ENC_DATA);
    if (encData == null) {
      throw new WrongArgumentException("Argument does not contain encrypted data.");
    }

    final byte [] decrypted = SecretUtils.decryptDataWithIV(accountKey, getAccountTransform(), getAccountIVSize(), encData);
    // The plaintext buffer is erased even if converting it to a String throws.
    try {
      return SecretUtils.getStringFromBytes(decrypted);
    } finally {
      SecretUtils.eraseBuffer(decrypted);
    }
  }

  /**
   * Encrypts string with container specific public key. The data is passed through an envelope
   * encryption process i.e. data encrypted with a random key and then this key is encrypted with the container public key
   *
   * @param containerKey  Container public key
   * @param dataStr       Data to be encrypted
   * @return              Crypt data represented as a String.
   * @throws WrongArgumentException  in case of wrong arguments
   */
  public String encryptForEndUser(Key containerKey, String dataStr) throws WrongArgumentException {
    ValidationUtils.validateNotNull(containerKey, "containerKey");
    ValidationUtils.validateNotNull(dataStr, "data");

    final byte [] data = SecretUtils.getStringBytes(dataStr);
    return encryptForContainer(containerKey, data);
  }

  /**
   * Receives event that contains account secret encrypted data and converts it into container public key encrypted
   * data.
   *
   * @param accountKey   Account / Container specific symmetrical secret key to decrypt old data
   * @param containerKey Container public key to encrypt data for the end user
   * @param data         Crypt data encrypted with {@code accountKey}
   * @return New encrypted data
   * @throws WrongArgumentException  in case of wrong arguments
   */
  public String reEncryptForContainer(final Key accountKey, final Key containerKey, final String data) throws WrongArgumentException {
    // One Crypt does both steps. To read data with an old version and write it with another, use
    // the four-argument overload.
    return reEncryptForContainer(accountKey, containerKey, data, this);
  }

  /**
   * Receives event that contains account secret encrypted data and converts it into container public key encrypted
   * data.
   *
   * @param accountKey   Account / Container specific symmetrical secret key to decrypt old data
   * @param containerKey Container public key to encrypt data for the end user
   * @param data         Crypt data encrypted with {@code accountKey}
   * @param containerCrypt crypt object used for container
   * @return New encrypted data
   * @throws WrongArgumentException  in case of wrong arguments
   */
  public String reEncryptForContainer(final Key accountKey, final Key containerKey, final String data, final Crypt containerCrypt)
    throws WrongArgumentException {
    ValidationUtils.validateNotNull(accountKey, "accountKey");
    ValidationUtils.validateNotNull(containerKey, "containerKey");
    // Blank data is rejected here, while decryptForAccount only requires data to be non-null.
    ValidationUtils.validateNotBlank(data, "data");
    ValidationUtils.validateNotNull(containerCrypt, "containerCrypt");

    // Key kinds are checked before the casts below, so a wrong key fails with
    // WrongArgumentException instead of ClassCastException.
    if (!(accountKey instanceof SecretKey)) {
      throw new WrongArgumentException("Unsupported account key type.");
    }

    if (!(containerKey instanceof PublicKey)) {
      throw new WrongArgumentException("Unsupported container key type.");
    }


    final byte[] encData = CryptData.of(data).get(CryptDataType.ENC_DATA);
    if (encData == null) {
      throw new WrongArgumentException("Argument does not contain encrypted data.");
    }

    // The account data is decrypted with this Crypt's settings. The envelope uses containerCrypt's
    // settings, so the result carries containerCrypt's version prefix and not the prefix of the
    // input.
    return reEncryptForContainer((SecretKey) accountKey, (PublicKey) containerKey, encData, containerCrypt);
  }

  /**
   * Receives event that contains encrypted data and decrypts it
   *
   * @param containerKey Container private key
   * @param data         Crypt data encrypted with {@code containerKey}
   * @return data decrypted with {@code containerKey}
   * @throws WrongArgumentException  in case of wrong arguments
   */
  public String decryptAtContainer(final Key containerKey, final String data) throws WrongArgumentException {
    ValidationUtils.validateNotNull(containerKey, "containerKey");
    ValidationUtils.validateNotBlank(data, "data");

    // The data is parsed once, and both the enc field and the key field are read from the same
    // map.
    final CryptData cryptData = CryptData.of(data);
    final byte[] encData = cryptData.get(CryptDataType.ENC_DATA);
    if (encData == null) {
      throw new WrongArgumentException("Argument does not contain encrypted data.");
    }

    final byte[] encKey = cryptData.get(CryptDataType.SYMM_KEY);
    if (encKey == null) {
      throw new WrongArgumentException("Argument does not contain encryption key.");
    }

    final byte[] decData = decryptAtContainer(containerKey, encKey, encData);
    return SecretUtils.getStringFromBytes(decData);
  }

  /**
   * Returns "crypt:<version>:enc:<base64>". The IV size depends on the version: 16 bytes for CBC
   * and 12 bytes for GCM.
   */
  protected String encryptForAccount(Key accountKey, byte[] data) throws WrongArgumentException {

    if (!(accountKey instanceof SecretKey)) {
      throw new WrongArgumentException("Unsupported account key type.");
    }

    final byte[] encData = SecretUtils.encryptDataWithIV(accountKey, getAccountTransform(), getAccountIVSize(), data);
    return CryptData.of(getVersion(), CryptDataType.ENC_DATA, encData).toString();
  }

  protected String encryptForContainer(Key containerKey, byte[] data) throws WrongArgumentException {

    if (!(containerKey instanceof PublicKey)) {
      throw new WrongArgumentException("Unsupported container key type.");
    }

    // A fresh envelope key is made on every call. It is destroyed in the finally block even if
    // wrapping it with the container key fails.
    final SecretKey symmKey = SecretUtils.generateSymmetricKey(getEnvelopeKeyAlgo(), getEnvelopeKeySize());
    final byte[] encData = SecretUtils.encryptDataWithIV(symmKey, getEnvelopeTransform(), getEnvelopeIVSize(), data);

    final byte [] encKey;
    try {
      encKey = SecretUtils.encryptData(containerKey, getContainerTransform(), symmKey.getEncoded());
    } finally {
      SecretUtils.destroyKey(symmKey);
    }

    // The output always lists enc before key, because EnumMap iterates in enum order and not in
    // argument order. Example: "crypt:v4:enc:<base64>;key:<base64>".
    return CryptData.of(getVersion()
      , CryptDataType.ENC_DATA, encData
      , CryptDataType.SYMM_KEY, encKey).toString();
  }

  /**
   * Decryption uses this Crypt's account settings; encryption uses containerCrypt.
   */
  protected String reEncryptForContainer(final SecretKey accountKey, final PublicKey containerKey, final byte [] data, final Crypt containerCrypt)
    throws WrongArgumentException {
    // The decrypted plain data is erased once it has been encrypted for the container
    final byte[] decrypted = SecretUtils.decryptDataWithIV(accountKey, getAccountTransform(), getAccountIVSize(), data);
    try {
      return containerCrypt.encryptForContainer(containerKey, decrypted);
    } finally {
      SecretUtils.eraseBuffer(decrypted);
    }
  }

  /**
   * symmKey is the envelope key still wrapped with the container public key. It must be non-empty.
   */
  protected byte[] decryptAtContainer(final Key containerKey, final byte[] symmKey, final byte[] data)
    throws WrongArgumentException {

    ValidationUtils.validateNotNull(containerKey, "containerDecryptKey");
    ValidationUtils.validateNotEmpty(symmKey, "symmKey");
    ValidationUtils.validateNotEmpty(data, "data");

    if (!(containerKey instanceof PrivateKey)) {
      throw new WrongArgumentException("Unsupported container key type.");
    }

    final byte[] decryptedKey = SecretUtils.decryptData(containerKey, getContainerTransform(), symmKey);
    // The unwrapped bytes are read with this Crypt's envelope algorithm, so this must be the same
    // version that wrapped them.
    final SecretKey skey = createSymmetricKey(getEnvelopeKeyAlgo(), decryptedKey);
    return SecretUtils.decryptDataWithIV(skey, getEnvelopeTransform(), getEnvelopeIVSize(), data);
  }

  /**
   * SecretKeySpec rejects a null or empty key or a null algorithm with IllegalArgumentException.
   * That is turned into WrongArgumentException here.
   */
  protected SecretKey createSymmetricKey(String algo, byte[] data) throws WrongArgumentException {
    try {
      return new SecretKeySpec(data, algo);
    } catch (IllegalArgumentException e) {
      throw new WrongArgumentException(e.getMessage(), e);
    }
  }

  /**
   * @return Version of this Crypt class
   */
  public CryptVersions getVersion() {

    // The version comes from the class simple name: "CryptV4" minus "Crypt" gives "V4", which maps
    // to V4. Renaming a subclass changes the version tag it writes. An anonymous subclass has an
    // empty simple name and fails here.
    final String thisClassName = getClass().getSimpleName();
    final String cryptClassName = Crypt.class.getSimpleName();
    if (!thisClassName.startsWith(cryptClassName)) {
      throw new IllegalArgumentException("Crypt class name should be Crypt<version>, like CryptV1");
    }

    return CryptVersions.fromName(thisClassName.substring(cryptClassName.length()));
  }

}
