/*
 * Feeds byte packets, each paired with its Bluetooth device, to a ContentFilter one at a time: the
 * first packet into an empty queue is processed at once, and later ones wait. The constructor
 * installs the filter's static listener, replacing any earlier one. When the filter reports a
 * packet consumed, the head is removed and the next packet is processed.
 */
package smit.sdk;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class PacketQueue {

    private ArrayList<byte[]> packets;
    private ArrayList<BluetoothDevice> devices;
    private ContentFilter filter;

    public PacketQueue(ContentFilter contentFilter) {
        this.filter=contentFilter;
        packets=new ArrayList<>();
        devices=new ArrayList<>();
        ContentFilter.setFilterListener(filterCallback);
    }

    public void enqueue(byte[] packet, BluetoothDevice device) {
        // The head stays in the list while the filter works on it, and onFiltered removes it.
        if (packets.size() == 0) {
            packets.add(packet);
            devices.add(device);
            filter.process(packets.get(0), devices.get(0));
            return;
        }

        packets.add(packet);
        devices.add(device);
    }

    private void removePacket(int index) {
        packets.remove(index);
        devices.remove(index);
    }

    private ContentFilter.FilterListener filterCallback=new ContentFilter.FilterListener() {
        @Override
        public void onFiltered() {
            if(packets.size()==0)
                return;
            removePacket(0);
            if(packets.size()==0)
                return;
            filter.process(packets.get(0),devices.get(0));
        }
    };
}
