package com.brineria.gwjniutils.gwcoreutils;

public final class R {

	public static final class dimen {
        public static final int gw_mat_action_button_padding_horizontal = 0x7f05005b;
        public static final int gw_mat_action_button_height = 0x7f050059;
        public static final int activity_horizontal_margin = 0x7f05004b;
        public static final int activity_vertical_margin = 0x7f05004c;
        public static final int gw_mat_action_button_text_size = 0x7f05005c;
        public static final int gw_mat_action_button_min_width = 0x7f05005a;
    }


	public static final class string {
        public static final int app_name = 0x7f0a001d;
    }


	public static final class layout {
        public static final int gw_mat_layout_materialdialog = 0x7f09001e;
        public static final int gw_mat_layout_progressdialog = 0x7f09001f;
    }


	public static final class style {
        public static final int GWMATActionButton = 0x7f0b009e;
    }


	public static final class color {
        public static final int gw_mat_btn_White = 0x7f040043;
        public static final int gw_mat_btn_indigo100 = 0x7f040044;
        public static final int gw_mat_btn_indigo200 = 0x7f040045;
        public static final int gw_mat_btn_indigo400 = 0x7f040046;
        public static final int gw_mat_btn_indigo500 = 0x7f040047;
        public static final int gw_mat_btn_indigo600 = 0x7f040048;
        public static final int gw_mat_btn_indigo700 = 0x7f040049;
        public static final int gw_mat_btn_indigo800 = 0x7f04004a;
        public static final int gw_mat_btn_indigo900 = 0x7f04004b;
        public static final int gw_mat_btn_Teal400 = 0x7f04003d;
        public static final int gw_mat_btn_Teal500 = 0x7f04003e;
        public static final int gw_mat_btn_Teal600 = 0x7f04003f;
        public static final int gw_mat_btn_Teal700 = 0x7f040040;
        public static final int gw_mat_btn_Teal800 = 0x7f040041;
        public static final int gw_mat_btn_Teal900 = 0x7f040042;
        public static final int gw_mat_lite_blue = 0x7f04004e;
        public static final int gw_mat_window_background = 0x7f04004f;
        public static final int gw_mat_card_background = 0x7f04004c;
        public static final int gw_mat_black = 0x7f04003c;
        public static final int gw_mat_card_shadow = 0x7f04004d;
    }


	public static final class id {
        public static final int material_dialog_btn_p = 0x7f07006c;
        public static final int material_dialog_btn_n = 0x7f07006b;
        public static final int material_dialog_background = 0x7f07006a;
        public static final int material_dialog_content_root = 0x7f07006e;
        public static final int material_dialog_view = 0x7f070073;
        public static final int material_dialog_title = 0x7f070072;
        public static final int material_dialog_message = 0x7f070071;
        public static final int material_dialog_buttonLayout = 0x7f07006d;
        public static final int material_dialog_content_view = 0x7f07006f;
        public static final int material_dialog_imageView = 0x7f070070;
        public static final int progress_title = 0x7f0700bd;
        public static final int progress_content_root = 0x7f0700b6;
        public static final int progress_content_view = 0x7f0700b7;
        public static final int progress_imageView = 0x7f0700b9;
        public static final int progress_progressBar = 0x7f0700bc;
        public static final int progress_material_background = 0x7f0700ba;
        public static final int progress_messageView = 0x7f0700bb;
        public static final int progress_view = 0x7f0700be;
    }


	public static final class drawable {
        public static final int gw_mat_button = 0x7f06006d;
        public static final int gw_mat_material_card = 0x7f06006e;
        public static final int gw_mat_material_card_nos = 0x7f06006f;
        public static final int gw_mat_material_card_nos_pressed = 0x7f060070;
        public static final int gw_mat_material_dialog_window = 0x7f060071;
        public static final int gw_mat_material_titlebg = 0x7f060072;
        public static final int gw_progress_shape = 0x7f060073;
        public static final int gw_title_bgtint_alpha = 0x7f060074;
    }
}
