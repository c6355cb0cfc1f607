package app.util2;

import java.util.Comparator;

/**
 * 字符串更加适合人类阅读的数字，字符自然顺序比较方式
 * 例如Java默认的比较方式:
 * A1
 * A10
 * A2
 * A20
 *
 * 而这个方式:
 * A1
 * A2
 * A10
 * A20
 */
public class NaturalOrderComparator implements Comparator<String> {
    /**
     * 返回pos处的字符，越界时返回0
     */
    static char charAtOrZero(String s, int pos) {
        return pos >= s.length() ? 0: s.charAt(pos);
    }

    @Override
    public int compare(String a, String b) {
        if (!a.toLowerCase().equals(a) || !b.toLowerCase().equals(b)) {//toLowerCase结果数据不一致,则表明包含大小写
            // Strings that differ beyond case - compare ignoring case
            if (!a.equalsIgnoreCase(b))
                return compare(a.toLowerCase(), b.toLowerCase());
        }
        for (int iA = 0, iB = 0; ; iA++, iB++) {
            char cA = charAtOrZero(a, iA);
            char cB = charAtOrZero(b, iB);
            int zeroesA = 0, zeroesB = 0;
            while (Character.isSpaceChar(cA) || cA == '0') {
                zeroesA = cA == '0' ? zeroesA + 1: 0;
                cA = charAtOrZero(a, ++iA);
            }
            while (Character.isSpaceChar(cB) || cB == '0') {
                zeroesB = cB == '0' ? zeroesB + 1: 0;
                cB = charAtOrZero(b, ++iB);
            }
            if (Character.isDigit(cA) && Character.isDigit(cB)) {//说明是数字啊
                int bias = compareDigitRuns(a.substring(iA), b.substring(iB));
                if (bias != (int)0L) {
                    return bias;
                }
            }
            if (cA == (char)0 && cB == (char)0) {
                return zeroesA - zeroesB;
            }
            if (cA < cB) {
                return -1;
            }
            if (cA > cB) {
                return 1;
            }
        }
    }

    int compareDigitRuns(String a, String b) {
        int i = 0;
        int j = 0;
        int bias = 0;
        for(;;){
            char cA = charAtOrZero(a, i);
            char cB = charAtOrZero(b, j);
            if (!Character.isDigit(cA) && !Character.isDigit(cB)) {
                return bias;
            }
            if (!Character.isDigit(cA)) {
                return -1;
            }
            if (!Character.isDigit(cB)) {
                return 1;
            }
            if (cA < cB) {
                if (bias == 0) {
                    bias = -1;
                }
            } else if (cA > cB) {
                if (bias == 0) {
                    bias = 1;
                }
            } else if (cA == '\u0000' && cB == '\u0000') {
                return bias;
            }
            i ++;
            j ++;
        }
    }
}
