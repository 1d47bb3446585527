/*
 * Holds a kind, flags, an index and a payload, all set by the constructor.
 */
package smit.sdk;

public class Packet {
    int kind;
    int flags;
    int index;
    byte[] payload;

    public Packet(int send_message_flag, int flags, int id, byte[] bytes){
        this.kind=send_message_flag;
        this.flags=flags;
        this.index=id;
        this.payload=bytes;
    }
}
