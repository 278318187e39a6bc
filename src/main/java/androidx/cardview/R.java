package androidx.cardview;

public final class R {

    private R() {
    }

        /**
         * Resource type for dimension resources
         */
        public static final class dimen {

            /**
             * Dimension-value of the shadow on Android<21
             */
            public static final int cardview_compat_inset_shadow = 2131165266;

            /**
             * Default value of cardview_default_elevation.
             */
            public static final int cardview_default_elevation = 2131165267;

            /**
             * Default value of cardview_default_radius.
             */
            public static final int cardview_default_radius = 2131165268;

            private dimen() {
            }
        }

        /**
         * Resource type for style resources
         */
        public static final class style {

            /**
             * Style resource
             */
            public static final int Base_CardView = 2131886097;

            /**
             * Style resource
             */
            public static final int CardView = 2131886308;

            /**
             * Style resource
             */
            public static final int CardView_Dark = 2131886309;

            /**
             * Style resource
             */
            public static final int CardView_Light = 2131886310;

            private style() {
            }
        }

        /**
         * Resource type for color resources
         */
        public static final class color {

            /**
             * Background color for the dark card
             */
            public static final int cardview_dark_background = 2131099689;

            /**
             * Background color for the light card
             */
            public static final int cardview_light_background = 2131099690;

            /**
             * Color resource
             */
            public static final int cardview_shadow_end_color = 2131099691;

            /**
             * Color resource
             */
            public static final int cardview_shadow_start_color = 2131099692;

            private color() {
            }
        }

        /**
         * Resource type for attr resources
         */
        public static final class attr {

            /**
             * Background color for CardView
             */
            public static final int cardBackgroundColor = 2130968705;

            /**
             * Corner radius for CardView
             */
            public static final int cardCornerRadius = 2130968706;

            /**
             * Elevation for CardView
             */
            public static final int cardElevation = 2130968707;

            /**
             * Maximum Elevation for CardView.
             */
            public static final int cardMaxElevation = 2130968709;

            /**
             * Attribute resource
             */
            public static final int cardPreventCornerOverlap = 2130968710;

            /**
             * Attribute resource
             */
            public static final int cardUseCompatPadding = 2130968711;

            /**
             * Default style for CardView
             */
            public static final int cardViewStyle = 2130968712;

            /**
             * Inner padding between the edges of the Card and children of the Card
             */
            public static final int contentPadding = 2130968795;

            /**
             * Inner padding between the bottom edge of the Card and children of the CardView
             */
            public static final int contentPaddingBottom = 2130968796;

            /**
             * Inner padding between the left edge of the Card and children of the CardView
             */
            public static final int contentPaddingLeft = 2130968797;

            /**
             * Inner padding between the right edge of the Card and children of the CardView
             */
            public static final int contentPaddingRight = 2130968798;

            /**
             * Inner padding between the top edge of the Card and children of the CardView
             */
            public static final int contentPaddingTop = 2130968799;

            private attr() {
            }
        }

    public static final class styleable {

              /**
               * Attributes that can be used with a CardView.
               */
              public static final int[] CardView = {
                      16843071, 16843072, 2130968705, 2130968706,
              2130968707, 2130968709, 2130968710, 2130968711,
              2130968795, 2130968796, 2130968797, 2130968798,
              2130968799
              };

                /**
                 * Minimum width of the Card content
                 */
                public static final int CardView_android_minWidth = 0;

                /**
                 * Minimum height of the card content
                 */
                public static final int CardView_android_minHeight = 1;

                /**
                 * Background color for CardView
                 */
                public static final int CardView_cardBackgroundColor = 2;

                /**
                 * Corner radius for CardView
                 */
                public static final int CardView_cardCornerRadius = 3;

                /**
                 * Elevation for CardView
                 */
                public static final int CardView_cardElevation = 4;

                /**
                 * Maximum Elevation for CardView.
                 */
                public static final int CardView_cardMaxElevation = 5;

                public static final int CardView_cardPreventCornerOverlap = 6;

                public static final int CardView_cardUseCompatPadding = 7;

                /**
                 * Inner padding between the edges of the Card and children of the Card
                 */
                public static final int CardView_contentPadding = 8;

                /**
                 * Inner padding between the bottom edge of the Card and children of the CardView
                 */
                public static final int CardView_contentPaddingBottom = 9;

                /**
                 * Inner padding between the left edge of the Card and children of the CardView
                 */
                public static final int CardView_contentPaddingLeft = 10;

                /**
                 * Inner padding between the right edge of the Card and children of the CardView
                 */
                public static final int CardView_contentPaddingRight = 11;

                /**
                 * Inner padding between the top edge of the Card and children of the CardView
                 */
                public static final int CardView_contentPaddingTop = 12;

              private styleable() {
              }
        }
}
