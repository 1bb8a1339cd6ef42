package charset.distribution;

public class ShiftJisDistribution extends CharDistribution {
	@Override
	protected int charOrder(byte[] aBuf, int aOffset) {
		int b1 = 0xFF & aBuf[aOffset];
		// Leads 0x81..0x9F map to 0..30, and 0xE0..0xEF to 31..46.
		if (b1 >= 0x81 && b1 <= 0x9F) {
			b1 -= 0x81;
		} else if (b1 >= 0xE0 && b1 <= 0xEF) {
			b1 -= 0xE0 - 0x1F;
		} else {
			return -1;
		}
		// Each lead byte spans two rows of 94, so 188 orders.
		b1 *= 2 * 94;
		
		int b2 = 0xFF & aBuf[aOffset + 1];
		// trail bytes from 0x80 up are shifted down by one more
		if (b2 >= 0x80) {
			b2 -= 0x40 + 1;
		} else {
			b2 -= 0x40;
		}
		// For example, 0x88 0x9F gives 7 * 188 + 94 = 1410.
		return b1 + b2;
	}
}
