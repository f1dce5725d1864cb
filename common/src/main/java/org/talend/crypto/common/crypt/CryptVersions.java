/*
 * Lists the Crypt versions, maps each to its Crypt singleton, and reads or writes the
 * crypt:<version>: prefix that CryptData puts in front of serialized values. getFromWrappedData
 * and fromName turn text into a constant, getPrefixWithVersion turns a constant back into text,
 * and getCurrent returns V4.
 */
package org.talend.crypto.common.crypt;

import org.talend.crypto.common.exception.WrongArgumentException;
import org.talend.crypto.common.utils.ValidationUtils;

/**
 * Enum containing supported Crypt versions. Can return appropriate {@link Crypt} instance
 *
 */
public enum CryptVersions {
  /**
   * 
   * one time Crypt V1
   */
  V1 {
    @Override
    public Crypt getCrypt() {
      return CryptV1.getInstance();
    }
  },
  /**
   * 
   * one time Crypt V2 
   */
  V2 {
    @Override
    public Crypt getCrypt() {
      return CryptV2.getInstance();
    }
  },
  /**
   * Crypt V3 
   */
  V3 {
    @Override
    public Crypt getCrypt() {
      return CryptV3.getInstance();
    }
  },
  /**
   * Crypt V4 
   */
  V4 {
      @Override
      public Crypt getCrypt() {
        return CryptV4.getInstance();
      }
  },
  ;

  private static final String DELIM = ":";
  private static final String PREFIX = "crypt" + DELIM;

  /**
   * Every constant overrides this, so the exception is reached only by a constant added without an
   * override.
   */
  public Crypt getCrypt() {
    throw new UnsupportedOperationException("This method has to be overridden.");
  }

  /**
   * Lowercases the name, so V3 gives crypt:v3:.
   */
  public String getPrefixWithVersion() {
    return PREFIX + name().toLowerCase() + DELIM;
  }

  public static CryptVersions getFromWrappedData(String encryptedData) throws WrongArgumentException {
    ValidationUtils.validateNotBlank(encryptedData, "encryptedData");
    if (!encryptedData.startsWith(PREFIX)) {
      throw new WrongArgumentException("Argument does not represent crypt data.");
    }
    encryptedData = encryptedData.substring(PREFIX.length());
    
    // The version ends at the next ':', so 'crypt:v3:enc:AAAA' yields 'v3' and then V3, while
    // 'crypt:v3' with no second colon is rejected.
    final int versionDelimPos = encryptedData.indexOf(DELIM);
    if (versionDelimPos == -1) {
      throw new WrongArgumentException("Unable to parse crypt data.");
    }
    final String versionStr = encryptedData.substring(0, versionDelimPos);
    
    return fromName(versionStr);
  }
  
  public static CryptVersions getCurrent() {
    return V4;
  }
  
  public static CryptVersions fromName(String name) throws WrongArgumentException {
    try {
      // Uppercasing makes the lookup ignore case; unknown names become WrongArgumentException, and
      // a null name fails in toUpperCase.
      return valueOf(name.toUpperCase());
    } catch (IllegalArgumentException e) {
      throw new WrongArgumentException("Unknown crypt version: " + name);
    }
  }
}
