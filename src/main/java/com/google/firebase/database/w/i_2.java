/*
 * Builds frames from byte payloads under a lock and queues them for a separate writer thread,
 * which writes each one to a channel wrapped around an output stream. The channel field is set
 * only by a(OutputStream), so that call must come before the thread takes its first frame. Calling
 * b() sets the volatile stop flag. After that only a single opcode 8 frame is accepted, and the
 * thread writes whatever is still queued before it ends. An IOException while writing is passed to
 * the c_2 given at construction.
 */
package com.google.firebase.database.w;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class i_2 {
    private WritableByteChannel f;
    private volatile boolean c = false;
    private boolean d = false;
    private c_2 e;
    private BlockingQueue<ByteBuffer> a;
    private final Random b = new Random();
    private final Thread g = c_2.j().newThread(new Runnable() {
        @Override
        public void run() {
            i_2.this.d();
        }
    });

    i_2(c_2 webSocket, String threadNamePrefix, int id) {
        // The writer thread and a name such as RepoWriter-3, from prefix Repo and id 3, are passed
        // to c_2.i().a.
        c_2.i().a(a(), threadNamePrefix + "Writer-" + id);
        this.e = webSocket;
        this.a = new LinkedBlockingQueue();
    }

    private void a(e_2 error) {
        this.e.a(error);
    }

    // Builds a single final frame; masked frames carry a random 4-byte key.
    private ByteBuffer b(byte opcode, boolean masked, byte[] data) throws IOException {
        ByteBuffer result;
        int headerLength = 2;
        if (masked) {
            headerLength = 6;
        }
        int length = data.length;
        // A payload of 100 bytes needs 2 header bytes, 200 needs 2+2 and 70000 needs 2+8; masking
        // adds 4 more for the key.
        if (length >= 126) {
            if (length <= 65535) {
                headerLength += 2;
            } else {
                headerLength += 8;
            }
        }
        ByteBuffer frame = ByteBuffer.allocate(data.length + headerLength);
        frame.put((byte) (opcode | Byte.MIN_VALUE));
        if (length < 126) {
            if (masked) {
                length |= Byte.MIN_VALUE;
            }
            frame.put((byte) length);
        } else if (length <= 65535) {
            // 254 and 255 are 126 and 127 with the top bit set, the same bit that is set above for
            // short lengths.
            frame.put((byte) (masked ? 254 : 126));
            frame.putShort((short) length);
        } else {
            frame.put((byte) (masked ? 255 : 127));
            // The 8-byte length is written as a zero int followed by the length, since an int
            // length fits in the low 4 bytes.
            frame.putInt(0);
            frame.putInt(length);
        }
        if (masked) {
            byte[] mask = c();
            frame.put(mask);
            for (int i = 0; i < data.length; i++) {
                frame.put((byte) (data[i] ^ mask[i % 4]));
            }
            result = frame;
        } else {
            frame.put(data);
            result = frame;
        }
        ((Buffer) result).flip();
        return result;
    }

    private byte[] c() {
        byte[] mask = new byte[4];
        this.b.nextBytes(mask);
        return mask;
    }

    private void d() {
        try {
            while (!this.c && !Thread.interrupted()) {
                e();
            }
            // Once the stop flag is seen, frames still in the queue are written before the thread
            // ends.
            while (!this.a.isEmpty()) {
                e();
            }
        } catch (IOException e) {
            a(new e_2("IO Exception", e));
        } catch (InterruptedException e) {
        }
    }

    private void e() throws InterruptedException, IOException {
        this.f.write(this.a.take());
    }

    Thread a() {
        return this.g;
    }

    synchronized void a(byte opcode, boolean masked, byte[] data) throws IOException {
        ByteBuffer frame = b(opcode, masked, data);
        // After b(), a frame whose opcode is not 8, or a second opcode 8 frame, throws e_2; the
        // frame has already been built but is never queued.
        if (this.c && (this.d || opcode != 8)) {
            throw new e_2("Shouldn't be sending");
        }
        if (opcode == 8) {
            this.d = true;
        }
        this.a.add(frame);
    }

    void a(OutputStream outputStream) {
        this.f = Channels.newChannel(outputStream);
    }

    void b() {
        this.c = true;
    }
}
