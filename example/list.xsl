<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" omit-xml-declaration="yes"/>
    <xsl:template match="/items">
        <ol><xsl:for-each select="item"><li><xsl:value-of select="."/></li></xsl:for-each></ol>
    </xsl:template>
</xsl:stylesheet>
