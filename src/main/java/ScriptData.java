import java.io.DataInputStream;

public final class ScriptData {
	public byte count;
	public byte[] data;
	public byte paramA;
	public byte paramB;

	public ScriptData() {
		data = null;
	}

	public final void readFrom(DataInputStream stream) {
		int opcode;

		count = (byte) GameScreen.readUnsignedByteValue(stream);

		data = new byte[count];

		for (int i = 0; i < count; i++) {
			opcode = GameScreen.readUnsignedByteValue(stream);
			data[i] = (byte) opcode;
		}

		paramA = (byte) GameScreen.readUnsignedByteValue(stream);
		paramB = (byte) GameScreen.readUnsignedByteValue(stream);
	}
}
