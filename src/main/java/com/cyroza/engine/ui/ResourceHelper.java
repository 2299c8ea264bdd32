package com.cyroza.engine.ui;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Resolves resource ids by name at run time, so the code needs no compiled R class of its own.
 */
public class ResourceHelper {
	/**
	 * Like the other getIdentifier helpers, returns 0 when no resource has that name.
	 */
	public static int getLayoutId(Context paramContext, String paramString) {
		return paramContext.getResources().getIdentifier(paramString, "layout",
				paramContext.getPackageName());
	}

	/**
	 * Reads a field of the app's generated R inner class, such as R$id, by reflection; any failure
	 * is logged and 0 is returned.
	 */
	public static int getResIdByReflection(
			Context paramContext, String paramString1, String paramString2) {
		int i = 0;
		try {
			Class localClass = Class.forName(paramContext.getPackageName()
					+ ".R$" + paramString1);
			Field localField = localClass.getField(paramString2);
			i = Integer.parseInt(localField.get(localField.getName()).toString());
		} catch (Exception localException) {
			Log.e("getIdByReflection error", localException.getMessage());
		}
		return i;
	}

	public static int getColorId(Context paramContext, String paramString) {
		return paramContext.getResources().getIdentifier(paramString, "color",
				paramContext.getPackageName());
	}

	/**
	 * Same lookup for int array fields such as styleable arrays; returns null on any failure.
	 */
	public static int[] getIdArrayByReflection(
			Context paramContext, String PaChClassName,
			String PaChSRName) {
		int arrayOfInt[] = null;
		try {
			Class cls = Class.forName(paramContext.getPackageName() + ".R$"
					+ PaChClassName);
			Field field = cls.getField(PaChSRName);
			arrayOfInt = (int[]) field.get(field.getName().toString());
		} catch (Exception exception) {
			Log.e("getIdByReflection error", exception.getMessage());
		}
		return arrayOfInt;
	}

	public static int getViewId(Context paramContext, String paramString) {
		return paramContext.getResources().getIdentifier(paramString, "id",
				paramContext.getPackageName());
	}

	public static int getStringId(Context paramContext, String paramString) {
		return paramContext.getResources().getIdentifier(paramString, "string",
				paramContext.getPackageName());
	}

	public static int getDrawableId(Context paramContext, String paramString) {
		return paramContext.getResources().getIdentifier(paramString,
				"drawable", paramContext.getPackageName());
	}

	public static int getStyleId(Context paramContext, String paramString) {
		return paramContext.getResources().getIdentifier(paramString, "style",
				paramContext.getPackageName());
	}	
}
