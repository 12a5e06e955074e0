package com.lorsalia.module.location;

import com.lorsalia.common.exception.BaseException;
import com.lorsalia.common.exception.ParseException;
import com.lorsalia.model.BaseType;

/**
 * 解析返回结果
 * 
 */
public interface Parser<T extends BaseType> {
	/**
	 * 将json 字符串转化为返回类型
	 * 
	 * @param content
	 * @return
	 * @throws BaseException
	 * @throws com.lorsalia.common.exception.ParseException
	 */
	public T parse(String content) throws BaseException, ParseException;
}
