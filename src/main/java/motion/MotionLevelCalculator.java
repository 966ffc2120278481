/*
 * Builds a list of colour zones whose RGB values fall linearly from the first zone toward zero.
 * Each zone holds an opaque start colour and the same colour with alpha 0x4D. Colour components
 * are turned into hex text by hand and parsed back with Color.parseColor.
 */
package motion;

import android.graphics.Color;

public class MotionLevelCalculator {

	/**
	 * 
	 * @param divideCount 分为几块色区
	 * @return 每个色区的起始颜色和带alpha分量的结束颜色
	 */
	public ZoneRange[] buildRanges(int divideCount){
		// A divideCount of 0 makes these steps infinite, but the loop never runs, giving an empty
		// array.
		double redStep = 0.81 / divideCount;//每块色区红色分量的递减量
		double greenStep = 0.39 / divideCount;//每块色区绿色分量的递减量
		double blueStep = 0.16 / divideCount;//每块色区蓝色分量的递减量
		String colorStr = null;
		String alphaStr = null;
		ZoneRange[] startCols = new ZoneRange[divideCount];
		for (int i = 0; i < divideCount; i++){
			// With divideCount 2, zone 0 is (206, 99, 40), which gives "CE6328" and an end of
			// "#4DCE6328"; zone 1 is (103, 49, 20).
			int r = (int)(255 * (0.81 - redStep * i));
			int g = (int)(255 * (0.39 - greenStep * i));
			int b = (int)(255 * (0.16 - blueStep * i));
			colorStr = getColorHEXStrByRGB(r, g, b);
			// Always "4D", parsed as the alpha byte of #AARRGGBB.
			alphaStr = getStrHEX(4) + getStrHEX(13);
			ZoneRange c = new ZoneRange();
			c.start = Color.parseColor("#"+colorStr);
			c.end = Color.parseColor("#"+alphaStr+colorStr);
			startCols[i] = c;
		}
		return startCols;
	}

	public ZoneRange[] buildZoneRanges(int divideCount){ return buildRanges(divideCount); }
	/**
	 * 通过16进制转换成RGB颜色字符串，不包括alpha分量
	 */
	private String getColorHEXStrByRGB(int red, int green, int blue){
		// Components stay in 0..206 here, so each digit is 0..15.
		String r = getStrHEX(red / 16) + getStrHEX(red % 16);
		String g = getStrHEX(green / 16) + getStrHEX(green % 16);
		String b = getStrHEX(blue / 16) + getStrHEX(blue % 16);
		return r + g + b;
	}
	/**
	 * 返回一位16进制数字的字符
	 */
	private String getStrHEX(int src){
		if (src < 10){
			return String.valueOf(src);
		}else if (src == 10){
			return "A";
		}else if (src == 11){
			return "B";
		}else if (src == 12){
			return "C";
		}else if (src == 13){
			return "D";
		}else if (src == 14){
			return "E";
		}else if (src == 15){
			return "F";
		}else if (src == 16){
			return "F";
		}
		return "0";
	}
	
	public class ZoneRange{
		public int start;
		public int end;
	}
	
}
