/*
 * Maps each bundled database engine to its stored name and Hibernate dialect class name, and looks
 * a constant up by its stored name.
 */
package de.seldadex.xmlpipe.config.model.messenger.database;

/**
 * The database engines the messenger ships a JDBC driver for. The XML name is the dialect as the
 * messenger configuration stores it; a stored name that is none of these is taken as a custom
 * Hibernate dialect class.
 */
public enum XpDBDialect {

    /**
     * Only HSQLDB is listed, so ofXmlName returns null for every other stored name.
     */
    HSQLDB("hsqldb", "org.hibernate.dialect.HSQLDialect");

    private final String xmlName;
    private final String hibernateDialect;

    XpDBDialect(String xmlName, String hibernateDialect) {
        this.xmlName = xmlName;
        this.hibernateDialect = hibernateDialect;
    }

    public String getXmlName() {
        return xmlName;
    }

    public String getHibernateDialect() {
        return hibernateDialect;
    }

    /**
     * The dialect stored under this XML name, or null for a custom one.
     */
    public static XpDBDialect ofXmlName(String xmlName) {
        // A case-sensitive match. For example, hsqldb gives HSQLDB while HSQLDB returns null. A
        // null argument also returns null, because equals is called on the constant's name.
        for (XpDBDialect dialect : values()) {
            if (dialect.xmlName.equals(xmlName)) {
                return dialect;
            }
        }
        return null;
    }
}
