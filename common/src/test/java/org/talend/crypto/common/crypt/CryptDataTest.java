/*
 * Checks how CryptData parses and writes wrapped crypt strings of the form
 * "crypt:<version>:<field>:<base64>", together with the version lookups in CryptVersions. Each
 * test starts from literal strings and compares them with what CryptData returns, so no keys or
 * ciphers are involved.
 */
package org.talend.crypto.common.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.talend.crypto.common.exception.WrongArgumentException;

class CryptDataTest {

  @Test
  void readsAndWritesCryptDataAndPicksVersion() {
    CryptData data = CryptData.of("crypt:v3:enc:AQID");

    assertEquals(CryptVersions.V3, data.getVersion());
    // The ENC_DATA field holds the Base64 decoding of "AQID", which the test expects to be the
    // bytes 1, 2, 3.
    assertArrayEquals(new byte[] {1, 2, 3}, data.get(CryptDataType.ENC_DATA));
    assertEquals("crypt:v3:enc:AQID", data.toString());
    // Two strings with the same content must parse to objects that are equal and have equal hash
    // codes.
    assertEquals(CryptData.of("crypt:v3:enc:AQID"), data);
    assertEquals(CryptData.of("crypt:v3:enc:AQID").hashCode(), data.hashCode());
    assertEquals(CryptVersions.V3, CryptVersions.getFromWrappedData("crypt:v3:enc:AQID"));
    assertEquals("crypt:v3:", CryptVersions.fromName("v3").getPrefixWithVersion());
    assertEquals(CryptVersions.V3, CryptV3.getInstance().getVersion());
    // Building from parts gives the same layout as parsing, and the PUB_KEY type is written as
    // "pub".
    assertEquals("crypt:v1:pub:AQID", CryptData.of(CryptVersions.V1, CryptDataType.PUB_KEY, new byte[] {1, 2, 3}).toString());
  }

  @Test
  void rejectsMalformedData() {
    // Each case breaks one rule: no "crypt:" prefix, an unknown version, an upper-case version
    // name (although fromName accepts either case), no colon after the field name, and a character
    // that is not Base64.
    assertThrows(WrongArgumentException.class, () -> CryptData.of("v4:enc:AQID"));
    assertThrows(WrongArgumentException.class, () -> CryptData.of("crypt:v9:enc:AQID"));
    assertThrows(WrongArgumentException.class, () -> CryptData.of("crypt:V4:enc:AQID"));
    assertThrows(WrongArgumentException.class, () -> CryptData.of("crypt:v4:encAQID"));
    assertThrows(WrongArgumentException.class, () -> CryptData.of("crypt:v4:enc:A*ID"));
  }

  @Test
  void dropsUnknownFieldAndWritesEncBeforeKey() {
    // The output does not follow the input order: the unknown "other" field is dropped, which
    // leaves two fields, and enc is written before key.
    CryptData data = CryptData.of("crypt:v4:key:BA==;other:AQID;enc:AQID");

    assertEquals(2, data.size());
    assertEquals("crypt:v4:enc:AQID;key:BA==", data.toString());
  }
}
