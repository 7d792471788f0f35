/**
 * Plain record of a kind byte with a fixed six-byte data buffer.
 */
public final class Tag {
    public byte kind;
    public byte[] data = new byte[6];
}
