/*
 * Tests SecretUtils against real providers: check codes from a hex secret and from a byte secret,
 * input validation and signature joining, errors for wrong key length and bad hex, symmetric
 * encryption with an IV prefix in CBC and GCM, RSA encryption with keys reloaded from their
 * encodings, key destruction and buffer erasure. One 2048-bit RSA key pair is generated before any
 * test and shared by all of them.
 */
package org.talend.crypto.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.crypto.common.exception.WrongArgumentException;

class SecretUtilsTest {

    /**
     * 64 hex digits, which decode to the 32 bytes that calculateCheckCode requires.
     */
    private static final String HEX_SECRET = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";

    /**
     * OAEP padding uses no IV, so this transform works with encryptData and decryptData, which
     * keep no IV.
     */
    private static final String RSA_TRANSFORM = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    private static KeyPair keyPair;

    @BeforeAll
    static void generateKeyPair() {
        keyPair = SecretUtils.generateKeyPair("RSA", 2048);
    }

    @Test
    void calculatesCheckCodesAndSignatures() throws Exception {
        // Both overloads must give the same 32 hex characters, because the hex overload only
        // decodes the secret and then calls the byte overload.
        assertEquals("890EE1F74D0F2CC249D155494A61ABEE", SecretUtils.calculateCheckCode("data", HEX_SECRET));
        assertEquals("890EE1F74D0F2CC249D155494A61ABEE", SecretUtils.calculateCheckCode("data", Hex.decodeHex(HEX_SECRET)));
        SecretUtils.validateInput("a");
        assertThrows(WrongArgumentException.class, () -> SecretUtils.validateInput("a\nb"));
        assertEquals("a\nb", SecretUtils.generateSignature("a", "b"));
        // An empty first field still gets a delimiter after it, so the result starts with the
        // delimiter.
        assertEquals("\nb", SecretUtils.generateSignature("", "b"));
    }

    @Test
    void rejectsSecretsOfWrongLengthAndMalformedHex() {
        // 31 and 33 bytes lie just outside the required 32; "0g" is not hex, and dropping one
        // digit leaves an odd length, so both of those fail to decode.
        assertThrows(WrongArgumentException.class, () -> SecretUtils.calculateCheckCode("data", new byte[31]));
        assertThrows(WrongArgumentException.class, () -> SecretUtils.calculateCheckCode("data", new byte[33]));
        assertThrows(WrongArgumentException.class, () -> SecretUtils.calculateCheckCode("data", "0g" + HEX_SECRET.substring(2)));
        assertThrows(WrongArgumentException.class, () -> SecretUtils.calculateCheckCode("data", HEX_SECRET.substring(1)));
    }

    @Test
    void encryptsAndDecryptsWithIVAndDisposesSecrets() {
        SecretKey key = SecretUtils.generateSymmetricKey("AES", 256);
        byte[] data = SecretUtils.getStringBytes("payload");
        for (String transform : new String[] {"AES/CBC/PKCS5Padding", "AES/GCM/NoPadding"}) {
            // The length must equal the IV the provider makes: 12 bytes for GCM and 16, the AES
            // block size, for CBC. Any other length makes encryptDataWithIV throw.
            int ivLength = transform.contains("GCM") ? 12 : 16;
            byte[] sealed = SecretUtils.encryptDataWithIV(key, transform, ivLength, data);
            assertArrayEquals(data, SecretUtils.decryptDataWithIV(key, transform, ivLength, sealed), transform);
        }

        // The public key here is not Destroyable, so destroyKey returns false.
        assertFalse(SecretUtils.destroyKey(keyPair.getPublic()));
        // Erasure fills the array in place with 0xFF, so the same array is compared with a copy
        // filled the same way.
        SecretUtils.eraseBuffer(data);
        byte[] erased = new byte[data.length];
        Arrays.fill(erased, (byte) 0xFF);
        assertArrayEquals(erased, data);
    }

    @Test
    void loadsEncodedKeysThatEncryptAndDecryptWithoutIV() {
        PublicKey publicKey = SecretUtils.loadPublicKey("RSA", keyPair.getPublic().getEncoded());
        PrivateKey privateKey = SecretUtils.loadPrivateKey("RSA", keyPair.getPrivate().getEncoded());
        byte[] sealed = SecretUtils.encryptData(publicKey, RSA_TRANSFORM, new byte[] {7});

        assertArrayEquals(new byte[] {7}, SecretUtils.decryptData(privateKey, RSA_TRANSFORM, sealed));
        // Two bytes are not a valid PKCS#8 encoding, so the key factory fails and the error comes
        // back as WrongArgumentException.
        assertThrows(WrongArgumentException.class, () -> SecretUtils.loadPrivateKey("RSA", new byte[] {1, 2}));
    }
}
