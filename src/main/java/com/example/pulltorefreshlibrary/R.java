package com.example.pulltorefreshlibrary;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131361792;
		public static final int activity_vertical_margin = 2131361793;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837575;
		public static final int ptr_pulltorefresh_arrow = 2130837591;
	}

	public static final class id {
		public static final int action_settings = 2131165397;
		public static final int ptr_id_header = 2131165360;
		public static final int ptr_id_image = 2131165361;
		public static final int ptr_id_spinner = 2131165362;
		public static final int ptr_id_textwrapper = 2131165363;
		public static final int ptr_id_text = 2131165364;
		public static final int ptr_id_last_updated = 2131165365;
		public static final int pull_to_refresh_header = 2131165366;
		public static final int pull_to_refresh_progress = 2131165367;
		public static final int pull_to_refresh_image = 2131165368;
		public static final int pull_to_refresh_text = 2131165369;
		public static final int pull_to_refresh_updated_at = 2131165370;
	}

	public static final class layout {
		public static final int ptr_header = 2130903057;
		public static final int pull_to_refresh_header = 2130903058;
	}

	public static final class menu {
		public static final int main = 2131427329;
	}

	public static final class string {
		public static final int action_settings = 2131099687;
		public static final int app_name = 2131099683;
		public static final int hello_world = 2131099684;
		public static final int ptr_pull_to_refresh = 2131099688;
		public static final int ptr_release_to_refresh = 2131099689;
		public static final int ptr_refreshing = 2131099690;
		public static final int ptr_last_updated = 2131099691;
		public static final int pull_to_refresh_pull_label = 2131099692;
		public static final int pull_to_refresh_release_label = 2131099693;
		public static final int pull_to_refresh_refreshing_label = 2131099694;
		public static final int pull_to_refresh_tap_label = 2131099695;
	}

	public static final class style {
		public static final int AppTheme = 2131034117;
		public static final int ptr_headerContainer = 2131034118;
		public static final int ptr_header = 2131034119;
		public static final int ptr_arrow = 2131034120;
		public static final int ptr_spinner = 2131034121;
		public static final int ptr_textwrapper = 2131034122;
		public static final int ptr_text = 2131034123;
		public static final int ptr_last_updated = 2131034124;
		public static final int AppBaseTheme = 2131034125;
	}
}
