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

    private SecretUtils() { }

    public static byte[] getStringBytes(String input) {
        return input.getBytes(StandardCharsets.UTF_8);
    }

    public static String getStringFromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The secret must be exactly 32 bytes. The result is the first 16 bytes of the HMAC-SHA256
     * output as 32 uppercase hex characters. A null data value throws NullPointerException at
     * getBytes.
     */
    public static String calculateCheckCode(String data, byte[] secret)
        throws WrongArgumentException {
        if (null == secret) {
            throw new NullPointerException();
        }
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
        byte[] result = hmac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // HMAC-SHA256 yields 32 bytes; only 16 are kept, e.g. 16 bytes become 32 hex characters.
        return Hex.encodeHexString(Arrays.copyOfRange(result, 0, 16), false);
    }

    /**
     * The hex secret must decode to 32 bytes, so it must be 64 hex digits. Malformed hex becomes
     * WrongArgumentException.
     */
    public static String calculateCheckCode(String data, String hexSecret)
        throws WrongArgumentException {
        byte[] key;
        try {
            key = Hex.decodeHex(hexSecret);
        } catch (DecoderException e) {
            throw new WrongArgumentException(e);
        }
        return calculateCheckCode(data, key);
    }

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
     * Joins the inputs with DELIMITER and adds none before the first one, e.g. ("a", "b") gives
     * "a\nb". Run validateInput on each field first.
     */
    public static String generateSignature(String... inputs) {
        StringBuilder sb = new StringBuilder();
        for (String in : inputs) {
            if (sb.length() > 0) {
                sb.append(DELIMITER);
            }
            sb.append(in);
        }
        return sb.toString();
    }

    public static SecretKey generateSymmetricKey(String algo, int keySize) {
        KeyGenerator keyGen;
        try {
            keyGen = KeyGenerator.getInstance(algo, ENC_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
        try {
            keyGen.init(keySize);
        } catch (InvalidParameterException e) {
            throw new IllegalStateException(e);
        }
        return keyGen.generateKey();
    }

    public static KeyPair generateKeyPair(String algo, int keySize) {
        KeyPairGenerator kpGen;
        try {
            kpGen = KeyPairGenerator.getInstance(algo, KEY_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
        kpGen.initialize(keySize);
        return kpGen.generateKeyPair();
    }

    public static byte[] encryptData(Key key, String transform, byte[] data) throws WrongArgumentException, IllegalStateException {
        return cipherData(getEncryptCipher(key, transform), data);
    }

    public static byte[] decryptData(Key key, String transform, byte[] data) throws WrongArgumentException, IllegalStateException {
        return cipherData(getDecryptCipher(key, transform), data);
    }

    /**
     * Output layout is IV followed by ciphertext, which is the layout decryptDataWithIV reads. For
     * example, a 12-byte IV, a 5-byte plaintext and a 16-byte GCM tag give 33 bytes.
     */
    public static byte[] encryptDataWithIV(Key key, String transform, int ivLength, byte[] data) throws WrongArgumentException, IllegalStateException {
        Cipher cipher = getEncryptCipher(key, transform);
        byte[] encryptedData = cipherData(cipher, data);
        byte[] ivData = cipher.getIV();
        // The cipher picks the IV itself, so the size can only be checked after encryption has
        // already run.
        if (ivData.length != ivLength) {
            throw new WrongArgumentException("IV buffer has wrong size.");
        }
        ByteBuffer resultBuf = ByteBuffer.allocate(ivData.length + encryptedData.length);
        resultBuf.put(ivData);
        resultBuf.put(encryptedData);
        return resultBuf.array();
    }

    /**
     * Expects data laid out as IV of ivLength bytes, then ciphertext. Data shorter than ivLength
     * makes dataBuf.get throw BufferUnderflowException. The transform must read
     * algorithm/mode/..., because the mode part chooses the parameter spec.
     */
    public static byte[] decryptDataWithIV(Key key, String transform, int ivLength, byte[] data) throws WrongArgumentException, IllegalStateException {
        ValidationUtils.throwIfNull(key, "key");
        ValidationUtils.throwIfNull(data, "data");
        Cipher cipher = getCipherInstance(transform);
        byte[] iv = new byte[ivLength];
        ByteBuffer dataBuf = ByteBuffer.wrap(data);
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
            byte[] decryptedData = cipher.doFinal(data, ivLength, data.length - ivLength);
            return decryptedData;
        } catch (BadPaddingException e) {
            throw new WrongArgumentException(e.getMessage() + " This may indicate using wrong key", e);
        } catch (IllegalBlockSizeException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }

    public static PublicKey loadPublicKey(String algo, byte[] pkData) throws WrongArgumentException, IllegalStateException {
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance(algo, KEY_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
        try {
            return keyFactory.generatePublic(new X509EncodedKeySpec(pkData));
        } catch (InvalidKeySpecException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }

    public static PrivateKey loadPrivateKey(String algo, byte[] pkData) throws WrongArgumentException, IllegalStateException {
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance(algo, KEY_PROVIDER_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
        try {
            return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(pkData));
        } catch (InvalidKeySpecException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Returns true only if destroy() completed. It returns false for keys that are not Destroyable
     * and for keys whose destroy fails.
     */
    public static boolean destroyKey(Key key) {
        ValidationUtils.throwIfNull(key, "key");
        if (key instanceof Destroyable) {
            try {
                ((Destroyable) key).destroy();
                return true;
            } catch (DestroyFailedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Overwrites every byte in place with 0xFF, so the caller's array keeps its length but loses
     * its contents.
     */
    public static void eraseBuffer(byte[] buf) {
        Arrays.fill(buf, (byte) 255);
    }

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
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher;
        } catch (InvalidKeyException e) {
            throw new WrongArgumentException(e.getMessage(), e);
        }
    }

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
