/*
 * A checked exception that carries a category, a string code and optional message parameters. Its
 * message is "Exception Code:" followed by the code.
 */
package com.pelnetro.android.utils.exception;

import com.pelnetro.android.utils.StringUtil;

/**
 * 异常类
 * 
 */
public class MobileException extends Exception {

	private static final long serialVersionUID = 1165600400374266478L;

	// 异常类型
	private ExceptionType type;
	// 异常代码
	private String code = "";
	// 动态参数
	private String[] params;
	
	public  MobileException(ExceptionType exceptionType,String code,String...params) {
		super("Exception Code:"+code);
		// With no trailing arguments, params is an empty array.
		this.params = params;
		this.type = exceptionType;
		this.code = code;
	}

	public MobileException(ExceptionType exceptionType,Throwable cause ,String code,String...params) {
		super("Exception Code:"+code,cause);
		this.params = params;
		this.type = exceptionType;
		this.code = code;
	}

	public String getCode() {
		// Only codes that StringUtil.isNumeric accepts and that parse above zero are returned. For
		// example, "12" gives "12", while "0" gives "".
		if (StringUtil.isNumeric(code)) {
			return 0 < Integer.parseInt(code) ? code : "";
		} else {
			return "";
		}
	}

	public String[] getParams() {
		return params;
	}

	public ExceptionType getType() {
		return type;
	}

}
