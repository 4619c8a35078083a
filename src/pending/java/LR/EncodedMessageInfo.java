/*
 * Holds a default message instance, an info string and an object array, and the constructor
 * decodes a flags integer from the leading chars of the info string. Two accessors read the flags:
 * bit 0 chooses PROTO2 over PROTO3, and bit 1 answers isFlagTwoSet.
 */
package LR;

public final class EncodedMessageInfo implements MessageSchemaInfo {
    public final ProtoMessage defaultInstance;
    public final int flags;
    public final Object[] objects;
    public final String infoString;

    public EncodedMessageInfo(ProtoMessage defaultInstance, String infoString, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.infoString = infoString;
        this.objects = objects;

        // Flags are packed 13 bits per char; chars below 0xD800 end the sequence.
        char first = infoString.charAt(0);
        if (first < 0xD800) {
            this.flags = first;
            return;
        }

        int result = first & 0x1fff;
        int shift = 13;
        int index = 1;
        char current;
        do {
            current = infoString.charAt(index++);
            if (current < 0xD800) {
                break;
            }
            result |= (current & 0x1fff) << shift;
            shift += 13;
        } while (true);
        // The terminating char is added whole at the current shift. For example, the chars 0xD801
        // then 0x41 give 1 | (0x41 << 13) = 0x82001.
        this.flags = result | (current << shift);
    }

    @Override
    public ProtoMessage getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public boolean isFlagTwoSet() {
        return (flags & 0x2) == 0x2;
    }

    @Override
    public ProtoSyntax getSyntax() {
        return (flags & 0x1) == 0x1
            ? ProtoSyntax.PROTO2
            : ProtoSyntax.PROTO3;
    }

    public Object[] getObjects() {
        return objects;
    }

    public String getInfoString() {
        return infoString;
    }
}
