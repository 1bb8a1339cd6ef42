/*
 * Integer identifiers for dimension resources, one constant per name. The fields with initializers
 * at declaration are compile-time constants, so other classes inline them and can use them as
 * switch labels. The two browser_actions fields are assigned in the static block instead, so they
 * are not constant expressions. Callers read those two at run time, and they cannot serve as case
 * labels.
 */
package resources;

public final class DimenIds {

	public final static int browser_actions_context_menu_max_width;
	public final static int browser_actions_context_menu_min_padding;
	public final static int compat_button_inset_horizontal_material = 2131099733;
	public final static int compat_button_inset_vertical_material = 2131099734;
	public final static int compat_button_padding_horizontal_material = 2131099735;
	public final static int compat_button_padding_vertical_material = 2131099736;
	public final static int compat_control_corner_material = 2131099737;
	public final static int compat_notification_large_icon_max_height = 2131099738;
	public final static int compat_notification_large_icon_max_width = 2131099739;
	public final static int notification_action_icon_size = 2131099782;
	public final static int notification_action_text_size = 2131099783;
	public final static int notification_big_circle_margin = 2131099784;
	public final static int notification_content_margin_start = 2131099785;
	public final static int notification_large_icon_height = 2131099786;
	public final static int notification_large_icon_width = 2131099787;
	public final static int notification_main_column_padding_top = 2131099788;
	public final static int notification_media_narrow_margin = 2131099789;
	public final static int notification_right_icon_size = 2131099790;
	public final static int notification_right_side_padding_top = 2131099791;
	public final static int notification_small_icon_background_padding = 2131099792;
	public final static int notification_small_icon_size_as_large = 2131099793;
	public final static int notification_subtext_size = 2131099794;
	public final static int notification_top_pad = 2131099795;
	public final static int notification_top_pad_large_text = 2131099796;

	static {
		// Each blank final static field must be assigned exactly once here, or the class does not
		// compile. These values are read from this class when it is initialized, not copied into
		// callers.
		browser_actions_context_menu_max_width = 2131099730;
		browser_actions_context_menu_min_padding = 2131099731;
	}
}
