/*
 * Checks the frame bytes that i_2 writes to a stream on its own thread: the header byte, the
 * length encoding, masking and payload. It then checks which writes still succeed after b() and
 * which throw e_2.
 */
package com.google.firebase.database.w;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameWriterTest {
    private DataInputStream in;
    private i_2 w;

    private void check(int op, boolean masked, int len, int lenByte) throws Exception {
        byte[] data = new byte[len];
        // Seeding with the length makes each payload repeatable across runs.
        new Random(len).nextBytes(data);
        w.a((byte) op, masked, data);
        // The first byte must be 0x80 plus the opcode, e.g. 0x81 for opcode 1.
        assertEquals(0x80 | op, in.readUnsignedByte());
        assertEquals((masked ? 0x80 : 0) | lenByte, in.readUnsignedByte());
        // Lengths up to 125 sit in the second byte; 126 means a 16-bit length follows, and 127 a
        // 64-bit one.
        if (lenByte == 126) assertEquals(len, in.readUnsignedShort());
        if (lenByte == 127) assertEquals(len, in.readLong());
        byte[] mask = new byte[4];
        if (masked) in.readFully(mask);
        byte[] got = new byte[len];
        in.readFully(got);
        // Unmasked frames leave mask all zero, so the XOR leaves their payload unchanged.
        for (int i = 0; i < len; i++) got[i] ^= mask[i % 4];
        assertArrayEquals(data, got);
    }

    @Test(timeout = 30000)
    public void writesFramesAndStopsAfterClose() throws Exception {
        PipedOutputStream out = new PipedOutputStream();
        in = new DataInputStream(new PipedInputStream(out, 1 << 18));
        w = new i_2(new c_2(), "t", 1);
        w.a(out);
        Thread t = w.a();
        t.start();
        check(1, false, 0, 0);
        check(1, true, 5, 5);
        check(2, false, 125, 125);
        check(2, true, 125, 125);
        check(1, false, 126, 126);
        // 200 and 65535 still fit the 16-bit form; 65536 is the first length that needs the 64-bit
        // one.
        check(2, true, 200, 126);
        check(2, false, 65535, 126);
        check(2, false, 65536, 127);
        check(2, true, 70001, 127);
        check(9, false, 3, 3);

        w.b();
        // After b() a data frame and opcode 10 are refused, yet one opcode 8 frame still goes out
        // and a second one is refused.
        assertThrows(e_2.class, () -> w.a((byte) 1, false, new byte[1]));
        assertThrows(e_2.class, () -> w.a((byte) 10, true, new byte[0]));
        check(8, true, 2, 2);
        assertThrows(e_2.class, () -> w.a((byte) 8, true, new byte[0]));
        t.join(20000);
        // The writer thread must end by itself after that last frame.
        assertFalse(t.isAlive());
    }

    @Test
    public void framesQueuedBeforeStopAreAllWrittenAndCloseBlocksLaterClose() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        i_2 v = new i_2(new c_2(), "t", 2);
        v.a(out);
        v.a((byte) 8, false, new byte[0]);
        v.a((byte) 1, false, new byte[1]);
        v.a((byte) 1, false, new byte[1]);
        v.b();
        assertThrows(e_2.class, () -> v.a((byte) 8, false, new byte[0]));
        v.a().start();
        v.a().join(20000);
        // The empty opcode 8 frame is 2 header bytes and each one-byte frame is 2 plus 1, so all
        // three frames queued before b() are written.
        assertEquals(2 + 3 + 3, out.size());
    }
}
