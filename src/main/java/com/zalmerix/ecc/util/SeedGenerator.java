package com.zalmerix.ecc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Generates random seeds. When the com.zalmerix.ecc.seedgenerator.useJCE
 * property asks for it, this class will attempt to obtain a SecureRandom
 * from one of the installed JCE providers. Otherwise a seed will
 * be generated from /dev/random on Unix operating systems or
 * using a jitter seed on other systems.
**/
final class SeedGenerator {

    private boolean devRandomDisabled;
    private int retriesLeft;
    private int jitterCounter;
    private SecureRandom secureRandom;

    private byte[] sleepMillis = {4,  1, 5, 2,
                                  3, 4,1, 4,
                                  2,4,3,4,
                                  2, 4, 4,
                                  1, 1, 2,
                                  4, 3, 1,
                                  4, 3};

    public SeedGenerator() {
        retriesLeft = 0;
        String useDevRandom = "true";
        useDevRandom = System.getProperty("com.zalmerix.ecc.seedgenerator.useDevRandom", useDevRandom);
        // /dev/random is used unless the property is set to something other than "true", or the
        // file cannot be read.
        devRandomDisabled = !"true".equals(useDevRandom.toLowerCase());
        if (!devRandomDisabled && !new File("/dev/random").canRead()) {
            devRandomDisabled = true;
        }
        String useJCE = "";
        useJCE = System.getProperty("com.zalmerix.ecc.seedgenerator.useJCE");
        // The property value "true" tries every provider; any other non-empty value other than
        // "false" is taken as a provider name.
        if (useJCE != null && !"".equals(useJCE) && !"false".equalsIgnoreCase(useJCE)) {
          if (useJCE.equalsIgnoreCase("true"))
            tryAllProviders();
          else
            useProvider(useJCE);
        }
    }

    private void tryAllProviders() {
        Provider[] providers = Security.getProviders();
        for (int i=0; secureRandom==null && i < providers.length; i++)
            tryProvider(providers[i]);
    }

    private void tryProvider(Provider p) {
        // Providers whose names contain "Zalmerix" are skipped.
        if (p.getName().indexOf("Zalmerix") != -1) //Zalmerix providers are skipped
            return;
        Enumeration keys = p.keys();
        ArrayList arr = new ArrayList();

        for (; keys.hasMoreElements();) {
            String key = String.valueOf(keys.nextElement());
            if (key.indexOf("SecureRandom") != -1) {
                // Attribute entries contain a space, as in "SecureRandom.X ImplementedIn", and are
                // not algorithm names.
                if (key.indexOf(" ") == -1) //no entries like SecureRandom ImplementedIn
                    arr.add(key);
            }
        }
        for (int l=0; (l < arr.size()) && (secureRandom == null); l++) {
            String key = (String) arr.get(l);
            tryAlgorithm(p, key);
        }
    }

    //key string is of the form "SecureRandom.XXX"
    private void tryAlgorithm(Provider p, String key) {
        // 13 is the length of "SecureRandom.", so what remains is the algorithm name.
        String algName = key.substring(13);
        try {
            SecureRandom sr = SecureRandom.getInstance(algName, p.getName());
            // A trial seed is drawn so that an algorithm that fails on use is rejected here; any
            // Throwable leaves secureRandom null and the next candidate is tried.
            sr.generateSeed(20);
            secureRandom = sr;
        } catch (Throwable noAlg) {
        }
    }

    private void useProvider(String pName) {
        try {
            Provider p = Security.getProvider(pName);
            tryProvider(p);
        } catch (Throwable noAlg) {
        }
    }

    /**
     * Fills a seed into a provided byte array.
    **/
    public void fillSeed(byte[] bytes) {
        if (this.secureRandom != null) { //we have a JCE SecureRandom class
            System.arraycopy(this.secureRandom.generateSeed(bytes.length), 0,
                             bytes, 0, bytes.length);
            return;
        }

        // The array is zeroed so the jitter XOR works from zeros whenever the /dev/random read is
        // short or fails.
        clearBytes(bytes);

        boolean tryDevRandom = false;
        synchronized(this) {
            if (!devRandomDisabled) {
                // After a short read, the next 100 calls skip /dev/random and use jitter seeding
                // instead; an open or read failure disables /dev/random for good.
                if (retriesLeft <= 0) {
                    tryDevRandom = true;
                } else if (retriesLeft > 0) {
                    retriesLeft--;
                }
            }
        }
        if (tryDevRandom) {
            int numRead = readDevRandom(bytes);
            if (numRead == bytes.length) {
                return;
            }
            synchronized(this) {
                if (numRead == -1) {
                    devRandomDisabled = true;
                } else {
                    retriesLeft = 100;
                }
            }
        }
        jitterSeed(bytes);
    }

    private void jitterSeed(byte[] bytes) {
        int seedLength = bytes.length;
        byte[] seed = new byte[bytes.length];

        // Start a background thread to update a counter
        EntropyThread entropyThread = new EntropyThread();

        for (int i = 0; i < seedLength; ++i) {
            // Get some entropy by allowing this thread to wait
            int prev = entropyThread.counter;
            // Each byte waits until the counter thread has advanced at least 127 steps, then takes
            // the counter's low 8 bits.
            while (abs(entropyThread.counter - prev) < 127) {
                // Generate for seed: counter since thread started
                try {
                    Thread.sleep(sleepMillis[i % sleepMillis.length]);
                } catch (InterruptedException x) {
                    // Ignore
                }
            }
            seed[i] = (byte)entropyThread.counter;
        }
        // Ends the counter thread's loop; stopped is volatile, so the thread sees it at its next
        // check.
        entropyThread.stopped = true;

        // XOR the output from the timer with the seed that was supplied
        for (int i = 0; i < seedLength; ++i) {
            bytes[i] ^= seed[i];
        }
    }

    private int abs(int a) {
        return(a<0) ? -a : a;
    }


    private void clearBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = 0;
        }
    }

    private int readDevRandom(byte[] bytes) {
        int numRead = -1;
        try {
            FileInputStream devRandomStream = new FileInputStream("/dev/random");
            try {
                numRead = devRandomStream.read(bytes);
                // End of stream counts as zero bytes read: a short read that sets up retries, not
                // a failure that disables /dev/random.
                if (numRead < 0) {
                    numRead = 0;
                }
            } finally {
                try { devRandomStream.close(); } catch (IOException ioe) { }
            }
        } catch (Throwable x) {
            numRead = -1;
        }
        return numRead;
    }


    /**
     * This Thread is used to collect entropy during the operation of
     * jitterSeed().
    **/
    class EntropyThread extends Thread {
        public volatile int counter;
        public volatile boolean stopped;

        public EntropyThread() {
            // Start the thread
            counter = jitterCounter;
            start();
        }

        public void run() {
            while (!stopped) {
                ++counter;
                Thread.yield();
            }
            // Each run adds its count to jitterCounter, so later threads start from a different
            // value.
            jitterCounter += counter;
        }
    }
}
