/*
 * Holds process-wide settings for elliptic-curve operations in a Hashtable keyed by setting name
 * plus a suffix. One shared instance is built with defaults under ".global" keys. The global
 * getters read those keys and throw IllegalStateException when one is missing. The type-specific
 * getters look up name+type and fall back to the global value. Setters check values against the
 * constants declared here and overwrite the global entry, while store and getConfig(InputStream)
 * save the table to a stream and replace the shared instance from one.
 */
package com.zalmerix.ecc.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * class to hold global settings.
 *
 */
public final class SystemConfig
    extends Hashtable
{
    /**
     * Fixes the serialized class version, so output written by store and the check made by
     * getConfig(InputStream) agree rather than relying on a computed value.
     */
    private static final long serialVersionUID = 382458920184588269L;

    /** format */
    public static final int RAW = 10;
    /**
     * RAW and ASN1 are the only values setFormat accepts, and ASN1 is the default.
     */
    public static final int ASN1 = 11;

    /** point compression */
    public static final int UNCOMPRESSED = 0x04;
    public static final int COMPRESSED = 0x02;
    /**
     * COMPRESSED, UNCOMPRESSED and HYBRID are the only values setPtCompression accepts, and
     * COMPRESSED is the default.
     */
    public static final int HYBRID = 0x06;

    /** conformance */
    public static final int SB = 0x10;
    /**
     * SB and ANSI are the only values setConformance accepts, and SB is the default.
     */
    public static final int ANSI = 0x20;

    public static final int EXPAND = 1;

    /** hash type */
    public static final int HASH = 17;
    /**
     * HASH and NOHASH are the only values setHashType accepts, and HASH is the default.
     */
    public static final int NOHASH = 18;

    /** type schema. */
    public static final String ECDSA  = "ECDSA";
    public static final String ECDH   = "ECDH";
    public static final String ECMQV  = "ECMQV";

    /**
     * Key prefixes: global entries are stored as prefix + ".global", such as "format.global",
     * while per-type lookups join the prefix directly to the type string with no separator.
     */
    private static final String format     = "format";
    private static final String conf       = "conformance";
    private static final String curve      = "curve";
    private static final String comp       = "compression";
    private static final String hash       = "hash";
    private static final String securityStrength       = "securityStrength";
    private static final String predictionResistance       = "predictionResistance";

    /**
     * Built eagerly with defaults when the class loads, and replaced as a whole only by a
     * successful getConfig(InputStream).
     */
    private static SystemConfig systemConfig = new SystemConfig();

    private SystemConfig()
    {
        super();
        // Seeding every global key means no global getter throws on a fresh instance; the security
        // strength default is 80 and prediction resistance starts off.
        put(format+'.'+"global", new Integer(ASN1));
        put(conf+'.'+"global", new Integer(SB));
        put(comp+'.'+"global", new Integer(COMPRESSED));
        put(hash+'.'+"global", new Integer(HASH));
        put(curve+'.'+"global", "sect163k1");
        put(securityStrength+'.'+"global", new Integer(80));
        put(predictionResistance+'.'+"global", new Boolean(false));
    }

    public static SystemConfig getConfig()
    {
        // Returns the live shared object, so a setter called on it changes the settings for every
        // later caller in the process.
        return systemConfig;
    }

    public static SystemConfig getConfig(InputStream in)
        throws IOException
    {
        // Limits deserialization to the classes a stored config is built from; any other class
        // name in the stream fails with InvalidClassException before that class is resolved.
        ObjectInputStream ois = new ObjectInputStream(in)
        {
            protected Class resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException
            {
                if(!isConfigClass(desc.getName()))
                    throw new InvalidClassException(desc.getName(),
                        "unexpected class in system config file.");
                return super.resolveClass(desc);
            }
        };
        Object obj = null;
        try
        {
            // ClassNotFoundException is rewrapped, keeping only its message, so callers handle
            // IOException alone.
            obj = ois.readObject();
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(e.getMessage());
        }
        if(obj instanceof SystemConfig)
        {
            // The shared instance is replaced only when the stream held a SystemConfig; otherwise
            // the previous settings stay in place and an IOException is raised.
            systemConfig = (SystemConfig)obj;
        }
        else
        {
            throw new IOException("not a system config file.");
        }
        return systemConfig;
    }

    private static boolean isConfigClass(String name)
    {
        // The allowed set is this class, its Hashtable superclass, and the value types the
        // constructor and setters store: Integer with its Number superclass, Boolean and String.
        return name.equals(SystemConfig.class.getName())
            || name.equals("java.util.Hashtable")
            || name.equals("java.lang.Number")
            || name.equals("java.lang.Integer")
            || name.equals("java.lang.Boolean")
            || name.equals("java.lang.String");
    }

    public void store(OutputStream out)
        throws IOException
    {
        // Writes the whole table as one serialized object, including any per-type entries, and
        // flushes it through; the stream is not closed here, so the caller owns it.
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(this);
        oos.flush();
    }

    public int getFormat()
    {
        // All global getters follow this pattern: read the ".global" key and throw
        // IllegalStateException if it is absent, for example after a remove or after loading a
        // config that lacks it.
        Object obj = get(format+'.'+"global");
        if(obj != null)
            return ((Integer)obj).intValue();
        else
            throw new IllegalStateException("no global format.");
    }

    public int getPtCompression()
    {
        Object obj = get(comp+'.'+"global");
        if(obj != null)
            return ((Integer)obj).intValue();
        else
            throw new IllegalStateException("no global compression.");
    }

    public int getConformance()
    {
        Object obj = get(conf+'.'+"global");
        if(obj != null)
            return ((Integer)obj).intValue();
        else
            throw new IllegalStateException("no global conformance.");
    }

    public int getHashType()
    {
        Object obj = get(hash+'.'+"global");
        if(obj != null)
            return ((Integer)obj).intValue();
        else
            throw new IllegalStateException("no global hash-type.");
    }

    public String getCurve()
    {
        Object obj = get(curve+'.'+"global");
        // Returns a new String with the stored name, which is "sect163k1" unless setCurve or a
        // loaded config changed it.
        if(obj != null)
            return new String((String)obj);
        else
            throw new IllegalStateException("no global curve.");
    }

    public int getFormat(String type)
    {
        // The key is the prefix joined directly to type: type ".ECDSA" gives "format.ECDSA", and
        // type ".global" reads the global entry itself; when the key is absent the global getter
        // decides, so a missing global entry still throws.
        Object obj = get(format+type);
        if(obj != null)
            return ((Integer)obj).intValue();
        else
            return getFormat();
    }

    public int getPtCompression(String type)
    {
        Object obj = get(comp+type);
        if(obj != null)
            return ((Integer)obj).intValue();
        else
            return getPtCompression();
    }

    public int getConformance(String type)
    {
        Object obj = get(conf+type);
        if(obj != null)
            return ((Integer)obj).intValue();
        else
            return getConformance();
    }

    public String getCurve(String type)
    {
        // A per-type curve entry, when present, takes precedence over the global curve.
        Object obj = get(curve+type);
        if(obj != null)
            return new String((String)obj);
        else
            return getCurve();
    }

    /**
     * get the global security strength (in bits).
     *
     * @return the desired security strength in bits
     */
    public int getSecurityStrength()
    {
        // Returns the constructor default of 80 unless it has been changed; setSecurityStrength
        // does no range check, so any int can come back.
        Object obj = get(securityStrength+'.'+"global");
        if(obj != null)
            return ((Integer)obj).intValue();
        else
            throw new IllegalStateException("no global security strength");
    }

    /**
     * get the global prediction resistance flag.
     */
    public boolean getPredictionResistanceFlag()
    {
        Object obj = get(predictionResistance+'.'+"global");
        if(obj != null)
            return ((Boolean)obj).booleanValue();
        else
            throw new IllegalStateException("no global prediction resistance");
    }

    public void setFormat(int format)
    {
        // Only ASN1 or RAW is stored; any other value throws and leaves the current setting
        // unchanged.
        switch(format)
        {
            case ASN1:
            case RAW:
                put(SystemConfig.format+'.'+"global", new Integer(format));
                break;
            default:
                throw new IllegalStateException("format unknown.");
        }

    }

    public void setPtCompression(int compression)
    {
        // Only the three compression constants are stored; any other value throws and leaves the
        // current setting unchanged.
        switch(compression)
        {
            case COMPRESSED:
            case UNCOMPRESSED:
            case HYBRID:
                put(comp+'.'+"global", new Integer(compression));
                break;
            default:
                throw new IllegalStateException("compression unknown.");
        }
    }

    public void setConformance(int conform)
    {
        // Only ANSI or SB is stored; any other value throws and leaves the current setting
        // unchanged.
        switch(conform)
        {
            case ANSI:
            case SB:
                put(conf+'.'+"global", new Integer(conform));
                break;
            default:
                throw new IllegalStateException("conformance unknown.");
        }
    }

    public void setHashType(int hashtype)
    {
        // Only HASH or NOHASH is stored; any other value throws and leaves the current setting
        // unchanged.
        switch(hashtype)
        {
            case HASH:
            case NOHASH:
                put(hash+'.'+"global", new Integer(hashtype));
                break;
            default:
                throw new IllegalStateException("conformance unknown.");
        }
    }

    public void setCurve(String name) {
        // Null is rejected, but any non-null name is stored without checking it against known
        // curves.
        if (name == null)
            throw new IllegalArgumentException("curve is null.");
        put(curve+'.'+"global", new String(name));
    }

    /**
     * Set the global security strength (in bits).
     *
     * @param securityStrength the desired security strength in bits
     */
    public void setSecurityStrength(int securityStrength)
    {
        // The parameter shadows the key constant, so the constant is reached through "this"; the
        // value is stored without validation.
        put(this.securityStrength+'.'+"global", new Integer(securityStrength));
    }

    /**
     * Sets the global prediction resistance flag.
     *
     * @param flag on/off.
     */
    public void setPredictionResistanceFlag(boolean flag)
    {
        // Stored as a Boolean, which is the type getPredictionResistanceFlag casts to.
        put(predictionResistance+'.'+"global", new Boolean(flag));
    }

}
