package com.zalmerix.ecc.jcae;

/**
 * EC MQV key agreement through the "ECMQV" transform: init with the own static ECPrivateKey,
 * doPhase with the own ephemeral ECPrivateKey, the other party's static ECPublicKey and, as the
 * last phase, its ephemeral ECPublicKey, all on one curve.
 */
public final class ECMQVSpi extends ECDHSpi {
  public ECMQVSpi() {
    super("ECMQV", 2);
  }
}
