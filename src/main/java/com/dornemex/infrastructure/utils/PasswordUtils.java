package com.dornemex.infrastructure.utils;

public class PasswordUtils {
	
	/** 最低复杂度  */
	public static final int LEVEL_01_LOW = 1;
	/** 中等复杂度  */
	public static final int LEVEL_02_MEDIUM = 2;
	/** 高复杂度  */
	public static final int LEVEL_03_HIGH = 3;
	/** 非常高复杂度  */
	public static final int LEVEL_04_VERY_HIGH = 4;
	
	public static final String REGEX_ONLY_LOW_CASE = "[a-z]";
	public static final String REGEX_ONLY_UPPER_CASE = "[A-Z]";
	public static final String REGEX_ONLY_DIGIT = "[0-9]";
	/**
	 * Removing this class strips letters and digits. Any character that remains counts as special
	 * for level 4.
	 */
	public static final String REGEX_ONLY_SPECIAL_CHAR = "[0-9A-Za-z]";
	
	/**
	 * 密码过滤<br>
	 * <pre>
	 * 不允许存在的字符:不能存在空格  不能存在*  不能存在尖括号 不能存在[ 或 ]   不能存在斜杠
	 * </pre>
	 */
	public static final String filterText(final String text){
		// Returns null when the text is acceptable and a message for the first rejected character.
		// Empty text also gets a message.
		if(StringUtils.isEmpty(text))
			return "请设置过滤字符串";
		
		char c = 0;
		for(int i=0;i<text.length();i++){
			c = text.charAt(i);
			
			if(c == ' ')
				return "不能存在空格";
			if(c == '*')
				return "不能存在*";
			
			if(c == '<' || c == '>')
				return "不能存在尖括号";
			
			// This range covers '[', '\' and ']'.
			if(c >= '[' && c <= ']')
				return "不能存在[\\]符号";
			
			if(c == '/')
				return "不能存在斜杠";
			
			// With the checks above, only printable ASCII from '!' to 'z', plus '~', is accepted.
			// '{', '|', '}' and non-ASCII characters are rejected.
			if(c == '~' || (c >= '!' && c <= 'z'))
				continue;
		
			return "不支持的符号:" + c;
		}
		
		return null;
	}
	
	/**
	 * 校验密码复杂性<br>
	 * <pre>
	 * 1.低复杂度(包含小写字母或数字);
	 * 2.中等复杂度(小写字母+数字);
	 * 3.高复杂度(    大小写字母+数字);
	 * 4.非常高复杂度(大写字母+小写字母+数字+特殊字符);
	 * a-z    0x61=【97】 0x7a=【122】  从小到大,左小右大
	 * A-Z    0x41=【65】 0x5a=【90】
	 * 0-9    0x30=【48】 0x39=【57】
	 * </pre>
	 */
	public static final boolean validateComplex(String password,int level){
		// An unknown level always returns false. A null password throws NullPointerException.
		if(level == LEVEL_01_LOW){
			//低 
			if( isConditionRule(password,REGEX_ONLY_LOW_CASE) || isConditionRule(password,REGEX_ONLY_DIGIT)){
				return true;
			}
		}else if(level == LEVEL_02_MEDIUM){
			//中
			if( isConditionRule(password,REGEX_ONLY_LOW_CASE) && isConditionRule(password,REGEX_ONLY_DIGIT)){
				return true;
			}
		}else if(level == LEVEL_03_HIGH){
			//高
			if( isConditionRule(password,REGEX_ONLY_LOW_CASE) 
					&& isConditionRule(password,REGEX_ONLY_UPPER_CASE) 
					&& isConditionRule(password,REGEX_ONLY_DIGIT)){
				return true;
			}
		}else if(level == LEVEL_04_VERY_HIGH){
			//非常高
			if( isConditionRule(password,REGEX_ONLY_LOW_CASE) 
					&& isConditionRule(password,REGEX_ONLY_UPPER_CASE) 
					&& isConditionRule(password,REGEX_ONLY_DIGIT)
					&& password.replaceAll(REGEX_ONLY_SPECIAL_CHAR, "").length() > 0){
				return true;
			}
		}
		
		return false;
	}
	
	private static final boolean isConditionRule(String password,String regex){
		// The count of characters removed by the regex. Any match makes it positive.
		return ((password.length() - password.replaceAll(regex, "").length()) > 0);
	}
	
}
