/*
 * Gates cryptographic operations behind a FIPS mode held by a single shared manager.
 * activateFIPSMode builds a FipsModule and moves it through init, a JAR verification and self
 * tests, ending in the operational or error state. runSelfTests repeats the verification and tests
 * on the existing module. While fipsMode is set, requestCryptoOperation defers to the module;
 * otherwise it allows the operation. deactivateFIPSMode drops the module, so runSelfTests and
 * condTestFailed need activateFIPSMode to have run first.
 */
package com.zalmerix.ecc.fips;

import com.zalmerix.ecc.fips.impl.FipsModule;
import com.zalmerix.ecc.fips.impl.JarVerifier;
import com.zalmerix.ecc.fips.impl.SelfTest;

/**
 * Object that implements the required FIPS semantics for a Crypto module.
 */
public class FIPSManager {

    /**
     * Created on demand by getInstance and shared by all callers.
     */
    private static FIPSManager instance = null;

    // internal state

    private FipsModule module = null;

    // FIPS state
    private boolean fipsMode = false;

    private static int failSelfTest = 0;

    // constructor
    protected FIPSManager() {
    }

    /**
     * Get an instance of the manager
     *
     * @return the manager instance
     */
    public static synchronized FIPSManager getInstance() {
        // Creates the manager on the first call; later calls return the same object.
        if (instance == null) {
            instance = new FIPSManager();
        }
        return instance;
    }

    /**
     * Call before performing a cryptographic operation.
     */
    public synchronized boolean requestCryptoOperation() throws FIPSException {
        // Outside FIPS mode every operation is allowed without consulting the module, which may be
        // null at that point.
        if (fipsMode) {
            return this.module.requestCryptoOperation();
        }
        return true;
    }

    /**
     * This will activate FIPS mode.
     *
     * @throws FIPSException if already in FIPS mode, or if the JAR file
     *         cannot be verified or the self tests fail
     */
    public synchronized void activateFIPSMode(String jarFileName) throws FIPSException
    {
        // Activation refuses to run twice, so callers must call deactivateFIPSMode before
        // activating again.
        if (fipsMode) {
            throw new FIPSException("Already in FIPS mode - deactivate first");
        }
        module = new FipsModule();

        try {
            module.enterInitState();

            //verify the jar file
            JarVerifier jv = new JarVerifier();

            // Verification is keyed on the ECDSA scheme class name together with the given JAR
            // path.
            if (!jv.verify("com.zalmerix.ecc.scheme.ECDSA", jarFileName)) {
                module.enterErrorState();
                throw new FIPSException("Could not verify JAR file");
            }

            // Run FIPS self tests.
            SelfTest selfTest = new SelfTest(failSelfTest);
            if (!selfTest.runTests()) {
                module.enterErrorState();
                throw new FIPSException("Self tests failed");
            }
            module.enterOperationalState();
        } finally {
            fipsMode = true;
        }
    }

    /**
     * This will deactivate FIPS mode
     */
    public synchronized void deactivateFIPSMode()
    {
        fipsMode = false;
        module = null;
    }

    /**
     * Call when a conditional self-test has failed.
     */
    public void condTestFailed() throws FIPSException {
        module.condTestFailed();
    }

    public synchronized void runSelfTests(String jarFileName) throws FIPSException
    {
        fipsMode = false;

        try {
            // Unlike activation, this reuses the existing module and enters the self-test state
            // rather than the init state.
            module.enterSelfTestState();

            //verify the jar file
            JarVerifier jv = new JarVerifier();

            if (!jv.verify("com.zalmerix.ecc.scheme.ECDSA", jarFileName)) {
                module.enterErrorState();
                throw new FIPSException("Could not verify JAR file");
            }

            // Run FIPS self tests.
            SelfTest selfTest = new SelfTest(failSelfTest);
            if (!selfTest.runTests()) {
                module.enterErrorState();
                throw new FIPSException("Self tests failed");
            }
            module.enterOperationalState();
        } finally {
            fipsMode = true;
        }
    }

    public boolean isFIPSMode() {
        return this.fipsMode;
    }
}
