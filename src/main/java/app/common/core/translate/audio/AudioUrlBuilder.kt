/*
 * Joins TranslateUrl's base URL, the /tts path, the language's full tag and the UTF-8 encoded
 * text, so it follows the same base URL setting.
 */
package app.common.core.translate.audio

import app.common.base.lang.json2.TranslateUrl
import app.lang.Language

/**
 * The pronunciation request: the service answers with the spoken text as audio.
 */
object AudioUrlBuilder {
    fun build(text: String, lang: Language): String =
        TranslateUrl.baseUrl() + "/tts?tl=" + lang.fullTag() + "&q=" + TranslateUrl.encode(text)
}
