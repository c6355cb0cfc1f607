/*
 * Holds the reader's theme, font id and translation language as observable values, filled from
 * AppSettings when the object is built. Each setter publishes the new value to observers first and
 * then writes it back to AppSettings, so the two stay in step. The getters ending in Value return
 * a default whenever the LiveData holds null.
 */
package com.miretix.app.reader.read.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.lang.Language;
import app.reader.store.AppSettings;

import com.miretix.app.reader.read.theme.ReadTheme;

public final class ReadSettingsViewModel extends ViewModel {

    /**
     * 主题颜色
     */
    private final MutableLiveData<ReadTheme> theme = new MutableLiveData<>();

    /**
     * 阅读器字体id
     */
    private final MutableLiveData<Integer> fontId = new MutableLiveData<>();

    /**
     * 阅读器翻译语言
     */
    private final MutableLiveData<Language> language = new MutableLiveData<>();

    public ReadSettingsViewModel() {
        this.theme.setValue(ReadTheme.companion.fromThemeId(AppSettings.INSTANCE.getReaderThemeColor()));
        Language tlang = Language.lookup.fromTag(AppSettings.INSTANCE.getReaderTranslateLang());
        // A stored tag that resolves to an unknown language is replaced by the lookup's current
        // language, so the first value observers see is never the unknown one.
        this.language.setValue(tlang.isUnknown() ? Language.lookup.current() : tlang);
        this.fontId.setValue(Integer.valueOf(AppSettings.INSTANCE.getReaderFontId()));
    }

    /**
     * 设置阅读器字体id
     * @param id 字体id
     */
    public final void setFontId(int id) {
        // setValue is main-thread only, so these setters must be called from the main thread.
        this.fontId.setValue(Integer.valueOf(id));
        AppSettings.INSTANCE.setReaderFontId(id);
    }

    /**
     * 设置阅读语言
     * @param lang lang
     */
    public final void setLanguage(Language lang) {
        this.language.setValue(lang);
        // The language is stored by its full tag, which the constructor turns back into a Language
        // through fromTag.
        AppSettings.INSTANCE.setReaderTranslateLang(lang.fullTag());
    }

    /**
     * 设置主题颜色
     * @param color color
     */
    public final void setTheme(ReadTheme color) {
        this.theme.setValue(color);
        AppSettings.INSTANCE.setReaderThemeColor(color.getThemeId());
    }

    /**
     * 获取字体id
     * @return 字体id
     */
    public final int getFontIdValue() {
        Integer id = (Integer) this.fontId.getValue();
        // The constructor always fills fontId, so reading the stored setting here is only a
        // fallback for a null value.
        return id != null ? id : AppSettings.INSTANCE.getReaderFontId();
    }

    public final LiveData<Integer> getFontIdLiveData() {
        return this.fontId;
    }

    /**
     * 获取阅读器主题色
     * @return 主题色
     */
    public final ReadTheme getThemeValue() {
        ReadTheme current = (ReadTheme) this.theme.getValue();
        // A null theme is reported as WhiteTheme.
        return current == null ? ReadTheme.WhiteTheme : current;
    }

    public final LiveData<ReadTheme> getThemeLiveData() {
        return this.theme;
    }

    /**
     * 获取翻译语言
     * @return lang
     */
    public final Language getLanguageValue() {
        Language lang = (Language) this.language.getValue();
        return lang == null ? Language.lookup.current() : lang;
    }

    public final LiveData<Language> getLanguageLiveData() {
        return this.language;
    }
}
