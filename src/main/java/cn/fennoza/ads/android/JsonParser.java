/*
 * Two helpers for bridge input. parse builds an object of the given class through its no-argument
 * constructor and copies matching JSON values into its public fields by reflection.
 * toScreenDimensions scales dp to pixels and shifts the result by the web view's offset from the
 * window's content view.
 */
package cn.fennoza.ads.android;

import android.app.Activity;
import android.graphics.Color;

import java.lang.reflect.Field;

import org.json.JSONObject;

// Fills objects from the ad's JSON and maps the ad's page coordinates to the screen
final class JsonParser
{
	// Sets each public int, float, boolean or String field from the value of the same name;
	// an int may also be given as a "#rrggbb" colour
	static Object parse(JSONObject json, Class type) throws IllegalAccessException, InstantiationException {
		// The class needs an accessible no-argument constructor, or newInstance throws.
		Object object = type.newInstance();
		Field[] fields = type.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			String name = field.getName();
			// An absent key keeps the field's default, and fields of any other type are skipped.
			if (!json.has(name)) continue;
			Class fieldType = field.getType();
			if (fieldType == int.class) {
				String text = json.optString(name);
				// Example: #FF8800 gives 0xFF8800, because the mask keeps only the RGB bits of the
				// parsed colour; 12 gives 12, and a value that is not a number gives 0.
				field.setInt(object, text.startsWith("#") ? Color.parseColor(text) & 0xFFFFFF : json.optInt(name));
			} else if (fieldType == float.class) {
				field.setFloat(object, (float) json.optDouble(name));
			} else if (fieldType == boolean.class) {
				field.setBoolean(object, json.optBoolean(name));
			} else if (fieldType == String.class) {
				field.set(object, json.optString(name));
			}
		}
		return object;
	}

	// Page coordinates (dp within the web view) to pixels within the content of the web view's window
	static ExpandDimensions toScreenDimensions(ExpandDimensions position, Activity activity, AdWebView webView) {
		float density = activity.getResources().getDisplayMetrics().density;
		int[] web = new int[2];
		int[] content = new int[2];
		webView.getLocationOnScreen(web);
		webView.getRootView().findViewById(android.R.id.content).getLocationOnScreen(content);
		ExpandDimensions d = new ExpandDimensions();
		// Example: density 2, web view at (0, 300) on screen and content at (0, 75); position (10,
		// 20) then gives x 0 + 20 = 20 and y 225 + 40 = 265, and a width of 100 dp gives 200.
		d.x = web[0] - content[0] + Math.round(position.x * density);
		d.y = web[1] - content[1] + Math.round(position.y * density);
		d.width = Math.round(position.width * density);
		d.height = Math.round(position.height * density);
		return d;
	}
}
