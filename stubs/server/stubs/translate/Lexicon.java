/*
 * Part of the translation service's stand-in: looks words up in the installed FreeDict and
 * WordNet dictionaries and builds the answers the server sends.
 */
package stubs.translate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Computes the service's answers from Debian's dictionaries and speech synthesiser: FreeDict
 * (dict-freedict-LLL-LLL) for translations and back-translations, WordNet (dict-wn) for English
 * definitions and examples, espeak-ng for the pronunciation (IPA) and the audio.
 */
final class Lexicon {
    static final Path DICT_DIR = Paths.get("/usr/share/dictd");

    /** The app's language tags (app.lang.Language.fullTag) to FreeDict's ISO 639-3 codes. */
    private static final Map<String, String> ISO3 = new HashMap<>();
    static {
        String[] pairs = {"zh-CN", "zho", "zh-TW", "zho", "en", "eng", "es", "spa", "pt", "por", "it", "ita",
                "fr", "fra", "de", "deu", "ru", "rus", "ja", "jpn", "ko", "kor", "nl", "nld", "ms", "msa",
                "ro", "ron", "pl", "pol", "hi", "hin", "uk", "ukr", "bn", "ben", "id", "ind"};
        for (int i = 0; i < pairs.length; i += 2) ISO3.put(pairs[i], pairs[i + 1]);
    }

    private static final Map<String, String> POS = new HashMap<>();
    static {
        String[] pairs = {"n", "noun", "v", "verb", "vi", "verb", "vt", "verb", "adj", "adjective", "adv", "adverb",
                "prep", "preposition", "pron", "pronoun", "conj", "conjunction", "int", "interjection",
                "interj", "interjection", "num", "numeral", "art", "article"};
        for (int i = 0; i < pairs.length; i += 2) POS.put(pairs[i], pairs[i + 1]);
    }

    private static final Map<String, DictdFile> OPEN = new HashMap<>();

    /** The dictionary "freedict-FROM-TO" or "wn", or null when it is not installed. */
    static synchronized DictdFile dict(String name) throws IOException {
        if (!OPEN.containsKey(name)) {
            Path index = DICT_DIR.resolve(name + ".index"), dz = DICT_DIR.resolve(name + ".dict.dz");
            OPEN.put(name, Files.exists(index) && Files.exists(dz) ? new DictdFile(index, dz) : null);
        }
        return OPEN.get(name);
    }

    private static DictdFile freedict(String fromTag, String toTag) throws IOException {
        String from = ISO3.get(fromTag), to = ISO3.get(toTag);
        return from == null || to == null ? null : dict("freedict-" + from + "-" + to);
    }

    /** One FreeDict entry: part of speech (may be ""), IPA (may be "") and the translations. */
    static final class Entry {
        String head = "";
        String pos = "";
        String ipa = "";
        final List<String> words = new ArrayList<>();
    }

    private static final Pattern HEAD = Pattern.compile("^(.*?)\\s*(/+[^/]*/+(?:\\s*/+[^/]*/+)*)?\\s*(<[^>]*>)?\\s*$");
    private static final Pattern NUMBERED = Pattern.compile("^\\d+\\.\\s+(.*)$");

    static Entry parseEntry(String text) {
        Entry e = new Entry();
        String[] lines = text.split("\n");
        Matcher m = HEAD.matcher(lines[0]);
        if (m.matches()) {
            e.head = m.group(1);
            if (m.group(2) != null) e.ipa = m.group(2).replaceAll("/+", " ").trim().split("\\s+")[0];
            if (m.group(3) != null) e.pos = posName(m.group(3));
        }
        // Translations are the lines that are not indented; numbered ones, where there are any.
        List<String> plain = new ArrayList<>(), numbered = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if (line.isEmpty() || Character.isWhitespace(line.charAt(0))) continue;
            Matcher n = NUMBERED.matcher(line);
            if (n.matches()) numbered.add(n.group(1)); else plain.add(line);
        }
        for (String line : numbered.isEmpty() ? plain : numbered) {
            for (String inner = ""; !inner.equals(line); ) { // notes in (nested) brackets go
                inner = line;
                line = line.replaceAll("\\([^()]*\\)", "");
            }
            for (String w : line.replaceAll("<[^>]*>|\\[[^]]*]|\\{[^}]*}|/[^/]*/", "").split("[,;]")) {
                w = w.trim();
                if (!w.isEmpty() && !e.words.contains(w)) e.words.add(w);
            }
        }
        return e;
    }

    private static String posName(String tag) {
        for (String t : tag.substring(1, tag.length() - 1).split("[,\\s]+")) {
            if (POS.containsKey(t)) return POS.get(t);
        }
        return "";
    }

    /** The word's entries: headed by the word itself first, then the ones with most translations. */
    private static List<Entry> entries(DictdFile dict, String word) throws IOException {
        List<Entry> list = new ArrayList<>();
        if (dict == null) return list;
        for (String text : dict.lookup(word)) {
            Entry e = parseEntry(text);
            if (!e.words.isEmpty()) list.add(e);
        }
        list.sort(Comparator.comparing((Entry e) -> !e.head.equalsIgnoreCase(word))
                .thenComparing(e -> -e.words.size()));
        return list;
    }

    /**
     * The source language of q: English when WordNet or an English dictionary knows it; else,
     * for English answers, the language of the first FreeDict "LLL-eng" dictionary that knows it;
     * else the target language itself when its dictionary knows it; null when none does.
     */
    static String detect(String q, String to) throws IOException {
        DictdFile wn = dict("wn"), engTo = freedict("en", to);
        if ((wn != null && wn.contains(q)) || (engTo != null && engTo.contains(q))) return "en";
        if (to.equals("en")) {
            for (String tag : ISO3.keySet()) {
                DictdFile d = tag.equals("en") ? null : freedict(tag, "en");
                if (d != null && d.contains(q)) return tag;
            }
        }
        DictdFile toEng = to.equals("en") ? null : freedict(to, "en");
        return toEng != null && toEng.contains(q) ? to : null;
    }

    /** The first translation of a single word, the word itself within one language, or null. */
    private static String firstTranslation(String word, String from, String to) throws IOException {
        if (from.equals(to)) return word;
        List<Entry> list = entries(freedict(from, to), word);
        return list.isEmpty() ? null : list.get(0).words.get(0);
    }

    /**
     * The translate answer for q from sl to tl (sl "auto": detected), as the JSON array the app
     * reads, or null when the dictionaries do not know the text.
     */
    static List<Object> translate(String q, String sl, String tl) throws IOException, InterruptedException {
        q = q.trim();
        String firstWord = q.split("\\s+")[0];
        String from = sl.equals("auto") ? detect(q.contains(" ") ? firstWord : q, tl) : sl;
        if (from == null || q.isEmpty()) return null;

        String translation;
        List<Object> means = null, defines = null, samples = null;
        if (q.contains(" ")) {
            // A phrase: word by word; words the dictionary lacks stay as they are.
            List<String> out = new ArrayList<>();
            boolean any = false;
            for (String w : q.split("\\s+")) {
                String t = firstTranslation(w, from, tl);
                any |= t != null;
                out.add(t == null ? w : t);
            }
            if (!any) return null;
            translation = String.join(" ", out);
        } else {
            translation = firstTranslation(q, from, tl);
            if (from.equals("en")) {
                List<List<Object>> senses = wordNet(q);
                defines = senses.get(0).isEmpty() ? null : senses.get(0);
                samples = senses.get(1).isEmpty() ? null : senses.get(1);
            }
            if (!from.equals(tl)) {
                means = meanings(q, from, tl);
                if (means.isEmpty()) means = null;
            }
            if (translation == null && defines == null) return null;
            if (translation == null) translation = q;
        }

        List<Object> answer = new ArrayList<>();
        answer.add(Arrays.asList(Arrays.asList(translation, q),
                Arrays.asList(null, null, null, ipa(q, from))));
        answer.add(means);
        answer.add(from);
        answer.addAll(Arrays.asList(null, null, null, null, null, null, null, null, null));
        answer.add(defines);
        answer.add(samples == null ? null : Arrays.asList(samples));
        return answer;
    }

    /** [1]: [[part of speech, [words], [[word, [back-translations], null, score], ...]], ...]; the score falls with the rank. */
    private static List<Object> meanings(String q, String from, String to) throws IOException {
        Map<String, List<String>> byPos = new LinkedHashMap<>();
        String fallbackPos = from.equals("en") ? wordNetPos(q) : "";
        for (Entry e : entries(freedict(from, to), q)) {
            List<String> words = byPos.computeIfAbsent(e.pos.isEmpty() ? fallbackPos : e.pos, k -> new ArrayList<>());
            for (String w : e.words) if (!words.contains(w)) words.add(w);
        }
        DictdFile back = freedict(to, from);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> pos : byPos.entrySet()) {
            List<Object> rows = new ArrayList<>();
            List<String> words = pos.getValue().subList(0, Math.min(8, pos.getValue().size()));
            for (int i = 0; i < words.size(); i++) {
                List<String> others = new ArrayList<>();
                for (Entry e : entries(back, words.get(i))) {
                    for (String w : e.words) if (others.size() < 4 && !others.contains(w)) others.add(w);
                }
                if (others.isEmpty()) others.add(q);
                rows.add(Arrays.asList(words.get(i), others, null, 1.0 / (i + 1)));
            }
            list.add(Arrays.asList(pos.getKey(), words, rows));
        }
        return list;
    }

    private static final Pattern SENSE = Pattern.compile("^(?:(n|v|adj|adv)\\s+)?(?:\\d+\\s*)?:\\s*(.*)$");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    private static String wordNetPos(String q) throws IOException {
        DictdFile wn = dict("wn");
        if (wn == null) return "";
        for (String text : wn.lookup(q)) {
            for (String line : text.split("\n")) {
                Matcher m = SENSE.matcher(line.trim());
                if (m.matches() && m.group(1) != null) return POS.get(m.group(1));
            }
        }
        return "";
    }

    /**
     * WordNet's senses of q: [0] = [12], the definitions grouped by part of speech, [[pos,
     * [[gloss, null, example?], ...], q], ...]; [1] = the examples that use q, [[html], ...], q in
     * bold.
     */
    private static List<List<Object>> wordNet(String q) throws IOException {
        List<Object> defines = new ArrayList<>(), samples = new ArrayList<>();
        DictdFile wn = dict("wn");
        Map<String, List<Object>> byPos = new LinkedHashMap<>();
        List<String> senses = new ArrayList<>(), sensePos = new ArrayList<>();
        String pos = "";
        for (String text : wn == null ? new ArrayList<String>() : wn.lookup(q)) {
            String[] lines = text.split("\n");
            for (int i = 1; i < lines.length; i++) {
                String line = lines[i].trim();
                Matcher m = SENSE.matcher(line);
                if (m.matches()) {
                    if (m.group(1) != null) pos = POS.get(m.group(1));
                    senses.add(m.group(2));
                    sensePos.add(pos);
                } else if (!line.isEmpty() && !senses.isEmpty()) {
                    int last = senses.size() - 1;
                    senses.set(last, senses.get(last) + " " + line);
                }
            }
        }
        Pattern word = Pattern.compile("(?i)\\b(" + Pattern.quote(q) + "\\w*)");
        for (int i = 0; i < senses.size(); i++) {
            String sense = senses.get(i).replaceAll("\\[(syn|ant|also|pl|see)[^]]*]", "").trim();
            int quote = sense.indexOf('"');
            String gloss = (quote < 0 ? sense : sense.substring(0, quote)).replaceAll("[;\\s]+$", "").trim();
            List<String> examples = new ArrayList<>();
            Matcher ex = QUOTED.matcher(sense);
            while (ex.find()) examples.add(ex.group(1));
            List<Object> item = new ArrayList<>(Arrays.asList(gloss, null));
            if (!examples.isEmpty()) item.add(examples.get(0));
            byPos.computeIfAbsent(sensePos.get(i), k -> new ArrayList<>()).add(item);
            for (String example : examples) {
                Matcher w = word.matcher(example);
                if (samples.size() < 20 && w.find()) {
                    samples.add(Arrays.asList(w.replaceAll("<b>$1</b>")));
                }
            }
        }
        for (Map.Entry<String, List<Object>> e : byPos.entrySet()) {
            defines.add(Arrays.asList(e.getKey(), e.getValue(), q));
        }
        return Arrays.asList(defines, samples);
    }

    /** espeak-ng's voice for an app language tag. */
    static String voice(String tag) {
        return tag.startsWith("zh") ? "cmn" : tag.split("-")[0];
    }

    /** The pronunciation of text in IPA, by espeak-ng. */
    static String ipa(String text, String lang) throws IOException, InterruptedException {
        return new String(espeak("-q", "--ipa", "-v", voice(lang), "--", text), StandardCharsets.UTF_8)
                .trim().replaceAll("\\s+", " ");
    }

    /** The text spoken by espeak-ng, a WAV file. */
    static byte[] speech(String text, String lang) throws IOException, InterruptedException {
        Path wav = Files.createTempFile("tts", ".wav");
        try {
            espeak("-v", voice(lang), "-w", wav.toString(), "--", text);
            return Files.readAllBytes(wav);
        } finally {
            Files.delete(wav);
        }
    }

    private static byte[] espeak(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add("espeak-ng");
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
            p.destroy();
            throw new IOException("espeak-ng failed: " + command);
        }
        return out.toByteArray();
    }
}
