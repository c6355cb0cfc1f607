/*
 * Parses nested-array translate answers with JsonWrapper and builds a WordEntry from an
 * Explanation and a German Simple parse. A full word answer fills in the word, translation,
 * pronunciation, source language, meanings, definitions and samples. A phrase answer that has only
 * a sentence block and a language leaves every optional part empty.
 */
package app.translate;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import app.json2.Explanation;
import app.json2.JsonWrapper;
import app.json2.Simple;
import app.lang.Language;
import app.lang.dict.WordEntry;

/** The rules by which a translate answer becomes a WordEntry (app.json2.Simple, Explanation). */
public class TranslateResponseTest {

    private static WordEntry entry(String json) {
        JsonWrapper wrapper = JsonWrapper.Factory.parse(json);
        return WordEntry.factory.data(Explanation.factory.create(wrapper), Simple.parser.parse(Language.German, wrapper));
    }

    @Test
    public void rowsTheListsCannotShowAreDroppedAndMissingPartsAreEmpty() {
        // The verb block has empty lists, and only one meaning is expected, so that block is
        // dropped. In the noun block, getTranslations holds just one of the two rows. The
        // definition "a written work" has no sample, so its sample reads as an empty string. The
        // sample text keeps its markup unchanged.
        WordEntry word = entry("[[[\"Buch\",\"book\",null,null,1],[null,null,null,\"bʊk\"]],"
                + "[[\"noun\",[\"Buch\",\"Band\"],[[\"Buch\",[\"book\",\"volume\"],null,1],[\"Band\",[],null,0.5]],\"book\",1],"
                + "[\"verb\",[],[],\"book\",1]],"
                + "\"en\",null,null,null,1,null,null,null,null,null,"
                + "[[\"noun\",[[\"a written work\",\"d1\"]],\"book\"]],"
                + "[[[\"a <b>book</b>\",null,null,null,3,\"d1\"]]]]");
        assertEquals("book", word.getWord());
        assertEquals("Buch", word.getSimpleTranslate());
        assertEquals("bʊk", word.getPronunciation());
        assertEquals(Language.English, word.getOriginLang());
        assertEquals(1, word.getMeans().size());
        Simple.SimpleTranslationItem row = word.getMeans().get(0).getItems().get(0);
        // The first noun row keeps its back-translations, and its integer score 1 comes back as
        // the double 1.0.
        assertEquals(Arrays.asList("Buch", Arrays.asList("book", "volume"), 1.0),
                Arrays.asList(row.getMean(), row.getOthers(), row.getScore()));
        assertEquals(1, word.getMeans().get(0).getTranslations().size());
        assertEquals("", word.getDefines().get(0).getExplanations().get(0).getSample());
        assertEquals(Collections.singletonList("a <b>book</b>"), word.getSamples());

        // The second slot is null and no later blocks follow, so pronunciation is an empty string
        // and meanings, definitions and samples are all empty.
        WordEntry phrase = entry("[[[\"das große Haus\",\"the big house\",null,null,1]],null,\"en\"]");
        assertEquals("das große Haus", phrase.getSimpleTranslate());
        assertEquals("", phrase.getPronunciation());
        assertEquals(0, phrase.getMeans().size() + phrase.getDefines().size() + phrase.getSamples().size());
    }
}
