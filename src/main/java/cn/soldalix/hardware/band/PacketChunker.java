/*
 * Reads a whole file, splits it into fixed-size blocks kept in a map keyed by block index, and
 * builds a packet for one block on request. Each packet is the block's bytes followed by a
 * one-byte checksum, placed after an empty address, an empty length and an empty CRC.
 * splitIntoBlocks must run before buildPacket, because buildPacket reads the map that
 * splitIntoBlocks creates. One shared instance, and so one map, is reached through getInstance.
 */
package cn.soldalix.hardware.band;

import android.util.Log;

import cn.soldalix.groups.utils.ByteUtils;
import cn.soldalix.groups.utils.IoUtils;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacketChunker {
    private final int packetSize = 64;

    /**
     * Replaced on each split. It is null until the first split, and buildPacket needs it set.
     */
    private Map<Integer, byte[]> blockMap;

    /**
     * Returns null when the file cannot be opened or read.
     */
    public static byte[] readFileBytes(String filename) {
        byte[] file = null;
        FileInputStream in = null;
        FileChannel chan = null;
        try {
            in = new FileInputStream(filename);
            chan = in.getChannel();
            // The buffer is sized to the whole file. Reading stops once read reports 0, which
            // happens when the buffer is full, or -1 at the end of the file.
            ByteBuffer buffer = ByteBuffer.allocate((int) chan.size());
            while (chan.read(buffer) > 0);
            file = buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(chan);
            IoUtils.closeQuietly(in);
        }
        return file;
    }

    public Map<Integer, byte[]> splitIntoBlocks(String path) {
        try {
            byte[] file = readFileBytes(path);
            // For 150 bytes this gives 2 full blocks, an offset of 128 and 22 bytes left, so key 2
            // holds 22 bytes. For exactly 128 bytes, key 2 holds an empty array.
            Double blocks = Math.floor(file.length / (double) packetSize);
            Double lastOffset = blocks * packetSize;
            Double msgLength = file.length - blocks * packetSize;
            blockMap = new HashMap<>();
            for (int i = 0; i < blocks; i++) {
                byte[] block = Arrays.copyOfRange(file, i * packetSize, (i + 1) * packetSize);
                blockMap.put(i, block);
            }
            byte[] lastBlock = new byte[msgLength.intValue()];
            System.arraycopy(file, lastOffset.intValue(), lastBlock, 0, msgLength.intValue());
            blockMap.put(blocks.intValue(), lastBlock);
            return blockMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] buildPacket(int index) {
        List<byte[]> packets = new ArrayList<>();
        // Returns null for an index that was not produced by the last split.
        byte[] chunk = blockMap.get(index);
        if (chunk == null) {
            return null;
        }
        // No address: hexToBytes("") gives null, which the checksum and the concatenation cannot take.
        byte[] address = new byte[]{};
        byte[] fileLength = new byte[]{};
        byte[] crCode = new byte[]{};
        byte[] sum = checksum(chunk, address, fileLength, crCode);
        packets.add(address);
        packets.add(fileLength);
        packets.add(crCode);
        packets.add(chunk);
        packets.add(sum);
        // The length passed is the exact sum of the parts, so the buffer is filled completely.
        byte[] result = concatBuffers(packets, address.length + fileLength.length + crCode.length + chunk.length + sum.length);
        Log.d("calcPacker:", "" + ByteUtils.bytesToHex(result));
        return result;
    }

    // low 8 bits of the unsigned sum of all bytes
    private static byte[] checksum(byte[] chunk, byte[] address, byte[] fileLength, byte[] crc) {
        // Worked example: bytes FF and 02 add to 257, which masks down to 01.
        int sum = 0;
        ByteBuffer byteBuffer = ByteBuffer.allocate(chunk.length + address.length + fileLength.length + crc.length);
        byteBuffer.put(chunk);
        byteBuffer.put(address);
        byteBuffer.put(fileLength);
        byteBuffer.put(crc);
        byte[] checkSumBytes = byteBuffer.array();
        for (int i = 0; i < checkSumBytes.length; i++) {
            sum += checkSumBytes[i] & 0xFF;
        }
        sum &= 0xFF;
        byte[] res = new byte[]{(byte)sum};
        return res;
    }

    private static byte[] concatBuffers(List<byte[]> buffers, int length) {
        // length must equal the total size of the buffers. A larger value leaves trailing zero
        // bytes, and a smaller one makes put throw.
        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        for (byte[] b : buffers) {
            byteBuffer.put(b);
        }
        return byteBuffer.array();

    }

    public static PacketChunker getInstance() {
        // The holder class creates the instance on first access, and every caller then shares it.
        return InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        private static final PacketChunker INSTANCE = new PacketChunker();
    }
}
