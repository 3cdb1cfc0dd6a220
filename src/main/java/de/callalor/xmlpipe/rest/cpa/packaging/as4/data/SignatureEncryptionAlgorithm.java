/*
 * Reads the signature encryption algorithm out of an option string and builds that string back
 * from a hash and encryption pair. RSA is its only constant.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4.data;

public enum SignatureEncryptionAlgorithm {

  RSA;

  public static SignatureEncryptionAlgorithm ofOptionValue(String optionValue) {
    // Each listed option means RSA. Other strings give null, and null input throws
    // NullPointerException.
    switch(optionValue) {
      case "rsa-sha1":
      case "rsa-sha256":
      case "rsa-sha512":
        return RSA;
      default:
        return null;
    }
  }

  /**
   * SignatureEncryptionAlgorithmValidator looks this up by name and parameter types through
   * reflection, so renaming it or changing its parameters makes that check return false.
   */
  public static String asOptionValue(HashAlgorithm hashAlgorithm, SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
    if (signatureEncryptionAlgorithm == RSA) {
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
