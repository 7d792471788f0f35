/*
 * Reads a stage table: a count, that many stage bytes, then finalStage and extraStage. Each value
 * comes from GameScreen.readUnsignedByteValue and is narrowed to byte.
 */
import java.io.DataInputStream;

public final class ScriptData {
	public byte stageCount;
	public byte[] stages;
	public byte finalStage;
	public byte extraStage;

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

		finalStage = (byte) GameScreen.readUnsignedByteValue(stream);
		extraStage = (byte) GameScreen.readUnsignedByteValue(stream);
	}
}
