/*
 * Stand-in for iText's Bouncy Castle factory interface (iText is not used here): builds Bouncy
 * Castle's own objects.
 */
package com.itextpdf.commons.bouncycastle;

import org.bouncycastle.asn1.x509.BasicConstraints;

public interface IBouncyCastleFactory {

    BasicConstraints createBasicConstraints(boolean ca);

    BasicConstraints createBasicConstraints(int pathLength);
}
