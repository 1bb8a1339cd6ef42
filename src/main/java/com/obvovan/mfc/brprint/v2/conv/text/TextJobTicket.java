/*
 * Turns a cloud job ticket into text-rendering parameters held in microns and dpi.
 * setCloudJobTicket reads media size, margins, dpi and the n-in-1 value from the print section and
 * passes each through the chained setters, which all write into one Params object that package
 * code reads. The dpi overrides rebuild the Dpi in that object from both superclass values after
 * every change. Charset is kept out of default serialization and is written by name.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import static validation.Checks.requireNonNull;

import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;

import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.TextPrinter.Params;
import com.obvovan.mfc.brprint.v2.conv.text.TextPrinterBase.EmailHeaderParams;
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
public class TextJobTicket extends CloudConvertJobTicket implements Serializable {
	static final long serialVersionUID = -1L;

	/**
	 * Field initializers have already run at this point, so textPrinterParams exists and receives
	 * the superclass's starting x and y dpi.
	 */
	public TextJobTicket() {
		this.setToParams();
	}

	/**
	 * Params is copied through its own copy constructor, so the two tickets do not share one
	 * Params; emailHeader and outputWithMargin are not assigned here.
	 */
	public TextJobTicket(TextJobTicket src) {
		super(src);
		this.charset = src.charset;
		this.textPrinterParams = new TextPrinter.Params(src.textPrinterParams);
		this.compressFormat = src.compressFormat;
		this.compressQuality = src.compressQuality;
	}
	
	@NonNull
	@Getter @Setter @Accessors(chain = true) private transient Charset charset = requireNonNull(Charset.forName("UTF-8"));

	@Getter @Setter @Accessors(chain = true) private EmailHeaderParams emailHeader = null;
	
	@Getter(AccessLevel.PACKAGE) @Setter(AccessLevel.NONE) private Params textPrinterParams = new Params();

	// ----------------------------------------
	// Implementation of Serializable:
	// Need to save/load charset member manually.
	// ----------------------------------------
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The charset name must follow the default fields, because readObject reads it back at
		// that same position.
		out.defaultWriteObject();
		out.writeUTF(this.charset.name());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Charset.forName throws if the stored name is not supported where the ticket is read
		// back.
		this.charset = Charset.forName(in.readUTF());
	}

	@NonNull
	@Getter @Setter @Accessors(chain = true) private CompressFormat compressFormat = CompressFormat.PNG;

	/**
	 * 圧縮オプション
	 */
	@Getter @Setter @Accessors(chain = true) private int compressQuality = 100;
	
	@SuppressWarnings("CanBeFinal")
	public boolean outputWithMargin = false;

	public TextJobTicket setCreateBitmapConfig(Config value) {
		this.textPrinterParams.setCreateBitmapConfig(value);
		return this;
	}

	public TextJobTicket setNin1(int value) {
		this.textPrinterParams.setNin1(value);
		return this;
	}

	public TextJobTicket setMargins(RectMicrons value) {
		this.textPrinterParams.setMargins(value);
		return this;
	}

	public TextJobTicket setPaperSize(SizeMicrons value) {
		this.textPrinterParams.setPaperSize(value);
		return this;
	}
	
	/**
	 * Replaces the Dpi with a new one rather than editing it, so both axes are read fresh from the
	 * superclass on each call.
	 */
	private TextJobTicket setToParams() {
		this.textPrinterParams.setDpi(new Dpi()
			.setWidthDpi(super.getXdpi())
			.setHeightDpi(super.getYdpi())
		);
		return this;
	}

	@Override
	public TextJobTicket setCloudJobTicket(CJT.CloudJobTicket cjt) {
		super.setCloudJobTicket(cjt);
		// Without a print section, only the superclass sees the ticket, and paper, margins, dpi
		// and n-in-1 keep their current values.
		if (!cjt.hasPrint()) return this;

		final PrintTicketSection print = requireNonNull(cjt.getPrint());

		final MediaSizeTicketItem mediaSize =
			print.hasMediaSize() ? print.getMediaSize() : null;
		final MarginsTicketItem margins =
			print.hasMargins() ? print.getMargins() : null;

		final DpiTicketItem dpi = print.hasDpi() ?  print.getDpi() : null;

		// In this branch the full media size is used and the ticket's margins pass through, or
		// zero margins if it has none; in both branches, nothing changes when the media size is
		// absent.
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
					// Example: 210000 × 297000 microns with 10000 on every side gives a 190000 ×
					// 277000 paper size and zero margins; nothing clamps the result if the margins
					// exceed the media.
					int mediaHeight = mediaSize.getHeightMicrons()
						- margins.getTopMicrons()
						- margins.getBottomMicrons();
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

		// It does not matter that this runs after the paper and margin setters, because those
		// setters store microns rather than pixels.
		if (dpi != null) {
			this.setXdpi(dpi.getHorizontalDpi());
			this.setYdpi(dpi.getVerticalDpi());
		}

		// The value 1 is passed as the default for when the print section gives no n-in-1 value.
		this.setNin1(GcpDescHelper.getNin1(print, /* defVal= */ 1));

		return this;
	}

	@Override
	public TextJobTicket setXdpi(int dpi) {
		// The superclass is updated first so that setToParams reads the new value.
		super.setXdpi(dpi);
		return setToParams();
	}

	@Override
	public TextJobTicket setYdpi(int dpi) {
		super.setYdpi(dpi);
		return setToParams();
	}
	
	
}
