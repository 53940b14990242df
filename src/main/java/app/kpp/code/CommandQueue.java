/*
 * Collects commands in one shared static list and serializes them into a single byte frame.
 * enqueue appends an id, a declared length and a payload; flush sizes a buffer from the declared
 * lengths, writes every command in queue order, clears the list and prepends one byte.
 */
package app.kpp.code;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class CommandQueue {
    public static List<Command> commands = new ArrayList<>();

    private static class Command {
        public short id;
        public short length;
        public byte[] payload;

        public Command() {
        }

        public Command(EmptyMarker emptyMarker) {
        }
    }

    public static void enqueue(short id, short length, byte[] payload) {
        Command command = new Command(null);
        command.id = id;
        command.length = length;
        command.payload = payload;
        commands.add(command);
    }

    // Builds a frame: the leading byte, then for each queued command its id, length
    // (little-endian shorts) and payload. The queue is emptied afterwards.
    public static byte[] flush(byte leadingByte) {
        int i = 0;
        int size = 0;
        for (int j = 0; j < commands.size(); j++) {
            // Each command needs 4 header bytes plus its declared length, so lengths 3 and 0 give
            // 7 + 4 = 11 bytes; each payload must be exactly its declared length for the frame to
            // fill exactly.
            size += commands.get(j).length + 4;
        }
        ByteBuffer allocate = ByteBuffer.wrap(new byte[size]).order(ByteOrder.LITTLE_ENDIAN);
        for (; i < commands.size(); i++) {
            allocate.putShort(commands.get(i).id);
            allocate.putShort(commands.get(i).length);
            allocate.put(commands.get(i).payload);
        }
        commands.clear();
        byte[] array = allocate.array();
        // With an empty queue the body is zero bytes and the frame is just the leading byte.
        ByteBuffer framed = ByteBuffer.wrap(new byte[array.length + 1]).order(ByteOrder.LITTLE_ENDIAN);
        framed.put(leadingByte);
        framed.put(array);
        return framed.array();
    }
}
