/*
 * Counts two-byte characters whose order, computed by a subclass's charOrder, indexes
 * frequencyTable, and turns how many of them are frequent into a confidence score.
 */
package charset.distribution;

public abstract class CharDistribution {

	protected float typicalRatio;
	protected int[] frequencyTable;

	private int totalCount;
	private int frequentCount;
	
	protected boolean done;

	public CharDistribution() {
		reset();
	}

	public float getConfidence() {
		if (totalCount > 0 && frequentCount > 4) {
			if (totalCount == frequentCount) {
				return .99f;
			}

			// Compares frequent characters with the rest, scales by typicalRatio and caps the
			// result at .99. For example, 10 frequent out of 15 gives 10 / 5 = 2.
			float ratio = (float) frequentCount / (totalCount - frequentCount);
			
			float c = typicalRatio * ratio;
			return (c < .99f) ? c : .99f;
		} else {
			return .01f;			
		}
	}

	public boolean hasEnoughData() {
		return totalCount > 0x0400;
	}

	public void feed(byte[] aBuf, int aOffset, int aLen) {
		int order;
		if (aLen == 2) {
			order = charOrder(aBuf, aOffset);
		} else {
			order = -1;
		}

		if (order >= 0) {
			totalCount ++;
			if (order < frequencyTable.length && 512 > frequencyTable[order]) {
				frequentCount ++;
			}
		}
	}

	public void reset() {
		done = false;
		totalCount = 0;
		frequentCount = 0;
	}

	protected abstract int charOrder(byte[] buf, int offset);
}
