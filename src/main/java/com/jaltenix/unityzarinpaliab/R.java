package com.jaltenix.unityzarinpaliab;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int layout_constraintBaseline_creator = 2130771968;
        public static final int layout_constraintBaseline_toBaselineOf = 2130771969;
        public static final int layout_constraintBottom_creator = 2130771970;
        public static final int layout_constraintBottom_toBottomOf = 2130771971;
        public static final int layout_constraintBottom_toTopOf = 2130771972;
        public static final int layout_constraintDimensionRatio = 2130771973;
        public static final int layout_constraintEnd_toEndOf = 2130771974;
        public static final int layout_constraintEnd_toStartOf = 2130771975;
        public static final int layout_constraintGuide_begin = 2130771976;
        public static final int layout_constraintGuide_end = 2130771977;
        public static final int layout_constraintGuide_percent = 2130771978;
        public static final int layout_constraintHorizontal_bias = 2130771979;
        public static final int layout_constraintLeft_creator = 2130771980;
        public static final int layout_constraintLeft_toLeftOf = 2130771981;
        public static final int layout_constraintLeft_toRightOf = 2130771982;
        public static final int layout_constraintRight_creator = 2130771983;
        public static final int layout_constraintRight_toLeftOf = 2130771984;
        public static final int layout_constraintRight_toRightOf = 2130771985;
        public static final int layout_constraintStart_toEndOf = 2130771986;
        public static final int layout_constraintStart_toStartOf = 2130771987;
        public static final int layout_constraintTop_creator = 2130771988;
        public static final int layout_constraintTop_toBottomOf = 2130771989;
        public static final int layout_constraintTop_toTopOf = 2130771990;
        public static final int layout_constraintVertical_bias = 2130771991;
        public static final int layout_editor_absoluteX = 2130771992;
        public static final int layout_editor_absoluteY = 2130771993;

        private attr() {
        }
    }

    public static final class id {
        public static final int cancelButton = 2130837504;
        public static final int emailText = 2130837505;
        public static final int imageView2 = 2130837506;
        public static final int mobileText = 2130837507;
        public static final int parent = 2130837508;
        public static final int priceTextview = 2130837509;
        public static final int purchaseButton = 2130837510;
        public static final int purchase_result_textView = 2130837511;
        public static final int returnButton = 2130837512;
        public static final int textView = 2130837513;
        public static final int textView2 = 2130837514;
        public static final int textViewDesc = 2130837515;
        public static final int textViewTitle = 2130837516;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_verifying = 2130903040;
        public static final int activity_zarinpal = 2130903041;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130968578;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int button_return = 2131099649;
        public static final int cancelButtonText = 2131099650;
        public static final int descText = 2131099651;
        public static final int email_text = 2131099652;
        public static final int phone_text = 2131099654;
        public static final int priceText = 2131099655;
        public static final int progressDesc = 2131099656;
        public static final int progressTitle = 2131099657;
        public static final int purchaseButtonText = 2131099658;
        public static final int purchase_failed = 2131099659;
        public static final int purchase_success = 2131099660;
        public static final int titleText = 2131099661;
        public static final int verifyDesc = 2131099662;
        public static final int verifyTitle = 2131099663;

        private string() {
        }
    }

    public static final class style {
        public static final int ButtonColored = 2131165185;
        public static final int myCustomTheme = 2131165188;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ConstraintLayout_Layout_android_orientation = 0;
        public static final int ConstraintLayout_Layout_layout_constraintBaseline_creator = 1;
        public static final int ConstraintLayout_Layout_layout_constraintBaseline_toBaselineOf = 2;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_creator = 3;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_toBottomOf = 4;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_toTopOf = 5;
        public static final int ConstraintLayout_Layout_layout_constraintDimensionRatio = 6;
        public static final int ConstraintLayout_Layout_layout_constraintEnd_toEndOf = 7;
        public static final int ConstraintLayout_Layout_layout_constraintEnd_toStartOf = 8;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_begin = 9;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_end = 10;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_percent = 11;
        public static final int ConstraintLayout_Layout_layout_constraintHorizontal_bias = 12;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_creator = 13;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_toLeftOf = 14;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_toRightOf = 15;
        public static final int ConstraintLayout_Layout_layout_constraintRight_creator = 16;
        public static final int ConstraintLayout_Layout_layout_constraintRight_toLeftOf = 17;
        public static final int ConstraintLayout_Layout_layout_constraintRight_toRightOf = 18;
        public static final int ConstraintLayout_Layout_layout_constraintStart_toEndOf = 19;
        public static final int ConstraintLayout_Layout_layout_constraintStart_toStartOf = 20;
        public static final int ConstraintLayout_Layout_layout_constraintTop_creator = 21;
        public static final int ConstraintLayout_Layout_layout_constraintTop_toBottomOf = 22;
        public static final int ConstraintLayout_Layout_layout_constraintTop_toTopOf = 23;
        public static final int ConstraintLayout_Layout_layout_constraintVertical_bias = 24;
        public static final int ConstraintLayout_Layout_layout_editor_absoluteX = 25;
        public static final int ConstraintLayout_Layout_layout_editor_absoluteY = 26;
        public static final int LinearConstraintLayout_android_orientation = 0;
        public static final int[] ConstraintLayout_Layout = new int[]{16842948, attr.layout_constraintBaseline_creator, attr.layout_constraintBaseline_toBaselineOf, attr.layout_constraintBottom_creator, attr.layout_constraintBottom_toBottomOf, attr.layout_constraintBottom_toTopOf, attr.layout_constraintDimensionRatio, attr.layout_constraintEnd_toEndOf, attr.layout_constraintEnd_toStartOf, attr.layout_constraintGuide_begin, attr.layout_constraintGuide_end, attr.layout_constraintGuide_percent, attr.layout_constraintHorizontal_bias, attr.layout_constraintLeft_creator, attr.layout_constraintLeft_toLeftOf, attr.layout_constraintLeft_toRightOf, attr.layout_constraintRight_creator, attr.layout_constraintRight_toLeftOf, attr.layout_constraintRight_toRightOf, attr.layout_constraintStart_toEndOf, attr.layout_constraintStart_toStartOf, attr.layout_constraintTop_creator, attr.layout_constraintTop_toBottomOf, attr.layout_constraintTop_toTopOf, attr.layout_constraintVertical_bias, attr.layout_editor_absoluteX, attr.layout_editor_absoluteY};
        public static final int[] LinearConstraintLayout = new int[]{16842948};

        private styleable() {
        }
    }
}
