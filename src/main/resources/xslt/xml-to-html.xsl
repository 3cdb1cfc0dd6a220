<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders any XML document as an HTML page: each element as a block with its name, its
     attributes and its text, nested as in the document. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:output method="html" encoding="UTF-8" indent="yes"/>

    <xsl:template match="/">
        <html>
            <head>
                <meta charset="UTF-8"/>
                <title><xsl:value-of select="local-name(/*)"/></title>
                <style>
                    body { font-family: sans-serif; font-size: 0.9em; }
                    .element { margin-left: 1.5em; border-left: 1px solid #ccc; padding-left: 0.5em; }
                    .name { font-weight: bold; color: #224; }
                    .attribute { color: #642; margin-left: 0.5em; }
                    .text { color: #000; margin-left: 0.5em; }
                </style>
            </head>
            <body>
                <xsl:apply-templates select="*"/>
            </body>
        </html>
    </xsl:template>

    <xsl:template match="*">
        <div class="element">
            <span class="name"><xsl:value-of select="local-name()"/></span>
            <xsl:for-each select="@*">
                <span class="attribute"><xsl:value-of select="local-name()"/>="<xsl:value-of select="."/>"</span>
            </xsl:for-each>
            <xsl:for-each select="text()[normalize-space() != '']">
                <span class="text"><xsl:value-of select="normalize-space(.)"/></span>
            </xsl:for-each>
            <xsl:apply-templates select="*"/>
        </div>
    </xsl:template>
</xsl:stylesheet>
