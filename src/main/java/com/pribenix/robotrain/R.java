package com.pribenix.robotrain;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int network_security_config = 2131886082;

        private xml() {
        }
    }

    public static final class style {
        public static int Base_Theme_RoboTrain = 2131755128;
        public static int Theme_RoboTrain = 2131755634;

        private style() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class id {
        public static int ball = 2131230807;
        public static int cup1 = 2131230854;
        public static int cup2 = 2131230855;
        public static int cup3 = 2131230856;
        public static int flag = 2131230917;
        public static int hand = 2131230932;
        public static int money = 2131230995;
        public static int relative_layout = 2131231085;
        public static int score = 2131231098;
        public static int start_game = 2131231149;

        private id() {
        }
    }

    public static final class drawable {
        public static int ball = 2131165306;
        public static int cup = 2131165315;
        public static int hand = 2131165321;
        public static int ic_launcher_background = 2131165332;
        public static int ic_launcher_foreground = 2131165333;
        public static int icon = 2131165342;
        public static int money1 = 2131165364;
        public static int money2 = 2131165365;
        public static int money3 = 2131165366;
        public static int money4 = 2131165367;
        public static int money5 = 2131165368;
        public static int money6 = 2131165369;
        public static int tiny_bg = 2131165422;

        private drawable() {
        }
    }

    public static final class dimen {
        public static int ball_bottom_offset = 2131099730;
        public static int ball_left_offset = 2131099731;
        public static int ball_size = 2131099732;
        public static int cup_size = 2131099744;

        private dimen() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034883;

        private color() {
        }
    }
}
