/*
 * Recognizes an Opus stream, builds its audio format from the first header packet and works out
 * how long each audio packet plays. Flag c records that the identification header has been read. A
 * reset with headerData true clears it, so the next setup packet is parsed again. The
 * initialization data holds the raw header, then the pre-skip and a fixed 3840-sample delay, each
 * converted to nanoseconds.
 */
package com.google.android.exoplayer2.extractor.ogg;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class OpusReader extends StreamReader {

  private final static int a = Util.g("Opus");
  private static final byte[] b = new byte[] { 'O', 'p', 'u', 's', 'H', 'e', 'a', 'd' };

  private boolean c;

  public static boolean a(ParsableByteArray packet) {
    // Packets shorter than the eight-byte signature are rejected before any bytes are read.
    if (packet.b() < b.length) {
      return false;
    }

    byte[] header = new byte[b.length];
    packet.a(header, 0, b.length);
    return Arrays.equals(header, b);
  }

  @Override
  protected void a(boolean headerData) {
    super.a(headerData);
    if (headerData) {
      c = false;
    }
  }

  @Override
  protected long b(ParsableByteArray packet) {
    // Passes the duration in microseconds from a(byte[]) on to b.
    return b(a(packet.a));
  }

  @Override
  protected boolean a(ParsableByteArray packet, long position, SetupData setupData) {
    if (!c) {
      byte[] metadata = Arrays.copyOf(packet.a, packet.c());
      int channelCount = metadata[9] & 0xFF;
      // Pre-skip is little-endian in bytes 10 and 11; 0x38 then 0x01 gives 0x0138 = 312 samples.
      int preSkip = ((metadata[11] & 0xFF) << 8) | (metadata[10] & 0xFF);
      List<byte[]> initializationData = new ArrayList<>(3);
      initializationData.add(metadata);
      a(initializationData, preSkip);
      // Its nanosecond value is 3840 × 10^9 / 48000 = 80,000,000.
      a(initializationData, 3840);

      setupData.a = Format.a(null, "audio/opus", null,
          -1, -1, channelCount, 48000,
          initializationData, null, 0, null);
      c = true;
      return true;
    } else {
      boolean headerPresent = (packet.n() == a);
      packet.c(0);
      return headerPresent;
    }
  }

  // Stores the sample count as nanoseconds at 48 kHz, in native byte order.
  private void a(List<byte[]> initializationData, int sampleCount) {
    // The long literal keeps the multiply from overflowing int; 312 samples give 312 × 10^9 /
    // 48000 = 6,500,000 ns.
    long delay = sampleCount * 1000000000L / 48000L;
    initializationData.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(delay).array());
  }

  // The first byte holds the frame count code in its low two bits and the configuration in its high five.
  private long a(byte[] packetBuffer) {
    int toc = packetBuffer[0] & 0xFF;
    int frames;
    switch (toc & 0x3) {
      case 0:
        frames = 1;
        break;
      case 1:
      case 2:
        frames = 2;
        break;
      default:
        // Code 3 takes the frame count from the low six bits of the second byte.
        frames = packetBuffer[1] & 0x3F;
        break;
    }

    int config = toc >> 3;
    int length = config & 0x3;
    int frameDurationUs;
    // Example: TOC 0xFC gives code 0, so 1 frame, and config 31 with length 3, so 2500 << 3 =
    // 20000 µs.
    if (config >= 16) {
      frameDurationUs = (2500 << length);
    } else if (config >= 12) {
      frameDurationUs = (10000 << (length & 0x1));
    } else if (length == 3) {
      frameDurationUs = 60000;
    } else {
      frameDurationUs = (10000 << length);
    }

    return frames * (long) frameDurationUs;
  }

}
