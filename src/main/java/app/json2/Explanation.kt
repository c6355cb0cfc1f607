/*
 * Factory.create reads a response already wrapped in a JsonWrapper and fills each field, with
 * empty strings and empty lists standing in for missing parts. Callers share the single factory
 * held in the companion.
 */
package app.json2

/**
 * The source side of a translate response: the detected language [2], the word (the joined
 * originals of [0]), its pronunciation (the last piece's [3]), the definitions [12] (= [[title,
 * [[description, id, sample], ...]], ...]) and the examples [13][0] (= [[html text, ...], ...]).
 */
class Explanation(val lang: String, val word: String, val pronunciation: String,
                  val defines: List<Definition>, val samples: List<Sample>) {

    class Definition(val title: String, val explanations: List<ExplanationItem>)

    class ExplanationItem(val description: String, val sample: String)

    class Sample(val text: String)

    class Factory {
        fun create(json: JsonWrapper): Explanation {
            val pieces = json.findList(0).orEmpty()
            // Pieces without a [0] are skipped and the [1] of the rest are concatenated. For
            // example, [["Hola","Hello"],[null,null,null,"he-LOH"]] gives the word Hello and, from
            // the last piece, the pronunciation he-LOH.
            val word = pieces.filter { it.findValue(0) != null }.joinToString("") { it.findValue(1)?.asString() ?: "" }
            val pronunciation = pieces.lastOrNull()?.findValue(3)?.asString() ?: ""
            val defines = json.findList(12).orEmpty().map { pos ->
                Definition(pos.valueAt(0).asString(), pos.findList(1).orEmpty().map {
                    ExplanationItem(it.valueAt(0).asString(), it.findValue(2)?.asString() ?: "")
                })
            }
            // findList(13, 0) walks into [13][0], and each example keeps only its first element.
            val samples = json.findList(13, 0).orEmpty().map { Sample(it.valueAt(0).asString()) }
            return Explanation(json.findValue(2)?.asString() ?: "", word, pronunciation, defines, samples)
        }
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}
