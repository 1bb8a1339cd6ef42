/*
 * Maps a GB2312 pair to its order, with 94 positions per lead byte counted from 0xA1.
 */
package charset.distribution;

public class Gb2312Distribution extends CharDistribution {
	@Override
	protected int charOrder(byte[] aBuf, int aOffset) {
		int i;
		int b1 = 0xFF & aBuf[aOffset];
		if (b1 >= 0xA1) {
			i = (b1 - 0xA1) * 94 + (0xFF & aBuf[aOffset + 1]) - 0xA1;
		} else {
			i = -1;
		}
		return i;
	}
}
