package com.valneza.telecaller.custom;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Iconics font "fon" (the dashboard icon). Its glyphs are Font Awesome 5 code points, read from
 * assets/fonts/fontcustom-font-v1.0.ttf.
 */
public class FontCustom implements ITypeface {
    private static final String TTF_FILE = "fonts/fontcustom-font-v1.0.ttf";
    private static Typeface typeface = null;
    /**
     * Built on first use and shared by every instance, since it is static.
     */
    private static HashMap<String, Character> mChars;

    @Override
    public IIcon getIcon(String key) {
        // The key must be the full enum name with its prefix, such as "fon_dashboard"; an unknown
        // key makes valueOf throw IllegalArgumentException.
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (mChars == null) {
            HashMap<String, Character> chars = new HashMap<>();
            for (Icon icon : Icon.values()) {
                chars.put(icon.name(), icon.character);
            }
            mChars = chars;
        }
        return mChars;
    }

    @Override
    public String getMappingPrefix() {
        // Every Icon name starts with this prefix, so a new icon must be named "fon_..." too.
        return "fon";
    }

    @Override
    public String getFontName() {
        return "FontCustom";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new LinkedList<>();
        for (Icon value : Icon.values()) {
            icons.add(value.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        // Loaded once and cached. On failure null is returned and nothing is cached, so the next
        // call tries again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        /**
         * The char must be a code point that exists as a glyph in the TTF file.
         */
        fon_dashboard('\uf3fd');

        char character;

        Icon(char character) {
            this.character = character;
        }

        public String getFormattedName() {
            return "{" + name() + "}";
        }

        public char getCharacter() {
            return character;
        }

        public String getName() {
            return name();
        }

        /**
         * One FontCustom instance is created lazily and shared by all icons.
         */
        private static ITypeface typeface;

        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new FontCustom();
            }
            return typeface;
        }
    }
}
