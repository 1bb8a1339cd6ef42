/*
 * Holds a horizontal and a vertical resolution, both starting at 150 dpi, and reports each one as
 * a ratio to that base. The copy constructor copies both values, and the chained setters return
 * this.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class Dpi implements Serializable {
	public Dpi(Dpi src) {
		this.widthDpi = src.widthDpi;
		this.heightDpi = src.heightDpi;
	}

	public static final float DEFAULT_DPI = 150;

	@Getter @Setter @Accessors(chain = true) private float widthDpi = DEFAULT_DPI;
	@Getter @Setter @Accessors(chain = true) private float heightDpi = DEFAULT_DPI;

	public float getWidthMagnification() {
		return this.widthDpi / DEFAULT_DPI;
	}

	public float getHeightMagnification() {
		return this.heightDpi / DEFAULT_DPI;
	}

	/**
	 * Averages the two axes before dividing, so 300 and 200 dpi give 250 / 150 ≈ 1.67.
	 */
	public float getTextSizeMagnification() {
		return (this.widthDpi + this.heightDpi) / 2 / DEFAULT_DPI;
	}
}
