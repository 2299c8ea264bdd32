package com.db.circularcounter;

public final class R {

	public static final class styleable {
		public static final int[] CircularMeter = {
				R.attr.cic_textColor, R.attr.cic_textSize, R.attr.typeface,
				R.attr.metricSize, R.attr.metricText, R.attr.range };
		public static final int CircularMeter_cic_textColor = 0;
		public static final int CircularMeter_cic_textSize = 1;
		public static final int CircularMeter_metricSize = 3;
		public static final int CircularMeter_metricText = 4;
		public static final int CircularMeter_range = 5;
		public static final int CircularMeter_typeface = 2;
	};

	public static final class attr {
		public static final int cic_textColor = 0x7f010036;
		public static final int cic_textSize = 0x7f010037;
		public static final int metricSize = 0x7f010039;
		public static final int metricText = 0x7f01003a;
		public static final int range = 0x7f01003b;
		public static final int typeface = 0x7f010038;
	};
	
	public static final class dimen {
        public static final int metricPaddingY=0x7f0a0016;
		public static final int metricSize=0x7f0a0015;
		public static final int textSize=0x7f0a0014;
		public static final int width=0x7f0a0013;
	};
	
}
