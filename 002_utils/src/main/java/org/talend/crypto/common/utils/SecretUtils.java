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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;
import javax.xml.bind.DatatypeConverter;

import org.talend.crypto.common.exception.WrongArgumentException;

public final class SecretUtils {

    /**
     * Used to join parts in generateSignature, and validateInput rejects it inside parts.
     * Otherwise ("a\nb", "c") and ("a", "b\nc") would both join to "a\nb\nc".
     */
    static final char DELIMITER = '\n';

    private static final String MAC_ALGO = "HmacSHA256"; //$NON-NLS-1$

    private static final String ENC_PROVIDER_NAME = "SunJCE"; //$NON-NLS-1$

    private static final String KEY_PROVIDER_NAME = "SunRsaSign"; //$NON-NLS-1$

    private SecretUtils() {
        // hide constructor
    }

    /**
     * Converts string into array of bytes.
     *
     * @param str input string
     * 
     * @return resulting array of bytes
     */
    public static byte[] getStringBytes(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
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
    public static String calculateCheckCode(String data, byte[] secret) throws WrongArgumentException {
        if (secret == null) {
            throw new NullPointerException();
        }

        // The key must be exactly 32 bytes. Both bounds are checked before any provider lookup.
        if (secret.length < 32) {
            throw new WrongArgumentException("Keys shorter than 32 bytes are not accepted."); //$NON-NLS-1$
        }

        if (secret.length > 32) {
            throw new WrongArgumentException("Keys longer than 32 bytes are not accepted."); //$NON-NLS-1$
        }

        SecretKeySpec secretKey = new SecretKeySpec(secret, MAC_ALGO);

        Mac hmac = null;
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

        // HMAC-SHA256 yields 32 bytes. Only the first 16 are kept, printed as 32 upper-case hex
        // characters.
        return DatatypeConverter.printHexBinary(Arrays.copyOfRange(result, 0, 16));
    }

    /**
     * Overloaded version of the above calculation, where secret key is a hexadecimal representation.
     *
     * @param data
     * @param hexSecret
     *
     * @throws WrongArgumentException if there are any problems with arguments
     *
     * @see #calculateCheckCode(String, byte[])
     */
    public static String calculateCheckCode(String data, String hexSecret) throws WrongArgumentException {
        byte[] key;
        try {
            // A valid key here is 64 hex digits. Odd length or non-hex characters throw
            // IllegalArgumentException, which is reported as WrongArgumentException.
            key = DatatypeConverter.parseHexBinary(hexSecret);
        } catch (IllegalArgumentException e) {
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
        if (input == null) {
            throw new WrongArgumentException("Input is null."); //$NON-NLS-1$
        }

        if (input.contains("" + DELIMITER)) { //$NON-NLS-1$
            throw new WrongArgumentException("input contains character " + DELIMITER //$NON-NLS-1$
                    + " which is used as a delimiter."); //$NON-NLS-1$
        }
    }

    /**
     * Returns connection of provided strings separated by {@link #DELIMITER}. The inputs are not validated.
     *
     * @see #validateInput(String)
     */
    public static String generateSignature(String... inputs) {
        StringBuilder sb = new StringBuilder();
        for (String in : inputs) {
            // A delimiter is written only once the builder holds something. For example, ("a",
            // "b", "c") gives "a\nb\nc", and no arguments give "".
            if (sb.length() > 0) {
                sb.append(DELIMITER);
            }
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
        KeyPairGenerator kpGen = null;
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
    public static byte[] encryptData(Key key, String transform, byte[] data) throws WrongArgumentException,
            IllegalStateException {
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
    public static byte[] decryptData(Key key, String transform, byte[] data) throws WrongArgumentException,
            IllegalStateException {
        return cipherData(getDecryptCipher(key, transform), data);
    }

    /**
     * Encrypts data with specified key and transformation. The encrypted array contains IV and encrypted data.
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
    public static byte[] encryptDataWithIV(Key key, String transform, int ivLength, byte[] data) throws WrongArgumentException,
            IllegalStateException {
        // Init without parameters lets the provider generate a random IV for modes that need one.
        // It is read back from the cipher after encryption.
        Cipher cipher = getEncryptCipher(key, transform);
        byte[] encryptedData = cipherData(cipher, data);
        byte[] ivData = cipher.getIV();
        // The length is checked only after encrypting, so on a mismatch the ciphertext is
        // discarded.
        if (ivData.length != ivLength) {
            throw new WrongArgumentException("IV buffer has wrong size."); //$NON-NLS-1$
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
     * 
     * @param key used for decryption
     * @param transform cipher/block mode/padding algorithm
     * @param ivLength used for algorithm
     * @param data to decrypt
     *
     * @return decrypted data
     *
     * @throws WrongArgumentException in case of an invalid key or data
     *
     * @throws IllegalStateException failed to initialize
     */
    public static byte[] decryptDataWithIV(Key key, String transform, int ivLength, byte[] data) throws WrongArgumentException,
            IllegalStateException {
        ValidationUtils.throwIfNull(key, "key"); //$NON-NLS-1$
        ValidationUtils.throwIfNull(data, "data"); //$NON-NLS-1$
        Cipher cipher = getCipherInstance(transform);
        byte[] iv = new byte[ivLength];
        ByteBuffer dataBuf = ByteBuffer.wrap(data);
        // Takes the first ivLength bytes as the IV. Data shorter than ivLength throws
        // BufferUnderflowException.
        dataBuf.get(iv);
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        } catch (InvalidKeyException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException(e);
        }
        try {
            // Decrypts only the bytes after the IV. For example, ivLength 16 and 48 bytes of data
            // leave 32 ciphertext bytes.
            byte[] decryptedData = cipher.doFinal(data, ivLength, data.length - ivLength);
            return decryptedData;
        } catch (BadPaddingException e) {
            // Bad padding, commonly caused by a wrong key or altered data, is reported as
            // IllegalStateException rather than WrongArgumentException.
            throw new IllegalStateException(e);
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
        KeyFactory keyFactory = null;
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
        KeyFactory keyFactory = null;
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
     * 
     * @param key {@link Key} to be destroyed
     *
     * @return true if the key was destroyed
     *
     * @throws IllegalArgumentException key is null
     */
    public static boolean destroyKey(Key key) {
        ValidationUtils.throwIfNull(key, "key"); //$NON-NLS-1$

        // PublicKey does not extend Destroyable, so a public key returns false here unless its
        // class implements it itself. A failed destroy also returns false instead of throwing.
        if (key instanceof Destroyable) {
            try {
                ((Destroyable) key).destroy();
            } catch (DestroyFailedException e) {
                // the key could not be destroyed
                return false;
            }
        } else {
            // cannot use destroyable-based method
            return false;
        }
        return true;
    }

    /**
     * Attempts to erase buffer by filling it with 0xFF bytes.
     *
     * @param buf buffer to erase
     */
    public static void eraseBuffer(byte[] buf) {
        // Overwrites the caller's array in place. A null buffer throws NullPointerException.
        Arrays.fill(buf, (byte) 0xFF);
    }

    /**
     * Every cipher comes from the SunJCE provider. A missing algorithm, mode or padding becomes
     * IllegalStateException.
     */
    private static Cipher getCipherInstance(String transform) {
        ValidationUtils.throwIfNull(transform, "transform"); //$NON-NLS-1$
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(transform, ENC_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException e) {
            throw new IllegalStateException(e);
        }
        return cipher;
    }

    private static Cipher getEncryptCipher(Key key, String transform) throws WrongArgumentException {
        ValidationUtils.throwIfNull(key, "key"); //$NON-NLS-1$
        Cipher cipher = getCipherInstance(transform);
        try {
            // Without parameters the provider generates any IV the mode needs. encryptData drops
            // that IV, so transforms that use an IV belong with encryptDataWithIV.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
        return cipher;
    }

    private static Cipher getDecryptCipher(Key key, String transform) throws WrongArgumentException {
        ValidationUtils.throwIfNull(key, "key"); //$NON-NLS-1$
        Cipher cipher = getCipherInstance(transform);
        try {
            // Decryption init without parameters throws InvalidKeyException when the mode needs an
            // IV. Such transforms reach the caller as WrongArgumentException and must go through
            // decryptDataWithIV.
            cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
        return cipher;
    }

    /**
     * Shared by encryptData and decryptData. Bad padding becomes IllegalStateException, while
     * input of a length the cipher cannot process becomes WrongArgumentException.
     */
    private static byte[] cipherData(Cipher cipher, byte[] data) throws WrongArgumentException {
        ValidationUtils.throwIfNull(data, "data"); //$NON-NLS-1$
        try {
            return cipher.doFinal(data);
        } catch (BadPaddingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalBlockSizeException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }
}
