/*
 * Signature key algorithms, plus a helper that turns a hash and signature pair into a signature
 * algorithm name, or null for a pair that is not allowed.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123.data;

/**
 * AS1/AS2/AS3 signature encryption algorithms.
 */
public enum SignatureEncryptionAlgorithm {

  RSA, RSA_PSS;

  /**
   * The signature algorithm name of an allowed pair, or null. SignatureEncryptionAlgorithmValidator
   * finds this method by name and parameter types through reflection. RSA-PSS is allowed with the
   * SHA-2 hashes only.
   */
  public static String asOptionValue(HashAlgorithm hashAlgorithm, SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
    // A missing half yields null, so an incomplete pair is never given a name.
    if (hashAlgorithm == null || signatureEncryptionAlgorithm == null) {
      return null;
    }
    if (signatureEncryptionAlgorithm == RSA) {
      // RSA accepts every hash, for example SHA256 gives SHA256withRSA and MD5 gives MD5withRSA.
      return hashAlgorithm.name() + "withRSA";
    }
    // Only RSA_PSS reaches this switch.
    switch (hashAlgorithm) {
      case SHA256:
      case SHA384:
      case SHA512:
        // For example, SHA384 gives SHA384withRSAandMGF1; MD5 and SHA1 reach the default case and
        // give null.
        return hashAlgorithm.name() + "withRSAandMGF1";
      default:
        return null;
    }
  }
}
