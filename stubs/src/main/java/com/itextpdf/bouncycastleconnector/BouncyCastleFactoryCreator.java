/*
 * Stand-in for iText's Bouncy Castle connector (iText is not used here): hands the work to
 * Bouncy Castle.
 */
package com.itextpdf.bouncycastleconnector;

import com.itextpdf.commons.bouncycastle.IBouncyCastleFactory;

import org.bouncycastle.asn1.x509.BasicConstraints;

public final class BouncyCastleFactoryCreator {

    private static final IBouncyCastleFactory FACTORY = new IBouncyCastleFactory() {
        @Override
        public BasicConstraints createBasicConstraints(boolean ca) {
            return new BasicConstraints(ca);
        }

        @Override
        public BasicConstraints createBasicConstraints(int pathLength) {
            return new BasicConstraints(pathLength);
        }
    };

    private BouncyCastleFactoryCreator() {
    }

    public static IBouncyCastleFactory getFactory() {
        return FACTORY;
    }
}
