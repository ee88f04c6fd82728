/*
 * Runs socat to make two linked pseudo-terminals in a fresh temp directory: A for the library, and
 * B for a CardReaderDevice serving in a daemon thread. card and serialNo pass straight to the
 * device, so null gets its no-card or no-serial answers. card() and photo() read the sample card
 * file relative to the working directory, and close stops socat and waits for it.
 */
package com.evvaren.reader;

import device.CardReaderDevice;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * A socat pseudo-terminal pair: the library opens {@link #libraryEnd}, the device stand-in serves
 * the other end in a thread.
 */
final class PtyDevice implements Closeable {

    static final Path CARD = Paths.get("stubs/card.bin");

    final String libraryEnd;
    private final Path dir;
    private final Process socat;

    PtyDevice(byte[] card, byte[] serialNo) throws Exception {
        dir = Files.createTempDirectory("pty");
        Path a = dir.resolve("A");
        Path b = dir.resolve("B");
        libraryEnd = a.toString();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b).start();
        // Waits up to 100 × 50 ms = 5 s for socat to create both links; if they never appear, the
        // constructor still goes on.
        for (int i = 0; i < 100 && !(Files.exists(a) && Files.exists(b)); i++) {
            Thread.sleep(50);
        }
        Thread device = new Thread(() -> {
            try (InputStream in = new FileInputStream(b.toFile()); OutputStream out = new FileOutputStream(b.toFile())) {
                new CardReaderDevice(card, serialNo).serve(in, out);
            } catch (IOException ignored) {
                // socat stopped
            }
        });
        // Daemon, so a device thread still blocked reading B cannot keep the JVM from exiting.
        device.setDaemon(true);
        device.start();
    }

    static byte[] card() throws IOException {
        return Files.readAllBytes(CARD);
    }

    static byte[] photo() throws IOException {
        // Bytes 256 up to 1280 are the 1024-byte photo block that follows the 256-byte text block.
        return Arrays.copyOfRange(card(), 256, 1280);
    }

    @Override
    public void close() throws IOException {
        socat.destroy();
        try {
            socat.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Files.deleteIfExists(dir);
    }
}
