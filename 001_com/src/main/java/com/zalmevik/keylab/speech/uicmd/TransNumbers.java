package com.zalmevik.keylab.speech.uicmd;

/**
 * Number forms for voice titles: a number written in digits to its Chinese numeral text (so that
 * "2", "II" and "二" in a title are the same word), and a Roman numeral to its digits.
 */
public class TransNumbers {
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};
    private static volatile TransNumbers sInstance = null;

    public static TransNumbers getInstance() {
        if (sInstance == null) {
            synchronized (TransNumbers.class) {
                if (sInstance == null) {
                    sInstance = new TransNumbers();
                }
            }
        }
        return sInstance;
    }

    /**
     * "7" gives "七", "12" gives "十二", "20" gives "二十", "105" gives "一百零五". Text that is not
     * a number below 10000 is read digit by digit, other characters kept.
     */
    public String trans1(String num) {
        if (!num.matches("\\d{1,4}") || (num.length() > 1 && num.startsWith("0"))) {
            StringBuilder sb = new StringBuilder();
            for (char c : num.toCharArray()) {
                sb.append(c >= '0' && c <= '9' ? DIGITS[c - '0'] : String.valueOf(c));
            }
            return sb.toString();
        }
        int n = Integer.parseInt(num);
        if (n == 0) {
            return DIGITS[0];
        }
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int pos = num.length() - 1; pos >= 0; pos--) {
            int d = (n / (int) Math.pow(10, pos)) % 10;
            if (d == 0) {
                zero = sb.length() > 0;
                continue;
            }
            if (zero) {
                sb.append(DIGITS[0]);
                zero = false;
            }
            // 10..19 are read "十", "十一"...: the leading one is not said
            if (!(d == 1 && pos == 1 && sb.length() == 0)) {
                sb.append(DIGITS[d]);
            }
            sb.append(UNITS[pos]);
        }
        return sb.toString();
    }

    /**
     * "XIV" gives "14": a symbol smaller than the one after it is subtracted. Characters that are
     * not Roman symbols count 0.
     */
    public String romaToArabic(String roma) {
        int sum = 0;
        for (int i = 0; i < roma.length(); i++) {
            int v = value(roma.charAt(i));
            if (i + 1 < roma.length() && v < value(roma.charAt(i + 1))) {
                sum -= v;
            } else {
                sum += v;
            }
        }
        return String.valueOf(sum);
    }

    private static int value(char c) {
        switch (Character.toUpperCase(c)) {
            case 'I': return 1;
            case 'V': return 5;
            case 'X': return 10;
            case 'L': return 50;
            case 'C': return 100;
            case 'D': return 500;
            case 'M': return 1000;
            default: return 0;
        }
    }
}
