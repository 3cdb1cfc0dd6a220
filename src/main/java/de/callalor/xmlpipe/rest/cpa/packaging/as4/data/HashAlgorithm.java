/*
 * Converts in both directions between the hash algorithm constants and the option strings that
 * pair RSA with a hash.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4.data;

public enum HashAlgorithm {
  SHA1, SHA256, SHA512;

  public static HashAlgorithm ofOptionValue(String optionValue) {
    // A null input throws NullPointerException at the switch, and any unlisted string falls
    // through to null.
    switch (optionValue) {
      case "rsa-sha1":
        return SHA1;
      case "rsa-sha256":
        return SHA256;
      case "rsa-sha512":
        return SHA512;
    }
    return null;
  }

  public static String asOptionValue(HashAlgorithm hashAlgorithm, SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
    // Only RSA gives a string, e.g. SHA256 with RSA gives "rsa-sha256". Any other or null
    // encryption algorithm returns null.
    if (signatureEncryptionAlgorithm == SignatureEncryptionAlgorithm.RSA) {
      switch (hashAlgorithm) {
        case SHA1:
          return "rsa-sha1";
        case SHA256:
          return "rsa-sha256";
        case SHA512:
          return "rsa-sha512";
      }
    }

    return null;
  }

}
