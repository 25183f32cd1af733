package com.zalmerix.ecc.spec.jdk1_5;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.jcae.jdk1_5.JDK1_5Translator;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.security.spec.ECParameterSpec;

/**
 * The JDK1_5PointSpec specification provides an encoded version of the EC point.
 */
public class JDK1_5PointSpec extends PointSpec {

    /**
     * Instantiate EC PointSpec specification with affine coordinate integer
     * data.
     *
     * @param xData Byte array containing the affine x coordinate of the point.
     * @param yData Byte array containing the affine y coordinate of the point.
     * @param params EC parameter specification.
     */
    public JDK1_5PointSpec(byte[] xData, byte[] yData, ECParameterSpec params) {
        // The 1.5 spec is translated into ECParams inline, because the super call must be the
        // first statement.
        super(xData,yData, (ECParams)(JDK1_5Translator.getInstance().translateECParams_1_5_to_1_3(ECParams.class,params)));
        
    }

    /**
     * Instantiate EC PointSpec specification with an encoded point string.
     *
     * @param data Encoded point data.
     * @param params EC parameter specification.
     */
    public JDK1_5PointSpec(byte[] data, ECParameterSpec params) {
        // The whole array is used. A null data throws NullPointerException at data.length, before
        // any translation.
        super(data, 0, data.length,(ECParams)(JDK1_5Translator.getInstance().translateECParams_1_5_to_1_3(ECParams.class,params)));
    }

    /**
     * Get the encoded version of this point.
     *
     * @return The encoded as byte array.
     */
    public byte[] getEncoded() {
        // Point compression is read from the global config on each call, so a config change alters
        // later encodings.
        return getEncoded(SystemConfig.getConfig().getPtCompression());
    }
}
