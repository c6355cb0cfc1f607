/*
 * Part of the translation service's stand-in: reads one dictd dictionary (its .index and its
 * dictzip'd .dict.dz) from Debian's /usr/share/dictd.
 */
package stubs.translate;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * One dictd database read directly: the ".index" file (headword, offset and length in dictd's
 * base64) and the ".dict.dz" data, a dictzip file whose chunks are inflated one at a time.
 */
final class DictdFile {
    private static final String B64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** Lower-cased headword to its entries' (offset, length) pairs. */
    private final Map<String, long[]> index = new HashMap<>();
    private final RandomAccessFile data;
    private int chunkLength;
    private long[] chunkStarts;

    DictdFile(Path indexFile, Path dictFile) throws IOException {
        for (String line : Files.readAllLines(indexFile, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length < 3 || f[0].startsWith("00-database") || f[0].startsWith("00database")) continue;
            String key = f[0].toLowerCase(Locale.ROOT);
            long[] old = index.getOrDefault(key, new long[0]);
            long[] pairs = java.util.Arrays.copyOf(old, old.length + 2);
            pairs[old.length] = decode(f[1]);
            pairs[old.length + 1] = decode(f[2]);
            index.put(key, pairs);
        }
        data = new RandomAccessFile(dictFile.toFile(), "r");
        readHeader();
    }

    boolean contains(String word) {
        return index.containsKey(word.toLowerCase(Locale.ROOT));
    }

    /** The texts of every entry filed under the word (any case), in the index's order. */
    synchronized List<String> lookup(String word) throws IOException {
        List<String> entries = new ArrayList<>();
        long[] pairs = index.get(word.toLowerCase(Locale.ROOT));
        if (pairs == null) return entries;
        for (int i = 0; i < pairs.length; i += 2) {
            entries.add(new String(read(pairs[i], (int) pairs[i + 1]), StandardCharsets.UTF_8));
        }
        return entries;
    }

    private static long decode(String s) {
        long v = 0;
        for (char c : s.toCharArray()) v = v * 64 + B64.indexOf(c);
        return v;
    }

    /** The gzip header with dictzip's "RA" field: chunk length, chunk count, compressed sizes. */
    private void readHeader() throws IOException {
        byte[] head = new byte[10];
        data.readFully(head);
        int flags = head[3];
        if ((flags & 4) == 0) throw new IOException("not a dictzip file");
        int xlen = readShort();
        long extraEnd = data.getFilePointer() + xlen;
        while (data.getFilePointer() < extraEnd) {
            int si1 = data.read(), si2 = data.read(), len = readShort();
            if (si1 == 'R' && si2 == 'A') {
                readShort(); // version
                chunkLength = readShort();
                int count = readShort();
                int[] sizes = new int[count];
                for (int i = 0; i < count; i++) sizes[i] = readShort();
                chunkStarts = new long[count];
                long start = 0;
                for (int i = 0; i < count; i++) { chunkStarts[i] = start; start += sizes[i]; }
            } else {
                data.skipBytes(len);
            }
        }
        data.seek(extraEnd);
        if ((flags & 8) != 0) while (data.read() > 0) { } // file name
        if ((flags & 16) != 0) while (data.read() > 0) { } // comment
        if ((flags & 2) != 0) readShort(); // header crc
        long body = data.getFilePointer();
        for (int i = 0; i < chunkStarts.length; i++) chunkStarts[i] += body;
    }

    private int readShort() throws IOException {
        int lo = data.read(), hi = data.read();
        return lo | hi << 8;
    }

    private byte[] read(long offset, int length) throws IOException {
        int first = (int) (offset / chunkLength), last = (int) ((offset + length - 1) / chunkLength);
        byte[] plain = new byte[(last - first + 1) * chunkLength];
        int filled = 0;
        for (int c = first; c <= last; c++) {
            long end = c + 1 < chunkStarts.length ? chunkStarts[c + 1] : data.length();
            byte[] packed = new byte[(int) (end - chunkStarts[c])];
            data.seek(chunkStarts[c]);
            data.readFully(packed);
            Inflater inflater = new Inflater(true);
            inflater.setInput(packed);
            try {
                while (filled < plain.length && !inflater.finished()) {
                    int n = inflater.inflate(plain, filled, plain.length - filled);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                    filled += n;
                }
            } catch (DataFormatException e) {
                throw new IOException(e);
            } finally {
                inflater.end();
            }
        }
        int from = (int) (offset - (long) first * chunkLength);
        return java.util.Arrays.copyOfRange(plain, from, from + length);
    }
}
