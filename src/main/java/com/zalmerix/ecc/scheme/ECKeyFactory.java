package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.util.Random;

/**
 * Decodes EC keys. init takes mode 5 and {the ECPrivateKey or ECPublicKey interface class,
 * the default curve}; transformToObject decodes the PKCS#8 or X.509 bytes (with the codec of
 * the SystemConfig format) to that kind of key, on the curve the encoding names.
 */
public final class ECKeyFactory extends CryptoTransform {

    private boolean isPublicKey;
    private ECParams curve;

    public ECKeyFactory() {
        super("KEYFAC");
    }

    public void init(int mode, Object[] params, Random r) throws IllegalArgumentException {
        reset();
        if (mode != 5 || params == null || params.length != 2
                || (params[1] != null && !(params[1] instanceof ECParams))
                || (params[0] != ECPublicKey.class && params[0] != ECPrivateKey.class)) {
            throw new IllegalArgumentException("wrong params");
        }
        super.init(mode, params, r);
        isPublicKey = params[0] == ECPublicKey.class;
        curve = (ECParams) params[1];
    }

    public boolean isIncremental() {
        return false;
    }

    public int outputSize(int in, boolean done) {
        return 0;
    }

    public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean done)
            throws IllegalArgumentException, IllegalStateException {
        return 0;
    }

    public Object transformToObject(byte[] in, int inOff, int inLen, boolean done)
            throws IllegalArgumentException, IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("wrong mode");
        }
        SystemConfig cnfg = SystemConfig.getConfig();
        if (isPublicKey) {
            return new ECPublicKeySpec(cnfg.getFormat(), cnfg.getPtCompression(), curve, in, inOff,
                inLen);
        }
        return new ECPrivateKeySpec(cnfg.getFormat(), curve, in, inOff, inLen);
    }
}
