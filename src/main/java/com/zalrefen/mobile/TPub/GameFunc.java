/*
 * Limit -1 keeps empty fields, so "a;;b;" gives a, "", b, "", and "" gives one empty field.
 */
package com.zalrefen.mobile.TPub;

import java.util.ArrayList;
import java.util.Arrays;

public class GameFunc {
	// the fields of a string sent by the game, split at ';'
	public static ArrayList<String> ParseString(String strData)
	{
		return new ArrayList<String>(Arrays.asList(strData.split(";", -1)));
	}
}
