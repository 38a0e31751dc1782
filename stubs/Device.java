// Stand-in for the driving-video device: listens on PORT on this machine, writes each HEX
// argument's wire bytes to one connection and holds it until the other side closes. java stubs/Device.java PORT HEX...
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HexFormat;

public class Device {
    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
             Socket connection = server.accept()) {
            OutputStream out = connection.getOutputStream();
            for (int a = 1; a < args.length; a++) {
                out.write(HexFormat.of().parseHex(args[a]));
            }
            connection.getInputStream().transferTo(OutputStream.nullOutputStream());
        }
    }
}
