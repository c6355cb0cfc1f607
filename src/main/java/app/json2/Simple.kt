/*
 * Parser.parse reads a response already wrapped in a JsonWrapper and returns a Simple tagged with
 * the target language the caller passes in, not one read from the response. The companion holds
 * the single shared parser.
 */
package app.json2

import app.lang.Language

/**
 * The short translation of a translate response: the translated pieces ([0][i] = [translation,
 * original, ...]) and, for a single word, its parts of speech with their translations ([1][i] =
 * [title, [words], [[word, [back-translations], null, score], ...]]). A phrase has no [1].
 */
class Simple(val translateLang: Language, val parts: List<Pair<String, String>>, val means: List<Meaning>) {

    class Meaning(val title: String, val items: List<SimpleTranslationItem>) {
        val translations get() = items
    }

    class SimpleTranslationItem(val mean: String, val others: List<String>, val score: Double) {
        val text get() = mean
    }

    class Parser {
        /**
         * parts pairs each piece's original with its translation, so ["Hola","Hello"] becomes
         * (Hello, Hola), and a missing original becomes an empty string.
         */
        fun parse(toLang: Language, json: JsonWrapper): Simple {
            // The last piece may carry only the transliteration, with no translation at [0].
            val parts = json.findList(0).orEmpty()
                .filter { it.findValue(0) != null }
                .map { Pair(it.findValue(1)?.asString() ?: "", it.valueAt(0).asString()) }
            // Rows with no back-translations and titles with no rows are dropped: the adapters cannot show them.
            val means = json.findList(1).orEmpty().map { pos ->
                Meaning(pos.valueAt(0).asString(), pos.findList(2).orEmpty().map {
                    // Each back-translation is the first value of its entry in [1], and a missing
                    // score at [3] counts as 0.0.
                    SimpleTranslationItem(it.valueAt(0).asString(),
                        it.findList(1).orEmpty().map { other -> other.valueAt().asString() },
                        it.findValue(3)?.asDouble() ?: 0.0)
                }.filter { it.others.isNotEmpty() })
            }.filter { it.items.isNotEmpty() }
            // means can hold fewer titles than [1] has, because a title whose only row has an
            // empty [1] loses that row and is then dropped itself.
            return Simple(toLang, parts, means)
        }
    }

    companion object {
        @JvmField
        val parser = Parser()
    }
}
