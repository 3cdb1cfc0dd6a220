/*
 * Gives each way of carrying key information a display name and resolves a name back to its
 * constant through a map filled once when the enum loads.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4.data;

import java.util.HashMap;
import java.util.Map;

public enum KeyInformation {

  ISSUER_AND_SERIAL_NUMBER("IssuerAndSerialNumber"),
  BINARY_SECURITY_TOKEN("BinarySecurityToken"),
  SUBJECT_KEY_IDENTIFIER("SubjectKeyIdentifier");

  private String name;

  private static final Map<String, KeyInformation> nameLookup = new HashMap<>();

  static {
    for (KeyInformation signingKeyInformation : values()) {
      nameLookup.put(signingKeyInformation.getName(), signingKeyInformation);
    }
  }

  KeyInformation(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Matching is exact and case-sensitive, so an unknown or null name returns null.
   */
  public static KeyInformation of(String name) {
    return nameLookup.get(name);
  }
}
