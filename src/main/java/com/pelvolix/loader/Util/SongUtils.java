package com.pelvolix.loader.Util;

import java.io.File;

public class SongUtils {

	/**
	 * Builds a SQL range on the abbr column from the characters after the first one, in base 27:
	 * 'A' is 1, and the weights start at 27^5 = 14348907.
	 */
	public String RetNameSeekCode(String tInputName, int tInputPos) {

		String tTempRet = null;

		System.out.println("enter   " + tInputName);

		// Returns null when tInputPos is at or past the end of the name.
		if (tInputName.length() <= tInputPos) {

			tTempRet = null;
		} else {
			int tTempMask = 14348907;
			int tTempVal = 0;
			for (int i = 0; i < 6; i++) {
				if (tInputName.length() > i + 1) {
					char tTempChar = tInputName.charAt(i + 1);
					// Assumes uppercase A to Z; other characters give values outside 1 to 26.
					tTempVal = tTempVal + ((tTempChar - 65 + 1) * tTempMask);
					tTempMask = (tTempMask / 27);
				} else {
					break;
				}
			}
			// The upper bound covers every abbr that starts with these letters: "AB" as input uses
			// "B" = 2*14348907, with width 27*531441. Six letters leave the mask at 0, so the width is
			// 1: that abbr alone.
			tTempRet = " ( abbr >= " + tTempVal + " and abbr < "
					+ (tTempVal + Math.max(27 * (tTempMask), 1)) + " ) ";

			System.out.println("tInputConditiondefault   " + tTempRet);
		}
		return tTempRet;
	}

	public String RetNameSeekCodea(String tInputName) {

		String tTempRet = null;
		System.out.println("enter   " + tInputName);

		int tTempMask = 14348907;
		int tTempVal = 0;
		for (int i = 0; i < 7; i++) {
			if (tInputName.length() >= i + 1) {
				char tTempChar = tInputName.charAt(i);
				tTempVal = tTempVal + ((tTempChar - 65 + 1) * tTempMask);
				tTempMask = (tTempMask / 27);
			} else {
				break;
			}
		}

		tTempRet = " ( abbr >= " + tTempVal + " and abbr < "
				+ (tTempVal + (27 * (tTempMask))) + " ) ";
		// After six letters the mask reaches 0, so the range would be empty and is changed to an
		// inclusive bound.
		if (tTempVal == (tTempVal + (27 * (tTempMask)))) {
			tTempRet = " ( abbr >= " + tTempVal + " and abbr <= "
					+ (tTempVal + (27 * (tTempMask))) + " ) ";
		}

		System.out.println("tInputConditiondefault   " + tTempRet);

		return tTempRet;
	}
	
	public static boolean isFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}
	
}
