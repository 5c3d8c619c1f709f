package com.quamevan.player.app_clink.comm;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Random;

/**
 * 系统空闲端口: a port the system has free now (asked of the system, then released for the caller).
 */
public class SysFreePort {

    private static final Random RANDOM = new Random();

    public static SysFreePort custom() {
        return new SysFreePort();
    }

    /** A random number from min to max, both included. */
    public static int random(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** Binds a socket to a port the system chooses, frees it and returns that port. */
    public int getPortAndFree() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
