/*
 * Reads the device stream byte by byte and gathers each raw frame, from a 0x1b to a 0x1e, into the
 * service's static buffer. It then un-escapes the frame into hex, checks its boundaries and hands
 * it to ReceiveDataController as type 1. All parsing state (dataInputStream, byteRead, i, bytes)
 * lives in static fields of Vispect_SDK_SocketConnectService, which must set the stream and reset
 * i before starting this thread. Listener calls run on this thread, so reading pauses until each
 * one returns.
 */
package service;

import android.util.Log;

import controller.ReceiveDataController;

import utils.Vispect_SDK_CodeUtil;
import utils.Vispect_SDK_XuLog;

/**
 * Reassembles frames from the shared socket stream into the static buffer and dispatches each one;
 * runs until isNeedClose is set or the stream ends.
 */
class SocketServerReceiveThread extends Thread {
    final Vispect_SDK_SocketConnectService service;

    SocketServerReceiveThread(Vispect_SDK_SocketConnectService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        // A read exception means the stream ended or broke; it is logged and ends the thread.
        while(!Vispect_SDK_SocketConnectService.isNeedClose) {
            // The inner loop never exits normally, so isNeedClose is checked only before the first
            // read. The thread actually stops when readByte throws, as at end of stream or when
            // onDestroy closes the socket.
            try {
                while(true) {
                    Vispect_SDK_SocketConnectService.byteRead = Vispect_SDK_SocketConnectService.dataInputStream.readByte();
                    // 0x1b marks the start of a frame
                    if(Vispect_SDK_SocketConnectService.byteRead == 27) {
                        // Resetting the index discards any unfinished frame, whose bytes are then
                        // overwritten by the new one.
                        Vispect_SDK_SocketConnectService.i = 0;
                    }

                    // a frame longer than the buffer is dropped until the next start byte
                    if(Vispect_SDK_SocketConnectService.i < 0 || Vispect_SDK_SocketConnectService.i >= Vispect_SDK_SocketConnectService.bytes.length) {
                        // For example, a 1100-byte frame fills slots 0 to 1023, and its remaining
                        // 76 bytes, including the 0x1e, are skipped, so it is never dispatched.
                        continue;
                    }

                    // The buffer keeps the frame still escaped, and i is reset only by a start
                    // byte, not after a dispatch.
                    Vispect_SDK_SocketConnectService.bytes[Vispect_SDK_SocketConnectService.i] = Vispect_SDK_SocketConnectService.byteRead;
                    ++Vispect_SDK_SocketConnectService.i;
                    // 0x1e marks the end of a frame
                    if(Vispect_SDK_SocketConnectService.i > 0 && Vispect_SDK_SocketConnectService.byteRead == 30) {
                        // A raw 0x1e here always ends the frame, because a 0x1e inside the body
                        // travels as 1c 02.
                        StringBuilder builderHex = new StringBuilder();

                        // Decoding starts at index 0 and stops at the first unescaped 0x1e, e.g.
                        // 1b 1c 02 1e gives "1b1e1e".
                        for(int j = 0; j < Vispect_SDK_SocketConnectService.bytes.length; ++j) {
                            if(j == 0) {
                                builderHex = new StringBuilder();
                            }

                            // 0x1c is an escape byte: the following byte selects the original value
                            if(Vispect_SDK_SocketConnectService.bytes[j] == 28) {
                                // An escape in the last buffer slot ends decoding without
                                // appending anything.
                                if(j + 1 >= Vispect_SDK_SocketConnectService.bytes.length) {
                                    break;
                                }

                                // Followers 1, 2 and 3 restore 0x1b, 0x1e and 0x1c respectively.
                                if(Vispect_SDK_SocketConnectService.bytes[j + 1] == 1) {
                                    builderHex.append("1b");
                                }

                                if(Vispect_SDK_SocketConnectService.bytes[j + 1] == 2) {
                                    builderHex.append("1e");
                                }

                                if(Vispect_SDK_SocketConnectService.bytes[j + 1] == 3) {
                                    builderHex.append("1c");
                                }

                                // Followers other than 1, 2 or 3 append nothing; both bytes are
                                // skipped either way.
                                ++j;
                            } else {
                                // The byte is formatted unsigned, so 0x80, stored as -128, gives
                                // "80".
                                builderHex.append(String.format("%02x", Vispect_SDK_SocketConnectService.bytes[j]));
                                // Stopping at the raw end byte keeps stale bytes left by earlier,
                                // longer frames out of the hex.
                                if(Vispect_SDK_SocketConnectService.bytes[j] == 30) {
                                    break;
                                }
                            }
                        }

                        try {
                            // Re-encoding the decoded hex gives data the same un-escaped bytes as
                            // hex; for example, "1b801e" gives three bytes.
                            byte[] data = Vispect_SDK_CodeUtil.stringToByte(builderHex.toString());
                            if(!Vispect_SDK_CodeUtil.checkBleData(data, builderHex.toString())) {
                                // A frame failing the check is dropped and reading goes on.
                                continue;
                            }

                            Vispect_SDK_XuLog.e("SocketConnectService", "TCP出来的数据 :" + builderHex.toString());
                            // The type argument is 1 for every frame read here.
                            ReceiveDataController.onReceiveData(builderHex.toString(), data, 1);
                            builderHex.setLength(0);
                        } catch (Exception e) {
                            // Exceptions from conversion or from the listener are printed, and
                            // reading goes on with the next byte.
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e1) {
                // Any read failure, including end of stream and a closed socket, leaves both loops
                // and ends the thread.
                Log.e("SocketConnectService", "", e1);
                break;
            }
        }

    }
}
