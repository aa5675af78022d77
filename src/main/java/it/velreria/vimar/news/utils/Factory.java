/*
 * Loads Georgia typefaces from the app assets folder "fonts/" and caches them by file name, so
 * each font file is read only once. setFont picks the face for a TextView from the text stored in
 * that view's tag.
 */
package it.velreria.vimar.news.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class Factory {
	/**
	 * Static and never cleared, so a loaded typeface stays cached for as long as the class is
	 * loaded.
	 */
	private static HashMap<String, Typeface> fontMap = new HashMap<String, Typeface>();
	
	public static class FontFactory {
		public static enum FONT_TYPE {
			GEORGIA, GEORGIA_BOLD, GEORGIA_ITALIC, GEORGIA_BOLD_ITALIC
		}
		
		public static Typeface getTypeface(FONT_TYPE type, Context ctx) {
			Typeface font;
			String font_file;
			switch (type) {
				case GEORGIA:
				// Any value not matched below falls back to the regular face. The default also
				// guarantees that font_file is always assigned before use.
				default:
					font_file = "georgia.ttf";
					break;
				case GEORGIA_BOLD:
					font_file = "georgia_b.ttf";
					break;
				case GEORGIA_ITALIC:
					font_file = "georgia_i.ttf";
					break;
				case GEORGIA_BOLD_ITALIC:
					font_file = "georgia_bi.ttf";
					break;
			}
			
			// The first request for a file loads it from assets and stores it, and later calls
			// return the cached object.
			if (fontMap.containsKey(font_file))
				font = fontMap.get(font_file);
			else {
				font = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + font_file);
				fontMap.put(font_file, font);
			}
			
			return font;				
		}
		
		public static void setFont(int id, View v) {
			TextView item = (TextView)v.findViewById(id);
			if (item != null) {
				// The tag must be an enum constant name such as GEORGIA_BOLD, because valueOf
				// throws IllegalArgumentException for any other text. A view with no tag keeps its
				// current typeface.
				String font = (String) item.getTag();
				if (font != null)
					item.setTypeface(getTypeface(FONT_TYPE.valueOf(font), v.getContext()));
			}
		}
		
	}
}
