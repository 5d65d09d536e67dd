package com.custom.textView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renlavel.localization.MLanguage;
import com.renlavel.localization.MLanguagesFileManager;

import java.io.File;

/**
 * The library's text view for labels in its layouts. It shows its text in the selected language
 * pack's font when one is set and unpacked, else as a plain TextView does.
 */
public class MCustomTextView extends TextView {

    /** The pack font last read and its file, so that labels after the first do not read it again. */
    private static File packFontFile = null;
    private static Typeface packFont = null;

    public MCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            File font = new File(MLanguagesFileManager.UnZipFolder, MLanguage.selectedLanguageFontFile);
            if (!MLanguage.selectedLanguageFontFile.equals("") && font.isFile()) {
                if (!font.equals(packFontFile)) {
                    packFont = Typeface.createFromFile(font);
                    packFontFile = font;
                }
                setTypeface(packFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
