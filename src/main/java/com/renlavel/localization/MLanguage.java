package com.renlavel.localization;

import java.util.Locale;

/**
 * The device language and the language the player selected, with the files of the selected
 * language pack.
 */
public class MLanguage {

    public static String device_locale = Locale.getDefault().getLanguage();
    public static String selectedLanguage = device_locale;
    public static int selectedLanguageVersion = 0;
    public static String selectedLanguageFileUrl = "";
    public static String selectedLanguageFontFile = "";
    public static String selectedLanguageShortCodeFile = "";
}
