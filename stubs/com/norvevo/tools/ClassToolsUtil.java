// Stand-in for the vendor framework class, written for this project.
package com.norvevo.tools;

import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

import com.norvevo.cache.util.Validator;

public class ClassToolsUtil {

	private static final ClassToolsUtil INSTANCE = new ClassToolsUtil();

	private ClassToolsUtil() {
	}

	public static ClassToolsUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * 把参数表里与 bean 属性同名的值写入 bean（按属性类型转换）。
	 * 非 String 属性的空值写 null；转换不了的值跳过。
	 */
	public Object convert2Bean(Map<?, ?> params, Object bean) {
		if (params == null || bean == null) {
			return bean;
		}
		BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		for (Map.Entry<?, ?> e : params.entrySet()) {
			String name = String.valueOf(e.getKey());
			Object value = e.getValue();
			if (value instanceof String[]) {
				String[] arr = (String[]) value;
				value = arr.length == 0 ? null : arr[0];
			}
			try {
				if (!bw.isWritableProperty(name)) {
					continue;
				}
				if (value instanceof String && Validator.isNull((String) value)
						&& bw.getPropertyType(name) != String.class) {
					value = null;
				}
				bw.setPropertyValue(name, value);
			} catch (RuntimeException ex) {
				// 转换失败：保留原值
			}
		}
		return bean;
	}
}
