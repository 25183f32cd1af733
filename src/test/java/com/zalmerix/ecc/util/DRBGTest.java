/*
 * Checks the library's SP 800-90A generators against fixed answers. The Hash, HMAC and CTR
 * variants are seeded from a settable SeedingSource and driven through requests and reseeds. Their
 * output is compared with NIST vectors or with Bouncy Castle's HashSP800DRBG given the same seed
 * material. A shared helper runs the instantiate-then-two-requests pattern most vectors use.
 * Further tests cover the byte-array helpers and a serialization round trip of the shared
 * SystemConfig, which is put back to ASN1 and sect163k1 afterwards.
 */
package com.zalmerix.ecc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalmerix.ecc.system.SystemConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.prng.EntropySource;
import org.bouncycastle.crypto.prng.drbg.HashSP800DRBG;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/**
 * SP 800-90A known answers from NIST's CAVP DRBG vectors (no reseed, count 0, with personalization
 * and additional input): instantiate, two requests, the second request's output is checked.
 */
public class DRBGTest
{
  /**
   * Both requests write into the same buffer, so the first request's bytes are overwritten and
   * only the second request's bytes are returned, which is the output CAVP checks. Entropy is set
   * on the source before init because init draws its seed from it. init takes the personalization
   * string before the nonce, the reverse of this helper's parameter order.
   */
  private static byte[] secondOutput(DRBG drbg, String entropy, String nonce, String perso,
      String addA, String addB, int length)
  {
    DRBG.SeedingSource source = new DRBG.SeedingSource();
    source.setEntropy(Hex.decode(entropy));
    drbg.init(false, source, Hex.decode(perso), Hex.decode(nonce));
    byte[] out = new byte[length];
    drbg.nextBytes(out, Hex.decode(addA));
    drbg.nextBytes(out, Hex.decode(addB));
    return out;
  }

  @Test
  public void hashDrbgMatchesNistVectors()
  {
    // Each length is in bytes and equals four output blocks of the primitive: 80 bytes is four
    // 20-byte SHA-1 digests, 256 bytes is four 64-byte SHA-512 digests.
    assertArrayEquals(Hex.decode("5d675d1e92490952703c194194e1b061b6ec4e219dc2e1edaa891ef2d1b7ed05"
        + "0a06342d3c095011eb339f198519779b01ab1a580bd2e34d6cf4e47c1befe0c7dc37b4aafb31128fa396267f3732095a"),
        secondOutput(new HashRandom.SHA1Random(), "6466e1799a68012379631b3aae41f59b", "6b0c61269f67c576",
            "cc936b87c8c8c1ab85dde0ad2e9242b4", "d1033ac553ef08f22fd38f12b49b45bc",
            "f004ba01f51455430d84362e376eb775", 80));
    // SHA-512: the 888-bit seed length
    assertArrayEquals(Hex.decode("10509641332a4d72a3c5936512c37cb9ab9874693902ee4c76e963675627ef86"
        + "aa2e7d7029a152b800072fc53eeb6b41d12f481cde99b467dac3486836f6e146e9a79d3fb90d9b26f213ddbfac590ca0"
        + "83ed83fde4924395d25b645b96a6983e65fd662cae66112ebfa990f09b86b01270b7f0ef35f183eb01ffcbd7d5ec6adc"
        + "4839cf3814dac858e013c6d79528ef273dd83724ccdc82b73dc63698fcf8ef0924f27b6a49d6d38f0ce261aa5a0a8877"
        + "9e47a413c29e1d7d20e4ab914bbabd5e6e0241cf53263a8efa321b4a632eb062b255c0ce5a0833114161dd073dd03796"
        + "7a1f03daf2dd7e927b801b40e62f26c0872ea100132807650232126aa8f29d70"),
        secondOutput(new HashRandom.SHA512Random(),
            "31e8d6fbdc9026b0708405c20b558fcc0a107f3fdc836fe056f020df30d9dc57", "2b8bbab9b486abb659c4ae8ff5978e22",
            "949eb753762869aa5ea0ce725523595f9bc9b219735113e71feab228d0872c38",
            "88f1180d4ef564315280a9692f107ed9c0639d79bb7040dfc3b7d58bf24ef8f5",
            "f4fc8a26e0ad181838f1399fe5b8a4b86670e92ab92b2c4daf3913470724d3f2", 256));
  }

  /** Past 256 requests the whole reseed counter is added (SP 800-90A 10.1.1.4), as Bouncy Castle does. */
  @Test
  public void hashDrbgMatchesBouncyCastleOver300Requests()
  {
    // Declared final so the anonymous entropy source below can return it. Both generators get the
    // same 16-byte entropy, nonce and personalization, so their states start equal.
    final byte[] entropy = Hex.decode("6466e1799a68012379631b3aae41f59b");
    byte[] nonce = Hex.decode("6b0c61269f67c576"), perso = Hex.decode("cc936b87c8c8c1ab85dde0ad2e9242b4");
    HashSP800DRBG bc = new HashSP800DRBG(new SHA1Digest(), 128, new EntropySource()
    {
      public boolean isPredictionResistant()
      {
        return false;
      }

      public byte[] getEntropy()
      {
        return entropy;
      }

      public int entropySize()
      {
        // 128 bits, matching the 16 bytes getEntropy returns.
        return 128;
      }
    }, perso, nonce);
    DRBG drbg = new HashRandom.SHA1Random();
    DRBG.SeedingSource source = new DRBG.SeedingSource();
    source.setEntropy(entropy);
    drbg.init(false, source, perso, nonce);
    // 25 bytes is one full 20-byte SHA-1 block plus 5, so every request also exercises truncation
    // of the last block.
    byte[] expected = new byte[25], out = new byte[25];
    // 300 requests carry the reseed counter past 256. The message names the first request where
    // the two outputs differ.
    for (int i = 1; i <= 300; i++)
    {
      bc.generate(expected, null, false);
      drbg.nextBytes(out);
      assertArrayEquals("request " + i, expected, out);
    }
  }

  @Test
  public void hmacDrbgMatchesNistVector()
  {
    // 128 bytes is four 32-byte HMAC-SHA-256 blocks.
    assertArrayEquals(Hex.decode("d04678198ae7e1aeb435b45291458ffde0891560748b43330eaf866b5a6385e7"
        + "4c6fa5a5a44bdb284d436e98d244018d6acedcdfa2e9f499d8089e4db86ae89a6ab2d19cb705e2f048f97fb597f04106"
        + "a1fa6a1416ad3d859118e079a0c319eb95686f4cbcce3b5101c7a0b010ef029c4ef6d06cdfac97efb9773891688c37cf"),
        secondOutput(new HmacRandom.HmacSHA256Random(),
            "5d3286bc53a258a53ba781e2c4dcd79a790e43bbe0e89fb3eed39086be34174b", "c5422294b7318952ace7055ab7570abf",
            "2dba094d008e150d51c4135bb2f03dcde9cbf3468a12908a1b025c120c985b9d",
            "793a7ef8f6f0482beac542bb785c10f8b7b406a4de92667ab168ecc2cf7573c6",
            "2238cdb4e23d629fe0c2a83dd8d5144ce1a6229ef41dabe2a99ff722e510b530", 128));
  }

  @Test
  public void ctrDrbgMatchesNistVector()
  {
    // 64 bytes is four 16-byte AES blocks.
    assertArrayEquals(Hex.decode("920132cd284695b868b5bc4b703afea4d996624a8f57e9fbf5e793b509cb15b4"
        + "beaf702dac28712d249ae75090a91fd35775294bf24ddebfd24e45d13f4a1748"),
        secondOutput(new CtrRandom.CtrAES128Random(), "cae48dd80d298103ef1ec0bf1bb96270", "d827f91613e0b47f",
            "cc928f3d2df31a29f4e444f3df08be21", "7eaa1bbec79393a7f4a8227b691ecb68",
            "6869c6c7b9e6653b3977f0789e94478a", 64));
  }

  /**
   * Reseed path: the CAVP prediction-resistance vector, each request preceded by a reseed with the
   * vector's entropy and additional input (SP 800-90A generate with prediction resistance).
   */
  @Test
  public void hashDrbgReseedMatchesNistVector()
  {
    DRBG drbg = new HashRandom.SHA1Random();
    DRBG.SeedingSource source = new DRBG.SeedingSource();
    source.setEntropy(Hex.decode("8b769915917bbf4e4b48f26639306152"));
    drbg.init(true, source, Hex.decode("9994ed56b1355a6d603e366a8f9c04a9"), Hex.decode("17ea14e8ad5446aa"));
    byte[] out = new byte[80];
    // The source is reloaded before each reseed because reseeding draws fresh entropy from it;
    // this first reseed gets its additional input as an argument.
    source.setEntropy(Hex.decode("36391d0d897510aa844c9920488d49f2"));
    drbg.drbgReseed(Hex.decode("1b8c8b88d7ce96eb7abd03b5551ce99d"));
    drbg.nextBytes(out);
    source.setEntropy(Hex.decode("74c7b54e9fdc824fc8e0463673ef92bc"));
    // The no-argument reseed takes its additional input from the source instead, so it has to be
    // set before the call.
    source.setAdditionalInputForReseed(Hex.decode("fab6fc0acb22983865c3836253718f31"));
    drbg.drbgReseed();
    drbg.nextBytes(out);
    assertArrayEquals(Hex.decode("1f07772a46662b3750e39b3191fa74c8354f9d7eaea56ba0d29272d071ef6da2"
        + "411cd05b64762e27a736b088d92dad4f222efa3e3ca2bee0d5f1401d7ef53e3842132181511a5159bc8ea3a6db1215ab"),
        out);
    try
    {
      // The generator is already instantiated, so a second init is expected to throw
      // IllegalStateException.
      drbg.init();
      fail("instantiated twice");
    }
    catch (IllegalStateException expected)
    {
    }
  }

  /** concatenate takes a null side as empty; xorInto writes at its output offset and refuses an input offset past the end. */
  @Test
  public void arrayHelpers()
  {
    DRBG drbg = new HashRandom.SHA1Random();
    byte[] ab = {1, 2};
    assertArrayEquals(ab, drbg.concatenate(null, 0, 0, ab, 0, 2));
    assertArrayEquals(ab, drbg.concatenate(ab, 0, 2, null, 0, 0));
    byte[] out = new byte[3];
    // {1,2} xor {3,3} is {2,1}, written starting at out[1]; out[0] keeps its 0.
    drbg.xorInto(ab, 0, new byte[] {3, 3}, 0, 2, out, 1);
    assertArrayEquals(new byte[] {0, 2, 1}, out);
    try
    {
      // Offset 1 with length 2 needs ab[1] and ab[2], one byte past the end of the two-byte array.
      drbg.xorInto(ab, 1, ab, 0, 2, new byte[2], 0);
      fail("input offset past the end");
    }
    catch (IllegalStateException expected)
    {
    }
  }

  @Test
  public void systemConfigStoresAndReadsBack() throws Exception
  {
    SystemConfig config = SystemConfig.getConfig();
    config.setFormat(SystemConfig.RAW);
    config.setCurve("secp256r1");
    ByteArrayOutputStream stored = new ByteArrayOutputStream();
    config.store(stored);
    config.setFormat(SystemConfig.ASN1);
    config.setCurve("sect163k1");

    // After this read, getConfig() is expected to report RAW again, although the format was set to
    // ASN1 after storing.
    SystemConfig read = SystemConfig.getConfig(new ByteArrayInputStream(stored.toByteArray()));
    try
    {
      assertEquals(SystemConfig.RAW, SystemConfig.getConfig().getFormat());
      assertEquals("secp256r1", read.getCurve());
      assertEquals(80, read.getSecurityStrength());
    }
    finally
    {
      // Resets the values changed by the read so later tests and the catch below see ASN1 and
      // sect163k1.
      read.setFormat(SystemConfig.ASN1);
      read.setCurve("sect163k1");
    }

    // only a stored SystemConfig is read
    ByteArrayOutputStream other = new ByteArrayOutputStream();
    // A serialized ArrayList is well-formed object data of the wrong class.
    new ObjectOutputStream(other).writeObject(new ArrayList());
    try
    {
      SystemConfig.getConfig(new ByteArrayInputStream(other.toByteArray()));
      fail("read a list as config");
    }
    catch (InvalidClassException expected)
    {
      // The rejected read is expected to leave the shared config as the finally block left it.
      assertEquals(SystemConfig.ASN1, SystemConfig.getConfig().getFormat());
    }
  }
}
