package org.talend.crypto.common.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.talend.crypto.common.exception.WrongArgumentException;

/**
 * Errors split two ways here: a missing algorithm or provider becomes IllegalStateException, while
 * a bad key, bad data or bad parameter becomes WrongArgumentException.
 */
public final class SecretUtils {

    /**
     * Joins fields in generateSignature, so validateInput rejects it inside a field to keep the
     * joined string unambiguous.
     * Used to join parts in generateSignature, and validateInput rejects it inside parts.
     * Otherwise ("a\nb", "c") and ("a", "b\nc") would both join to "a\nb\nc".
     */
    static final char DELIMITER = '\n';

    private static final String MAC_ALGO = "HmacSHA256";
    /**
     * Provider is pinned by name, so a runtime without it fails with IllegalStateException instead
     * of falling back to another provider.
     */
    private static final String ENC_PROVIDER_NAME = "SunJCE";
    private static final String KEY_PROVIDER_NAME = "SunRsaSign";

    private static final String CIPHER_MODE_GCM = "GCM";

    private SecretUtils() {
        // hide constructor
    }

    /**
     * Converts string into array of bytes.
     *
     * @param input input string
     * 
     * @return resulting array of bytes
     */
    public static byte[] getStringBytes(String input) {
        return input.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Converts array of bytes into string.
     * 
     * @param bytes
     *
     * @return resulting string
     */
    public static String getStringFromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Secret hash calculation.
     * The secret must be exactly 32 bytes. The result is the first 16 bytes of the HMAC-SHA256
     * output as 32 uppercase hex characters. A null data value throws NullPointerException at
     * getBytes.
     *
     * @param data
     * @param secret
     *
     * @return string representing the hash
     *
     * @throws WrongArgumentException if secret length is wrong
     *
     * @throws NullPointerException if secret is null
     */
    public static String calculateCheckCode(String data, byte[] secret)
        throws WrongArgumentException {
        if (null == secret) {
            throw new NullPointerException();
        }
        // The key must be exactly 32 bytes. Both bounds are checked before any provider lookup.
        if (secret.length < 32) {
            throw new WrongArgumentException("Keys shorter than 32 bytes are not accepted.");
        }
        if (secret.length > 32) {
            throw new WrongArgumentException("Keys longer than 32 bytes are not accepted.");
        }

        SecretKeySpec secretKey = new SecretKeySpec(secret, MAC_ALGO);
        Mac hmac;
        try {
            hmac = Mac.getInstance(MAC_ALGO, ENC_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
        try {
            hmac.init(secretKey);
        } catch (InvalidKeyException e) {
            throw new WrongArgumentException(e);
        }
        // A null data throws NullPointerException here, after the key checks have passed.
        byte[] result = hmac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // HMAC-SHA256 yields 32 bytes; only 16 are kept, e.g. 16 bytes become 32 hex characters.
        return Hex.encodeHexString(Arrays.copyOfRange(result, 0, 16), false);
    }

    /**
     * Overloaded version of the above calculation, where secret key is a hexadecimal representation.
     * The hex secret must decode to 32 bytes, so it must be 64 hex digits. Malformed hex becomes
     * WrongArgumentException.
     *
     * @param data
     * @param hexSecret
     *
     * @throws WrongArgumentException if there are any problems with arguments
     *
     * @see #calculateCheckCode(String, byte[])
     */
    public static String calculateCheckCode(String data, String hexSecret)
        throws WrongArgumentException {
        byte[] key;
        try {
            // A valid key here is 64 hex digits. Odd length or non-hex characters throw
            // DecoderException, which is reported as WrongArgumentException.
            key = Hex.decodeHex(hexSecret);
        } catch (DecoderException e) {
            throw new WrongArgumentException(e);
        }
        return calculateCheckCode(data, key);
    }

    /**
     * Checks if input contains characters we don't allow.
     *
     * @param input string to test
     *
     * @throws WrongArgumentException if input violates the rules
     */
    public static void validateInput(String input) throws WrongArgumentException {
        if (null == input) {
            throw new WrongArgumentException("Input is null.");
        }
        if (input.contains(String.valueOf(DELIMITER))) {
            throw new WrongArgumentException("input contains character "
                + DELIMITER + " which is used as a delimiter.");
        }
    }

    /**
     * Returns connection of provided strings separated by {@link #DELIMITER}. The inputs are not validated.
     * Joins the inputs with DELIMITER and adds none before the first one, e.g. ("a", "b") gives
     * "a\nb". Run validateInput on each field first.
     *
     * @see #validateInput(String)
     */
    public static String generateSignature(String... inputs) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String in : inputs) {
            // A delimiter is written before every input but the first, even an empty one. For
            // example, ("a", "b", "c") gives "a\nb\nc", ("", "b") gives "\nb", and no arguments give "".
            if (!first) {
                sb.append(DELIMITER);
            }
            first = false;
            sb.append(in);
        }
        return sb.toString();
    }

    /**
     * Generates symmetric key of specified size for specified algorithm.
     *
     * @param algo used algorithm
     * @param keySize size in bits
     *
     * @throws IllegalStateException algorithm not found or not supported or
     *                                      key size is not supported
     */
    public static SecretKey generateSymmetricKey(String algo, int keySize) {
        KeyGenerator keyGen;
        try {
            keyGen = KeyGenerator.getInstance(algo, ENC_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
        try {
            // init(int) reports an unsupported size with the unchecked InvalidParameterException,
            // which is rethrown as IllegalStateException.
            keyGen.init(keySize);
        } catch (InvalidParameterException e) {
            throw new IllegalStateException(e);
        }
        return keyGen.generateKey();
    }

    /**
     * Generates asymmetric key of specified size for specified algorithm.
     *
     * @param algo asymmetric algorithm used
     * @param keySize size in bits
     *
     * @return key pair (private and public)
     *
     * @throws IllegalStateException algorithm not found or not supported
     *
     * @throws InvalidParameterException key size is not supported
     */
    public static KeyPair generateKeyPair(String algo, int keySize) {
        KeyPairGenerator kpGen;
        try {
            // Keys come only from the SunRsaSign provider, so only algorithms it offers, such as
            // RSA, are accepted.
            kpGen = KeyPairGenerator.getInstance(algo, KEY_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
        // Unlike generateSymmetricKey, an unsupported size escapes from here as
        // InvalidParameterException.
        kpGen.initialize(keySize);
        return kpGen.generateKeyPair();
    }

    /**
     * Encrypts data with specified key and transformation.
     * 
     * @param key used for encryption
     * @param transform cipher/block mode/padding algorithm
     * @param data to encrypt
     *
     * @return encrypted data
     *
     * @throws WrongArgumentException in case of an invalid key or data
     *
     * @throws IllegalStateException failed to initialize
     */
    public static byte[] encryptData(Key key, String transform, byte[] data) throws WrongArgumentException, IllegalStateException {
        return cipherData(getEncryptCipher(key, transform), data);
    }

    /**
     * Decrypts data with specified key and transformation.
     * 
     * @param key used for decryption
     * @param transform cipher/block mode/padding algorithm
     * @param data to decrypt
     *
     * @return decrypted data
     *
     * @throws WrongArgumentException in case of an invalid key or data
     *
     * @throws IllegalStateException failed to initialize
     */
    public static byte[] decryptData(Key key, String transform, byte[] data) throws WrongArgumentException, IllegalStateException {
        return cipherData(getDecryptCipher(key, transform), data);
    }

    /**
     * Encrypts data with specified key and transformation. The encrypted array contains IV and encrypted data.
     * Output layout is IV followed by ciphertext, which is the layout decryptDataWithIV reads. For
     * example, a 12-byte IV, a 5-byte plaintext and a 16-byte GCM tag give 33 bytes.
     * 
     * @param key used for encryption
     * @param transform cipher/block mode/padding algorithm
     * @param ivLength used for algorithm
     * @param data to encrypt
     *
     * @return IV and encrypted data
     *
     * @throws WrongArgumentException in case of an invalid key, data or IV length
     *
     * @throws IllegalStateException failed to initialize
     */
    public static byte[] encryptDataWithIV(Key key, String transform, int ivLength, byte[] data) throws WrongArgumentException, IllegalStateException {
        // Init without parameters lets the provider generate a random IV for modes that need one.
        // It is read back from the cipher after encryption.
        Cipher cipher = getEncryptCipher(key, transform);
        byte[] encryptedData = cipherData(cipher, data);
        byte[] ivData = cipher.getIV();
        // The cipher picks the IV itself, so the size can only be checked after encryption has
        // already run.
        // The length is checked only after encrypting, so on a mismatch the ciphertext is
        // discarded.
        if (ivData.length != ivLength) {
            throw new WrongArgumentException("IV buffer has wrong size.");
        }
        // Output layout is IV followed by ciphertext, e.g. 16 IV bytes then the ciphertext for a
        // 128-bit block cipher in CBC mode. decryptDataWithIV expects this layout with the same
        // ivLength.
        ByteBuffer resultBuf = ByteBuffer.allocate(ivData.length + encryptedData.length);
        resultBuf.put(ivData);
        resultBuf.put(encryptedData);
        return resultBuf.array();
    }

    /**
     * Decrypts data with specified key and transformation. The encrypted array contains IV and encrypted data.
     * Expects data laid out as IV of ivLength bytes, then ciphertext. Data shorter than ivLength
     * makes dataBuf.get throw BufferUnderflowException. The transform must read
     * algorithm/mode/..., because the mode part chooses the parameter spec.
     * 
     * @param key used for decryption
     * @param transform cipher/block mode/padding algorithm
     * @param ivLength used for algorithm
     * @param data to decrypt
     *
     * @return decrypted data
     *
     * @throws WrongArgumentException in case of an invalid key or data
     *                                or of a bad padding or tag, which may indicate using wrong key
     *
     * @throws IllegalStateException failed to initialize
     */
    public static byte[] decryptDataWithIV(Key key, String transform, int ivLength, byte[] data) throws WrongArgumentException, IllegalStateException {
        ValidationUtils.throwIfNull(key, "key");
        ValidationUtils.throwIfNull(data, "data");
        Cipher cipher = getCipherInstance(transform);
        byte[] iv = new byte[ivLength];
        ByteBuffer dataBuf = ByteBuffer.wrap(data);
        // Takes the first ivLength bytes as the IV. Data shorter than ivLength throws
        // BufferUnderflowException.
        dataBuf.get(iv);
        try {
            String mode = transform.split("/")[1];
            if (mode.equals(CIPHER_MODE_GCM)) {
                // Tag length must match the one used at encryption; 128 bits is the provider's
                // default when no spec is given.
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv)); //128 bit auth tag length
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            }
        } catch (InvalidKeyException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException(e);
        }
        try {
            // Skips the IV prefix and deciphers only the bytes after it.
            // Decrypts only the bytes after the IV. For example, ivLength 16 and 48 bytes of data
            // leave 32 ciphertext bytes.
            return cipher.doFinal(data, ivLength, data.length - ivLength);
        } catch (BadPaddingException e) {
            // Bad padding, commonly caused by a wrong key or altered data, is reported as
            // WrongArgumentException, as is a bad GCM tag (AEADBadTagException).
            throw new WrongArgumentException(e.getMessage() + " This may indicate using wrong key", e);
        } catch (IllegalBlockSizeException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Instantiates a KeyFactory object and loads stored public key.
     * 
     * @param algo used for creating object
     * @param pkData public key as a byte array
     *
     * @throws IllegalStateException failed to retrieve or initialize the object
     *
     * @throws WrongArgumentException wrong key specification
     *
     * @return {@link PublicKey} instance initialized with pkData
     */
    public static PublicKey loadPublicKey(String algo, byte[] pkData) throws WrongArgumentException, IllegalStateException {
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance(algo, KEY_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
        try {
            // Expects the X.509 SubjectPublicKeyInfo encoding, the form PublicKey.getEncoded()
            // produces.
            return keyFactory.generatePublic(new X509EncodedKeySpec(pkData));
        } catch (InvalidKeySpecException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Instantiates a KeyFactory object and loads stored private key.
     * 
     * @param algo used for creating object
     * @param pkData private key as a byte array
     *
     * @throws IllegalStateException failed to retrieve or initialize the object
     *
     * @throws WrongArgumentException wrong key specification
     *
     * @return {@link PrivateKey} instance initialized with pkData
     */
    public static PrivateKey loadPrivateKey(String algo, byte[] pkData) throws WrongArgumentException, IllegalStateException {
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance(algo, KEY_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
        try {
            // Expects the PKCS#8 encoding, the form PrivateKey.getEncoded() produces.
            return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(pkData));
        } catch (InvalidKeySpecException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Destroys key if possible. Note, the function will probably not be working for secret keys.
     * Returns true only if destroy() completed. It returns false for keys that are not Destroyable
     * and for keys whose destroy fails.
     * 
     * @param key {@link Key} to be destroyed
     *
     * @return true if the key was destroyed
     *
     * @throws IllegalArgumentException key is null
     */
    public static boolean destroyKey(Key key) {
        ValidationUtils.throwIfNull(key, "key");
        // PublicKey does not extend Destroyable, so a public key returns false here unless its
        // class implements it itself. A failed destroy also returns false instead of throwing.
        if (key instanceof Destroyable) {
            try {
                ((Destroyable) key).destroy();
                return true;
            } catch (DestroyFailedException e) {
                // the key could not be destroyed
                return false;
            }
        }
        return false;
    }

    /**
     * Attempts to erase buffer by filling it with 0xFF bytes.
     * Overwrites every byte in place with 0xFF, so the caller's array keeps its length but loses
     * its contents.
     *
     * @param buf buffer to erase
     */
    public static void eraseBuffer(byte[] buf) {
        // Overwrites the caller's array in place. A null buffer throws NullPointerException.
        Arrays.fill(buf, (byte) 255);
    }

    /**
     * Every cipher comes from the SunJCE provider. A missing algorithm, mode or padding becomes
     * IllegalStateException.
     */
    private static Cipher getCipherInstance(String transform) {
        ValidationUtils.throwIfNull(transform, "transform");
        try {
            return Cipher.getInstance(transform, ENC_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher getEncryptCipher(Key key, String transform) throws WrongArgumentException {
        ValidationUtils.throwIfNull(key, "key");
        Cipher cipher = getCipherInstance(transform);
        try {
            // No parameters are passed, so for IV-based modes the cipher generates a fresh IV,
            // readable afterwards via getIV.
            // Without parameters the provider generates any IV the mode needs. encryptData drops
            // that IV, so transforms that use an IV belong with encryptDataWithIV.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (InvalidKeyException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }

    private static Cipher getDecryptCipher(Key key, String transform) throws WrongArgumentException {
        ValidationUtils.throwIfNull(key, "key");
        Cipher cipher = getCipherInstance(transform);
        try {
            // Decryption init without parameters throws InvalidKeyException when the mode needs an
            // IV. Such transforms reach the caller as WrongArgumentException and must go through
            // decryptDataWithIV.
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher;
        } catch (InvalidKeyException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Shared by encryptData and decryptData. Bad padding becomes WrongArgumentException, and
     * input of a length the cipher cannot process becomes WrongArgumentException.
     */
    private static byte[] cipherData(Cipher cipher, byte[] data) throws WrongArgumentException {
        ValidationUtils.throwIfNull(data, "data");
        try {
            return cipher.doFinal(data);
        } catch (BadPaddingException e) {
            throw new WrongArgumentException(e);
        } catch (IllegalBlockSizeException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }
}
