/*
 * Formats an amount in fen as a yuan string that always has two decimal places.
 */
package com.dornemex.infrastructure.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MoneyUtils {
	/**
	 * 将以分为单位的金额，转换为元(保留两位小数)
	 */
	public static final String scaleYuan2Accuracy(long fen){
		// Dividing by 100 turns fen into yuan. For example, 150 fen gives 1.5.
		double yuan = (double) fen / 100;
		
		DecimalFormat df2 = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		String score = df2.format(yuan);
		
		 // "#.##" drops trailing zeros, so 100 fen formats as "1" and becomes "1.00", and 150
		 // formats as "1.5" and becomes "1.50".
		 if(score.indexOf(".") < 0){
			 //没有小数
			 return score+".00";
		 }else{
			 String decimal = score.substring(score.indexOf(".")+1);
			 if(decimal.length() == 2){
				 //已有两位小数
				 return score;
			 }else if(decimal.length() == 1){
				//只有一位小数，需要拼接成两位
				 return score+"0";
			 }else{
				throw new UnsupportedOperationException("没有小数，金额转换错误："+score);
			 }
		 }
	}
}
