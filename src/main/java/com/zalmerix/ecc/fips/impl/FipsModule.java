package com.zalmerix.ecc.fips.impl;

import com.zalmerix.ecc.fips.FIPSException;

/**
 * <p/>
 * State machine of the FIPS module: INIT, SELFTEST, OPERATIONAL and ERROR. Cryptographic
 * operations are permitted only in the operational state; the error state is left only by
 * running the self tests again.
 */
public class FipsModule {
  private static final int INIT = 0;
  private static final int SELFTEST = 1;
  private static final int OPERATIONAL = 2;
  private static final int ERROR = 3;

  private int state = INIT;

  public synchronized void enterInitState() {
    state = INIT;
  }

  public synchronized void enterSelfTestState() {
    state = SELFTEST;
  }

  /**
   * Becomes operational; only from the init or self-test state, after the checks have passed.
   */
  public synchronized void enterOperationalState() throws FIPSException {
    if (state != INIT && state != SELFTEST) {
      throw new FIPSException("FIPS module cannot become operational from the error state");
    }
    state = OPERATIONAL;
  }

  public synchronized void enterErrorState() {
    state = ERROR;
  }

  /**
   * Returns true in the operational state, false while initializing or self testing.
   *
   * @throws FIPSException in the error state
   */
  public synchronized boolean requestCryptoOperation() throws FIPSException {
    if (state == ERROR) {
      throw new FIPSException("FIPS module is in the error state");
    }
    return state == OPERATIONAL;
  }

  /**
   * A conditional (continuous random number generator or seed) test failed: enters the error
   * state.
   */
  public synchronized void condTestFailed() throws FIPSException {
    state = ERROR;
    throw new FIPSException("Conditional test failed, FIPS module is in the error state");
  }
}
