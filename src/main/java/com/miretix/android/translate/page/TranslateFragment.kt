package com.miretix.android.translate.page

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.Observer
import app.lang.Language
import app.lang.dict.WordEntry
import app.translate.TranslateViewModel
import app.common.core.translate.audio.AudioUrlBuilder
import com.miretix.android.translate.page.adapter.SimpleTranslationAdapter
import com.miretix.android.translate.page.audio.AudioPlayer
import com.miretix.app.base.BaseFragment
import com.miretix.app.reader.read.ReaderController
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel
import com.miretix.app.reader.read.theme.ReadTheme
import com.miretix.reader.R

/**
 * Shows a short translation card for the text passed in as an argument. It fills its views from
 * TranslateViewModel's status and result, re-translates when the reading language changes, colours
 * itself from the current ReadTheme, and plays the word's audio through AudioPlayer.
 */
class TranslateFragment : BaseFragment(R.layout.fragment_translate) {

    /**
     * Set only in onAttach, and only when the host context implements ReaderController; while it
     * is null, the language and dictionary buttons track their event but open nothing.
     */
    private var readerCallback: ReaderController? = null
    private val _translateText by stringProperty(EXTRA_TRANSLATE, "")
    private val _translateModel by lazyViewModel(TAG_TRANSLATE_MODEL, TranslateViewModel::class.java)
    private val _readSettingModel by lazyViewModel(TAG_READ_SETTING_MODEL, ReadSettingsViewModel::class.java)
    /**
     * One player per fragment instance, released in onDestroy.
     */
    private val translatePlayer = AudioPlayer()
    /**
     * Created on first access, which happens in onInitData; activity!! throws if that first access
     * comes while the fragment is not attached.
     */
    private val _translateAdapter by lazyValue { SimpleTranslationAdapter(activity!!) }

    // The views of fragment_translate.
    private val mainLayout get() = requireView().findViewById<ViewGroup>(R.id.mainLayout)!!
    /**
     * Each of these getters looks the view up again through requireView, so it throws if used
     * before the view is created or after it is destroyed.
     */
    private val bgView get() = requireView().findViewById<View>(R.id.bgView)!!
    private val contentLayout get() = requireView().findViewById<ViewGroup>(R.id.contentLayout)!!
    private val textWord get() = requireView().findViewById<TextView>(R.id.textWord)!!
    private val textPorn get() = requireView().findViewById<TextView>(R.id.textPorn)!!
    private val textSimpleTrans get() = requireView().findViewById<TextView>(R.id.textSimpleTrans)!!
    private val textDetail get() = requireView().findViewById<TextView>(R.id.textDetail)!!
    private val textLang get() = requireView().findViewById<TextView>(R.id.textLang)!!
    private val textTransLang get() = requireView().findViewById<TextView>(R.id.textTransLang)!!
    private val textError get() = requireView().findViewById<TextView>(R.id.textError)!!
    private val btnAudio get() = requireView().findViewById<View>(R.id.btnAudio)!!
    private val imageAudio get() = requireView().findViewById<ImageView>(R.id.imageAudio)!!
    private val imgLangEdit get() = requireView().findViewById<ImageView>(R.id.imgLangEdit)!!
    private val langEditBtn get() = requireView().findViewById<View>(R.id.langEditBtn)!!
    private val singleWordLayout get() = requireView().findViewById<ViewGroup>(R.id.singleWordLayout)!!
    private val multiWordLayout get() = requireView().findViewById<ViewGroup>(R.id.multiWordLayout)!!
    private val loadingLayout get() = requireView().findViewById<ViewGroup>(R.id.loadingLayout)!!
    private val errorLayout get() = requireView().findViewById<ViewGroup>(R.id.errorLayout)!!
    private val btnRetry get() = requireView().findViewById<TextView>(R.id.btnRetry)!!
    private val simpleTransView get() = requireView().findViewById<RecyclerView>(R.id.simpleTransView)!!

    companion object {

        private const val EXTRA_TRANSLATE = "EXTRA_TRANSLATE"
        private const val TAG_TRANSLATE_MODEL = "TAG_TRANSLATE_MODEL"
        private const val TAG_READ_SETTING_MODEL = "TAG_READ_SETTING_MODEL"

        private const val PAGE_LANG = 2
        private const val PAGE_DICT = 4
        /**
         * Upper bound on how many meanings the preview list shows: an entry with 5 means passes
         * only the first 3 to the adapter.
         */
        private const val PREVIEW_TRANSLATION_SIZE = 3

    }

    /**
     * Gives mainLayout a click handler that does nothing, so taps on it are consumed, while taps
     * on bgView close the page.
     */
    private object EmptyClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // nothing to do
        }

    }

    override fun onInitData() {
        mainLayout.setOnClickListener(EmptyClickListener)
        bgView.setOnClickListener {
            androidx.navigation.Navigation.findNavController(mainLayout).navigateUp()
        }
        btnAudio.setOnClickListener {
            trackEvent("translate_audio_click")
            playAudio()
        }
        langEditBtn.setOnClickListener {
            // 点击 切换语言 按钮事件
            trackEvent("translate_lang_click")
            readerCallback?.openPanel(PAGE_LANG)
        }
        singleWordLayout.setOnClickListener {
            // 点击 查词 按钮事件
            trackEvent("translate_detail_click")
            readerCallback?.openPanel(PAGE_DICT)
        }
        btnRetry.setOnClickListener {
            logVerbose("force retry translate")
            trackEvent("translate_retry_click")
            // Same call as in the language observer, except it passes true as the last argument.
            _translateModel.translate(_translateText,
                _readSettingModel.languageValue, true)
        }

        // 显示设置
        textWord.text = _translateText
        // The text is trimmed before the check, so " word " keeps the layout's text size while
        // "two words" is shown at 18f.
        if (_translateText.trim().contains(' ')) {
            textWord.textSize = 18f
        }
        // The theme is applied once here, from the value current at initialisation.
        setTheme(_readSettingModel.themeValue)

        // 适配器
        simpleTransView.adapter = _translateAdapter

        trackEvent("translate_short_show")
    }

    /**
     * Needs a finished result with a known originLang; before the first result arrives, or if the
     * language is unknown, a tap does nothing.
     */
    private fun playAudio() {
        val entry = _translateModel.result.value
        val originLang = entry?.originLang ?: Language.UNKNOWN
        if (originLang.isUnknown)
            return

        val url = AudioUrlBuilder.build(_translateText, originLang)
        // While the player prepares, the icon gets a pressed background. After that, onPrepareEnd
        // resets the button and then tints it with the light colour. Completion or an error resets
        // it to the theme's normal icon colour.
        translatePlayer.play(url, object : AudioPlayer.PlaybackListener {
            override fun onPrepareStart() {
                imageAudio
                    .setBackgroundColor(getColorCompat(R.color.color_audio_press_bg))
            }

            override fun onPrepareEnd() {
                updateAudioButton()
                val theme = _readSettingModel.themeValue
                imageAudio
                    .setColorFilter(theme.iconLightColor)
            }

            override fun onComplete() {
                updateAudioButton()
            }

            override fun onError() {
                updateAudioButton()
            }
        })
    }

    /**
     * Restores the idle look: transparent background and the theme's icon tint. Both setTheme and
     * every playback callback use it.
     */
    private fun updateAudioButton() {
        val theme = _readSettingModel.themeValue
        imageAudio.setBackgroundColor(Color.TRANSPARENT)
        imageAudio.setColorFilter(theme.iconColor)
    }

    private fun showResult(wordEntry: WordEntry) {
        // 显示结果到界面上
        textSimpleTrans.text = wordEntry.simpleTranslate
        errorLayout.visibility = View.GONE
        // An entry with no means is treated as a multi-word text: only the simple translation is
        // shown, with no audio or dictionary row.
        if (wordEntry.means.isEmpty()) {
            singleWordLayout.visibility = View.GONE
            multiWordLayout.visibility = View.VISIBLE
            btnAudio.visibility = View.GONE
        } else {
            singleWordLayout.visibility = View.VISIBLE
            multiWordLayout.visibility = View.GONE
            btnAudio.visibility = View.VISIBLE
            // Pronunciation is bracketed unless it already starts with '[': "abc" becomes "[abc]",
            // "[abc]" stays as is.
            textPorn.text = wordEntry.pronunciation
                    .trim()
                    .let { if (!it.startsWith('[')) "[$it]" else it }

            // 适配器
            _translateAdapter.setItems(if (wordEntry.means.size > PREVIEW_TRANSLATION_SIZE) {
                // subList is a view of the entry's list, not a copy, and is handed straight to the
                // adapter.
                wordEntry.means.subList(0, PREVIEW_TRANSLATION_SIZE)
            } else {
                wordEntry.means
            })
            // The whole list is redrawn, since setItems alone does not tell the RecyclerView what
            // changed.
            _translateAdapter.notifyDataSetChanged()
        }
    }

    private fun setTheme(theme: ReadTheme) {
        contentLayout
            .setBackgroundColor(theme.iconBackgroundColor)
        textWord.setTextColor(theme.fontDarkColor)
        textDetail.setTextColor(theme.iconLightColor)

        listOf(textPorn, textSimpleTrans, textLang, textTransLang,
        textError).forEach { it.setTextColor(theme.iconFontColor) }
        imgLangEdit.setColorFilter(theme.iconColor)

        // 音频按钮
        updateAudioButton()

        val googleButton = btnRetry
        val backgroundDrawable = googleButton.background
        // The retry button is recoloured only when its background is a GradientDrawable; any other
        // background is left untouched.
        if (backgroundDrawable != null && backgroundDrawable is GradientDrawable) {
            backgroundDrawable.setColor(theme.iconLightColor)
        }

        // The adapter keeps its own theme, so its rows are re-bound to pick up the new colours.
        _translateAdapter.setTheme(theme)
        _translateAdapter.notifyDataSetChanged()
    }

    override fun onInitEvent() {
        // 加载状态
        _translateModel.status.observe(this, Observer {
            // A running request hides every content area and the audio button, leaving only the
            // loading view visible.
            if (it?.isRunning == true) {
                loadingLayout.visibility = View.VISIBLE
                singleWordLayout.visibility = View.GONE
                multiWordLayout.visibility = View.GONE
                errorLayout.visibility = View.GONE
                btnAudio.visibility = View.GONE
            }
            if (it?.isFinished == true) {
                loadingLayout.visibility = View.GONE
            }
            // Failure only reveals the error area. A later successful result hides it again in
            // showResult.
            if (it?.isFailure == true) {
                errorLayout.visibility = View.VISIBLE
            }
        })
        // 翻译结果
        _translateModel.result.observe(this, Observer {
            // Null results are ignored, so the previous content stays on screen.
            if (it != null) {
                showResult(it)
            }
        })
        // 变更语言, 重新加载结果
        _readSettingModel.languageLiveData.observe(this, Observer {
            if (it != null) {
                textTransLang.text = it.displayName()
                // Passes false, unlike the retry button, and updates the target-language label
                // first.
                _translateModel.translate(_translateText, it, false)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's resources when the fragment is destroyed, whether or not playback
        // ever started.
        translatePlayer.release()
    }

    override fun onAttach(context: Context) {
        if (context is ReaderController) {
            // The readerCallback reference is captured before super.onAttach runs.
            readerCallback = context
        }
        super.onAttach(context)
    }

}
