/*
 * Maps an image-kind code and a screen density to a pixel size through fixed lookup tables, and
 * returns a corner-round size that does not depend on density.
 */
package com.oblalio.sdk.comm;

public class DeviceInfo {
	public class DemsityType {
		public static final int TYPE_CHAT_WINDOW = 0xAA01;
		public static final int TYPE_USER_INFO_HEAD = 0xAA02;
		public static final int TYPE_GROUP_CHAT_PICETURE = 0xAA03;
	}

	/**
	 * Densities are compared for exact equality. A chat window at 320 gives 480, but at 213 it
	 * falls to the 240 default. A user head at 400 gives 160 through the >= 320 branch. Group
	 * pictures and unknown codes give 150.
	 */
	public static int getDensityWidth(int type, float density) {
		int size = 80;
		if (DemsityType.TYPE_CHAT_WINDOW == type) {
			if (density == 120) {
				size = 80;
			} else if (density == 160) {
				size = 80;
			} else if (density == 240) {
				size = 320;
			} else if (density == 320) {
				size = 480;
			} else if (density == 480) {
				size = 600;
			} else {
				size = 240;
			}

		} else if (DemsityType.TYPE_USER_INFO_HEAD == type) {
			if (density == 120) {
				size = 64;
			} else if (density == 160) {
				size = 120;
			} else if (density == 240) {
				size = 150;
			} else if (density >= 320) {
				size = 160;
			} else {
				size = 150;
			}

		} else if (DemsityType.TYPE_GROUP_CHAT_PICETURE == type) {
			size = 150;
		} else {
			size = 150;
		}
		return size;
	}
	
	public static int getPictureRoundSize(float density) {
		return 5;
	}
}
