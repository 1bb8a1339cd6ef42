/*
 * Compound view that inflates the ink-level box and drives four colour gauges, one mono gauge,
 * their cartridge-code labels, a cartridge-number bar and a buy-cartridge bar. Colour and level
 * reach a gauge by slot position, and the cartridge code is stored as that gauge's tag. The blink
 * and error-icon methods later match that tag against a CMYK colour. The model field picks which
 * gauge row is shown, but it is applied only when a theme method runs, so setModel must come
 * before applyPrimaryTheme or applySecondaryTheme. The view must be inflated with a StatusActivity
 * context, because initViews casts it.
 */
package com.obvovan.mfc.brprint.v2.ui.status.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.supply.SupplyUtil;
import com.obvovan.mfc.brprint.v2.ui.status.StatusActivity;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CMYK;

public class InkLevelBox extends LinearLayout {
	private TextView inkLevelTitleView;
	private TextView cartridgeNameView;
	/**
	 * Static, so these label arrays are shared by every InkLevelBox; each construction overwrites
	 * them with its own inflated TextViews, and setInkGraphColor and setMonoInkColor write to
	 * whichever box was built last.
	 */
	private static TextView[] levelLabels = new TextView[4];
	private static TextView[] monoCodeLabel = new TextView[1];
	private RelativeLayout cartridgeNumBar;
	private RelativeLayout buyCartridgeBar;
	/**
	 * True only when the supply check reported Exist at construction, matching the buy bar's
	 * visibility.
	 */
	private boolean canBuyCartridgeBar = false;
	/**
	 * Layout selector read by applyModelLayout: 1 shows the mono layout, 4 shows the four-gauge
	 * layout, and any other value leaves visibility as the layout file sets it.
	 */
	private int model = 4;

	/**
	 * このコンストラクタは、xmlレイアウトにインクレイヤが宣言された場合に呼び出されます。
	 * @param context アプリケーションコンテキスト
	 * @param attrs XML属性
	 */
	public InkLevelBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Runs from the constructor after super() returns, by which time the inkSlots and monoSlot
	 * initializers further down have run, so both arrays exist even though they are declared
	 * later.
	 */
	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.box_ink_level, this);
		// Each new slot resets its gauge to Unknown colour and level 0 until real values arrive.
		inkSlots[0] = new InkGraphSlot(InkLevelGraphView.InkColor.Unknown, 0, (InkLevelGraphView) v.findViewById(R.id.ink_level_graph_1));
		inkSlots[1] = new InkGraphSlot(InkLevelGraphView.InkColor.Unknown, 0, (InkLevelGraphView) v.findViewById(R.id.ink_level_graph_2));
		inkSlots[2] = new InkGraphSlot(InkLevelGraphView.InkColor.Unknown, 0, (InkLevelGraphView) v.findViewById(R.id.ink_level_graph_3));
		inkSlots[3] = new InkGraphSlot(InkLevelGraphView.InkColor.Unknown, 0, (InkLevelGraphView) v.findViewById(R.id.ink_level_graph_4));
		monoSlot[0] = new InkGraphSlot(InkLevelGraphView.InkColor.Unknown, 0, (InkLevelGraphView) v.findViewById(R.id.ink_level_graph_mono));
		levelLabels[0] = v.findViewById(R.id.ink_level_code_1);
		levelLabels[1] = v.findViewById(R.id.ink_level_code_2);
		levelLabels[2] = v.findViewById(R.id.ink_level_code_3);
		levelLabels[3] = v.findViewById(R.id.ink_level_code_4);
		monoCodeLabel[0] = v.findViewById(R.id.ink_level_code_mono);
		cartridgeNumBar = v.findViewById(R.id.infomation_cartridge_number_bar);
		buyCartridgeBar = v.findViewById(R.id.buy_new_cartridge_bar);
		inkLevelTitleView = v.findViewById(R.id.ink_level_title);
		cartridgeNameView = v.findViewById(R.id.cartridge_name_txt);
		// Throws ClassCastException unless the inflating context is a StatusActivity, whose
		// getApplicationContext is used here as a TheApp.
		StatusActivity activity = (StatusActivity)context;
		TheApp app = activity.getApplicationContext();

		// The buy bar is shown, on a white background, only for the Exist result; any other result
		// hides it and clears the flag.
		if (app.getSupplyInfo().getResult()!= SupplyUtil.CheckerResult.Exist){
			buyCartridgeBar.setVisibility(GONE);
			canBuyCartridgeBar = false;
		}else{
			buyCartridgeBar.setVisibility(VISIBLE);
			buyCartridgeBar.setBackgroundColor(Color.WHITE);
			canBuyCartridgeBar = true;
		}
		applyNormalBackground();
	}

	/**
	 * Called only from the two theme methods, so a later setModel changes nothing on screen until
	 * a theme is applied again.
	 */
	private void applyModelLayout() {
		LinearLayout layoutMono = (LinearLayout) findViewById(R.id.ink_level_graph_layout_mono);
		LinearLayout layoutMulti = (LinearLayout) findViewById(R.id.ink_level_graph_layout_multi);

		switch (model){
			case 1 :
				layoutMono.setVisibility(VISIBLE);
				layoutMulti.setVisibility(GONE);
				break;
			case 4 :
				layoutMono.setVisibility(GONE);
				layoutMulti.setVisibility(VISIBLE);
				break;
		}
	}

	private void setBackgroundHelper(final Drawable drawable) {
		setBackground(drawable);
	}

	/**
	 * Model 4 drives the four-slot row and model 1 the mono slot, as in applyModelLayout.
	 */
	public void setBlinking(int position, boolean blink, int model) {
		// position must be 0 to 3 even when model is 1, because the four-slot array is indexed
		// before model is checked; any other value throws ArrayIndexOutOfBoundsException.
		InkLevelGraphView v = inkSlots[position].graph;
		// monoSlot has one element, the mono gauge, whatever the position.
		InkLevelGraphView w = monoSlot[0].graph;
		if (model == 4){
			if (v != null) {
				v.setInkIconVisible(blink);
			}
		} else if (model == 1){
			if (w!= null){
				w.setInkIconVisible(blink);
			}
		}
	}
	
	/**
	 * Toggles the blink icon on every gauge whose tag equals the colour's cartridge code, so all
	 * slots sharing a colour change together; a gauge never given a colour has a null tag and
	 * never matches. For example, after setInkGraphColor(2, level, Cyan), passing Cyan with model
	 * 4 reaches slot 2. Any other model value does nothing.
	 */
	public void setBlinkByColor(CMYK color, boolean blink, int model){
		InkLevelGraphView.InkColor converted = InkGraphSlot.toInkColor(color);
		if (model == 4){
			InkGraphSlot s;
			for (int cnt = 0; cnt < inkSlots.length; cnt++){
				s = inkSlots[cnt];
				if (s.graph != null){
					String code = (String)s.graph.getTag();
					if (converted.getCartridgeCode().equals(code)){
						s.graph.setInkIconVisible(blink);
					}
				}
			}
		} else if (model == 1){
			InkGraphSlot s = monoSlot[0];
			if (s.graph != null){
				String code = (String)s.graph.getTag();
				if (converted.getCartridgeCode().equals(code)){
					s.graph.setInkIconVisible(blink);
				}
			}
		}
	}
	
	/**
	 * Same tag matching as setBlinkByColor, but switches the error icon instead of the blink icon.
	 */
	public void setSteadyByColor(CMYK color, boolean on, int model){
		InkLevelGraphView.InkColor converted = InkGraphSlot.toInkColor(color);
		if (model == 4){
			InkGraphSlot s;
			for (int cnt = 0; cnt < inkSlots.length; cnt++){
				s = inkSlots[cnt];
				if (s.graph != null){
					String code = (String)s.graph.getTag();
					if (converted.getCartridgeCode().equals(code)){
						s.graph.setErrorIconVisible(on);
					}
				}
			}
		} else if (model == 1){
			InkGraphSlot s = monoSlot[0];
			if (s.graph != null){
				String code = (String)s.graph.getTag();
				if (converted.getCartridgeCode().equals(code)){
					s.graph.setErrorIconVisible(on);
				}
			}
		}
	}
	
	/**
	 * Changes only the level; colour, label and tag stay as last set.
	 */
	public void setInkGraph(int position, int level){
		InkLevelGraphView v = inkSlots[position].graph;
		if (v != null){
			v.setGraph(level);
		}
	}
	
	/**
	 * Sets colour and level together, writes the cartridge code to the slot's label and stores it
	 * as the gauge tag for the by-colour methods; a null cmyk becomes Unknown through toInkColor.
	 */
	public void setInkGraphColor(int position, int level, CMYK cmyk){
		InkLevelGraphView v = inkSlots[position].graph;
		if (v != null){
			InkLevelGraphView.InkColor c = InkGraphSlot.toInkColor(cmyk);
			v.setInkGraph(c, level);
			levelLabels[position].setText(c.getCartridgeCode());
			v.setTag(c.getCartridgeCode());
		}
	}

	public boolean getCanBuyCartridgeBar(){
		return canBuyCartridgeBar;
	}

	/**
	 * Mono counterpart of setInkGraphColor, filling the single mono gauge, its label and its tag.
	 */
	public void setMonoInkColor(int level, CMYK cmyk){
		InkLevelGraphView w = monoSlot[0].graph;
		if (w != null){
			InkLevelGraphView.InkColor c = InkGraphSlot.toInkColor(cmyk);
			w.setInkGraph(c, level);
			monoCodeLabel[0].setText(c.getCartridgeCode());
			w.setTag(c.getCartridgeCode());
		}
	}

	public void applyNormalBackground() {
		setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.box_ink_level_bg));
	}
	
	/**
	 * Keeps the normal background, recolours the cartridge-number bar and applies the model
	 * layout; applySecondaryTheme differs only in the background drawable.
	 */
	public void applyPrimaryTheme() {
		setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.box_ink_level_bg));
		if (cartridgeNumBar != null) {
			cartridgeNumBar.setBackgroundColor(getResources().getColor(R.color.user_guide_title_gray_bg));
		}
		applyModelLayout();
	}

	public void applySecondaryTheme() {
		setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.box_ink_level_bg2));
		if (cartridgeNumBar != null) {
			cartridgeNumBar.setBackgroundColor(getResources().getColor(R.color.user_guide_title_gray_bg));
		}
		applyModelLayout();
	}

	public void setCartridge_name(String cartridgeName){
		cartridgeNameView.setText(cartridgeName);
	}

	public void setInkLevelTitle(String cartridgeTitle){inkLevelTitleView.setText(cartridgeTitle);}

	public void setModel(int model){
		this.model = model;
	}

	public void setMonoGraph(int level){
		InkLevelGraphView w = monoSlot[0].graph;
		if (w != null){
			w.setGraph(level);
		}
	}

	/**
	 * A null listener also disables the bar so it takes no clicks; the cartridge-number bar below
	 * follows the same rule.
	 */
	public void setOnClickListenerToBuyCartridgeBar(OnClickListener listener) {
		if (buyCartridgeBar != null) {
			buyCartridgeBar.setOnClickListener(listener);
			buyCartridgeBar.setEnabled(listener != null);
		}
	}

	public void setOnClickListenerToCartridgeNumBar(OnClickListener listener) {
		if (cartridgeNumBar != null) {
			cartridgeNumBar.setOnClickListener(listener);
			cartridgeNumBar.setEnabled(listener != null);
		}
	}

	/**
	 * Passes the flag unchanged to setNoDevice on all four colour gauges and on the mono gauge.
	 */
	public void sethasDevice(boolean hasDevice){
		for (int i = 0; i < 4; i++){
			InkLevelGraphView v = inkSlots[i].graph;
			if (v != null){
				v.setNoDevice(hasDevice);
			}
		}
		InkLevelGraphView w = monoSlot[0].graph;
		if (w != null){
			w.setNoDevice(hasDevice);
		}
	}

	/**
	 * Filled by initViews; the index is the slot position used by setInkGraph, setInkGraphColor
	 * and setBlinking.
	 */
	private InkGraphSlot[] inkSlots = new InkGraphSlot[]
	{
		null, null, null, null
	};

	private InkGraphSlot[] monoSlot = new InkGraphSlot[]{
		null
	};

	/**
	 * color and level hold only the values given at construction; later updates go straight to
	 * graph, so these fields do not follow what the gauge shows.
	 */
	private static class InkGraphSlot {
		private int maxLevel = 30;
		public final InkLevelGraphView.InkColor color;
		public final int level;
		public final InkLevelGraphView graph;
		InkGraphSlot(InkLevelGraphView.InkColor c, int l, InkLevelGraphView g) {
			color = c;
			level = l;
			graph = g;
			if (g != null) {
				// Draws the gauge with this slot's colour and level, passing maxLevel as the third
				// argument, and gives it the slot background.
				g.setInkGraphWithExtra(color, level, maxLevel);
				g.setBackgroundResource(R.drawable.box_ink_level_ink_bg);
			}
		}

		/**
		 * Null is treated as CMYK.UNKNOWN and any value other than the four inks maps to Unknown,
		 * so every path returns a non-null colour.
		 */
		public static InkLevelGraphView.InkColor toInkColor(CMYK color) {
			if (color == null) color = CMYK.UNKNOWN;
			switch (color) {
				case Black:
					return InkLevelGraphView.InkColor.Black;
				case Cyan:
					return InkLevelGraphView.InkColor.Cyan;
				case Magenta:
					return InkLevelGraphView.InkColor.Magenta;
				case Yellow:
					return InkLevelGraphView.InkColor.Yellow;
				default:
					return InkLevelGraphView.InkColor.Unknown;
			}
		}
	}
}
