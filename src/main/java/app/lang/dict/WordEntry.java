/*
 * Combines a dictionary explanation and a translation of one word into a single entry.
 * Factory.data pulls the word, pronunciation, definitions and sample texts from the Explanation,
 * and the meanings plus a concatenated short translation from the Simple result. It resolves the
 * source language from the explanation's tag. The constructor stores each list reference as given,
 * and the getters return those same references.
 */
package app.lang.dict;

import app.lang.Language;
import app.json2.Explanation;
import app.json2.Simple;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WordEntry {
   private final String word;
   private final String pronunciation;
   private final Language originLang;
   private final String simpleTranslate;
   private final List<Explanation.Definition> defines;
   private final List<Simple.Meaning> means;
   private final List<String> samples;
   /**
    * Shared factory instance, assigned once in the static initializer below.
    */
   public static final WordEntry.Factory factory;

   /**
    * Every argument is checked and a null one makes construction throw.
    */
   public WordEntry(String word, String pronunciation, Language originLang, Language translateLang, String simpleTranslate, List<Explanation.Definition> defines, List<Simple.Meaning> means, List<String> samples) {
      Intrinsics.checkParameterIsNotNull(word, "word");
      Intrinsics.checkParameterIsNotNull(pronunciation, "pronunciation");
      Intrinsics.checkParameterIsNotNull(originLang, "originLang");
      Intrinsics.checkParameterIsNotNull(translateLang, "translateLang");
      Intrinsics.checkParameterIsNotNull(simpleTranslate, "simpleTranslate");
      Intrinsics.checkParameterIsNotNull(defines, "defines");
      Intrinsics.checkParameterIsNotNull(means, "means");
      Intrinsics.checkParameterIsNotNull(samples, "samples");
      this.word = word;
      this.pronunciation = pronunciation;
      this.originLang = originLang;
      this.simpleTranslate = simpleTranslate;
      this.defines = defines;
      this.means = means;
      this.samples = samples;
   }

   public final String getWord() {
      return this.word;
   }

   public final String getPronunciation() {
      return this.pronunciation;
   }

   public final Language getOriginLang() {
      return this.originLang;
   }

   public final String getSimpleTranslate() {
      return this.simpleTranslate;
   }

   public final List<Explanation.Definition> getDefines() {
      return this.defines;
   }

   public final List<Simple.Meaning> getMeans() {
      return this.means;
   }

   public final List<String> getSamples() {
      return this.samples;
   }

   static {
      WordEntry.Factory instance = new WordEntry.Factory((DefaultConstructorMarker)null);
      factory = instance;
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      public final WordEntry data(Explanation word, Simple trans) {
         Intrinsics.checkParameterIsNotNull(word, "word");
         Intrinsics.checkParameterIsNotNull(trans, "trans");
         // fromTag needs the exact full tag, so an unmatched tag such as "zh" yields UNKNOWN
         // rather than failing.
         Language originLang = Language.lookup.fromTag(word.getLang());
         StringBuilder builder = new StringBuilder();
         Iterator<Pair<String, String>> iterator = trans.getParts().iterator();

         while (iterator.hasNext()) {
            // Only the second element of each pair is kept, in order: parts ("a","Hel") and
            // ("b","lo") give "Hello", and no parts give "".
            builder.append(iterator.next().component2());
         }

         String simpleTranslate = builder.toString();
         Intrinsics.checkExpressionValueIsNotNull(simpleTranslate, "StringBuilder().apply(builderAction).toString()");
         String wordText = word.getWord();
         String pronunciation = word.getPronunciation();
         Language translateLang = trans.getTranslateLang();
         List<Explanation.Definition> defines = word.getDefines();
         List<Simple.Meaning> means = trans.getMeans();
         Iterable<Explanation.Sample> sampleItems = word.getSamples();
         // Presizes the list to the sample count when the samples form a Collection, otherwise to
         // 10.
         ArrayList<String> samples = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sampleItems, 10));

         for (Explanation.Sample sample : sampleItems) {
            // Keeps only each sample's text, in the original order.
            samples.add(sample.getText());
         }

         return new WordEntry(wordText, pronunciation, originLang, translateLang, simpleTranslate, defines, means, samples);
      }
   }
}
