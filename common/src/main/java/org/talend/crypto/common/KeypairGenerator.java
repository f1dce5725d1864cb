package org.talend.crypto.common;

import java.security.KeyPair;

/**
 * Supplies key pairs; this interface fixes no algorithm or size.
 */
public interface KeypairGenerator {

  /**
   * generate keypair
   * @return keypair
   */
  KeyPair generateKeyPair();

}
