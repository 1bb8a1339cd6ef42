/*
 * Stores four edge offsets in microns and converts each one to pixels at a dpi the caller
 * supplies. SizeMicrons.getPixels does the conversion: it divides by 1000 and by 25.4, multiplies
 * by the dpi and rounds.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
public class RectMicrons implements Serializable {

	public int bottomMicrons = 0;
	public int leftMicrons = 0;
	public int rightMicrons = 0;
	public int topMicrons = 0;

	public RectMicrons(RectMicrons src) {
		this.bottomMicrons = src.bottomMicrons;
		this.leftMicrons = src.leftMicrons;
		this.rightMicrons = src.rightMicrons;
		this.topMicrons = src.topMicrons;
	}

	/**
	 * Arguments come in left, top, right, bottom order, which differs from the field order, so
	 * callers must pass them in this order and not as the fields are declared.
	 */
	public RectMicrons(int left, int top, int right, int bottom) {
		this.bottomMicrons = bottom;
		this.leftMicrons = left;
		this.rightMicrons = right;
		this.topMicrons = top;
	}

	/**
	 * ピクセル単位での下座標を返します
	 *
	 * @param resolution dpi単位の解像度
	 * @return ピクセル
	 */
	public int getBottomPixels(float resolution) {
		// Example: 10000 microns at 300 dpi is 10 / 25.4 × 300 ≈ 118.1, which rounds to 118
		// pixels, and zero microns stays zero at any dpi.
		return SizeMicrons.getPixels(this.bottomMicrons, resolution);
	}

	/**
	 * ピクセル単位での左座標を返します
	 *
	 * @param resolution dpi単位の解像度
	 * @return ピクセル
	 */
	public int getLeftPixcels(float resolution) {
		return SizeMicrons.getPixels(this.leftMicrons, resolution);
	}

	/**
	 * ピクセル単位での右座標を返します
	 *
	 * @param resolution dpi単位の解像度
	 * @return ピクセル
	 */
	public int getRightPixcels(float resolution) {
		return SizeMicrons.getPixels(this.rightMicrons, resolution);
	}

	/**
	 * ピクセル単位での上座標を返します
	 *
	 * @param resolution dpi単位の解像度
	 * @return ピクセル
	 */
	public int getTopPixcels(float resolution) {
		return SizeMicrons.getPixels(this.topMicrons, resolution);
	}
	

}
