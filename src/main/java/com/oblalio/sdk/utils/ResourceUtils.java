/*
 * Looks up resource ids by name at run time. The Context form asks Resources.getIdentifier for the
 * app's own package. The String forms load the nested R class reflectively, for styleable arrays
 * and single ids.
 */
package com.oblalio.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class ResourceUtils 
{
	
	/**
	 * 反射资源id
	 * 
	 * @param context
	 * @param resourceTypeName
	 *            string，drawable，layout，xml，anim等
	 * 
	 * @param resourceName
	 *            资源名字
	 * @return 没有找到对应资源id，抛出异常
	 */
	public static int getResId(Context context, String resourceTypeName, String resourceName) {
		// A null context returns 0 instead of throwing, so callers must treat 0 as "no resource".
		if (context == null) {
			return 0;
		} else {

			Resources resources = context.getResources();
			String packageName = context.getPackageName();

			// getIdentifier returns 0 when no resource has that name and type, which this method
			// turns into an IllegalArgumentException.
			if (resources.getIdentifier(resourceName, resourceTypeName, packageName) == 0) {
				throw new IllegalArgumentException("resourceName : " + resourceName + ", resourceTypeName : " + resourceTypeName + ", packageName : " + packageName);
			}
			return resources.getIdentifier(resourceName, resourceTypeName, packageName);
		}
	}
	/**
	 * 
	 * 根据类名、资源名，获取对应资源下的id值,用于获取styleable下的属性
	 * 
	 * @param packageName
	 * 
	 * @param className
	 *            "styleable"
	 * @param idName
	 *            属性名称
	 */
	public static int[] getResIds(String packageName, String className, String idName) {

		try {
			// Nested classes load under binary names with '$', so "styleable" resolves to
			// packageName.R$styleable.
			Class<?> clazz = Class.forName(packageName + ".R$" + className);
			Field field = clazz.getField(idName);
			int[] array = (int[]) field.get(clazz);
			return array;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when loading the class or reading the field failed. The stack trace is
		// printed first, then the exception is thrown.
		throw new IllegalArgumentException("className : " + className + ", idName : " + idName + ", packageName : " + packageName);

	}

	/**
	 * 
	 * 根据类名、资源名，获取对应资源下的id值
	 * 
	 * @param packageName
	 * 
	 * @param className
	 *            "styleable"
	 * 
	 * @param idName
	 *            属性名称
	 */
	public static int getResId(String packageName, String className, String idName) {
		try {
			Class<?> clazz = Class.forName(packageName + ".R$" + className);
			Field field = clazz.getField(idName);
			// R fields are static, so getInt ignores the object it is passed. A missing class or
			// field, or a field that is not an int, ends in IllegalArgumentException.
			return field.getInt(idName);
		} catch (Exception e) {
			throw new IllegalArgumentException("className : " + className + ", idName : " + idName + ", packageName : " + packageName);
			
		}
	}
}
