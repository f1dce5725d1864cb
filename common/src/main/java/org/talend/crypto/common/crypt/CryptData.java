/*
 * Holds the fields of one serialized crypt value, keyed by CryptDataType, together with the
 * CryptVersions it was written under, and converts it to and from the text form
 * crypt:<version>:field:value;field:value. Crypt builds instances with the of(version, ...)
 * factories and calls toString to produce output. On input it calls of(String) and then get for
 * the field it needs, treating a null result as a missing field. Binary fields travel as standard
 * Base64, whose alphabet has neither ':' nor ';', so the delimiters stay unambiguous.
 */
package org.talend.crypto.common.crypt;

import java.util.Arrays;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.crypto.common.exception.WrongArgumentException;
import org.talend.crypto.common.utils.SecretUtils;

/**
 * Container for Crypt data. Can handle serialization / deserialization and validation of version
 * The serialized data have a following structure:<code><br>
 * crypt:&lt;version&gt;:[field:data[;field:data]]
 * </code><br>
 *
 */
public final class CryptData extends EnumMap<CryptDataType, byte[]> {

  /**
   * Java serialVersionUID
   */
  private static final long serialVersionUID = 1L;

  private static final Logger LOG = LoggerFactory.getLogger(CryptData.class);
  private static final String KEY_DELIM = ":";
  private static final String PARAM_DELIM = ";";

  /**
   * Fixed at construction; it supplies the prefix written by toString and takes part in equals and
   * hashCode.
   */
  private final CryptVersions version;

  private CryptData(CryptVersions version) {
    super(CryptDataType.class);
    this.version = version;
  }
  
  /**
   * @return version
   */
  public CryptVersions getVersion() {
    return version;
  }

  /**
   * Creates format from serialized data. Validates the version.
   * 
   * @param wrappedData Serialized wrapped data.
   * @return CryptData instance
   * @throws WrongArgumentException If {@code wrappedData} is not valid
   */
  public static CryptData of(String wrappedData) throws WrongArgumentException {
    final CryptVersions cryptVer = CryptVersions.getFromWrappedData(wrappedData);
    final String prefixWithVersion = cryptVer.getPrefixWithVersion();
    // getFromWrappedData accepts the version in any case, but the prefix is always lowercase, so
    // 'crypt:V4:enc:...' resolves to V4 yet fails this check.
    if (!wrappedData.startsWith(prefixWithVersion)) {
      throw new WrongArgumentException("Unknown format or version.");
    }
    final String data = wrappedData.substring(prefixWithVersion.length());

    final CryptData answer = new CryptData(cryptVer);
    
    // String.split drops trailing empty strings and the loop skips inner ones, so 'crypt:v4:'
    // parses to zero fields and 'crypt:v4:;;enc:AAAA' to one field.
    final String [] parts = data.split(PARAM_DELIM);
    for (String p : parts) {
      if (p.length() == 0) {
        continue;
      }
      // Only the first ':' separates name from value, so any later colon stays part of the value.
      final int delimPos = p.indexOf(KEY_DELIM);
      if (delimPos == -1) {
        throw new WrongArgumentException("Data encryption format is not supported.");
      }

      final String key = p.substring(0, delimPos);
      final String value = p.substring(delimPos + 1);
      CryptDataType type;
      try {
        type = CryptDataType.fromKey(key);
      } catch (IllegalArgumentException e) {
        LOG.warn("Unknown argument type '{}'", key);
        continue;
      }
      // Fields with unknown names are logged and dropped rather than rejected, so text carrying
      // extra fields still parses.
      if (type == null) {
        LOG.warn("Unknown argument type '{}'", key);
        continue;
      }

      // Malformed base64 is reported as WrongArgumentException. If a key repeats, the last value
      // wins.
      try {
        final byte [] byteVal = type.isBinary() ? Base64.getDecoder().decode(value) : SecretUtils.getStringBytes(value);

        answer.put(type, byteVal);
      } catch (IllegalArgumentException e) {
        throw new WrongArgumentException("Field '" + key + "' is not valid base64.", e);
      }
    }

    return answer;
  }

  public static CryptData of(CryptVersions version, Map<CryptDataType, byte[]> data) {
    final CryptData answer = new CryptData(version);
    answer.putAll(data);
    return answer;
  }

  public static CryptData of(CryptVersions version) {
    return new CryptData(version);
  }

  public static CryptData of(CryptVersions version, CryptDataType paramName, byte[] paramValue) {
    final CryptData answer = new CryptData(version);
    answer.put(paramName, paramValue);
    return answer;
  }

  public static CryptData of(CryptVersions version, CryptDataType param1Name, byte[] param1Value, CryptDataType param2Name, byte[] param2Value) {
    final CryptData answer = new CryptData(version);
    answer.put(param1Name, param1Value);
    answer.put(param2Name, param2Value);
    return answer;
  }

  /**
   * EnumMap iterates in declaration order, so fields always come out as enc, pub, key whatever the
   * insertion order; an envelope result reads crypt:v4:enc:<b64>;key:<b64>. With no fields the
   * output is just the prefix, which of(String) reads back as an empty instance.
   */
  @Override
  public String toString() {
    final StringBuilder answer = new StringBuilder(version.getPrefixWithVersion());
    
    boolean first = true;
    for (Entry<CryptDataType, byte[]> entry : entrySet()) {
      
      if (!first) {
        answer.append(PARAM_DELIM);
      } else {
        first = false;
      }
      
      final String val = entry.getKey().isBinary()
        ? Base64.getEncoder().encodeToString(get(entry.getKey()))
        : SecretUtils.getStringFromBytes(get(entry.getKey()));
      answer.append(entry.getKey().getKey()).append(KEY_DELIM).append(val);
    }

    return answer.toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Entries are summed, so the result does not depend on iteration order, and the version is
    // mixed in after the field sum.
    int result = 0;
    // byte[] values are hashed by content, so equal instances hash alike.
    for (Entry<CryptDataType, byte[]> entry : entrySet()) {
      result += entry.getKey().hashCode() ^ Arrays.hashCode(entry.getValue());
    }
    result = prime * result + ((version == null) ? 0 : version.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    CryptData other = (CryptData) obj;
    // byte[] values compare by content, so two instances parsed from the same string are equal.
    if (!keySet().equals(other.keySet()))
      return false;
    for (Entry<CryptDataType, byte[]> entry : entrySet()) {
      if (!Arrays.equals(entry.getValue(), other.get(entry.getKey())))
        return false;
    }
    // Enum constants are singletons, so identity comparison is enough for the version.
    return version == other.version;
  }
}
