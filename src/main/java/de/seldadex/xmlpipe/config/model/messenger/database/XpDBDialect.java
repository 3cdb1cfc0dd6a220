package de.seldadex.xmlpipe.config.model.messenger.database;

/**
 * The database engines the messenger ships a JDBC driver for. The XML name is the Hibernate dialect
 * stored in the messenger configuration; any other stored name is used as a custom dialect class.
 */
public enum XpDBDialect {

    HSQLDB("org.hibernate.dialect.HSQLDialect");

    private final String xmlName;

    XpDBDialect(String xmlName) {
        this.xmlName = xmlName;
    }

    public String getXmlName() {
        return xmlName;
    }
}
