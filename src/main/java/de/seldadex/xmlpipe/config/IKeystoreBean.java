/*
 * Lets beans obtain the keystore through an interface whose only member is getKeystore.
 */
package de.seldadex.xmlpipe.config;

/**
 * Gives the messenger's keystore.
 */
public interface IKeystoreBean {

    XpKeystore getKeystore();
}
