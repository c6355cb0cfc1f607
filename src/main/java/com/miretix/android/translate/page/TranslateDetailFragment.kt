/*
 * Shows a dictionary entry from a shared TranslateViewModel in views styled from the reader's
 * theme: the word, its pronunciation, a short translation, meanings, definitions and at most ten
 * samples. It also offers a button that plays the word's audio. onInitData binds the three
 * adapters and applies the theme, and onInitEvent observes the result and fills the views for each
 * non-null entry. AudioPlayer callbacks drive the audio icon's look, each ending in
 * updateAudioButton, which does nothing once the fragment is not added. The player is released in
 * onDestroy.
 */
package com.miretix.android.translate.page

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miretix.android.ui.widget.Topbar
import androidx.lifecycle.Observer
import app.common.core.translate.audio.AudioUrlBuilder
import app.lang.dict.WordEntry
import app.translate.TranslateViewModel
import com.miretix.android.translate.page.adapter.ExplanationAdapter
import com.miretix.android.translate.page.adapter.SampleAdapter
import com.miretix.android.translate.page.adapter.TranslationAdapter
import com.miretix.android.translate.page.audio.AudioPlayer
import com.miretix.app.base.BaseFragment
import com.miretix.app.reader.read.theme.ReadTheme
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel
import com.miretix.reader.R

class TranslateDetailFragment : BaseFragment(R.layout.fragment_translate_detail) {

    companion object

    private val translateModel by lazyViewModel("TAG_TRANSLATE_MODEL", TranslateViewModel::class.java)

    private val readSettingModel by lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel::class.java)

    /**
     * The adapters are created on first access with activity!!, which throws if that first access
     * happens while the fragment has no activity.
     */
    private val translateAdapter by lazyValue { TranslationAdapter(activity!!) }

    private val discriptionAdapter by lazyValue { ExplanationAdapter(activity!!) }

    private val sampleAdapter by lazyValue { SampleAdapter(activity!!) }

    private val audioPlayer = AudioPlayer()

    // The views of fragment_translate_detail.
    private val mainLayout get() = requireView().findViewById<ViewGroup>(R.id.mainLayout)!!
    /**
     * Each getter looks the view up again on every access, and requireView throws when the
     * fragment has no view.
     */
    private val topbar get() = requireView().findViewById<Topbar>(R.id.topbar)!!
    private val simpleLayout get() = requireView().findViewById<ViewGroup>(R.id.simpleLayout)!!
    private val transLayout get() = requireView().findViewById<ViewGroup>(R.id.transLayout)!!
    private val defineLayout get() = requireView().findViewById<ViewGroup>(R.id.defineLayout)!!
    private val sampleLayout get() = requireView().findViewById<ViewGroup>(R.id.sampleLayout)!!
    private val textWord get() = requireView().findViewById<TextView>(R.id.textWord)!!
    private val textPorn get() = requireView().findViewById<TextView>(R.id.textPorn)!!
    private val textSimpleTrans get() = requireView().findViewById<TextView>(R.id.textSimpleTrans)!!
    private val titleTrans get() = requireView().findViewById<TextView>(R.id.titleTrans)!!
    private val titleDefine get() = requireView().findViewById<TextView>(R.id.titleDefine)!!
    private val titleSample get() = requireView().findViewById<TextView>(R.id.titleSample)!!
    private val btnAudio get() = requireView().findViewById<View>(R.id.btnAudio)!!
    private val imageAudio get() = requireView().findViewById<ImageView>(R.id.imageAudio)!!
    private val transView get() = requireView().findViewById<RecyclerView>(R.id.transView)!!
    private val meansView get() = requireView().findViewById<RecyclerView>(R.id.meansView)!!
    private val sampleView get() = requireView().findViewById<RecyclerView>(R.id.sampleView)!!

    override fun onInitData() {

        // Setting a listener that does nothing makes the layout clickable, so touches on it are
        // consumed rather than passed to views beneath it.
        mainLayout.setOnClickListener(NoOpClickListener)
        btnAudio.setOnClickListener { playAudio() }


        transView.adapter = translateAdapter

        meansView.adapter = discriptionAdapter
        sampleView.adapter = sampleAdapter

        // The theme is read and applied once here and is not observed afterwards.
        val theme = readSettingModel.themeValue
        applyTheme(theme)
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}
    }

    private fun playAudio() {
        // Plays audio for the entry currently held by the view model; nothing happens when there
        // is no entry or its origin language is unknown.
        val word = translateModel.result.value
        if (word != null) {
            val language = word.originLang
            if (language.isUnknown) {
                return
            }
            val url = AudioUrlBuilder.build(word.word, language)

            audioPlayer.play(url, object : AudioPlayer.PlaybackListener {
                // updateAudioButton clears the background to transparent, so the pressed colour
                // must be set after it.
                override fun onPrepareStart() {
                    if (!isAdded) return

                    updateAudioButton()
                    imageAudio.setBackgroundColor(getColorCompat(R.color.color_audio_press_bg))
                }

                // After the reset, the icon is tinted with iconLightColor, overriding the
                // iconColor that updateAudioButton just applied.
                override fun onPrepareEnd() {
                    if (!isAdded) return

                    updateAudioButton()
                    val theme = readSettingModel.themeValue
                    imageAudio.setColorFilter(theme.iconLightColor)
                }

                // This callback and onComplete rely on updateAudioButton's own isAdded check.
                override fun onError() {
                    updateAudioButton()
                }

                override fun onComplete() {
                    updateAudioButton()
                }
            })
        }
    }

    override fun onInitEvent() {

        // The fragment is the lifecycle owner here. Null entries are ignored, so the views keep
        // showing the previous word.
        translateModel.result.observe(this, Observer { word ->
            if (word != null) {
                showTranslation(word)
            }
        })

    }

    private fun showTranslation(word: WordEntry) {
        textWord.text = word.word
        textSimpleTrans.text = word.simpleTranslate

        // The trimmed pronunciation is bracketed unless it already starts with '[': " abc "
        // becomes "[abc]", while "[abc]" is left unchanged.
        var porn = word.pronunciation.trim()
        porn = if (porn.startsWith('['))
            porn
        else
            "[$porn]"

        textPorn.text = porn

        translateAdapter.setItems(word.means)
        translateAdapter.refresh()

        discriptionAdapter.setItems(word.defines)
        discriptionAdapter.refresh()

        val size = word.samples.size
        // Only the first ten samples are shown; with 14 samples, subList(0, 10) gives indices 0 to
        // 9.
        val samples = if (size > 10) word.samples.subList(0, 10) else word.samples

        sampleAdapter.setItems(samples)
        sampleAdapter.refresh()
    }

    /**
     * The player is released in onDestroy rather than onDestroyView, so it can outlive the view;
     * its callbacks check isAdded before touching views.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioPlayer.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Restores the idle look of the audio icon: a transparent background tinted with the theme's
     * iconColor.
     */
    private fun updateAudioButton() {
        if (!isAdded) return

        val theme = readSettingModel.themeValue
        with(imageAudio) {
            setBackgroundColor(Color.TRANSPARENT)
            setColorFilter(theme.iconColor)
        }
    }

    /**
     * Colours the layouts and texts, resets the audio icon, then passes the theme to each adapter
     * and refreshes it so existing items are redrawn.
     */
    private fun applyTheme(theme: ReadTheme) {
        mainLayout.setBackgroundColor(theme.backgroundColor)

        topbar.setColors(theme.iconBackgroundColor, theme.iconFontColor, theme.iconColor)

        textWord.setTextColor(theme.fontDarkColor)
        for (view in listOf(textPorn, textSimpleTrans, titleTrans,
            titleDefine, titleSample)) {
            view.setTextColor(theme.iconFontColor)
        }

        for (view in listOf(simpleLayout, transLayout, defineLayout, sampleLayout)) {
            view.setBackgroundColor(theme.iconBackgroundColor)
        }

        updateAudioButton()

        translateAdapter.setTheme(theme)
        translateAdapter.refresh()

        discriptionAdapter.setTheme(theme)
        discriptionAdapter.refresh()
        sampleAdapter.setTheme(theme)
        sampleAdapter.refresh()

    }

}
