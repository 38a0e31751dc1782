/*
 * Plays the device with a loopback ServerSocket and starts the service against its port. It then
 * writes a stray frame, an escaped frame, an oversized frame and a frame with a high byte. It
 * checks that only the two valid frames reach the listener, in order, that the reader ends with
 * the stream, and that destroy closes the socket.
 */
package service;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import controller.ReceiveDataController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Vispect_SDK_SocketConnectServiceTest {
    @Test
    public void handsTheGoodFramesToTheAppUntilDestroyed() throws Exception {
        BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
        // The listener is static, so it outlives this test.
        ReceiveDataController.setReceiveDataListener((hex, data, type) -> frames.add(new Object[] {hex, data, type}));
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Timeouts make accept and the reads fail after ten seconds instead of hanging the
            // test.
            device.setSoTimeout(10000);
            Intent intent = new Intent().putExtra("ip", "127.0.0.1").putExtra("port", device.getLocalPort());
            ServiceController<Vispect_SDK_SocketConnectService> service =
                    Robolectric.buildService(Vispect_SDK_SocketConnectService.class, intent).create().startCommand(0, 1);
            Socket connection = device.accept();
            connection.setSoTimeout(10000);
            byte[] tooLong = new byte[1100];
            tooLong[0] = 0x1b;
            tooLong[1099] = 0x1e;
            // The leading 05 1e is stored before any start byte and fails the check. The escaped
            // frame decodes as 1b, 1b, 1e, 1c, nothing for 1c 07, then 1e.
            connection.getOutputStream().write(new byte[] {0x05, 0x1e, 0x1b, 0x1c, 0x01, 0x1c, 0x02, 0x1c, 0x03, 0x1c, 0x07, 0x1e});
            // Only 1024 of these bytes fit, so the end byte is dropped and nothing is dispatched.
            connection.getOutputStream().write(tooLong);
            connection.getOutputStream().write(new byte[] {0x1b, (byte) 0x80, 0x1e});

            assertFrame(frames.poll(10, SECONDS), "1b1b1e1c1e", new byte[] {0x1b, 0x1b, 0x1e, 0x1c, 0x1e});
            assertFrame(frames.poll(10, SECONDS), "1b801e", new byte[] {0x1b, (byte) 0x80, 0x1e});
            // The reader is found by type among live threads, since the service keeps no reference
            // to it.
            Thread reader = Thread.getAllStackTraces().keySet().stream().filter(SocketServerReceiveThread.class::isInstance).findAny().get();
            // Ending the output gives the reader end of stream, which ends its thread.
            connection.shutdownOutput();
            reader.join(10000);
            assertFalse(reader.isAlive());
            service.destroy();
            // A read of -1 shows that the service closed the socket on destroy.
            assertEquals(-1, connection.getInputStream().read());
        }
    }

    private static void assertFrame(Object[] frame, String hex, byte[] data) {
        assertEquals(hex, frame[0]);
        assertArrayEquals(data, (byte[]) frame[1]);
        assertEquals(1, frame[2]);
    }
}
