/*
 * Checks lookup of CryptVersions by name, which version is current, and the account key spec that
 * each version's crypt reports.
 */
package org.talend.crypto.common.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.talend.crypto.common.exception.WrongArgumentException;

class CryptVersionsTest {

  @Test
  void fromNameIgnoresCaseAndRejectsUnknownName() {
    assertEquals(CryptVersions.V2, CryptVersions.fromName("v2"));
    assertEquals(CryptVersions.V2, CryptVersions.fromName("V2"));
    // "v5" matches no version, so the lookup throws WrongArgumentException.
    assertThrows(WrongArgumentException.class, () -> CryptVersions.fromName("v5"));
  }

  @Test
  void currentIsV4AndAccountKeySpecFollowsVersion() {
    assertEquals(CryptVersions.V4, CryptVersions.getCurrent());
    // The first version reports AES_128, and the three later versions report AES_256.
    assertEquals("AES_128", CryptVersions.V1.getCrypt().getAccountKeySpec());
    assertEquals("AES_256", CryptVersions.V2.getCrypt().getAccountKeySpec());
    assertEquals("AES_256", CryptVersions.V3.getCrypt().getAccountKeySpec());
    assertEquals("AES_256", CryptVersions.V4.getCrypt().getAccountKeySpec());
  }
}
