/*
 * Turns a cloud job ticket into a RenderConfig measured in pixels. setCloudJobTicket sets dpi
 * first, then converts paper size and margins from microns to pixels at the current superclass
 * dpi, and then fixes the bitmap config, PNG format and font size. Because conversion happens when
 * a value is set, a later dpi change does not rescale a page size or margins already stored. The
 * public getter exposes the single RenderConfig that all setters write into, and charset is
 * serialized by name.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import static validation.Checks.requireNonNull;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import app.render.RenderConfig;

import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.CJT.DpiTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.MarginsTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.MediaSizeTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.PrintTicketSection;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class TextJobTicketV2 extends CloudConvertJobTicket implements Serializable {
	static final long serialVersionUID = -1L;

	/**
	 * Seeds the RenderConfig dpi from the superclass's starting x dpi.
	 */
	public TextJobTicketV2() {
		this.setToParams();
	}
	
	@NonNull
	@Getter @Setter @Accessors(chain = true) private transient Charset charset = requireNonNull(Charset.forName("UTF-8"));

	@Getter(AccessLevel.PUBLIC) @Setter(AccessLevel.NONE) private RenderConfig textPrinterParams = new RenderConfig();

	// ----------------------------------------
	// Implementation of Serializable:
	// Need to save/load charset member manually.
	// ----------------------------------------
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// readObject reads this name right after defaultReadObject, so the two methods must keep
		// the same order.
		out.writeUTF(this.charset.name());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.charset = Charset.forName(in.readUTF());
	}

	/**
	 * true=余白を含めた用紙サイズで出力する
	 */
	@SuppressWarnings("CanBeFinal")
	public boolean outputWithMargin = false;

	public TextJobTicketV2 setCreateBitmapConfig(Config value) {
		this.textPrinterParams.setBitmapConfig(value);
		return this;
	}

	public TextJobTicketV2 setMargins(RectMicrons value) {
		// Left and right use x dpi while top and bottom use y dpi; for example, 10000 microns at
		// 300 dpi becomes 118 pixels.
		this.textPrinterParams.setMarginLeft(value.getLeftPixcels(super.getXdpi()));
		this.textPrinterParams.setMarginTop(value.getTopPixcels(super.getYdpi()));
		this.textPrinterParams.setMarginRight(value.getRightPixcels(super.getXdpi()));
		this.textPrinterParams.setMarginBottom(value.getBottomPixels(super.getYdpi()));;
		return this;
	}

	public TextJobTicketV2 setPaperSize(SizeMicrons value) {
		// Example at 300 dpi: 210000 × 297000 microns becomes 2480 × 3508 pixels after rounding.
		this.textPrinterParams.setPageWidth(value.getWidthPixcels(super.getXdpi()));
		this.textPrinterParams.setPageHeight(value.getHeightPixcels(super.getYdpi()));
		return this;
	}
	
	private TextJobTicketV2 setToParams() {
		// Only the x dpi reaches the RenderConfig, so setYdpi changes how heights convert to
		// pixels but does not change this value.
		this.textPrinterParams.setDpi(super.getXdpi());
		return this;
	}

	@Override
	public TextJobTicketV2 setCloudJobTicket(CJT.CloudJobTicket cjt) {
		super.setCloudJobTicket(cjt);
		if (!cjt.hasPrint()) return this;

		final PrintTicketSection print = requireNonNull(cjt.getPrint());

		final MediaSizeTicketItem mediaSize =
			print.hasMediaSize() ? print.getMediaSize() : null;
		final MarginsTicketItem margins =
			print.hasMargins() ? print.getMargins() : null;

		final DpiTicketItem dpi = print.hasDpi() ?  print.getDpi() : null;

		// ピクセル換算に使うため、用紙サイズ・余白より先に解像度を設定する
		if (dpi != null) {
			this.setXdpi(dpi.getHorizontalDpi());
			this.setYdpi(dpi.getVerticalDpi());
		}

		// In this branch the full media size is used and the ticket's margins pass through, or
		// zero margins if it has none; nothing changes when the media size is absent.
		if (this.outputWithMargin) {
			if (mediaSize != null) {
				if (margins == null) {
					this.setPaperSize(new SizeMicrons(
						mediaSize.getWidthMicrons(),
						mediaSize.getHeightMicrons()
					));
					this.setMargins(new RectMicrons(
						0, 0, 0, 0
					));
				}
				else {
					this.setPaperSize(new SizeMicrons(
						mediaSize.getWidthMicrons(),
						mediaSize.getHeightMicrons()
					));
					this.setMargins(new RectMicrons(
						margins.getLeftMicrons(),
						margins.getTopMicrons(),
						margins.getRightMicrons(),
						margins.getBottomMicrons()
					));
				}
			}
		}
		else {
			if (mediaSize != null) {
				if (margins == null) {
					this.setPaperSize(new SizeMicrons(
						mediaSize.getWidthMicrons(),
						mediaSize.getHeightMicrons()
					));
					this.setMargins(new RectMicrons(
						0, 0, 0, 0
					));
				}
				else {
					// 余白を除いた領域を用紙サイズとする
					int mediaWidth = mediaSize.getWidthMicrons()
						- margins.getLeftMicrons()
						- margins.getRightMicrons();
					int mediaHeight = mediaSize.getHeightMicrons()
						- margins.getTopMicrons()
						- margins.getBottomMicrons();
					// Example: A4 with 10000-micron margins at 300 dpi gives 190000 × 277000
					// microns, which is 2244 × 3272 pixels, with zero margins.
					this.setPaperSize(new SizeMicrons(
						mediaWidth,
						mediaHeight
					));
					this.setMargins(new RectMicrons(
						0, 0, 0, 0
					));
				}
			}
		}

		// The value goes to setNin1 below, which leaves the RenderConfig unchanged.
		this.setNin1(GcpDescHelper.getNin1(print, /* defVal= */ 1));

		// These lines run for every ticket that has a print section and replace any bitmap config,
		// format or font size set before this call.
		this.setCreateBitmapConfig(Config.ARGB_4444);
		this.textPrinterParams.setFormat(Bitmap.CompressFormat.PNG);
		this.textPrinterParams.setFontSize(9.12F);

		return this;
	}

	@Override
	public TextJobTicketV2 setXdpi(int dpi) {
		super.setXdpi(dpi);
		return setToParams();
	}

	@Override
	public TextJobTicketV2 setYdpi(int dpi) {
		super.setYdpi(dpi);
		return setToParams();
	}
	
	/**
	 * Returns this without storing the value, so an n-in-1 value never reaches the RenderConfig.
	 */
	public TextJobTicketV2 setNin1(int value) {
		// 何もしない
		return this;
	}
}
