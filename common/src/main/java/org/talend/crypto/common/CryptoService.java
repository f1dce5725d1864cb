package org.talend.crypto.common;

import java.security.PublicKey;
import java.util.Map;

import org.talend.crypto.common.crypt.CryptVersions;
import org.talend.crypto.common.exception.CryptoServiceException;

/**
 * This interface defines the API to be implemented by the crypto service.
 */
public interface CryptoService {

  /**
   * Creates account key. Existing key will be erased. Account key will be protected using passcode defended by the HSM and stored.
   * Use function {@link #uploadPublicKey(String, String, String)} to upload public key used for encryption and params for uploading return ID for asymmetric key.
   * This ID is required for decrypting the data via the {@link #decryptData(String, Map)} and
   * used to delete the account using the {@link #removeAccountKey(String)}.
   *
   * @param accountId         account id
   * @throws CryptoServiceException Wrapper exception so the underlying exception is not exposed
   */
  void createAccountKey(String accountId) throws CryptoServiceException;
  
  /**
   * Removes account key. It is possible to use the key id returned by the {@link #uploadPublicKey(String, String, String)}.
   *
   * @param accountId         account id
   * @throws CryptoServiceException Wrapper exception so the underlying exception is not exposed
   */
  void removeAccountKey(String accountId) throws CryptoServiceException;
  
  /**
   * Uploads pem-encoded public key.
   * The public key can be uploaded only once, otherwise the {@link CryptoServiceException} with valid cause is thrown.
   * Uploaded public key is used for the data encryption using the {@link #encryptDataWithPublicKey(String, String, Map)} function
   *
   * The public key must be rsa-4096 key x509 representation.
   *
   * @param accountId            account id
   * @param publicKeyId          public key id
   * @param publicKeyMaterial    material of pem-encoded public key
   * @throws CryptoServiceException Wrapper exception so the underlying exception is not exposed
   */
  void uploadPublicKey(String accountId, String publicKeyId, String publicKeyMaterial) throws CryptoServiceException;

  /**
   * Uploads public key.
   * The public key can be uploaded only once, otherwise the {@link CryptoServiceException} with valid cause is thrown.
   * Uploaded public key is used for the data encryption using the {@link #encryptDataWithPublicKey(String, String, Map)} function
   *
   * The public key must be rsa-4096 key x509 representation.
   *
   * @param accountId            account id
   * @param publicKeyId          public key id
   * @param publicKey            public key
   * @throws CryptoServiceException Wrapper exception so the underlying exception is not exposed
   */
  void uploadPublicKey(String accountId, String publicKeyId, PublicKey publicKey) throws CryptoServiceException;
  
  /**
   * Removes public key.
   *
   * @param accountId        account id
   * @param publicKeyId      public key id
   * @throws CryptoServiceException Wrapper exception so the underlying exception is not exposed
   */
  void removePublicKey(String accountId, String publicKeyId) throws CryptoServiceException;
  
  /**
   * Encrypts data using stored key for provided id.
   *
   * @param accountId         account id
   * @param rawData           map with non-null pairs of string values, where key is id of data value and value
   *                          is string encoded byte array can be transformed to string as UTF-8 encoded string.
   * @return encrypted data, i.e. data consisting of base64 encoded byte arrays, which can be transformed to
   *                          string as UTF-8 encoded string.
   * @throws CryptoServiceException Wrapper exception so the underlying exception is not exposed
   */
  Map<String, String> encryptData(String accountId, Map<String, String> rawData) throws CryptoServiceException;

  /**
   * Decrypts data using stored key for provided id.
   *
   * @param accountId         account id
   * @param encryptedData     map with non-null pairs of string values, where key is id of data value and value
   *                          is base64 encoded byte array can be transformed to string as UTF-8 encoded string.
   * @return decrypted data, i.e. data consisting of string encoded byte arrays, which can be transformed to
   *                          string as UTF-8 encoded string.
   * @throws CryptoServiceException Wrapper exception so the underlying exception is not exposed
   */
  Map<String, String> decryptData(String accountId, Map<String, String> encryptedData) throws CryptoServiceException;

  /**
   * Re-encrypts data using stored key for provided id. Switches version of the data.
   * The input data values are checked for data version.
   * For rest version currently used by the service the data is returned as is.
   * If there is no operation for old version provided, exception is thrown.
   *
   * @param accountId         account id
   * @param encryptedData     map with non-null pairs of string values, where key is id of data value and value
   *                          is base64 encoded byte array can be transformed to string as UTF-8 encoded string.
   * @return re-encrypted data, i.e. data consisting of base64 encoded byte arrays, which can be transformed to
   *                          string as UTF-8 encoded string.
   * @throws CryptoServiceException Wrapper exception so the underlying exception is not exposed
   */
  default Map<String, String> rewrapData(String accountId, Map<String, String> encryptedData) throws CryptoServiceException {
    // This default throws the unchecked UnsupportedOperationException, not CryptoServiceException,
    // so a caller that catches only the declared exception does not catch it. An implementation
    // that overrides this must return values already in the current version unchanged, and must
    // throw when it has no operation for a value's old version.
    throw new UnsupportedOperationException("rewrap not supported");
  }

  /**
   * Encrypts data using stored public key for provided id.
   *
   * @param accountId         account id
   * @param publicKeyId       public key id
   * @param rawData           map with non-null pairs of string values, where key is id of data value and value
   *                          is string encoded byte array can be transformed to string as UTF-8 encoded string.
   * @return encrypted data, i.e. data consisting of base64 encoded byte arrays, which can be transformed to
   *                          string as UTF-8 encoded string.
   * @throws CryptoServiceException Wrapper exception so the underlying exception is not exposed
   */
  Map<String, String> encryptDataWithPublicKey(String accountId, String publicKeyId, Map<String, String> rawData) throws CryptoServiceException;
  
  /**
   * Encrypt data with an optional version setting
   * same as {@link #encryptDataWithPublicKey(String, String, Map)} but with optional version indication
   *
   * @param accountId   account ID
   * @param publicKeyId Public key Id
   * @param rawData     Data to be encrypted
   * @param cryptVer    Encryption version {@link CryptVersions#fromName(String)}
   * @return Encrypted data
   * @throws CryptoServiceException If any
   */
  default Map<String, String> encryptDataWithPublicKey(String accountId, String publicKeyId, Map<String, String> rawData, CryptVersions cryptVer)
    throws CryptoServiceException {
    // This overload does not fall back to the three-argument version, even when cryptVer is the
    // current version. Unless an implementation overrides it, every call fails with the unchecked
    // UnsupportedOperationException, which is outside the CryptoServiceException wrapping the
    // other methods promise.
    throw new UnsupportedOperationException(
      "This API is not implemented yet, implementations need to override this method");
  }

  /**
   * Re-encrypts data using stored public key for provided id.
   *
   * @param accountId          account id
   * @param publicKeyId        public key id
   * @param encryptedData      encrypted data
   * @return re-encrypted data, i.e. data consisting of base64 encoded byte arrays, which can be transformed to
   *                           string as UTF-8 encoded string.
   * @throws CryptoServiceException Wrapper exception so the underlying exception is not exposed
   */
  Map<String, String> reEncryptDataWithPublicKey(String accountId, String publicKeyId, Map<String, String> encryptedData) throws CryptoServiceException;
  
  /**
   * Re-encrypt data with an optional version setting
   * same as {@link #reEncryptDataWithPublicKey(String, String, Map)} but with optional version indication
   *
   * @param accountId                       account ID
   * @param publicKeyId                     Public key Id
   * @param rawDataWithOldEncryptionVersion Data encrypted with an old encryption version
   * @param cryptVer                        re-Encryption version {@link CryptVersions#fromName(String)}
   * @return Re-encrypted data
   * @throws CryptoServiceException If any
   */
  default Map<String, String> reEncryptDataWithPublicKey(String accountId, String publicKeyId, Map<String, String> rawDataWithOldEncryptionVersion,  CryptVersions cryptVer)
    throws CryptoServiceException {
    // This overload also does not fall back to the three-argument re-encryption. It throws the
    // unchecked UnsupportedOperationException unless overridden, so callers that catch only
    // CryptoServiceException see this failure uncaught.
    throw new UnsupportedOperationException(
      "This API is not implemented yet, implementations need to override this method");
  }
}
