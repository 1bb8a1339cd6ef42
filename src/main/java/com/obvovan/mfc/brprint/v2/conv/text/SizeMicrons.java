package com.obvovan.mfc.brprint.v2.conv.text;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
public class SizeMicrons implements Serializable {

	/**
	 * 1ミリメートルを1000マイクロンに対応させます.
	 */
	private static final float MM2MIC = 1000;

	/**
	 * 1インチを25.4ミリメートルに対応させます.
	 */
	private static final float MM2IN = 25.4f;

	/**
	 * 座標数値からピクセル数に変換します.
	 *
	 * @param dimension マイクロン(μ)での座標数値
	 * @param resolution dpi単位の解像度
	 * @return ピクセル
	 */
	@SuppressWarnings("SameParameterValue")
	static int getPixels(float dimension, float resolution) {
		// Micrometres to millimetres to inches, then times dpi, rounded to the nearest pixel; for
		// example, 21000 µm at 150 dpi gives 21 / 25.4 * 150 ≈ 124.0, which rounds to 124.
		return Math.round(dimension / MM2MIC / MM2IN * resolution);
	}

	public SizeMicrons(SizeMicrons src) {
		this.widthMicrons = src.widthMicrons;
		this.heightMicrons = src.heightMicrons;
	}

	public SizeMicrons(int width, int height) {
		this.widthMicrons = width;
		this.heightMicrons = height;
	}

	/** 幅 (umicron) */
	private int widthMicrons = 21000;

	/** 高さ (umicron) */
	private int heightMicrons = 29700;

	/**
	 * ピクセル単位での高さを返します
	 *
	 * @param resolution dpi単位の解像度
	 * @return ピクセル単位の高さ
	 */
	public int getHeightPixcels(float resolution) {
		return getPixels(this.heightMicrons, resolution);
	}

	/**
	 * ピクセル単位での幅を返します
	 *
	 * @param resolution dpi単位の解像度
	 * @return ピクセル単位の幅
	 */
	public int getWidthPixcels(float resolution) {
		return getPixels(this.widthMicrons, resolution);
	}

}
