package com.gallavio.client.localization;

import android.content.Context;
import android.content.res.Resources;

import com.gallavio.client.source.Label;
import com.gallavio.util.StringUtil;

import java.util.Locale;

/**
 * Gives the texts shown to the user. Each key is the name of a string resource; a key without a
 * resource gives the key itself.
 */
public class Localization {

    private final Resources resources;
    private final String packageName;

    public Localization(Context context) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }

    public String getLanguage(String key) {
        String text = find(key);
        return text != null ? text : key;
    }

    /**
     * Picks the plural form key__0, key__1, key__2 or key__n by the number (falling back to key)
     * and puts the number in place of ${N}.
     */
    public String getLanguageWithNumber(String key, int number) {
        String suffix = number == 0 || number == 1 || number == 2 ? String.valueOf(number) : "n";
        String text = find(key + "__" + suffix);
        if (text == null) {
            text = getLanguage(key);
        }
        return StringUtil.replaceAll(text, "${N}", String.valueOf(number));
    }

    /**
     * @return the text of key_source, e.g. type_gallery
     */
    public String getLanguageWithSource(String key, String source) {
        return getLanguage(key + "_" + source);
    }

    /**
     * @return the text of context_error_code, or of context_error_generic when the code has none
     */
    public String getLanguageWithErrorCode(String code, String context) {
        String text = find(context + "_error_" + code);
        return text != null ? text : getLanguage(context + "_error_generic");
    }

    /**
     * Puts the lower-case name of the label type in place of ${TAG}.
     */
    public String getLanguageWithTag(String key, Label.LabelType labelType) {
        return StringUtil.replaceAll(getLanguage(key), "${TAG}",
                labelType.name().toLowerCase(Locale.ROOT));
    }

    /**
     * @return the text of the string resource named key, or null when there is none
     */
    private String find(String key) {
        int id = resources.getIdentifier(key, "string", packageName);
        return id != 0 ? resources.getString(id) : null;
    }
}
