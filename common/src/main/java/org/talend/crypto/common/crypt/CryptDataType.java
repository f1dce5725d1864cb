/*
 * Names the fields a CryptData value may hold and maps each to its short key in the serialized
 * text; CryptData uses isBinary to choose between Base64 and plain string encoding.
 */
package org.talend.crypto.common.crypt;

/**
 * Enum that represents Crypt data type
 *
 */
public enum CryptDataType {
  /**
   * Encrypted data
   */
  ENC_DATA("enc"),
  /**
   * Public key
   */
  PUB_KEY("pub"),
  /**
   * Symmetric Key
   */
  SYMM_KEY("key"),
  ;
  
  private final String key;
  private final boolean binary;

  private CryptDataType(String key) {
    this(key, true);
  }

  private CryptDataType(String key, boolean binary) {
    this.key = key;
    this.binary = binary;
  }
  
  public boolean isBinary() {
    return binary;
  }
  
  public String getKey() {
    return key;
  }
  
  public static CryptDataType fromKey(String key) {
    for (CryptDataType pt : values()) {
      if (pt.getKey().equals(key)) {
        return pt;
      }
    }
    // Returns null for an unknown key; CryptData logs and skips such fields.
    return null;
  }
}
