/*
 * Resolves resource ids by name at run time, so the UI code can name layouts, strings, drawables,
 * styles and views as strings. The getIdentifier methods search the context's own package and
 * return 0 when no resource matches. The two reflection methods read a public static field of a
 * nested R class, and on any exception they log it and return 0 or null.
 */
package com.cyroza.engine.ui;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class ResourceHelper {
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
	}

	public static int getResIdByReflection(
			Context context, String type, String fieldName) {
		int id = 0;
		try {
			// With type "drawable" and fieldName "avl_btn_back", this loads "<package>.R$drawable"
			// and reads its field avl_btn_back.
			Class cls = Class.forName(context.getPackageName()
					+ ".R$" + type);
			Field field = cls.getField(fieldName);
			id = field.getInt(null);
		} catch (Exception e) {
			Log.e("getIdByReflection error", e.getMessage());
		}
		return id;
	}

	public static int getColorId(Context context, String name) {
		return context.getResources().getIdentifier(name, "color",
				context.getPackageName());
	}

	public static int[] getIdArrayByReflection(
			Context context, String type,
			String fieldName) {
		// The result stays null if the class or field is missing, or if the field is not an int
		// array.
		int ids[] = null;
		try {
			Class cls = Class.forName(context.getPackageName() + ".R$"
					+ type);
			Field field = cls.getField(fieldName);
			ids = (int[]) field.get(null);
		} catch (Exception exception) {
			Log.e("getIdByReflection error", exception.getMessage());
		}
		return ids;
	}

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string",
				context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name,
				"drawable", context.getPackageName());
	}

	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style",
				context.getPackageName());
	}	
}
