import java.io.DataInputStream;

public final class ScriptData {
	public byte stageCount;
	public byte[] stages;
	public byte paramA;
	public byte paramB;

	public ScriptData() {
		stages = null;
	}

	public final void readFrom(DataInputStream stream) {
		int opcode;

		stageCount = (byte) GameScreen.readUnsignedByteValue(stream);

		stages = new byte[stageCount];

		for (int i = 0; i < stageCount; i++) {
			opcode = GameScreen.readUnsignedByteValue(stream);
			stages[i] = (byte) opcode;
		}

		paramA = (byte) GameScreen.readUnsignedByteValue(stream);
		paramB = (byte) GameScreen.readUnsignedByteValue(stream);
	}
}
