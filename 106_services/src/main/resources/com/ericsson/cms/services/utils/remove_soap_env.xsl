<?xml version="1.0" encoding="UTF-8"?>
<!-- Takes the SOAP envelope off a request: copies the first element of the Body, whitespace stripped. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes" indent="no"/>
  <xsl:strip-space elements="*"/>
  <xsl:template match="/">
    <xsl:copy-of select="/*[local-name()='Envelope']/*[local-name()='Body']/*[1]"/>
  </xsl:template>
</xsl:stylesheet>
