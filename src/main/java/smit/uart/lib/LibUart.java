/*
 * Declares the native serial-port calls, which the "smitsdk" library provides when the class
 * loads, and unpacks the packed port list from getport into strings.
 */
package smit.uart.lib;

public class LibUart {
    public native byte[] getport();
    public native byte[] recv(int fd, int max_size);
    public native int open(String name, int baud);
    public native int close(int fd);
    public native int send(int fd, byte data[]);
    
    public native int cfgBaudrate(int fd, int baudrate);
    public native int cfg(int fd, int word_bits, char parity_type, int stop_bits);

    public String[] getPortNames() {
        try {
            byte[] portname = getport();
            if (portname != null) {
                // Each name sits in a fixed 16-byte slot. For example, 48 bytes give 3 names, and
                // a leftover partial slot is dropped by the integer division.
                int count = portname.length / 16;
                String name[] = new String[count];
                for (int i = 0; i < count; i++) {
                    byte[] tmp = new byte[16];
                    System.arraycopy(portname, i*16, tmp, 0, 16);
                    // trim strips the padding that fills the rest of each 16-byte slot.
                    name[i] = new String(tmp).trim();
                }
                return name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static {
        // The library is loaded in the static initializer, so the native methods can resolve
        // before any instance calls them.
        System.loadLibrary("smitsdk");
	}
}
